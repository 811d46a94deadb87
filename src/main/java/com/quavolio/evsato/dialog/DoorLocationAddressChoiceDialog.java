/*
 * Offers a caller-supplied list of addresses in a single-choice list and passes the first checked
 * address string to a callback. The constructor keeps the list. onCreate applies the dim and
 * non-cancelable settings, sizes the list container and binds the same list to a
 * DoorLocationAddressListAdapter. The callback setter must run before confirm is tapped for a
 * choice to be delivered. Confirm closes the dialog and, when no address is checked, shows a
 * warning message instead.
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

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.DoorLocationAddressListAdapter;
import com.quavolio.evsato.adapter.DoorLocationAddressListItem;
import com.quavolio.evsato.util.AppUtils;

import java.util.List;

/**
 * 위치등록용 도시정보 선택
 * - Dialog
 */
public class DoorLocationAddressChoiceDialog extends Dialog {
    private List<DoorLocationAddressListItem> items;
    private Activity activity;
    private IDoorLocationAddressChoice callback;
    /**
     * Only confirm updates this; the close button is not debounced.
     */
    private long lastClickTime = 0;
    public interface IDoorLocationAddressChoice {
        void onSelectedValue(String address);
    }

    public DoorLocationAddressChoiceDialog(Activity activity, List<DoorLocationAddressListItem> items) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.items = items;
    }

    public void setIDoorLocationAddressChoice(IDoorLocationAddressChoice callback) {
        this.callback = callback;
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirm uses a 500 ms window, half the one in the other dialogs here: a second tap
            // 300 ms after an accepted one is dropped, while one at 600 ms goes through.
            if (SystemClock.elapsedRealtime() - lastClickTime < 500){
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            // Closing happens before the scan, so the warning appears after this dialog is gone.
            dismiss();

            boolean isItem = false;
            for (DoorLocationAddressListItem item : items) {
                if (item.getChecked()) {
                    isItem = true;
                    if (callback != null) {
                        // Only the address string is passed on; the callback never sees the item
                        // itself.
                        callback.onSelectedValue(item.getmAddress());
                    }
                    break;
                }
            }

            if (!isItem) {
                showWarning(activity);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches are ignored, leaving the two buttons as the only ways
        // out.
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_door_location_address_choice);
        final ImageButton closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeListener);
        final Button confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmListener);

        // 리스트뷰 높이 (아이템개수x아이템높이, 아이템10개이상시 10개높이 고정)를 구해서 다이얼로그 레이아웃에 반영
        adjustListHeight();

        DoorLocationAddressListAdapter adapter = new DoorLocationAddressListAdapter(activity, R.layout.dialog_door_location_address_choice_item, items);
        ListView listview = findViewById(R.id.list_view);
        listview.setAdapter(adapter);
    }

    private void adjustListHeight() {
        RelativeLayout listLayout = findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams params = listLayout.getLayoutParams();
        params.height = computeListHeight();
        listLayout.setLayoutParams(params);
        listLayout.requestLayout();
    }

    /**
     * Height is 46 dp per row converted to pixels and stops growing past 10 rows, so 15 addresses
     * get the same 460 dp box as 10.
     */
    private int computeListHeight() {
        if (items.size() > 10) {
            return Math.round(AppUtils.pxFromDp(getContext(), 46) * 10);
        }

        return Math.round(AppUtils.pxFromDp(getContext(), 46) * items.size());
    }

    private void showWarning(Activity activity) {
        String warnMsg = activity.getString(R.string.door_location_register_search_by_no_check_txt);
        BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, warnMsg, null);
    }

    private void enterImmersiveMode(AppCompatDialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
