/*
 * Shows a full-screen translucent, non-cancelable dialog that lists BridgeWifiItem entries and
 * lets the user confirm one of them. The list is bound to the caller's items through
 * BridgeWifiAdapter, and the confirm handler later reads the checked flag on those same item
 * objects, so whatever marks an item checked decides the result. Confirm hands the first checked
 * item to the callback set with setCallback and then dismisses; with nothing checked the dialog
 * stays open. The close and confirm buttons share one click timestamp, so a tap on either blocks
 * both for one second.
 */
package com.quavolio.evsato.dialog.bridge;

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

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.BridgeWifiAdapter;
import com.quavolio.evsato.adapter.BridgeWifiItem;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.AppUtils;

import java.util.List;

public class BridgeWifiSsidChoiceDialog extends Dialog {
    public String TAG = BridgeWifiSsidChoiceDialog.class.getSimpleName();

    // Dialog data
    private Activity activity;
    /**
     * May stay null; confirm then still dismisses without reporting the choice.
     */
    private IBridgeWifiSsidChoiceCallback callback;
    /**
     * The caller's list reference, shared with the adapter; it is read again at confirm time and
     * also sizes the list area.
     */
    private List<BridgeWifiItem> items;

    // Constructor
    public BridgeWifiSsidChoiceDialog(Activity activity, List<BridgeWifiItem> items) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.items = items;
    }

    // Click listener
    private long lastClickTime = 0;
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            dismiss();
        }
    };
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            boolean isChecked = false;

            // Only the first checked item is reported, because of the break; any later checked
            // items are ignored.
            for (BridgeWifiItem item : items) {
                if (!item.isChecked()) {
                    continue;
                }

                isChecked = true;

                if (callback != null) {
                    callback.onSelectedValue(item);
                }

                break;
            }

            // With no checked item the dialog stays open, but lastClickTime was already updated,
            // so the next confirm tap must wait a second.
            if (!isChecked) {
                return;
            }

            dismiss();
        }
    };

    public void setCallback(IBridgeWifiSsidChoiceCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key cannot dismiss the dialog; only the close icon or a successful confirm can.
        setCancelable(false);

        // A fresh LayoutParams replaces the window attributes with defaults plus a dim behind the
        // dialog at 0.8 strength.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_bridge_wifi_choice);

        ((ImageButton)findViewById(R.id.popup_close_icon)).setOnClickListener(closeClickListener);
        ((Button)findViewById(R.id.popup_confirm_button)).setOnClickListener(confirmClickListener);
        // Must run after setContentView, because findViewById needs the inflated layout.
        adjustListHeight();

        // set adapter
        BridgeWifiAdapter adapter = new BridgeWifiAdapter(activity, R.layout.dialog_bridge_device_choice_item, items);
        ListView listView = (ListView)findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }

    /**
     * Sets the container's height directly so that it shows at most three rows and scrolls beyond
     * that.
     */
    private void adjustListHeight() {
        RelativeLayout view = (RelativeLayout)findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = computeListHeight();
        params.height = height;
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * The per-row height is the AppUtils.pxFromDp result for 46f and is capped at three rows: 5
     * items give three times that value, 2 items give twice, 0 items give 0; rounding happens
     * after the multiply.
     */
    private int computeListHeight() {
        if (items.size() > 3) {
            return Math.round(AppUtils.pxFromDp(getContext(), 46f) * 3);
        }
        return Math.round(AppUtils.pxFromDp(getContext(), 46f) * items.size());
    }

    private void showWarningMessage(Activity activity) {
        String str = activity.getString(R.string.dialog_favorites_warring_msg);
        BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, str, null);
    }

    /**
     * Called once per successful confirm, with the chosen item object from the list.
     */
    public interface IBridgeWifiSsidChoiceCallback {
        void onSelectedValue(BridgeWifiItem item);
    }
}
