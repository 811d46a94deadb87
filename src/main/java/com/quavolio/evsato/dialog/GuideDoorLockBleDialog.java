/*
 * Shows a dimmed, non-cancelable guide screen whose only control is a close button. A listener
 * from the caller replaces the close behaviour entirely, so that listener must dismiss the dialog
 * itself. With no listener, the button dismisses the dialog and ignores taps within 1000 ms of the
 * last accepted one.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.quavolio.evsato.R;

public class GuideDoorLockBleDialog extends Dialog {
    private View.OnClickListener closeListener;
    private long lastClickTime = 0;

    public GuideDoorLockBleDialog(Activity activity, View.OnClickListener closeListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.closeListener = closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key does not close this guide.
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_guide_doorlock_ble);

        ImageButton closeButton = (ImageButton) findViewById(R.id.guide_close_btn);
        // The caller's listener gets neither the built-in dismiss nor the tap debounce.
        if (closeListener != null) {
            closeButton.setOnClickListener(closeListener);
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: with a tap accepted at 3000 ms, a tap at 3400 ms is ignored.
                    if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    dismiss();
                }
            });
        }
    }
}
