/*
 * Shows a dimmed, non-cancelable location-terms popup with one checkbox that a caller reads
 * through isChecked. The close icon dismisses. The confirm button runs the caller's listener, or,
 * when none is given, just dismisses without looking at the box.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.quavolio.evsato.R;

public class TermsLocationCheckDialog extends Dialog {
    private long lastClickTime = 0;
    private View.OnClickListener confirmListener;

    public TermsLocationCheckDialog(Activity activity, View.OnClickListener onClickListener)   {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.confirmListener = onClickListener;
    }

    // 다이얼로그 종료를 위한 메소드
    public void close() {
        // Gives a caller-supplied confirm listener a way to end the popup, since the dialog does
        // not dismiss on confirm when that listener is set.
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 다이얼로그 외부 화면 흐리게 표현
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_popup_loaction_confirm);
        setCancelable(false);

        // Close 버튼 리스너 연결
        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        // Close only dismisses, and unlike confirm it cannot be replaced by the caller.
        closeButton.setOnClickListener(this.closeListener);

        Button confirmButton = (Button)findViewById(R.id.popup_confirm_button);
        if(confirmListener != null) {
            confirmButton.setOnClickListener(this.confirmListener);
        }else {
            // The fallback dismiss does not require the box to be ticked; enforcing consent is
            // left to a caller listener through isChecked.
            confirmButton.setOnClickListener(this.dismissListener);
        }
    }

    // Close 버튼 리스너 설정
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    // 확인 버튼 리스너 설정
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    /**
     * Looks the checkbox up on each call instead of holding a field, so it reads the current
     * state; use it after the dialog is created so the layout exists.
     */
    public boolean isChecked() {
        CheckBox check = findViewById(R.id.location_check);
        return check.isChecked();
    }

    // Immersive Mode로 시스템 바 숨기기
    private void hideSystemBars(AppCompatDialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        );
    }
}
