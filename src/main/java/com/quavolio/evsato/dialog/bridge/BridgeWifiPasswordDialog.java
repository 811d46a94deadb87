/*
 * Collects a Wi-Fi SSID and password for a bridge, writes them into the caller's BridgeWifiItem,
 * reports the item through the callback and closes. The SSID field starts with the item's SSID,
 * and focus goes to the password field. On confirm, an empty SSID shows a warning and an empty
 * password asks for confirmation; otherwise the values are stored at once. While either popup is
 * showing, this dialog's root view is hidden, and it is shown again if the user backs out. The
 * close and confirm handlers share a one-second double-tap guard.
 */
package com.quavolio.evsato.dialog.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.BridgeWifiItem;
import com.quavolio.evsato.dialog.DialogType;

public class BridgeWifiPasswordDialog extends Dialog {
    private Activity activity;
    /**
     * Changed in place on confirm, and the same object is handed to the callback.
     */
    private BridgeWifiItem wifiItem;
    /**
     * This callback type is declared in BridgeWifiSsidChoiceDialog. When it is null, confirm only
     * closes the dialog.
     */
    private BridgeWifiSsidChoiceDialog.IBridgeWifiSsidChoiceCallback callback;
    /**
     * Hidden while a warning or confirm popup is over this dialog, so only that popup is visible.
     */
    private View rootView;

    /**
     * Shared by the close and confirm listeners, so a tap on either blocks both for 1000 ms.
     */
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

            // The SSID is not trimmed but the password is. So " " passes as an SSID, a password of
            // "   " becomes empty and triggers the prompt, and " pw1 " is stored as "pw1".
            final String ssid = ((EditText) findViewById(R.id.bridge_wifi_ssid_input_text)).getText().toString();
            final String password = ((EditText) findViewById(R.id.bridge_wifi_password_text)).getText().toString().trim();

            /*
                SSID 유효성 체크
            */
            if (ssid.equals("")) {
                rootView.setVisibility(View.INVISIBLE);

                // Nothing is stored, and acknowledging the warning brings this dialog back for
                // editing.
                String message = activity.getString(R.string.bridge_wifi_ssid_hint);
                BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseApplication.getInstance().messageDialogClose();
                        rootView.setVisibility(View.VISIBLE);
                    }
                });
            } else if (password.equals("")) {
                // An empty password is accepted only after the user confirms.
                rootView.setVisibility(View.INVISIBLE);

                /*
                    패스워드 유효성 체크 시작
                 */
                String message = activity.getString(R.string.bridge_wifi_ssid_password_not_warring);
                BaseApplication.getInstance().confirmDialogShow(activity, DialogType.WARRING, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseApplication.getInstance().confirmDialogClose();
                        // Confirming stores the SSID with an empty password and finishes like a
                        // normal confirm.
                        wifiItem.setSsid(ssid);
                        wifiItem.setPassword(password);
                        notifySelected();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining stores nothing and shows this dialog again.
                        BaseApplication.getInstance().confirmDialogClose();
                        rootView.setVisibility(View.VISIBLE);
                    }
                });
                /*
                    패스워드 유효성 체크 종료
                 */
            } else {
                // With both values present, they are stored and the dialog finishes without any
                // prompt.
                wifiItem.setSsid(ssid);
                wifiItem.setPassword(password);

                notifySelected();
            }
            /*
                SSID 유효성 체크 종료
            */
        }
    };

    /**
     * wifiItem must be non-null, because onCreate reads its SSID and confirm writes to it.
     */
    public BridgeWifiPasswordDialog(Activity activity, BridgeWifiItem wifiItem, BridgeWifiSsidChoiceDialog.IBridgeWifiSsidChoiceCallback callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.wifiItem = wifiItem;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key does not close this popup; the close icon or a completed confirm does.
        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_bridge_wifi_password);

        // The confirm handler hides and shows this view around its popups.
        rootView = (View) findViewById(R.id.view_root_layout);

        EditText input = (EditText) findViewById(R.id.bridge_wifi_ssid_input_text);
        // The SSID field is prefilled from the item but can still be edited before confirm.
        input.setText(wifiItem.getSsid());

        EditText passwordInputView = (EditText) findViewById(R.id.bridge_wifi_password_text);
        passwordInputView.requestFocus();

        ImageButton closeButton = (ImageButton) findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        Button confirmButton = (Button) findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);
    }

    private void showFailMessage() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = activity.getString(R.string.bridge_wifi_ssid_password_fail_msg);
                BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, message, null);
            }
        });
    }

    /**
     * The callback runs before dismiss, so this dialog is still showing while the callback handles
     * the item.
     */
    private void notifySelected() {
        if (this.callback != null) {
            callback.onSelectedValue(wifiItem);
        }
        dismiss();
    }

    private void checkWifiConnected() {
        Context ctx = activity.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            showFailMessage();
            return;
        }
        // Wi-Fi must be connected to the SSID entered for this item
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI
                && activeNetInfo.getState() == NetworkInfo.State.CONNECTED
                && activeNetInfo.getExtraInfo().replace("\"", "").equals(wifiItem.getSsid())) {
            notifySelected();
        } else {
            showFailMessage();
        }
    }

    private void connectWifi(String ssid, String password){
        Context ctx = activity.getApplicationContext();
        WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager.isWifiEnabled() == false){
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = String.format("\"%s\"", ssid);
        wc.preSharedKey = String.format("\"%s\"", password);
        int netId = wifiManager.addNetwork(wc);
        wifiManager.disconnect();
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
    }
}
