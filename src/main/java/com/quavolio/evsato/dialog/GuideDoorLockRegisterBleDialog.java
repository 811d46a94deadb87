/*
 * Shows the door-lock turn-on guide in a dimmed, non-cancelable popup with a single close button.
 * A non-null listener from the caller replaces the default close action, so it is then responsible
 * for dismissing. Otherwise the button simply dismisses on every tap, with no debounce.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.quavolio.evsato.R;

public class GuideDoorLockRegisterBleDialog extends Dialog {
    private View.OnClickListener closeListener;

    public GuideDoorLockRegisterBleDialog(Activity activity, View.OnClickListener closeListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.closeListener = closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key cannot close the guide, so the close button is the only way out.
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_guide_doorlock_turn_on);

        ImageButton closeButton = (ImageButton) findViewById(R.id.guide_close_btn);
        // The caller's listener takes over fully, so the dialog stays open unless that listener
        // dismisses it.
        if (closeListener != null) {
            closeButton.setOnClickListener(closeListener);
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }
}
