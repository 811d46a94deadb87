/*
 * Binds a list of BridgeDoorLinkItem to rows that show a door name and a delete button. A tap on
 * the button passes that row's item to the callback given at construction. The adapter removes
 * nothing itself, so changing the list and refreshing the rows are left to whoever handles the
 * callback.
 */
package com.quavolio.evsato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quavolio.evsato.R;

import java.util.ArrayList;
import java.util.List;

public class BridgeDoorLinkAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private List<BridgeDoorLinkItem> items;
    private IBridgeDoorLinkCallback callback;

    /**
     * Receives the item whose delete button was tapped.
     */
    public interface IBridgeDoorLinkCallback {
        void onSelected(BridgeDoorLinkItem item);
    }

    public BridgeDoorLinkAdapter(Context context, int layoutResId, List<BridgeDoorLinkItem> items, IBridgeDoorLinkCallback callback) {
        this.context = context;
        this.layoutResId = layoutResId;

        // Copies the caller's list at construction; setItems later keeps the reference it is
        // given.
        this.items = new ArrayList<>();
        this.items.addAll(items);

        this.callback = callback;
    }

    /**
     * Replaces the list reference without notifying, so the caller must call notifyDataSetChanged
     * for the rows to redraw.
     */
    public void setItems(List<BridgeDoorLinkItem> items) {
        this.items = items;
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

        final BridgeDoorLinkItem listItem = this.items.get(pos);
        if (listItem != null) {
            TextView textView = view.findViewById(R.id.item_view);
            textView.setText(listItem.getDoorName());

            Button button = view.findViewById(R.id.item_delete_btn);
            // The tag and the listener are set again on every bind, so a recycled button reports
            // the item it shows now, not the one bound to it before.
            button.setTag(listItem);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BridgeDoorLinkItem selected = (BridgeDoorLinkItem) view.getTag();
                    // With no callback, taps are ignored.
                    if (callback != null) {
                        callback.onSelected(selected);
                    }
                }
            });
        }
        return view;
    }
}
