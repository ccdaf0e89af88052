/*
 * Lets the user pick one of three numbered background modes, kept as 1, 2 or 3 under the recorder
 * preference "_background", with 3 as the default. The constructor builds and shows the dialog at
 * once. It checks the radio for the stored value, attaches the listener and hides the first
 * option. Mode 2 is saved only when READ_EXTERNAL_STORAGE is already granted. Otherwise the
 * previous choice is put back and, when the context is Main, that activity is asked for the
 * permission.
 */
package app.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import ads.util.PrefsHelper;

import com.mellevex.notification.Main;
import com.mellevex.notification.R;

public class BackgroundDialog extends Dialog {

	/**
	 * This runs only after the constructor attaches it, so radioGroup and context are set by then,
	 * even though this initializer runs first.
	 */
	RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_1:
                    PrefsHelper.putRecorderInt("_background", 1, getContext());
                    break;

                case R.id.radio_2:
                	if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                		// Restore the previous choice until the permission is granted
                		radioGroup.setOnCheckedChangeListener(null);
                		int val = PrefsHelper.getRecorderInt("_background", 3, getContext());
                		switch(val){
                		case 1: radioGroup.check(R.id.radio_1); break;
                		case 2: radioGroup.check(R.id.radio_2); break;
                		case 3: radioGroup.check(R.id.radio_3); break;
                		}
                		// The listener is reattached only after the restore, so the check calls
                		// above did not call back into this method, and later taps are handled
                		// again.
                		radioGroup.setOnCheckedChangeListener(checkedListener);

                		if(context instanceof Main){
                			((Main)context).requestStoragePermission();
                		}
                	}else{
                		PrefsHelper.putRecorderInt("_background", 2, getContext());
                	}
                	
                    break;

                case R.id.radio_3:
                    PrefsHelper.putRecorderInt("_background", 3, getContext());
                    break;
            }
        }
    };
    
	private Context context;
	RadioGroup radioGroup;
	
	public BackgroundDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.select_background_layout);
		radioGroup = findViewById(R.id.radioGroup);
		// A stored value outside 1 to 3 matches no case and leaves every radio unchecked.
		int val = PrefsHelper.getRecorderInt("_background", 3, getContext());
		switch(val){
		case 1: radioGroup.check(R.id.radio_1); break;
		case 2: radioGroup.check(R.id.radio_2); break;
		case 3: radioGroup.check(R.id.radio_3); break;
		}
		// The listener is attached after the initial check so that opening the dialog does not
		// write the stored value again.
		radioGroup.setOnCheckedChangeListener(checkedListener);
		findViewById(R.id.radio_1).setVisibility(View.GONE);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		super.show();
	}
}
