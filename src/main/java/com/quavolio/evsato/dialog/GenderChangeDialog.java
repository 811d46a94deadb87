/*
 * Lets the user pick male or female in a dimmed, non-cancelable popup and writes the choice
 * straight back onto a caller-supplied Button. The button's tag holds the code (1 male, 2 female)
 * and its text holds the label. onCreate reads the current tag to pre-check the radio buttons, and
 * confirm reads the male radio to set both tag and text before dismissing. Every click handler
 * here shares one lastClickTime, so a tap within 1000 ms of the previous accepted tap on any of
 * them is ignored.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.quavolio.evsato.R;
import com.quavolio.evsato.util.AppUtils;

public class GenderChangeDialog extends Dialog {
    private Activity activity;
    private Button genderButton;
    /**
     * Elapsed-realtime milliseconds of the last accepted tap; starting at 0 lets the first tap
     * through.
     */
    private long lastClickTime = 0;

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: a tap accepted at 5000 ms makes a close tap at 5600 ms return early, while
            // one at 6000 ms goes through.
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismiss();
        }
    };

    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            RadioButton genderMale = (RadioButton)findViewById(R.id.gender_male);
            // Anything other than male checked is written as female, code 2.
            if(genderMale.isChecked()) {
                genderButton.setTag(1);
                genderButton.setText(R.string.radio_title_gender_male);
            } else {
                genderButton.setTag(2);
                genderButton.setText(R.string.radio_title_gender_female);
            }

            dismiss();
        }
    };


    RadioButton maleButton;
    RadioButton femaleButton;

    public GenderChangeDialog(Activity activity, Button b) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.activity = activity;
        this.genderButton = b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_user_gender_choice);

        ImageButton closeButton = (ImageButton)findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeListener);

        maleButton = (RadioButton) findViewById(R.id.gender_male);
        // Restyles both radio buttons so their look follows their current checked states.
        maleButton.setOnClickListener(new RadioButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                AppUtils.setRadioStyle(maleButton);
                AppUtils.setRadioStyle(femaleButton);
            }
        });

        femaleButton = (RadioButton) findViewById(R.id.gender_female);
        femaleButton.setOnClickListener(new RadioButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                AppUtils.setRadioStyle(maleButton);
                AppUtils.setRadioStyle(femaleButton);
            }
        });

        // A missing tag counts as male. A tag that is not an Integer makes the cast throw.
        int gender = 1;
        if (genderButton.getTag() != null) {
            gender = (int)genderButton.getTag();
        }

        // A tag other than 1 or 2 leaves both radio buttons unchecked.
        boolean isMale = (gender == 1) ? true : false;
        maleButton.setChecked(isMale);

        boolean isFemale = (gender == 2) ? true : false;
        femaleButton.setChecked(isFemale);

        // Applies the styles once for the pre-checked state before any tap.
        AppUtils.setRadioStyle(maleButton);
        AppUtils.setRadioStyle(femaleButton);

        Button confirmButton = (Button)findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmListener);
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
