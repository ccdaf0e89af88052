/*
 * Lists "auto" plus every language from AppLabels as radio buttons and checks the one saved under
 * "language" in the preferences named after the package. It then scrolls that button into view.
 * Picking another entry saves its code, applies it through AppLabels, notifies the listener if one
 * is set, and closes the dialog. The constructor does not show the dialog, so the caller must call
 * show and set the listener before a choice is made.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.ScrollView;

import app.model.LanguageItem;
import ads.util.AppLabels;

import com.mellevex.notification.R;

import java.util.ArrayList;

public class LanguageDialog extends Dialog {

	private Context context;
	private LanguageListener listener;
	private ArrayList<LanguageItem> languages;

	public interface LanguageListener {
		void onLanguageChanged();
	}

	public LanguageDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setupViews();
	}
	
	/**
	 * "auto" is always first, so each button's id equals its index in languages, and the change
	 * listener uses that id to look up the code.
	 */
	private void populateLanguages() {
		languages = new ArrayList<>();
		languages.add(new LanguageItem("auto", getContext().getResources().getString(R.string.txt_lang_auto)));
		languages.addAll(AppLabels.getLanguages());
	}

	private void setupViews() {
		
		populateLanguages();
		
		setContentView(R.layout.change_language_popup_layout);
		final RadioGroup rg = findViewById(R.id.language);
		RadioButton radioButton;

		SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_MULTI_PROCESS);
		String oldLang = sharedPreferences.getString("language", "auto");

		int i = 0;
		int defH = 0;
		for(LanguageItem lang : languages){
			radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radio_button_layout, null);
			// The id must equal the loop index, because checkedId is used directly as a list index
			// when saving.
			radioButton.setId(i);
			radioButton.setText(lang.label);
			try{
				radioButton.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
			}catch(Exception ex){
			}
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.radio_button_height));
			params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.radio_button_margin_left);
			radioButton.setPadding(params.leftMargin, 0, 0, 0);
			rg.addView(radioButton, params);
			
			if(oldLang.equals(lang.code)){
				// The check is made before the change listener is attached, so the initial
				// selection neither saves nor closes the dialog.
				radioButton.setChecked(true);
				// The offset counts only button heights, not margins. For example, the third entry
				// (i = 2) with a height of 48 px scrolls to 96 px.
				defH = i * params.height;
			}
			i++;
			
		}
		

		final ScrollView scrollView = findViewById(R.id.scrollView);
		final int h = defH;
		// Posting delays the scroll until after layout, when the ScrollView has measured its
		// content.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, h);
			}
		});
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS).edit();
				editor.putString("language", languages.get(checkedId).code);
				// commit writes synchronously, so the new code is stored before applyLanguage
				// runs.
				editor.commit();

				AppLabels.applyLanguage(getContext());

				if (listener != null) {
					listener.onLanguageChanged();
				}
				
				rg.setOnCheckedChangeListener(null);

				// cancel, unlike dismiss, also fires any cancel listener before closing the
				// dialog.
				cancel();
			}
		});
		
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	public void setLanguageListener(LanguageListener languageListener) {
		listener = languageListener;
	}

}
