/*
 * Shows a text message as a non-cancelable, title-less dialog that this activity hosts, reading
 * the message and a DialogType from the launching intent. onCreate builds and shows the dialog,
 * then setupViews fills in the icon, the message text and the confirm button. Dismissing the
 * dialog finishes the activity. onDestroy removes that link before it dismisses the dialog itself.
 */
package com.quavolio.evsato.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.AppUtils;

public class MessageDialogActivity extends AppCompatActivity {

    private Dialog dialog;
    private long lastClickTime = 0;
    private String message;
    private DialogType dialogType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.message = getIntent().getStringExtra("message");
        this.dialogType = (DialogType) getIntent().getSerializableExtra("dialogType");

        // The layout must be set before setupViews runs, because its findViewById calls search
        // only this dialog's content view.
        this.dialog = new Dialog(this);
        this.dialog.setCancelable(false);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.dialog.setContentView(R.layout.activity_message_dialog);
        // Ties the activity's lifetime to the dialog: the confirm button's dismiss ends up
        // finishing the activity.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        this.dialog.show();

        this.setupViews();
    }

    @Override
    protected void onDestroy() {
        if (this.dialog != null) {
            // Clearing the listener first keeps the dismiss below from calling finish() on an
            // activity that is already being destroyed.
            this.dialog.setOnDismissListener(null);
            this.dialog.dismiss();
        }
        super.onDestroy();
    }

    private void setupViews() {
        ImageView popupMarkImageView = this.dialog.findViewById(R.id.popup_mark);

        // The intent must carry a dialogType extra, because switching on a null enum throws
        // NullPointerException; any value other than the two listed falls back to the information
        // mark.
        switch (this.dialogType) {
            case INFORMATION:
                popupMarkImageView.setImageResource(R.drawable.comm_mark_information);
                break;
            case WARRING:
                popupMarkImageView.setImageResource(R.drawable.comm_mark_warring);
                break;
            default:
                popupMarkImageView.setImageResource(R.drawable.comm_mark_information);
                break;
        }

        AppUtils.letterSpacingView((TextView) this.dialog.findViewById(R.id.popup_message), this.message);

        Button confirmButton = this.dialog.findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps within 1000 ms of the last accepted one, so a fast double tap
                // dismisses only once. Ignored taps do not reset the timer.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();
            }
        });
    }
}
