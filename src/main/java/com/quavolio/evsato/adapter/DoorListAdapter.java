/*
 * Shows a copied list of DoorListItem doors as radio rows and lets the user pick one door by id.
 * Each row's button and item point at each other, so setChecked on an item also updates its
 * visible button. A click checks every item with the clicked door id, clears the others and
 * redraws. After setRestrictionUi(true), rows whose item is restrictive are disabled and show a
 * not-usable label.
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
 * 도어리스트 Radio Adapter
 */
public class DoorListAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<DoorListItem> items;
    /**
     * Off by default; while false, getView leaves the enabled state of the label and the button
     * untouched.
     */
    private boolean restrictionUi;

    public DoorListAdapter(Context context, int layoutId, List<DoorListItem> list) {
        this.context = context;
        this.layoutId = layoutId;
        // The entries are copied into a new list, so adding to or removing from the caller's list
        // after construction does not change this adapter; the item objects themselves are shared.
        this.items = new ArrayList<>();
        this.items.addAll(list);
        this.restrictionUi = false;
    }

    public void setRestrictionUi(boolean restrictionUi) {
        this.restrictionUi = restrictionUi;
    }

    @Override
    public int getCount() { return this.items.size();  }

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
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false);
        }

        DoorListItem item = items.get(position);

        if (item != null) {
            TextView nameTxtView = (TextView) convertView.findViewById(R.id.item_view);
            nameTxtView.setText(item.getDoorName());
            RadioButton rb = ((RadioButton) convertView.findViewById(R.id.item_radio_btn));
            rb.setChecked(item.getChecked());
            rb.setTag(item);
            item.setRadioButton(rb);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoorListItem item = (DoorListItem) v.getTag();

                    for (DoorListItem ferryItem : items) {
                        // Door ids are long primitives, so == compares their values here.
                        if (ferryItem.getDoorId() == item.getDoorId()) {
                            ferryItem.setChecked(true);
                        } else {
                            ferryItem.setChecked(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            TextView resNotUseView = (TextView)convertView.findViewById(R.id.widget_large_can_not_use);
            // Hidden first on every bind, so a recycled row does not keep the label from an
            // earlier restrictive item.
            resNotUseView.setVisibility(View.GONE);

            if(restrictionUi) {
                if(item.isRestrictive()) {
                    nameTxtView.setEnabled(false);
                    rb.setEnabled(false);

                    resNotUseView.setVisibility(View.VISIBLE);
                } else {
                    nameTxtView.setEnabled(true);
                    rb.setEnabled(true);
                }
            }
        }

        return convertView;
    }
}
