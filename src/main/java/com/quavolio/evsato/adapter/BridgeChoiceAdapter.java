/*
 * Binds a list of BridgeChoiceItem to rows that show a fixed title, the item's serial number and a
 * radio button, and allows only one item to be chosen. Binding a row hands its radio button to the
 * item, so later setChecked calls on the item also move the visible button. A tap unchecks every
 * item in the list and then checks the tapped one. When the list holds exactly one item, binding
 * its row checks it.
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

public class BridgeChoiceAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private List<BridgeChoiceItem> items;

    public BridgeChoiceAdapter(Context context, int layoutResId, List<BridgeChoiceItem> items) {
        this.context = context;
        this.layoutResId = layoutResId;

        // Copies the caller's list at construction, so adding to or removing from that list later
        // does not change the rows; setItems, by contrast, keeps the reference it is given.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    /**
     * Swaps in the given list as it is, with no copy and no notifyDataSetChanged call, so the
     * caller must notify for the rows to redraw.
     */
    public void setItems(List<BridgeChoiceItem> items) {
        this.items = items;
    }

    public void addItem(BridgeChoiceItem item) {
        this.items.add(item);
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
        // The row id is just the position, so ids follow positions when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final  int pos = i;
        // A recycled row is reused as it is; only when none is supplied is the layout inflated,
        // with the parent passed for layout params but not attached.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(layoutResId, viewGroup, false);
        }

        // A null entry skips all binding, and the view is returned as it came in.
        final BridgeChoiceItem listItem = this.items.get(pos);
        if (listItem != null) {
            String title = context.getResources().getString(R.string.bridge_information_serial_title);
            TextView titleView = (TextView) view.findViewById(R.id.item_view_title);
            titleView.setText(title);
            TextView textView = view.findViewById(R.id.item_view);
            textView.setText(listItem.getSerialNo());

            RadioButton radioButton = view.findViewById(R.id.item_radio_btn);
            // The button takes the item's state before the link is made; the tag lets the click
            // handler find the item this row currently shows.
            radioButton.setChecked(listItem.isChecked());
            radioButton.setTag(listItem);
            listItem.setRadioButton(radioButton);

            // With a single item, setChecked here also checks the button linked just above, so the
            // lone choice is selected without a tap.
            if (this.items.size() == 1) {
                listItem.setChecked(true);
            }

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecks every item, and any button linked to each, before checking the
                    // tapped one, so at most one item ends up checked.
                    for (BridgeChoiceItem choiceItem : items) {
                        choiceItem.setChecked(false);
                    }

                    BridgeChoiceItem listItem = (BridgeChoiceItem) view.getTag();
                    listItem.setChecked(true);
                }
            });
        }
        return view;
    }
}
