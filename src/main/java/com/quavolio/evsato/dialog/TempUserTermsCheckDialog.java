/*
 * Shows a dimmed, non-cancelable consent popup with service and privacy checkboxes, an all-agree
 * checkbox, and links that open each policy in WebViewActivity. Click listeners keep the all-agree
 * box ticked exactly when both other boxes are ticked. Every tap handled here (links, boxes, close
 * and built-in confirm) shares one 1000 ms debounce on lastClickTime. isTermsChecked is the gate:
 * it returns true only when both boxes are ticked and otherwise shows a warning. The built-in
 * confirm dismisses only after passing that gate, while a caller's confirm listener replaces it
 * entirely.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.WebViewActivity;

public class TempUserTermsCheckDialog extends Dialog {
    private Activity activity;
    /**
     * Shared by all debounced handlers, so a tap on any control within 1000 ms of an accepted tap
     * on another is ignored.
     */
    private long lastClickTime = 0;
    private CheckBox totalCheck, serviceCheck, privacyCheck;
    TextView serviceTitle, privacyTitle;
    private View.OnClickListener confirmListener;

    public TempUserTermsCheckDialog(Activity activity, View.OnClickListener onClickListener)   {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.confirmListener = onClickListener;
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
        setContentView(R.layout.dialog_popup_temp_user_accept_terms);
        setCancelable(false);

        // Close 버튼 리스너 연결
        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        // The debounced closeListener field is already set by field initialization before onCreate
        // runs.
        closeButton.setOnClickListener(this.closeListener);

        // 이용 약관 이동 링크 레이아웃 연결
        serviceTitle = findViewById(R.id.terms_service_title);
        // Title and icon open the same page, and the debounce keeps a quick second tap from
        // launching it twice.
        serviceTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openServiceTerms();
            }
        });
        ImageView serviceIcon = findViewById(R.id.terms_service_right_icon);
        serviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openServiceTerms();
            }
        });
        privacyTitle = findViewById(R.id.terms_privacy_title);
        privacyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openPrivacyTerms();
            }
        });
        ImageView privacyIcon = findViewById(R.id.terms_privacy_right_icon);
        privacyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openPrivacyTerms();
            }
        });

        // 전체 동의 체크 버튼 리스너 연결
        totalCheck = findViewById(R.id.terms_total_check);
        totalCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs the checkbox has already toggled itself, so ignoring a
                // fast tap means toggling it back; e.g. ticking privacy 600 ms after ticking
                // service is reverted and privacy stays unticked.
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    totalCheck.setChecked(!totalCheck.isChecked());
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Copies the new all-agree state to both boxes, so unticking it clears them and
                // ticking it sets them.
                serviceCheck.setChecked(totalCheck.isChecked());
                privacyCheck.setChecked(totalCheck.isChecked());
            }
        });

        // 이용약관의 동의 체크 버튼 리스너 연결
        serviceCheck = findViewById(R.id.terms_service_check);
        serviceCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    serviceCheck.setChecked(!serviceCheck.isChecked());
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Recomputes all-agree from both boxes, keeping it ticked exactly when service and
                // privacy are both ticked.
                if(serviceCheck.isChecked() && privacyCheck.isChecked()) {
                    totalCheck.setChecked(true);
                } else {
                    totalCheck.setChecked(false);
                }
            }
        });
        // 개인정보 처리방침 동의 체크 버튼 리스너 연결
        privacyCheck = findViewById(R.id.terms_privacy_check);
        privacyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same revert on a fast tap and same recompute as the service box, with the roles
                // swapped.
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    privacyCheck.setChecked(!privacyCheck.isChecked());
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                if(serviceCheck.isChecked() && privacyCheck.isChecked()) {
                    totalCheck.setChecked(true);
                } else {
                    totalCheck.setChecked(false);
                }
            }
        });

        // With a caller listener the consent gate is not applied here; that listener has to call
        // isTermsChecked itself to enforce it.
        Button confirmButton = (Button)findViewById(R.id.popup_confirm_button);
        if(confirmListener != null) {
            confirmButton.setOnClickListener(this.confirmListener);
        }else {
            confirmButton.setOnClickListener(this.dismissListener);
        }
    }

    /**
     * Has a side effect: each false result also shows a new warning MessageDialog, so call it once
     * per confirm attempt, not as a plain query.
     */
    public boolean isTermsChecked() {
        if(serviceCheck.isChecked() && privacyCheck.isChecked()) {
            return true;
        }else {
            String message = this.activity.getString(R.string.dialog_temp_user_accept_terms_msg);
            MessageDialog dialog = new MessageDialog(this.activity, DialogType.WARRING, message, null);
            dialog.show();

            return false;
        }
    }

    // 확인 버튼 리스너 설정
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The debounce runs before the gate, so a confirm within 1000 ms of a checkbox tap is
            // ignored without a warning.
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if(isTermsChecked()) {
                dismiss();
            }
        }
    };

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closing is debounced too and dismisses whatever the boxes hold.
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismiss();
        }
    };

    /**
     * Title from the visible link text, address from a string resource; the privacy method below
     * mirrors this.
     */
    private void openServiceTerms() {
        String title = serviceTitle.getText().toString();
        String url = this.activity.getString(R.string.signup01_terms_service_link);

        openWebView(title, url);
    }

    private void openPrivacyTerms() {
        String title = privacyTitle.getText().toString();
        String url = this.activity.getString(R.string.signup01_terms_privacy_link);

        openWebView(title, url);
    }

    /**
     * Starts WebViewActivity with "Title" and "Url" extras; the dialog stays showing underneath.
     */
    protected void openWebView(String title, String url) {
        Intent intentWebView = new Intent(this.activity, WebViewActivity.class);
        intentWebView.putExtra("Title", title);
        intentWebView.putExtra("Url", url);
        this.activity.startActivity(intentWebView);
    }
}
