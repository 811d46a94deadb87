/*
 * Shows a non-cancelable, dimmed bridge update popup. Its title carries the bridge's name and its
 * body shows a message from the caller. An integer mode, fixed at construction, decides once in
 * onCreate the confirm button's label and whether a progress area replaces the buttons. The
 * confirm button runs the caller's listener. cancelCountDown stops a running countDownTimer.
 */
package com.quavolio.evsato.dialog.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.util.AppUtils;
import com.evsato.sdk.server20.model.BridgeModel;

public class BridgeUpdateDialog extends Dialog {
    private Activity activity;
    private String message;
    /**
     * onCreate recognises values 0 to 5; any other value leaves the layout's defaults.
     */
    private int mode;
    private ImageButton closeButton;
    private Button confirmButton;
    /**
     * Attached as given to the confirm button; this class does not dismiss the dialog on confirm.
     */
    private View.OnClickListener confirmClickListener;
    private TextView messageView;
    private RelativeLayout progressLayout;
    private TextView timeLimitView;

    /**
     * Holds at most one timer, which cancelCountDown stops.
     */
    private CountDownTimer countDownTimer;

    private BridgeModel bridge;

    /**
     * bridge must be non-null, because onCreate reads its name for the title.
     */
    public BridgeUpdateDialog(final Activity activity, String message, int mode, BridgeModel bridge, View.OnClickListener confirmClickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.message = message;
        this.mode = mode;
        this.confirmClickListener = confirmClickListener;
        this.bridge = bridge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.bridge_ota_layout);

        closeButton = (ImageButton) findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView title = (TextView) findViewById(R.id.popup_title_txt);
        // The title text is "Bridge : " followed by the name, for example "Bridge : Hall", and is
        // passed through AppUtils.letterSpacingView.
        AppUtils.letterSpacingView(title, "Bridge : " + bridge.getName());

        messageView = (TextView) findViewById(R.id.message_view);
        messageView.setText(message);

        timeLimitView = (TextView) findViewById(R.id.ota_update_time_limit);
        progressLayout = (RelativeLayout) findViewById(R.id.bridge_ota_request_info_progress_layout);

        confirmButton = (Button) findViewById(R.id.popup_confirm_button);
        // The listener is attached before the mode switch, so modes that hide the button keep the
        // listener, but the button cannot be tapped.
        confirmButton.setOnClickListener(confirmClickListener);

        switch (mode) {
            // Modes 0 and 4 show the progress area and hide both the confirm and close buttons.
            // Because the dialog is not cancelable, nothing in this class closes it in these
            // modes, and the owner must call dismiss.
            case 0:
                confirmButton.setText(R.string.button_title_cancel);
                progressLayout.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                break;
            // Modes 1, 3 and 5 show the confirm label with the progress area hidden. Mode 2
            // differs only in using the update label.
            case 1:
                confirmButton.setText(R.string.button_title_confirm);
                progressLayout.setVisibility(View.GONE);
                break;
            case 2:
                confirmButton.setText(R.string.bridge_ota_update_btn);
                progressLayout.setVisibility(View.GONE);
                break;
            case 3:
                confirmButton.setText(R.string.button_title_confirm);
                progressLayout.setVisibility(View.GONE);
                break;
            case 4:
                confirmButton.setText(R.string.button_title_cancel);
                progressLayout.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                break;
            case 5:
                confirmButton.setText(R.string.button_title_confirm);
                progressLayout.setVisibility(View.GONE);
                break;
            // Unknown modes keep whatever label and visibility the layout defines.
            default:
                break;
        }
    }

    private void startCountDown() {
        timeLimitView.setVisibility(View.VISIBLE);
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }

        long timeLimit = 2 * 60;
        long tick = 1;

        countDownTimer = new CountDownTimer((timeLimit + tick) * 1000, tick * 1000) {
            private long remainingSeconds = timeLimit;

            @Override
            public void onTick(long millisUntilFinished) {
                long minutes = (remainingSeconds % 3600) / 60;
                long seconds = (remainingSeconds % 60);
                String timeString = String.format("%02d:%02d", minutes, seconds);
                timeLimitView.setText(timeString);
                remainingSeconds -= 1;
            }

            @Override
            public void onFinish() {
                timeLimitView.setText("00:00");
                cancelCountDown();
            }
        };

        countDownTimer.start();
    }

    /**
     * Does nothing when no timer has been created. It stops the timer but leaves the field set.
     */
    protected void cancelCountDown(){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }
}
