/*
 * Backs the member list. Each row shows the profile photo or a default drawable, the name, the
 * account and a small authority icon, plus edit and delete buttons whose visibility depends on the
 * viewer. The viewer's authority is read once in the constructor from the first item, and
 * currentUserId marks the viewer's own row. Button clicks reach onClick with the row position as
 * tag and are passed on to ListBtnClickListener.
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
import com.quavolio.evsato.etc.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class UserMgtUserListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private int layoutResId;
    private List<UserMgtUserListItem> items = new ArrayList<>();
    private ListBtnClickListener listener;
    /**
     * Decides which rows show the edit and delete buttons; it is fixed at construction and not
     * updated afterwards.
     */
    private UserMgtUserListItem.AuthorityLevel authority;
    private long currentUserId;

    public UserMgtUserListAdapter(Context context, int layoutResId, List<UserMgtUserListItem> items, ListBtnClickListener listener, long currentUserId) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items.addAll(items);
        this.currentUserId = currentUserId;
        this.listener = listener;

        // The first item's authority governs the button rule for every row; an empty list falls
        // back to GUEST.
        if(this.items != null && this.items.size() > 0) {
            authority = this.items.get(0).getAuthority();
        } else {
            authority = UserMgtUserListItem.AuthorityLevel.GUEST;
        }
    }

    @Override
    public void onClick(View v) {
        if(listener != null) {
            // The tag is the position set on this bind of the row; the listener tells edit from
            // delete by the view.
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
            view = inflater.inflate(layoutResId, parent, false);
        }

        UserMgtUserListItem item = items.get(position);

        if(item != null) {

            CircularImageView profile = ((CircularImageView)view.findViewById(R.id.door_user_mgt_photo_img));
            // A missing bitmap falls back to the default photo, which also replaces a photo left
            // over from a recycled row.
            if(item.getProfile() != null) {
                profile.setImageBitmap(item.getProfile());
            } else {
                profile.setImageResource(R.drawable.door_access_history_def_photo);
            }

            ((TextView)view.findViewById(R.id.door_user_mgt_name_view)).setText(item.getName());
            ((TextView)view.findViewById(R.id.door_user_mgt_account_view)).setText(item.getAccount());
            ((ImageView)view.findViewById(R.id.door_user_mgt_authority)).setImageResource(item.getAuthorityResId());

            // Tag and listener are rebound on each call, because a recycled row still carries the
            // previous row's tag.
            ImageButton editBtn = ((ImageButton)view.findViewById(R.id.door_user_mgt_edit_btn));
            editBtn.setTag(position);
            editBtn.setOnClickListener(this);

            ImageButton delBtn = ((ImageButton)view.findViewById(R.id.door_user_mgt_delete_btn));
            delBtn.setTag(position);
            delBtn.setOnClickListener(this);

            // Visibility is set in every branch because a recycled row keeps whatever the previous
            // row had. On the viewer's own row, edit is hidden and delete is shown. On other rows,
            // both show only for ADMIN, so a MEMBER or GUEST viewer sees neither. INVISIBLE keeps
            // the buttons' space, so the rows stay aligned.
            if(item.getUserId() != currentUserId) {
                if(authority == UserMgtUserListItem.AuthorityLevel.ADMIN) {
                    editBtn.setVisibility(View.VISIBLE);
                    delBtn.setVisibility(View.VISIBLE);
                } else {
                    editBtn.setVisibility(View.INVISIBLE);
                    delBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                editBtn.setVisibility(View.INVISIBLE);
                delBtn.setVisibility(View.VISIBLE);
            }

            RelativeLayout layout = ((RelativeLayout)view.findViewById(R.id.door_user_mgt_item_layout));
            // Even positions are white and odd positions grey; for example, position 3 gives
            // (3+1)%2 == 0 and gets the grey.
            layout.setBackgroundColor((((position + 1) % 2) == 0 ? Color.parseColor("#ededed") : Color.WHITE));
        }

        return view;
    }

    public interface ListBtnClickListener {
        void onListBtnClickListener(View view, int position);
    }

}
