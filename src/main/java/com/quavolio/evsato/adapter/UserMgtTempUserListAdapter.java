/*
 * Backs a list of temporary door keys. The constructor copies the given items. For each row,
 * getView inflates or reuses the row layout, fills in the key name, auth code and formatted
 * period, and stripes the background. Each row's edit and delete buttons carry the row position as
 * their tag and share this adapter as click handler, so onClick passes the button and that
 * position to the listener.
 */
package com.quavolio.evsato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;

import java.util.ArrayList;
import java.util.List;

public class UserMgtTempUserListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private int layoutResId;
    private List<UserMgtTempUserListItem> items = new ArrayList<>();
    /**
     * Typed as UserMgtUserListAdapter's listener, so one callback implementation can serve both
     * lists; when it is null, clicks are ignored.
     */
    private UserMgtUserListAdapter.ListBtnClickListener listener;

    public UserMgtTempUserListAdapter(Context context, int layoutResId, List<UserMgtTempUserListItem> items, UserMgtUserListAdapter.ListBtnClickListener listener, long ownerId) {
        this.context = context;
        this.layoutResId = layoutResId;
        // addAll copies the element references into this adapter's own list, so later changes to
        // the caller's list don't show here; a null list throws NullPointerException.
        this.items.addAll(items);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(listener != null) {
            // The tag is the Integer position set in getView. Recycled rows are re-tagged on every
            // bind, so it is the row now shown. Edit and delete both arrive here, so the listener
            // has to tell them apart by the view.
            listener.onListBtnClickListener(v, (int)v.getTag());
        }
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

        View view = convertView;

        if(view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false so the ListView itself adds the row, while the parent still
            // supplies the layout params for the root.
            view = inflater.inflate(layoutResId, parent, false);
        }

        UserMgtTempUserListItem item = items.get(position);

        if(item != null) {
            ((TextView)view.findViewById(R.id.door_user_mgt_temp_user_name_view)).setText(item.getTmpDoorKeyName());
            ((TextView)view.findViewById(R.id.door_user_mgt_temp_user_auth_code_view)).setText(item.getAuthCode());
            ((TextView)view.findViewById(R.id.door_user_mgt_temp_user_account_view)).setText(String.format("%s ~ %s", item.getPeriodFr(), item.getPeriodTo()));

            // Tag and listener are set on every bind, not only at inflation, because a recycled
            // view still holds the tag of the row it last showed.
            ImageButton editBtn = ((ImageButton)view.findViewById(R.id.door_user_mgt_temp_user_edit_btn));
            editBtn.setTag(position);
            editBtn.setOnClickListener(this);

            ImageButton delBtn = ((ImageButton)view.findViewById(R.id.door_user_mgt_temp_user_delete_btn));
            delBtn.setTag(position);
            delBtn.setOnClickListener(this);

            RelativeLayout layout = ((RelativeLayout)view.findViewById(R.id.door_user_mgt_temp_user_item_layout));
            // Rows alternate: position 0 gives (0+1)%2 == 1 and is white, position 1 gives (1+1)%2
            // == 0 and gets the grey, and so on.
            layout.setBackgroundColor((((position + 1) % 2) == 0 ? Color.parseColor("#ededed") : Color.WHITE));
        }

        return view;
    }

    public interface ListBtnClickListener {
        void onListBtnClickListener(View view, int position);
    }

}
