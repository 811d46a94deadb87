/*
 * Shows the open-source license text in a dimmed, non-cancelable popup that only offers ways to
 * close it. The close icon ignores taps within 1000 ms of its last accepted tap, while the confirm
 * button dismisses on every tap.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.quavolio.evsato.R;

public class OpenSourceLicenseDialog extends Dialog {
    /**
     * Used only by the close icon's debounce; starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    public OpenSourceLicenseDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key does not close the popup, so the icon or the button must be used.
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_openlicense);

        ImageButton closeButton = (ImageButton)findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with a tap accepted at 2000 ms, a tap at 2500 ms is ignored and one at
                // 3100 ms dismisses.
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                dismiss();
            }
        });

        Button confirmButton = (Button)findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
