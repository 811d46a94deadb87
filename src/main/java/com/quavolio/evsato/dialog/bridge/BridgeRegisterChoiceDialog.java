/*
 * Shows a non-cancelable, dimmed popup offering two ways to register a bridge, and forwards each
 * choice button's tap to a listener supplied by the caller. The close icon dismisses the popup.
 * The choice buttons do not dismiss it within this class, so the caller's listeners decide whether
 * it closes.
 */
package com.quavolio.evsato.dialog.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.quavolio.evsato.R;

public class BridgeRegisterChoiceDialog extends Dialog {
    private View.OnClickListener deviceClickListener;
    private View.OnClickListener softwareClickListener;

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes at once; this dialog has no one-second tap guard.
            dismiss();
        }
    };

    public BridgeRegisterChoiceDialog(Activity activity, View.OnClickListener deviceClickListener, View.OnClickListener softwareClickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.deviceClickListener = deviceClickListener;
        this.softwareClickListener = softwareClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key does not close this popup; the close icon or a caller's listener must do
        // it.
        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_bridge_register_choice);

        ImageButton closeButton = (ImageButton) findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        Button deviceButton = (Button) findViewById(R.id.bridge_register_choice_device_btn);
        // The listener is attached as given, and a null listener leaves the button without a
        // handler.
        deviceButton.setOnClickListener(deviceClickListener);

        Button softwareButton = (Button) findViewById(R.id.bridge_register_choice_sw_btn);
        softwareButton.setOnClickListener(softwareClickListener);
    }
}
