/*
 * Shows a non-cancelable popup for accepting terms and records the checkbox state on the confirm
 * button as a Boolean tag. The caller's confirm listener receives that button as its view and can
 * read getTag() to learn whether the box was ticked. The tag starts false and changes only when
 * the box is clicked. The close icon dismisses the popup behind a one-second double-tap guard.
 */
package com.quavolio.evsato.dialog.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.quavolio.evsato.R;

public class BridgeUserTermsCheckDialog extends Dialog {
    private Activity activity;

    /**
     * Shared by the close and title listeners, so a tap on either blocks the other for one second
     * as well.
     */
    private long lastClickTime = 0;
    private View.OnClickListener confirmClickListener;
    private Button confirmButton;

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismiss();
        }
    };

    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        }
    };

    View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click has already toggled the box, so isChecked gives the new state and the tag
            // matches what the user sees.
            CheckBox checkBox = (CheckBox)v;
            confirmButton.setTag(checkBox.isChecked());
        }
    };

    public BridgeUserTermsCheckDialog(Activity activity, View.OnClickListener confirmClickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.confirmClickListener = confirmClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_bridge_user_accept_terms);

        ImageButton closeButton = (ImageButton) findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        Button termsLinkButton = (Button)findViewById(R.id.dialog_bridge_user_guide_title_btn);
        termsLinkButton.setOnClickListener(titleClickListener);

        CheckBox termsCheckBox = (CheckBox)findViewById(R.id.dialog_bridge_user_guide_confirm_check);
        termsCheckBox.setOnClickListener(checkClickListener);

        confirmButton = (Button) findViewById(R.id.popup_confirm_button);
        // The caller's listener is attached directly, and this class does not dismiss the popup on
        // confirm.
        confirmButton.setOnClickListener(confirmClickListener);
        // Starts false, so a confirm before any checkbox tap reads as not accepted.
        confirmButton.setTag(false);
    }
}
