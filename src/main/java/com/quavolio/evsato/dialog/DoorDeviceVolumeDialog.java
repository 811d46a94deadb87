/*
 * Lets the user pick a door lock volume from a single-choice list and hands the picked name and
 * EDeviceVolume to a callback. The list holds either three named levels or seven numbered ones.
 * The constructor stores the current volume and the level mode. onCreate builds the rows with
 * populateItems, marks the current level, sizes the list with computeListHeight and binds the rows
 * to a DoorDeviceVolumeAdapter. The confirm button closes the dialog and then scans the same items
 * list for the first checked row, reporting it or showing a warning when none is checked. The
 * callback is set separately and must be in place before confirm is tapped.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatDialog;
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
import com.quavolio.evsato.adapter.DoorDeviceVolumeAdapter;
import com.quavolio.evsato.adapter.DoorDeviceVolumeItem;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;
import com.quavolio.evsato.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 도어락 볼륨 설정용 Dialog
 */
public class DoorDeviceVolumeDialog extends Dialog {
    private IDoorDeviceVolumeCallback callback;
    /**
     * Volume the dialog opens with; it is used only to decide which row starts checked.
     */
    private EDeviceVolume volume;
    private List<DoorDeviceVolumeItem> items;

    private long lastClickTime = 0;
    private Activity activity;
    /**
     * Chooses between the seven numbered levels and the three named ones; it is unboxed in
     * populateItems, so it must not be null.
     */
    private Boolean sevenLevels;

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirm taps within 1000 ms of the previous accepted one are ignored, so the
            // callback cannot fire twice from a double tap.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The dialog closes first whether or not a row is checked, so the warning below
            // appears on the activity by itself.
            dismiss();

            boolean isItem = false;

            // Only the first checked row is reported, because the loop stops there.
            for (DoorDeviceVolumeItem item : items) {
                if (item.isChecked()) {
                    isItem = true;
                    if (callback != null) {
                        callback.onSelectedValue(item.getName(), item.getValue());
                    }
                    break;
                }
            }

            if (!isItem) {
                showNoSelectionWarning(activity);
            }
        }
    };

    public interface IDoorDeviceVolumeCallback {
        void onSelectedValue(String vName, EDeviceVolume vValue);
    }

    public DoorDeviceVolumeDialog(Activity activity, EDeviceVolume volume, Boolean is7Levels) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.volume = volume;
        this.sevenLevels = is7Levels;
    }

    public void setIDoorDeviceVolumeCallback(IDoorDeviceVolumeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;

        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_list_choice);

        final TextView titleView = (TextView) findViewById(R.id.popup_title_txt);
        // The dialog_list_choice layout is shared with the other list dialogs, so the title is set
        // here.
        titleView.setText(R.string.door_config_device_mgt_volume);

        final ImageButton closeButton = (ImageButton) findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeListener);

        final Button confirmButton = (Button) findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmListener);

        populateItems(volume);

        // 리스트뷰 높이 (아이템개수x아이템높이, 아이템10개이상시 10개높이 고정)를 구해서 다이얼로그 레이아웃에 반영
        adjustListHeight();

        // The adapter gets the same items list that confirm scans later, so both read the same row
        // objects.
        DoorDeviceVolumeAdapter adapter = new DoorDeviceVolumeAdapter(activity,  R.layout.dialog_list_choice_item, items);

        ListView listview = (ListView) findViewById(R.id.list_view);
        listview.setAdapter(adapter);
    }

    private void populateItems(EDeviceVolume volume) {
        if (null == items) {
            items = new ArrayList<>();
        }

        // Clearing before adding keeps the rows from doubling if this runs again.
        items.clear();

        if (sevenLevels) {
            DoorDeviceVolumeItem item1 = new DoorDeviceVolumeItem("1", EDeviceVolume.ONE);
            DoorDeviceVolumeItem item2 = new DoorDeviceVolumeItem("2", EDeviceVolume.TWO);
            DoorDeviceVolumeItem item3 = new DoorDeviceVolumeItem("3", EDeviceVolume.THREE);
            DoorDeviceVolumeItem item4 = new DoorDeviceVolumeItem("4", EDeviceVolume.FOUR);
            DoorDeviceVolumeItem item5 = new DoorDeviceVolumeItem("5", EDeviceVolume.FIVE);
            DoorDeviceVolumeItem item6 = new DoorDeviceVolumeItem("6", EDeviceVolume.SIX);
            DoorDeviceVolumeItem item7 = new DoorDeviceVolumeItem("7", EDeviceVolume.SEVEN);

            items.add(item1);
            items.add(item2);
            items.add(item3);
            items.add(item4);
            items.add(item5);
            items.add(item6);
            items.add(item7);

            // Maps a three-level value onto the seven-level scale so that a lock still set to a
            // named level gets a checked row: SILENT opens with row 1, NORMAL with row 2 and LOUD
            // with row 3. Any other value passes through unchanged and matches its own row.
            switch(volume){
                case SILENT:
                    volume = EDeviceVolume.ONE;
                    break;
                case NORMAL:
                    volume = EDeviceVolume.TWO;
                    break;
                case LOUD:
                    volume = EDeviceVolume.THREE;
                    break;
            }

        }else {
            DoorDeviceVolumeItem item1 = new DoorDeviceVolumeItem(
                    activity.getString(R.string.door_config_device_mgt_volume_silent),
                    EDeviceVolume.SILENT);
            DoorDeviceVolumeItem item2 = new DoorDeviceVolumeItem(
                    activity.getString(R.string.door_config_device_mgt_volume_normal),
                    EDeviceVolume.NORMAL);
            DoorDeviceVolumeItem item3 = new DoorDeviceVolumeItem(
                    activity.getString(R.string.door_config_device_mgt_volume_loud),
                    EDeviceVolume.LOUD);

            items.add(item1);
            items.add(item2);
            items.add(item3);

        }



        // Checks the first row whose value equals the current volume. If none matches, for example
        // a seven-level value in three-level mode, no row starts checked and confirm shows the
        // warning until the user picks one.
        for (DoorDeviceVolumeItem item : items) {
            if (item.getValue() == volume) {
                item.setChecked(true);
                break;
            }
        }
    }

    private void adjustListHeight() {
        RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams params = listLayout.getLayoutParams();
        params.height = computeListHeight();
        listLayout.setLayoutParams(params);
        listLayout.requestLayout();
    }

    /**
     * Each row counts as 46 dp converted to pixels, and the list is capped at 10 rows. So 3 rows
     * give 138 dp, 7 rows give 322 dp, and 12 rows give 460 dp, with the rest left to the list's
     * own scrolling.
     */
    private int computeListHeight() {
        if (items.size() > 10) {
            return Math.round(AppUtils.pxFromDp(getContext(), 46) * 10);
        }

        return Math.round(AppUtils.pxFromDp(getContext(), 46) * items.size());
    }

    private void showNoSelectionWarning(Activity activity) {
        String warnMsg = activity.getString(R.string.door_config_device_mgt_msg_no_select);

        // Shows the no-selection message on the given activity through the application's shared
        // message dialog.
        BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, warnMsg, null);
    }

    private void enterImmersiveMode(AppCompatDialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
