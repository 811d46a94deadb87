/*
 * Shows a list of user items in a list adapter and reports one user id through a callback on
 * confirm. The list area is sized for at most five rows. Confirm dismisses first, then scans the
 * items in order and passes the id of the first checked one to the callback. If none is checked, a
 * warning message appears instead. Close dismisses without reporting anything.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.DoorNfcUserListAdapter;
import com.quavolio.evsato.adapter.DoorNfcUserListItem;
import com.quavolio.evsato.util.AppUtils;

import java.util.List;

public class DoorNfcUserChoiceDialog extends Dialog {
    private long lastClickTime = 0;
    private Activity activity;
    /**
     * The same list instance goes to the adapter and is read on confirm, so the checked state the
     * items hold at confirm time decides the result.
     */
    private List<DoorNfcUserListItem> items;

    /**
     * Optional and set after construction; while null, a checked user is still found but nothing
     * is reported, and the dialog still closes.
     */
    private IDoorNfcUserChoiceCallback callback;

    public DoorNfcUserChoiceDialog(Activity activity, List<DoorNfcUserListItem> items) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.items = items;
    }

    public void setCallback(IDoorNfcUserChoiceCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.80f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_list_choice);
        TextView txtTitle = (TextView) findViewById(R.id.popup_title_txt);
        txtTitle.setText(R.string.dialog_nfc_user_title);
        ImageButton close = (ImageButton) findViewById(R.id.popup_close_icon);
        close.setOnClickListener(closeClickListener);
        Button confirm = (Button) findViewById(R.id.popup_confirm_button);
        confirm.setOnClickListener(confirmClickListener);
        // Sized before the adapter is set, from the item count alone.
        adjustListLayout();
        DoorNfcUserListAdapter adapter = new DoorNfcUserListAdapter(activity, R.layout.door_nfc_user_item, items);
        ListView listview = (ListView) findViewById(R.id.list_view);
        listview.setAdapter(adapter);
    }

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            DoorNfcUserChoiceDialog.this.dismiss();
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // Dismissed before the scan, so the dialog closes whether or not a user was checked.
            DoorNfcUserChoiceDialog.this.dismiss();

            boolean hasSelected = false;
            // Only the first checked item counts; break stops the scan even if several are
            // checked.
            for (DoorNfcUserListItem item : items) {
                if (item.getChecked() == false) {
                    continue;
                }
                hasSelected = true;
                if (callback != null) {
                    callback.onSelectedValue(item.getUserId());
                }
                break;

            }
            if (hasSelected == false) {
                showNfcNotSupported(activity);
            }

        }
    };

    private void adjustListLayout() {
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams relativeParams = relativeLayout.getLayoutParams();
        relativeParams.height = calculateListHeight();
        relativeLayout.setLayoutParams(relativeParams);
        relativeLayout.requestLayout();
    }

    // Shows at most five rows before the list scrolls
    private int calculateListHeight() {
        // 66 dp per row converted to pixels: 3 items give 198 dp, 8 items are capped at five rows
        // (330 dp), and an empty list gives height 0.
        float itemHeight = AppUtils.pxFromDp(getContext(), 66);
        if (items.size() > 5) {
            return Math.round(itemHeight * 5);
        } else {
            return Math.round(itemHeight * items.size());
        }
    }

    /**
     * The warning goes through the application-wide message dialog, shown over the passed
     * activity.
     */
    private void showNfcNotSupported(Activity activity) {
        String messageString = activity.getString( R.string.door_config_banks_mgt_nfc_not_supported );
        BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, messageString, null);
    }

    /**
     * Receives the user id of the first checked item when confirm is pressed.
     */
    public interface IDoorNfcUserChoiceCallback {
        void onSelectedValue(long userId);
    }
}
