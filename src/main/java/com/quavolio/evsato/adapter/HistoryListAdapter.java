/*
 * Renders door history entries as read-only rows showing a profile photo, action, user name, date
 * and time. The given list is kept, not copied. Rows alternate background color by position, and
 * the date is hidden for events that happened today, so those rows show only the time.
 */
package com.quavolio.evsato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.etc.CircularImageView;

import java.util.List;

/**
 * 도어 히스토리 표시용 Adapter
 */
public class HistoryListAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<HistoryListItem> items;

    public HistoryListAdapter(Context context, int layoutId, List<HistoryListItem> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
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
        if(convertView == null) {
            // Inflated only when nothing is offered for reuse; every view below is set again on
            // each bind.
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false);
        }

        HistoryListItem item = items.get(position);

        if(item != null) {
            CircularImageView profileImgView = (CircularImageView)convertView.findViewById(R.id.door_access_history_item_photo_img);

            // Recycled rows must get the default photo when the entry has no bitmap, or they would
            // still show the previous user's picture.
            if(item.getProfileBmp() != null) {
                profileImgView.setImageBitmap(item.getProfileBmp());
            } else {
                profileImgView.setImageResource(R.drawable.door_access_history_def_photo);
            }

            ((TextView)convertView.findViewById(R.id.door_access_history_action_view)).setText(item.getAction());
            ((TextView)convertView.findViewById(R.id.door_access_history_user_name_view)).setText(item.getUserName());
            TextView dateView = (TextView)convertView.findViewById(R.id.door_access_history_date_view);
            dateView.setText(item.getEventDate());
            // isToday compares calendar dates in the default locale and time zone, so an event
            // from yesterday at 23:59 still shows its date.
            dateView.setVisibility(item.isToday() ? View.GONE : View.VISIBLE);

            ((TextView)convertView.findViewById(R.id.door_access_history_time_view)).setText(item.getEventTime());

            RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.door_access_history_item_layout);
            // Odd positions get #ededed and even ones opaque white: position 0 gives (0+1)%2 = 1,
            // so white; position 1 gives 2%2 = 0, so #ededed.
            rl.setBackgroundColor(((position + 1) % 2) == 0 ? Color.parseColor("#ededed") : Color.parseColor("#FFFFFFFF"));
        }

        return convertView;
    }
}
