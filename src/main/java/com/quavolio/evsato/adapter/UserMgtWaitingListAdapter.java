/*
 * Backs the list of pending invitations. Each row shows an authority icon, the formatted phone
 * number and, for guests only, the period, plus resend and cancel buttons. Both buttons carry the
 * row position as tag and share this adapter as click handler, which passes the view and position
 * on to the listener.
 */
package com.quavolio.evsato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;

import java.util.ArrayList;
import java.util.List;

public class UserMgtWaitingListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private int layoutResId;
    private List<UserMgtWaitingListItem> items = new ArrayList<>();
    private ListBtnClickListener listener;

    /**
     * Copies the item references into this adapter's own list; a null list throws
     * NullPointerException.
     */
    public UserMgtWaitingListAdapter(Context context, int layoutResId, List<UserMgtWaitingListItem> items, ListBtnClickListener listener) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items.addAll(items);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(listener != null) {
            // The tag is the Integer position set in getView; the listener tells resend from
            // cancel by the view it receives.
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
            // attachToRoot is false so the ListView attaches the row itself, while the parent's
            // layout params still apply.
            view = inflater.inflate(layoutResId, parent, false);
        }

        UserMgtWaitingListItem item = items.get(position);

        ((ImageView)view.findViewById(R.id.door_user_mgt_waiting_authority)).setImageResource(item.getAuthorityResId());
        ((TextView)view.findViewById(R.id.door_user_mgt_waiting_phone_number_view)).setText(item.getPhoneNumber());

        TextView periodView = ((TextView)view.findViewById(R.id.door_user_mgt_waiting_period_view));
        periodView.setText(item.getPeriod());
        // The period text is set on every row but shown only for GUEST. INVISIBLE keeps its space,
        // so rows for admins and members keep the same layout.
        periodView.setVisibility(item.isGuest()?View.VISIBLE:View.INVISIBLE);

        // Tag and listener are rebound each time, since a recycled row still carries the last
        // row's tag.
        ImageButton resendBtn = ((ImageButton)view.findViewById(R.id.door_user_mgt_waiting_resend_btn));
        resendBtn.setTag(position);
        resendBtn.setOnClickListener(this);

        ImageButton cancelBtn = ((ImageButton)view.findViewById(R.id.door_user_mgt_waiting_cancel_btn));
        cancelBtn.setTag(position);
        cancelBtn.setOnClickListener(this);

        RelativeLayout layout = ((RelativeLayout)view.findViewById(R.id.door_user_mgt_waiting_item_layout));
        // Position 0 is white and position 1 grey, because (1+1)%2 == 0, and the pattern
        // alternates from there.
        layout.setBackgroundColor((((position + 1) % 2) == 0 ? Color.parseColor("#ededed") : Color.WHITE));

        return view;
    }

    public interface ListBtnClickListener {
        void onListBtnClickListener(View view, int position);
    }

}
