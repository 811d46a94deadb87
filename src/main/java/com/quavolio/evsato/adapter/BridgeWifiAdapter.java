/*
 * Binds a list of BridgeWifiItem to radio rows that show each network's SSID under a blank title,
 * and allows only one network to be chosen. Binding links each radio button to its item so that
 * setChecked on the item updates the view. A tap unchecks every item and then checks the tapped
 * one. When the list holds exactly one network, binding its row checks it.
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

public class BridgeWifiAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private List<BridgeWifiItem> items;

    public BridgeWifiAdapter(Context context, int layoutResId, List<BridgeWifiItem> items) {
        this.context = context;
        this.layoutResId = layoutResId;

        // Copies the caller's list, so later changes to that list do not reach the rows.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final  int pos = i;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(layoutResId, viewGroup, false);
        }

        final BridgeWifiItem listItem = this.items.get(pos);
        if (listItem != null) {
            TextView titleView = (TextView) view.findViewById(R.id.item_view_title);
            // The title is set to empty on every bind, so each row shows only the SSID.
            titleView.setText("");
            TextView textView = view.findViewById(R.id.item_view);
            textView.setText(listItem.getSsid());

            RadioButton radioButton = view.findViewById(R.id.item_radio_btn);
            // The button takes the item's state before the link is made; the tag lets the click
            // handler find the item.
            radioButton.setChecked(listItem.isChecked());
            radioButton.setTag(listItem);
            listItem.setRadioButton(radioButton);

            // A lone network is checked on bind, and its just-linked button is checked with it.
            if (this.items.size() == 1) {
                listItem.setChecked(true);
            }

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears every item and its linked button before checking the tapped one,
                    // which keeps a single selection.
                    for (BridgeWifiItem wifiItem : items) {
                        wifiItem.setChecked(false);
                    }

                    BridgeWifiItem listItem = (BridgeWifiItem) view.getTag();
                    listItem.setChecked(true);
                }
            });
        }
        return view;
    }
}
