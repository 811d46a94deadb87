/*
 * Presents notification widget options as radio rows and keeps the choice in the items. The given
 * list is used directly, so its items are shared with the caller. getView links each row's button
 * and item both ways. A click checks every item whose name equals the clicked one, clears the rest
 * and rebinds all rows via notifyDataSetChanged.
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
 * NotifyWidget 설정용 RadioButton Adapter
 */
public class NotifyWidgetAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<NotifyWidgetItem> items;

    public NotifyWidgetAdapter(Context context, int layoutId, List<NotifyWidgetItem> items) {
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
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false);
        }

        NotifyWidgetItem item = items.get(position);

        if(item != null) {
            ((TextView)convertView.findViewById(R.id.widget_large_can_not_use)).setVisibility(View.GONE);

            ((TextView)convertView.findViewById(R.id.item_view)).setText(item.getName());
            RadioButton rb = ((RadioButton)convertView.findViewById(R.id.item_radio_btn));
            rb.setChecked(item.isChecked());
            // The click handler reads the item from this tag, so it is set on each bind to follow
            // the recycled row's current item.
            rb.setTag(item);
            item.setRadioButton(rb);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotifyWidgetItem item = (NotifyWidgetItem)v.getTag();

                    for(NotifyWidgetItem ferryItem : items) {
                        // Items with the same name are both checked, since the match is by name.
                        if(ferryItem.getName().equals(item.getName())) {
                            ferryItem.setChecked(true);
                        } else {
                            ferryItem.setChecked(false);
                        }
                    }
                    NotifyWidgetAdapter.this.notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }
}
