/*
 * Shows options as radio buttons in which choosing one clears all the others. The selection is
 * stored in the OptionItem objects, not in the views. Rows are recycled through a view tag that
 * holds the button, and each bind rebuilds the button's state from its option.
 */
package app.notification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.model.OptionItem;

import com.mellevex.notification.R;

import java.util.ArrayList;

public class RadioAdapter extends ArrayAdapter {

    Context context;
    /**
     * This is the same list given to the superclass, assigned without a type check, so every
     * element must be an OptionItem or the cast in getView fails.
     */
    ArrayList<OptionItem> items;

    public RadioAdapter(Context context, int textViewResourceId,
                        ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        RadioViewHolder viewHolder = null;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.select_radio_item, null, false);

            viewHolder = new RadioViewHolder();
            viewHolder.radioButton = view.findViewById(R.id.radio_btn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RadioViewHolder) view.getTag();
        }

        final OptionItem option = (OptionItem) items.get(position);

        // The listener is removed before setChecked, so restoring a recycled row's state does not
        // fire the handler of the option it showed before.
        viewHolder.radioButton.setOnCheckedChangeListener(null);
        viewHolder.radioButton.setChecked(option.isSelected());
        viewHolder.radioButton.setSelected(option.isSelected());
        viewHolder.radioButton.setText(option.getLabel());
        viewHolder.radioButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Unchecking is ignored. Checking clears every item, selects this option,
                        // and redraws all rows so the other buttons turn off.
                        if (isChecked) {
                            for (OptionItem item : items) {
                                item.setSelected(false);
                            }
                            option.setSelected(true);
                            notifyDataSetChanged();
                        }
                    }
                });
        return view;
    }

    private static class RadioViewHolder {
        RadioButton radioButton;
    }

}
