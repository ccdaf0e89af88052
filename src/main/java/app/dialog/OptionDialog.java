/*
 * A picker for one recorder setting: resolution, bit rate or frame rate. The option chosen decides
 * the item list, the title, the preference key and the default value, and the item whose value
 * equals the stored one starts selected. Taps move the selection only in memory. Any dismissal
 * saves the selected item's value and writes its label into valueView. The dialog shows itself at
 * the end of the constructor.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.notification.adapter.RadioAdapter;
import app.model.OptionItem;
import ads.util.PrefsHelper;

import com.mellevex.notification.R;

import java.util.ArrayList;

public class OptionDialog extends Dialog {

	/**
	 * Each constant selects a list, a title, a PrefsHelper key and a default.
	 */
	public enum Option{
		RESOLUTION,
		BIT_RATE,
		FRAME_RATE
	}
	
	private String preferenceKey;
	ArrayList<OptionItem> items;
	
	public OptionDialog(final Context context, Option option, final TextView valueView) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.select_resolution_layout);
		ListView listView = findViewById(R.id.listView);
		TextView titleView = findViewById(R.id.title);
		int storedValue = 0;
		if(option == Option.RESOLUTION){
			items = createResolutionItems();
			titleView.setText(R.string.txt_resolution);
			preferenceKey = PrefsHelper.resolutionKey;
			// Each default (1080, 8, 25) appears in its own list, so a fresh install opens with
			// that entry selected.
			storedValue = PrefsHelper.getRecorderInt(preferenceKey, 1080, context);
		}else if(option == Option.BIT_RATE){
			items = createBitRateItems();
			titleView.setText(R.string.txt_bit_rate);
			preferenceKey = PrefsHelper.bitRateKey;
			storedValue = PrefsHelper.getRecorderInt(preferenceKey, 8, context);
		}else if(option == Option.FRAME_RATE){
			items = createFrameRateItems();
			titleView.setText(R.string.txt_frame_rate);
			preferenceKey = PrefsHelper.frameRateKey;
			storedValue = PrefsHelper.getRecorderInt(preferenceKey, 25, context);
		}
		// If the stored value matches no item, for example 10 for bit rate, nothing starts
		// selected, and a dismissal without a tap saves nothing and leaves valueView unchanged.
		for(OptionItem item : items){
			if(item.getValue() == storedValue)
				item.setSelected(true);
		}
		
		final RadioAdapter adapter = new RadioAdapter(context, 0, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// All items are cleared before the new one is set, so at most one item is
				// selected. notifyDataSetChanged then redraws the radio states.
				for(OptionItem item : items){
					item.setSelected(false);
				}
				items.get(position).setSelected(true);
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// There is no confirm button. Cancel, back and an outside touch all dismiss the dialog, so
		// each of them saves the highlighted choice.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				for(OptionItem item : items){
					if(item.isSelected()){
						PrefsHelper.putRecorderInt(preferenceKey, item.getValue(), context);
						valueView.setText(item.getLabel());
					}
				}
			}
		});
		
		show();
	}
	
	/**
	 * The stored int is the bare number, in Mbps. The label is what valueView displays.
	 */
	private ArrayList<OptionItem> createBitRateItems(){
		ArrayList<OptionItem> items = new ArrayList<OptionItem>();
		items.add(new OptionItem(false, 2, "2 Mbps"));
		items.add(new OptionItem(false, 3, "3 Mbps"));
		items.add(new OptionItem(false, 4, "4 Mbps"));
		items.add(new OptionItem(false, 5, "5 Mbps"));
		items.add(new OptionItem(false, 8, "8 Mbps"));
		items.add(new OptionItem(false, 12, "12 Mbps"));
		return items;
	}
	
	private ArrayList<OptionItem> createFrameRateItems(){
		ArrayList<OptionItem> items = new ArrayList<OptionItem>();
		items.add(new OptionItem(false, 15, "15 FPS"));
		items.add(new OptionItem(false, 20, "20 FPS"));
		items.add(new OptionItem(false, 25, "25 FPS"));
		items.add(new OptionItem(false, 30, "30 FPS"));
		return items;
	}
	
	private ArrayList<OptionItem> createResolutionItems(){
		ArrayList<OptionItem> items = new ArrayList<OptionItem>();
		items.add(new OptionItem(false, 240, "240P"));
		items.add(new OptionItem(false, 360, "360P"));
		items.add(new OptionItem(false, 480, "480P"));
		items.add(new OptionItem(false, 540, "540P"));
		items.add(new OptionItem(false, 720, "720P"));
		items.add(new OptionItem(false, 1080, "1080P"));
		return items;
	}
}
