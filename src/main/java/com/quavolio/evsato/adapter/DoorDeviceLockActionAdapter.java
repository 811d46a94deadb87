/*
 * Feeds a list of DoorDeviceLockActionItem options to an AdapterView as rows holding a label and a
 * radio button, using the caller's layout resource and list. getView links each row and its item
 * in both directions: the button's tag points at the item and the item keeps the button. This lets
 * a click find its item and lets setChecked update the button. The click handler walks the whole
 * list and checks only the items whose name equals the clicked one, so the single choice is held
 * in the items themselves.
 */
package com.quavolio.evsato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavolio.evsato.R;

import java.util.List;

public class DoorDeviceLockActionAdapter extends BaseAdapter {
    private Context context;
    private int layoutResId;
    private List<DoorDeviceLockActionItem> items;

    public DoorDeviceLockActionAdapter(Context context, int layoutResId, List<DoorDeviceLockActionItem> items) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; a reused row keeps its old text and
        // checked state until the code below overwrites them.
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutResId, parent, false);
        }

        DoorDeviceLockActionItem item = items.get(position);
        if(item != null) {
            TextView name = (TextView)convertView.findViewById(R.id.item_view);
            name.setText(item.getName());
            RadioButton radioButton = convertView.findViewById(R.id.item_radio_btn);
            radioButton.setChecked(item.isChecked());
            radioButton.setTag(item);
            item.setRadioButton(radioButton);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoorDeviceLockActionItem item = (DoorDeviceLockActionItem)v.getTag();
                    for(DoorDeviceLockActionItem itemVal : items) {
                        // Items are matched by name, so two items with the same name would both
                        // end up checked.
                        if(itemVal.getName().equals(item.getName())) {
                            itemVal.setChecked(true);
                        } else {
                            itemVal.setChecked(false);
                        }
                    }
                }
            });
            TextView canNotUse = (TextView) convertView.findViewById(R.id.widget_large_can_not_use);
            canNotUse.setVisibility(View.GONE);
        }
        return convertView;
    }
}
