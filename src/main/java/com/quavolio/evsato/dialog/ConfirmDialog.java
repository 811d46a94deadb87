/*
 * Shows a modal yes/no popup with a message and an icon chosen by DialogType. Each button runs
 * only the listener the caller passed in, so the caller decides whether and when the popup closes,
 * for example through close().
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

public class ConfirmDialog extends Dialog {

    private DialogType type;
    private String message;
    private View.OnClickListener yesClickListener;
    private View.OnClickListener noClickListener;

    /**
     * The listeners are stored here and attached only in onCreate; a null listener leaves that
     * button with no click action.
     */
    public ConfirmDialog(Activity activity, DialogType type, String message, View.OnClickListener yesClickListener, View.OnClickListener noClickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.type = type;
        this.message = message;
        this.yesClickListener = yesClickListener;
        this.noClickListener = noClickListener;
    }

    public void close() {
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The back key and outside taps cannot dismiss the popup, so the caller's listeners must
        // end it, for example by calling close().
        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_popup_confirm);

        ImageView markIcon = (ImageView) findViewById(R.id.popup_mark);
        // Only WARRING gets its own icon; INFORMATION, ERROR and any other type show the
        // information mark.
        switch (type) {
            case INFORMATION:
                markIcon.setImageResource(R.drawable.comm_popup_mark_information);
                break;
            case WARRING:
                markIcon.setImageResource(R.drawable.comm_popup_mark_warring);
                break;
            default:
                markIcon.setImageResource(R.drawable.comm_popup_mark_information);
                break;
        }

        final TextView messageView = (TextView) findViewById(R.id.popup_message);
        AppUtils.letterSpacingView(messageView, message);

        Button yesBtn = (Button) findViewById(R.id.popup_warring_yes_button);
        yesBtn.setOnClickListener(this.yesClickListener);

        Button noBtn = (Button) findViewById(R.id.popup_warring_no_button);
        noBtn.setOnClickListener(this.noClickListener);
    }
}
