/*
 * Lists email addresses as radio rows and keeps one selection by address. The given entries are
 * copied into this adapter's own list at construction. Each bind ties the row's button to its item
 * both ways. A click checks every item whose email equals the clicked one, clears the others and
 * redraws all rows with notifyDataSetChanged.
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

/*
*   이메일 주소 리스트
* */
public class EmailListAdapter extends BaseAdapter {

    private Context context;
    private int layoutId;
    /**
     * Initialized here and filled by addAll in the constructor, so later changes to the caller's
     * list are not seen.
     */
    private List<EmailListItem> items = new ArrayList<EmailListItem>();

    public EmailListAdapter(Context context, int layoutId, List<EmailListItem> list) {
        this.context = context;
        this.layoutId = layoutId;
        this.items.addAll(list);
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
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false);
        }

        EmailListItem item = items.get(position);

        if (item != null) {
            ((TextView)convertView.findViewById(R.id.item_view)).setText(item.getEmail());
            RadioButton rb = ((RadioButton)convertView.findViewById(R.id.item_radio_btn));
            rb.setChecked(item.getChecked());
            // The click handler reads the item from this tag, so the tag must be reset on every
            // bind of a recycled row.
            rb.setTag(item);
            item.setRadioButton(rb);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmailListItem item = (EmailListItem)v.getTag();
                    for(EmailListItem ferryItem : items) {
                        // Equal addresses are treated as one choice, so duplicates are checked
                        // together.
                        if(ferryItem.getEmail().equals(item.getEmail())) {
                            ferryItem.setChecked(true);
                        } else {
                            ferryItem.setChecked(false);
                        }
                    }
                    EmailListAdapter.this.notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }
}
