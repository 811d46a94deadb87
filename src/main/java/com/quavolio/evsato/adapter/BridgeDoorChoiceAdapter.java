/*
 * Binds a list of BridgeDoorChoiceItem to checkbox rows labelled with each door name, and any
 * number of doors may be checked at once. Binding links each checkbox to its item, and a tap
 * copies the checkbox's new state back into that item. When the list holds exactly one door,
 * binding its row checks it.
 */
package com.quavolio.evsato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.quavolio.evsato.R;

import java.util.ArrayList;
import java.util.List;

public class BridgeDoorChoiceAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private List<BridgeDoorChoiceItem> items;

    public BridgeDoorChoiceAdapter(Context context, int layoutResId, List<BridgeDoorChoiceItem> items) {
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

        final BridgeDoorChoiceItem listItem = this.items.get(pos);
        if (listItem != null) {
            CheckBox checkBox = view.findViewById(R.id.item_check_btn);
            checkBox.setText(listItem.getDoorName());
            // The checkbox takes the item's state before it is linked; the tag carries the item to
            // the click handler.
            checkBox.setChecked(listItem.getChecked());
            checkBox.setTag(listItem);
            listItem.setCheckButton(checkBox);

            // A lone door is checked on bind, and the checkbox linked above is checked along with
            // it.
            if (this.items.size() == 1) {
                listItem.setChecked(true);
            }

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A CheckBox toggles itself before calling its click listener, so isChecked
                    // already holds the new state, and that state is written into the tagged item.
                    BridgeDoorChoiceItem listItem = (BridgeDoorChoiceItem) view.getTag();
                    listItem.setChecked(((CheckBox)view).isChecked());
                }
            });
        }
        return view;
    }
}
