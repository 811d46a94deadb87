package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavolio.evsato.R;

/**
 * Tells the user that a newer version is in the store. The update button runs the caller's
 * listener, which dismisses the dialog and opens the store itself; the later button runs the
 * other listener. Without a later listener the update is required: the later button is hidden.
 */
public class VersionAppUpdateDialog extends Dialog {
    private View.OnClickListener updateListener;
    private View.OnClickListener laterListener;

    public VersionAppUpdateDialog(Activity activity, View.OnClickListener updateListener, View.OnClickListener laterListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.updateListener = updateListener;
        this.laterListener = laterListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_popup_version_update);

        TextView messageText = (TextView) findViewById(R.id.popup_message);
        Button updateButton = (Button) findViewById(R.id.popup_update_button);
        Button laterButton = (Button) findViewById(R.id.popup_later_button);
        updateButton.setOnClickListener(updateListener);
        if (laterListener == null) {
            messageText.setText(R.string.version_force_update_msg);
            laterButton.setVisibility(View.GONE);
        } else {
            messageText.setText(R.string.version_update_msg);
            laterButton.setOnClickListener(laterListener);
        }
    }
}
