/*
 * Renders DoorDeviceVolumeItem entries as rows with a name and a radio button, and turns clicks
 * into one selection. getView links each row's button and its item both ways, so setChecked on an
 * item also moves the visible button. A click checks the items whose name matches, clears the rest
 * and redraws the list. The caller's list is kept, not copied, so both share the same items.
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

/**
 * Device 볼륨관련 RadioListAdapter
 */
public class DoorDeviceVolumeAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<DoorDeviceVolumeItem> items;
    public DoorDeviceVolumeAdapter(Context context, int layoutId, List<DoorDeviceVolumeItem> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public int getCount() { return this.items.size(); }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Inflated only when no recycled row is offered; a reused row still holds the old
            // item's views, so every value below is set again.
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false);
        }

        DoorDeviceVolumeItem item = items.get(position);

        if(item != null) {
            ((TextView)convertView.findViewById(R.id.item_view)).setText(item.getName());
            RadioButton rb = ((RadioButton)convertView.findViewById(R.id.item_radio_btn));
            rb.setChecked(item.isChecked());
            // The tag tells the shared click handler which item this row shows now, since a
            // recycled row is re-tagged on each bind.
            rb.setTag(item);
            item.setRadioButton(rb);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoorDeviceVolumeItem item = (DoorDeviceVolumeItem) v.getTag();

                    for(DoorDeviceVolumeItem ferryItem : items) {
                        // Names are compared with equals, so items that share a name are all
                        // checked together.
                        if(ferryItem.getName().equals(item.getName())) {
                            ferryItem.setChecked(true);
                        } else {
                            ferryItem.setChecked(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            ((TextView)convertView.findViewById(R.id.widget_large_can_not_use)).setVisibility(View.GONE);
        }

        return convertView;
    }
}
