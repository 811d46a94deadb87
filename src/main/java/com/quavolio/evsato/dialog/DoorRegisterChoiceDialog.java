/*
 * Offers two registration choices, a QR button and a serial button, whose click listeners come
 * from the caller. A null listener falls back to simply dismissing. A caller's listener replaces
 * that dismissal, so the dialog stays open unless the caller's code dismisses it. The close icon
 * always dismisses, with no click window.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.quavolio.evsato.R;

public class DoorRegisterChoiceDialog extends Dialog {
    private long lastClickTime = 0;
    private View.OnClickListener qrClickListener;
    private View.OnClickListener serialClickListener;

    public DoorRegisterChoiceDialog(Activity activity, View.OnClickListener qrClickListener, View.OnClickListener serialClickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.qrClickListener = qrClickListener;
        this.serialClickListener = serialClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside taps cannot dismiss; only the close icon or a button listener
        // can.
        setCancelable(false);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.80f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_popup_door_register_choice);
        ImageButton close = (ImageButton) findViewById(R.id.popup_close_icon);
        close.setOnClickListener(closeClickListener);
        Button qrClick = (Button) findViewById(R.id.door_register_qr_button);
        // The caller's listener is used as given; the dialog adds no debounce or dismissal around
        // it.
        if ( qrClickListener != null ) {
            qrClick.setOnClickListener(this.qrClickListener);
        }
        else {
            qrClick.setOnClickListener(dismissClickListener);
        }

        Button serialClick = (Button) findViewById(R.id.door_register_serial_button);
        if ( serialClickListener != null ) {
            serialClick.setOnClickListener(this.serialClickListener);
        }
        else {
            serialClick.setOnClickListener(dismissClickListener);
        }
    }

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismisses immediately, with no repeated-tap check.
            DoorRegisterChoiceDialog.this.dismiss();
        }
    };

    View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DoorRegisterChoiceDialog.this.dismiss();
        }
    };
}
