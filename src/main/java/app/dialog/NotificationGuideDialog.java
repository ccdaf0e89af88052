/*
 * A non-cancelable guide dialog: neither touching outside nor pressing back closes it. Its OK
 * button reports position 0 to the selection listener when one is set, closes the dialog and opens
 * the notification-listener settings with startActivityForResult. The context must be an Activity,
 * because of the cast. The constructor does not show the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;

import app.model.SelectionListener;

import com.mellevex.notification.R;

public class NotificationGuideDialog extends Dialog {

	/**
	 * The host activity compares this code in onActivityResult to recognise the return from the
	 * settings screen.
	 */
	public static int requestCode = 1231;
	private SelectionListener listener;
	public NotificationGuideDialog(final Context context) {
		super(context);
		try{
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_setting_guide_layout);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onSelected(0);
				dismiss();
				Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
				((Activity)context).startActivityForResult(intent, requestCode);
			}
		});
		}catch(Exception ex){
			Log.d("app_debug", "ex:"+ex.toString());
		}
	}
}
