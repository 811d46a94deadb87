/*
 * Displays one message in a dimmed, non-cancelable popup with an icon chosen by DialogType and a
 * single confirm button. The type, text and optional confirm listener are fixed at construction
 * and applied in onCreate. A caller listener replaces the default dismiss, so that caller can use
 * close() to dismiss the dialog.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.util.AppUtils;

public class MessageDialog extends Dialog {
    private DialogType type;
    private String message;
    private View.OnClickListener confirmListener;
    private long lastClickTime = 0;

    public MessageDialog(Activity activity, DialogType type, String message, View.OnClickListener confirmListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.type = type;
        this.message = message;
        this.confirmListener = confirmListener;
    }

    /**
     * Lets code holding the dialog, such as a custom confirm listener, close it.
     */
    public void close() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        // The back key does not close the message, so confirm is the only way out.
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_popup_information);

        ImageView markImage = (ImageView) findViewById(R.id.popup_mark);
        // Only WARRING gets the warning mark; INFORMATION and every other type show the
        // information mark. A null type throws when switched on.
        switch (type) {
            case INFORMATION: {
                markImage.setImageResource(R.drawable.comm_popup_mark_information);
            } break;
            case WARRING: {
                markImage.setImageResource(R.drawable.comm_popup_mark_warring);
            } break;
            default: {
                markImage.setImageResource(R.drawable.comm_popup_mark_information);
            } break;
        }

        // The message text reaches the popup_message view through AppUtils.letterSpacingView.
        AppUtils.letterSpacingView((TextView)findViewById(R.id.popup_message), message);

        Button confirmButton = (Button)findViewById(R.id.popup_confirm_button);
        // The default listener only dismisses; a caller's listener replaces it and must dismiss
        // the dialog itself.
        if (confirmListener == null) {
            confirmButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            confirmButton.setOnClickListener(confirmListener);
        }
    }
}
