/*
 * Shows a pop-up with a seek bar for choosing a wait time and passes the chosen value back through
 * a callback. The constructor stores the starting value. onCreate places the bar's thumb from that
 * value, and the bar's listener then keeps waitTime in step with the thumb. The confirm button
 * hands the final waitTime to the callback once and closes the dialog, while the close button just
 * dismisses it.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavolio.evsato.R;

/**
 * 도어락 기기설정 > 잠금 후 일정 시간 경과시 재잠금 하기 시간 설정용 Dialog
 */
public class DoorDeviceLockActionWaitTimeDialog extends Dialog {
    /**
     * Current selection: it starts as the constructor's value and is overwritten with progress + 1
     * whenever the bar moves.
     */
    private int waitTime;
    private IDoorDeviceLockActionWaitTimeCallback callback;

    private SeekBar seekBar;
    private TextView titleView;
    /**
     * Time of the last accepted confirm tap, in elapsedRealtime milliseconds; it starts at 0, so
     * the first tap passes.
     */
    private long lastClickTime;

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps within 1000 ms of the last accepted one are dropped, so a double tap cannot
            // deliver the value twice.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (callback != null) {
                callback.onSelectedValue(waitTime);
            }
            dismiss();
        }
    };

    public interface IDoorDeviceLockActionWaitTimeCallback {
        void onSelectedValue(int waitTime);
    }

    public DoorDeviceLockActionWaitTimeDialog(Activity activity, IDoorDeviceLockActionWaitTimeCallback callback, int waitTimeSec) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.callback = callback;
        this.waitTime = waitTimeSec;
    }

    public void close() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches do not close the dialog; only the close and confirm
        // buttons do.
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_door_device_lock_action_wait_time);
        final ImageButton closeButton = (ImageButton) findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeListener);

        seekBar = findViewById(R.id.seekBar);
        // Progress is zero-based while the time starts at 1, so a waitTime of 5 puts the thumb at
        // 4. This runs before the listener is attached, so it does not rewrite waitTime.
        seekBar.setProgress( waitTime -1 );
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above: a progress of 9 gives a waitTime of 10.
                waitTime = progress+1;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final Button confirmButton = (Button) findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmListener);
    }
}
