/*
 * Shows a non-cancelable, dimmed popup with a mark icon chosen by the dialog type and three action
 * buttons, each wired to a listener the caller passes in. Nothing in this class dismisses the
 * popup, so the caller's listeners are responsible for closing it.
 */
package com.quavolio.evsato.dialog.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.dialog.DialogType;

public class BridgeUsingDialog extends Dialog {
    private DialogType type;
    private String message;
    private View.OnClickListener doorStatusClickListener;
    private View.OnClickListener doorUnlockClickListener;
    private View.OnClickListener modeNoClickListener;

    public BridgeUsingDialog(Activity activity, DialogType type, String message, View.OnClickListener doorStatusClickListener, View.OnClickListener doorUnlockClickListener, View.OnClickListener modeNoClickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.type = type;
        this.message = message;
        this.doorStatusClickListener = doorStatusClickListener;
        this.doorUnlockClickListener = doorUnlockClickListener;
        this.modeNoClickListener = modeNoClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key does not close this popup.
        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.bridge_using_dialog);

        ImageView markview = (ImageView) findViewById(R.id.popup_mark);
        // type must be non-null, because switching on a null enum throws NullPointerException.
        // INFORMATION and any unlisted type get the information mark; WARRING gets the warning
        // mark.
        switch (type) {
            case INFORMATION:
                markview.setImageResource(R.drawable.comm_popup_mark_information);
                break;
            case WARRING:
                markview.setImageResource(R.drawable.comm_popup_mark_warring);
                break;
            default:
                markview.setImageResource(R.drawable.comm_popup_mark_information);
                break;
        }

        // Each listener is attached as given, and a null listener leaves that button without a
        // handler.
        Button statusButton = (Button) findViewById(R.id.bridge_door_status_button);
        statusButton.setOnClickListener(doorStatusClickListener);

        Button unlockButton = (Button) findViewById(R.id.bridge_door_unlock_button);
        unlockButton.setOnClickListener(doorUnlockClickListener);

        Button modeNoButton = (Button) findViewById(R.id.bridge_mode_no_button);
        modeNoButton.setOnClickListener(modeNoClickListener);
    }
}
