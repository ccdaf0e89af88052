/*
 * A title-less confirmation dialog that shows itself as soon as it is built. OK runs the supplied
 * listener's onAction and then closes the dialog. Cancel only closes it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mellevex.notification.ActionListener;
import com.mellevex.notification.R;

public class DeactivateDialog extends Dialog {

	private ActionListener listener;
	
	/**
	 * theme is passed to Dialog as the style resource, and the window background is made
	 * transparent so only the layout's own shape shows.
	 */
	public DeactivateDialog(Context context, ActionListener listener,int theme) {
		super(context,theme);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.deactive_dialog);
		TextView btCancel = findViewById(R.id.btCancel);
		TextView btOK = findViewById(R.id.btOK);
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onAction();
				dismiss();
			}
		});
		show();
	}
}
