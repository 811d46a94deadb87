/*
 * Lists door location addresses as radio rows, built from a private copy of the given list, and
 * keeps the selection in the items. getView cross-links each row's button and item, so the item's
 * setChecked also updates the button. A click checks every item whose address equals the clicked
 * one, clears the rest and calls notifyDataSetChanged, so all rows are bound again.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 도어 위치 주소 목록 표시 Adapter
 */
public class DoorLocationAddressListAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<DoorLocationAddressListItem> items;

    public DoorLocationAddressListAdapter(Context context, int layoutId,
                                          List<DoorLocationAddressListItem> list) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = new ArrayList<>();
        // Only the list is copied; the item objects are shared with the caller, so checked states
        // set here are visible to it.
        this.items.addAll(list);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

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
        if (convertView == null) {
            // A fresh row is inflated only when there is nothing to recycle; the bind below
            // overwrites the text, checked state, tag and listener of a reused row.
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false);
        }
        DoorLocationAddressListItem item = items.get(position);

        if (item != null) {
            ((TextView) convertView.findViewById(R.id.item_view)).setText(item.getmAddress());
            RadioButton rb = ((RadioButton) convertView.findViewById(R.id.item_radio_btn));
            rb.setChecked(item.getChecked());
            rb.setTag(item);
            item.setRadioButton(rb);

            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoorLocationAddressListItem item = (DoorLocationAddressListItem)v.getTag();
                    for(DoorLocationAddressListItem ferryItem : items) {
                        // Addresses are matched with equals, so duplicate addresses are checked
                        // together.
                        if(ferryItem.getmAddress().equals(item.getmAddress())) {
                            ferryItem.setChecked(true);
                        } else {
                            ferryItem.setChecked(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
        }
}
