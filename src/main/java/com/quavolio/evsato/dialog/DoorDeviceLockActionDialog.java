/*
 * Lets the user choose how the device restores its lock, from two options, auto and manual, shown
 * as a checkable list. onCreate builds the items with the current setting pre-checked, sizes the
 * list container to fit them, and then binds the adapter. On confirm, the first checked item goes
 * to the callback and the popup closes; if none is checked, a warning appears and the popup stays
 * open.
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
import com.quavolio.evsato.adapter.DoorDeviceLockActionAdapter;
import com.quavolio.evsato.adapter.DoorDeviceLockActionItem;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceRestoreLock;
import com.quavolio.evsato.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DoorDeviceLockActionDialog extends Dialog {
    
    /**
     * Receives the displayed label and the chosen EDeviceRestoreLock value of the selected item.
     */
    public interface IDoorDeviceLockActionCallback {
        void onSelectedValue(String name, EDeviceRestoreLock value);
    }

    private Activity activity;
    private IDoorDeviceLockActionCallback callback;
    private EDeviceRestoreLock restoreLock;
    private List<DoorDeviceLockActionItem> items;
    /**
     * Holds the time of the last accepted confirm tap, used to ignore taps that follow within 500
     * ms.
     */
    private long lastClickTime = 0;

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Drops a second tap that comes within 500 ms of the last accepted one, so a quick
            // double tap cannot report the choice twice.
            if((SystemClock.elapsedRealtime() - lastClickTime) < 500) return;
            lastClickTime = SystemClock.elapsedRealtime();

            boolean checked = false;
            // If several items are checked, only the first in list order (auto before manual) is
            // reported.
            for(DoorDeviceLockActionItem item : items) {
                if(item.isChecked()) {
                    if(callback != null) callback.onSelectedValue(item.getName(), item.getValue());
                    checked = true;
                    break;
                }
            }
            if(checked) dismiss();
            else showNoSelectionWarning(activity);
        }
    };

    /**
     * restoreLock is the current setting and is used only to pre-check the matching item.
     */
    public DoorDeviceLockActionDialog(Activity activity, EDeviceRestoreLock restoreLock) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.restoreLock = restoreLock;
    }

    /**
     * Must be set before confirm for the choice to reach the caller; without it, confirm with a
     * checked item still dismisses silently.
     */
    public void setIDoorDeviceLockActionCallback(IDoorDeviceLockActionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_list_choice);

        TextView titleView = (TextView) findViewById(R.id.popup_title_txt);
        titleView.setText(R.string.door_config_device_mgt_lock_action);

        ImageButton closeButton = (ImageButton) findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        Button confirmButton = (Button) findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);

        // The items must exist before adjustListHeight, which sizes the container by items.size(),
        // and before the adapter is built on the same list.
        populateItems(this.restoreLock);
        adjustListHeight();

        DoorDeviceLockActionAdapter adapter = new DoorDeviceLockActionAdapter(this.activity, R.layout.dialog_list_choice_item, items);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }

    private void populateItems(EDeviceRestoreLock restoreLock) {
        // Reuses the list if one exists, and the clear stops repeated calls from adding duplicate
        // auto and manual entries.
        if(items == null) items = new ArrayList<>();
        items.clear();

        DoorDeviceLockActionItem autoItem = new DoorDeviceLockActionItem(
                this.activity.getString(R.string.door_config_device_mgt_lock_action_auto),
                EDeviceRestoreLock.AUTO);

        DoorDeviceLockActionItem manualItem = new DoorDeviceLockActionItem(
                this.activity.getString(R.string.door_config_device_mgt_lock_action_manual),
                EDeviceRestoreLock.MANUAL);

        items.add(autoItem);
        items.add(manualItem);

        // If restoreLock matches neither AUTO nor MANUAL, for example when it is null, nothing is
        // pre-checked and confirm warns until the user picks one.
        for(DoorDeviceLockActionItem item : items) {
            if(item.getValue() == restoreLock) {
                item.setChecked(true);
                break;
            }
        }
    }

    private void adjustListHeight() {
        RelativeLayout listViewLayout = (RelativeLayout) findViewById(R.id.list_view_layout);

        // 레이아웃 파라미터 수정
        ViewGroup.LayoutParams params = listViewLayout.getLayoutParams();
        // With the two items built here, the height is the pixel size of 46 dp times 2.
        params.height = calculateListHeight();
        listViewLayout.setLayoutParams(params);
        listViewLayout.requestLayout();
    }

    private int calculateListHeight() {
        // 리스트 항목 높이(46dp)
        if(items.size() > 10) return Math.round(AppUtils.pxFromDp(getContext(), (float) 46) * 10); // 최대 10개까지만 표시
        // Rounding is applied once to the total, not to each row, so rounding error does not add
        // up per item.
        return Math.round(AppUtils.pxFromDp(getContext(), (float) 46) * items.size());
    }

    /**
     * The warning is shown over the calling activity while this popup stays open for another
     * choice.
     */
    private void showNoSelectionWarning(Activity activity) {
        String msg = activity.getString(R.string.door_config_device_mgt_msg_no_select);
        BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, msg, null);
    }
}
