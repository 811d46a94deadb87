/*
 * Shows users as rows with a photo, name, account, authority icon and radio button, so that one
 * user can be picked by id. The given list is kept as is, not copied. On each bind, the row's
 * button is taken from the item it showed before and given to the new item, so setChecked on an
 * item changes only the button of the row that shows it now. A click checks every item with the
 * clicked user id and clears the others through setChecked.
 */
package com.quavolio.evsato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.etc.CircularImageView;

import java.util.List;

/**
 * 도어 NFC 사용자 Open할 대상을 가져오는 Adapter
 */
public class DoorNfcUserListAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<DoorNfcUserListItem> items;
    public DoorNfcUserListAdapter(Context context, int layoutId, List<DoorNfcUserListItem> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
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
        if(convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false);
        }

        DoorNfcUserListItem item = items.get(position);

        if(item != null) {
            CircularImageView profileImgView = (CircularImageView)convertView.findViewById(R.id.door_nfc_user_photo_img);

            if(item.getProfile() != null) {
                profileImgView.setImageBitmap(item.getProfile());
            } else {
                profileImgView.setImageResource(R.drawable.door_access_history_def_photo);
            }

            ((TextView)convertView.findViewById(R.id.door_nfc_user_name_view)).setText(item.getName());
            ((TextView)convertView.findViewById(R.id.door_nfc_user_account_view)).setText(item.getAccount());
            ((ImageView)convertView.findViewById(R.id.door_nfc_user_authority)).setImageResource(item.getAuthorityResId());

            RadioButton rb = ((RadioButton)convertView.findViewById(R.id.item_radio_btn));
            // A recycled row is still tagged with the item it showed before; unbinding that item
            // stops a later setChecked on it from changing a button that now belongs to another
            // row.
            Object previous = rb.getTag();
            if(previous instanceof DoorNfcUserListItem && previous != item) {
                ((DoorNfcUserListItem)previous).setRadioButton(null);
            }
            rb.setChecked(item.getChecked());
            rb.setTag(item);
            item.setRadioButton(rb);

            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoorNfcUserListItem item = (DoorNfcUserListItem)v.getTag();
                    for(DoorNfcUserListItem ferryItem : items) {
                        if(ferryItem.getUserId() == item.getUserId()) {
                            ferryItem.setChecked(true);
                        } else {
                            ferryItem.setChecked(false);
                        }
                    }
                }
            });

            RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.door_nfc_user_item_layout);
            // The background is set from the checked flag at bind time: #ededed for a checked
            // user, opaque white otherwise.
            rl.setBackgroundColor(item.getChecked() ? Color.parseColor("#ededed") : Color.parseColor("#FFFFFFFF"));
        }

        return convertView;
    }
}
