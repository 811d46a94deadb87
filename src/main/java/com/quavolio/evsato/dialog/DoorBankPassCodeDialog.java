/*
 * Shows a modal popup that displays a bank number and offers a delete action. The delete button
 * runs only the caller's listener and does not close the popup itself. The close and confirm
 * buttons simply dismiss it.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavolio.evsato.R;

public class DoorBankPassCodeDialog extends Dialog {

    private Button deleteButton;
    private String bankNumber;
    private View.OnClickListener deleteClickListener;

    private long lastClickTime = 0;
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    public DoorBankPassCodeDialog(Activity activity, String bankNumber, View.OnClickListener deleteClickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        // Every uppercase "F" is removed before display, so "12FF" becomes "12", while a lowercase
        // "f" stays; bankNumber must not be null.
        this.bankNumber = bankNumber.replace("F", "");
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key cannot dismiss the popup, so only the close or confirm button ends it.
        setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_door_pass_code_confirm);

        ImageButton closeBtn = (ImageButton) findViewById(R.id.popup_close_icon);
        closeBtn.setOnClickListener(closeClickListener);

        TextView textView = (TextView) findViewById(R.id.door_config_bank_number_view);
        textView.setText(bankNumber);

        deleteButton = (Button) findViewById(R.id.door_config_bank_pass_code_del_btn);
        // The listener is attached as given, so the popup stays open after a delete unless that
        // listener dismisses it.
        deleteButton.setOnClickListener(this.deleteClickListener);

        Button confirmBtn = (Button) findViewById(R.id.popup_confirm_button);
        // Confirm only closes the popup; nothing is returned to the caller.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void hideSystemUi(AppCompatDialog dialog) {
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
