/*
 * A guide dialog whose OK button closes it and opens the system screen for setting a new lock
 * password, with the security settings as the fallback. Any exception while the dialog is built is
 * logged under "app_debug", and then the dialog is not shown.
 */
package app.dialog;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.mellevex.notification.R;

public class DisableLockScreenDialog extends Dialog {

	public DisableLockScreenDialog(Context context) {
		super(context);
		try{
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disable_lockscreen_setting_guide_layout);
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				try{
					Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
					// NEW_TASK lets the launch succeed when the dialog's context is not an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}catch(Throwable e){
					Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
			}
		});
		show();
		}catch(Exception ex){
			Log.d("app_debug", "ex:"+ex.toString());
		}
	}
	

}
