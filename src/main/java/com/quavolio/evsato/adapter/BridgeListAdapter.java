/*
 * Binds a list of BridgeModel to rows whose single text view shows the bridge name. A tap on that
 * text passes the row's model to the callback given at construction. The list is copied at
 * construction, while setItems keeps the reference it is given and does not notify.
 */
package com.quavolio.evsato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.evsato.sdk.server20.model.BridgeModel;

import java.util.ArrayList;
import java.util.List;

public class BridgeListAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private List<BridgeModel> models;
    private IBridgeListAdapterCallback callback;

    /**
     * Receives the model of the row whose name was tapped.
     */
    public interface IBridgeListAdapterCallback {
        void onSelected(BridgeModel model);
    }

    public BridgeListAdapter(Context context, int layoutResId, List<BridgeModel> models, IBridgeListAdapterCallback callback) {
        this.context = context;
        this.layoutResId = layoutResId;

        this.models = new ArrayList<>();
        this.models.addAll(models);

        this.callback = callback;
    }

    /**
     * Replaces the list reference without notifying; the caller must call notifyDataSetChanged for
     * the rows to redraw.
     */
    public void setItems(List<BridgeModel> items) {
        this.models = items;
    }

    @Override
    public int getCount() {
        return this.models.size();
    }

    @Override
    public Object getItem(int i) {
        return this.models.get(i);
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

        final BridgeModel listItem = this.models.get(pos);
        if (listItem != null) {
            // Only the text view carries the tag and listener, so only a tap on the text itself
            // selects the bridge.
            TextView textView = view.findViewById(R.id.bridge_item);
            textView.setText(listItem.getName());
            textView.setTag(listItem);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BridgeModel item = (BridgeModel) view.getTag();
                    // A missing tag ends the click without calling back.
                    if (item == null) {
                        return;
                    }

                    // With no callback, taps do nothing.
                    if (callback != null) {
                        callback.onSelected(item);
                    }
                }
            });
        }
        return view;
    }
}
