/*
 * Binds a list of notification log items to ListView rows, each showing an item's icon, title,
 * message and formatted action time. The constructor keeps the caller's list by reference, so
 * caller and adapter share it, and addItem appends to that same list. getView reads items by
 * position, so getCount and the shared list must agree whenever the ListView draws.
 */
package com.quavolio.evsato.service.notificationlog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.evsato.R;

import java.util.ArrayList;
import java.util.List;

public class ListViewNotificationLogAdapter extends BaseAdapter {
    private List<ListViewNotificationLogItem> items = new ArrayList<>();

    /**
     * Stores the caller's list itself, not a copy, and replaces the empty list from the field
     * initializer.
     */
    public ListViewNotificationLogAdapter(List<ListViewNotificationLogItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so an id follows the row's place in the list rather
        // than the entry.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final int pos = i;
        final Context context = viewGroup.getContext();

        // Reuses the recycled row when the ListView passes one; otherwise it inflates a new row
        // with attachToRoot false, because the ListView adds the row itself.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_item_notification_log, viewGroup, false);
        }

        ImageView iconIV = (ImageView) view.findViewById(R.id.notification_log_icon);
        TextView titleTV = (TextView) view.findViewById(R.id.notification_log_title);
        TextView detailTV = (TextView) view.findViewById(R.id.notification_log_detail);
        TextView actionTimeTV = (TextView) view.findViewById(R.id.notification_log_action_time);

        ListViewNotificationLogItem listViewItem = items.get(pos);

        iconIV.setImageDrawable(listViewItem.getIcon());
        titleTV.setText(listViewItem.getTitle());
        detailTV.setText(listViewItem.getMessage());
        actionTimeTV.setText(listViewItem.getActionTimeStr());
        return view;
    }

    /**
     * Appends to the shared list, so the activity that passed the list sees the new item too.
     */
    public void addItem(int idx, Drawable icon, String title, String message, long actionTime) {
        ListViewNotificationLogItem item = new ListViewNotificationLogItem();

        item.setIdx(idx);
        item.setIcon(icon);
        item.setTitleStr(title);
        item.setMessageStr(message);
        item.setActionTime(actionTime);
        items.add(item);
    }
}
