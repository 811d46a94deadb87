/*
 * Lets the user pick a distance index on a range bar and keeps it on a caller-supplied Button's
 * tag, which both seeds and receives the choice. onStart saves the tag, each range-bar move writes
 * the right pin index into the tag at once, and the close icon restores the saved value before
 * dismissing. Confirm either runs the caller's listener, which must then dismiss, or just
 * dismisses, keeping the latest index.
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

import com.appyvet.rangebar.RangeBar;
import com.quavolio.evsato.R;

import java.util.Locale;

public class SmartEvsaToDistanceChoiceDialog extends Dialog {
    private Activity activity;
    private View.OnClickListener confirmListener;
    private long lastClickTime = 0;

    /**
     * Only the right pin index is stored; the left pin is ignored. The tag changes live, before
     * any confirm.
     */
    private RangeBar.OnRangeBarChangeListener rangeListener = new RangeBar.OnRangeBarChangeListener() {
        @Override
        public void onRangeChangeListener(RangeBar rangeBar, final int leftPinIndex, final int rightPinIndex, String leftPinValue, String rightPinValue) {
            distanceButton.setTag(rightPinIndex);
        }
    };

    private Button distanceButton;
    /**
     * Saved in onStart on every show, so close returns the tag to the value it had when this
     * showing began.
     */
    private Object initialDistanceTag;

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            distanceButton.setTag(initialDistanceTag);
            dismiss();
        }
    };

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };


    public SmartEvsaToDistanceChoiceDialog(Activity activity, View.OnClickListener confirmListener, Button b) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.activity = activity;
        this.confirmListener = confirmListener;
        this.distanceButton = b;
    }

    public void close() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_smart_evsato_distance_choice);

        // Builds the title as the distance label followed by the meter label in parentheses.
        String titleStr = String.format(Locale.getDefault(), "%s(%s)", activity.getString(R.string.door_smart_open_distance), activity.getString(R.string.door_smart_distance_Meter));

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(titleStr);

        ImageButton closeButton = (ImageButton)findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeListener);

        RangeBar distanceView = (RangeBar) findViewById(R.id.range_slider_view);
        distanceView.setOnRangeBarChangeListener(rangeListener);

        // The caller must set an Integer tag before showing; a null or non-Integer tag makes this
        // cast throw. The left pin is fixed at index 0.
        int rightPinIndex = (int)distanceButton.getTag();
        distanceView.setRangePinsByIndices(0, rightPinIndex);

        Button confirmButton = (Button)findViewById(R.id.popup_confirm_button);

        // Without a caller listener, confirm only closes the dialog. Either way the tag has
        // already changed; closing with the close icon restores the value held when shown.
        if (confirmListener != null) {
            confirmButton.setOnClickListener(confirmListener);
        } else {
            confirmButton.setOnClickListener(dismissListener);
        }
    }

    @Override
    protected void onStart() {
        // onStart follows onCreate and runs on every show, so a second show after a confirm saves
        // the newly chosen index.
        super.onStart();
        initialDistanceTag = distanceButton.getTag();
    }

    /**
     * Hides the navigation bar of the given dialog's decor view in sticky immersive mode.
     */
    private void hideSystemUi(AppCompatDialog dialog) {
        View decorView = dialog.getWindow().getDecorView();
        final int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(flags);
    }
}
