/*
 * Offers two user-registration choices, a general button and a temporary-user button, whose click
 * listeners come from the caller. A null listener falls back to simply dismissing. A caller's
 * listener replaces that dismissal, so the dialog stays open unless the caller's code dismisses
 * it. The close icon always dismisses, with no click window.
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

public class DoorUserRegisterChoiceDialog extends Dialog {
    private long lastClickTime = 0;
    private View.OnClickListener generalClickListener;
    private View.OnClickListener tempUserClickListener;

    public DoorUserRegisterChoiceDialog(Activity activity, View.OnClickListener generalClickListener, View.OnClickListener tempUserClickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.generalClickListener = generalClickListener;
        this.tempUserClickListener = tempUserClickListener;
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
        setContentView(R.layout.dialog_door_user_add_choice);
        ImageButton close = (ImageButton) findViewById(R.id.popup_close_icon);
        close.setOnClickListener(closeClickListener);
        Button qrClick = (Button) findViewById(R.id.door_user_register_general_btn);
        // The caller's listener is attached as given; the dialog adds no debounce or dismissal
        // around it.
        if ( this.generalClickListener != null ) {
            qrClick.setOnClickListener(this.generalClickListener);
        }
        else {
            qrClick.setOnClickListener(dismissClickListener);
        }

        Button serialClick = (Button) findViewById(R.id.door_user_register_temp_user_btn);
        if ( this.tempUserClickListener != null ) {
            serialClick.setOnClickListener( this.tempUserClickListener );
        }
        else {
            serialClick.setOnClickListener(dismissClickListener);
        }
    }

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismisses immediately, with no repeated-tap check.
            DoorUserRegisterChoiceDialog.this.dismiss();
        }
    };

    View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DoorUserRegisterChoiceDialog.this.dismiss();
        }
    };
}
