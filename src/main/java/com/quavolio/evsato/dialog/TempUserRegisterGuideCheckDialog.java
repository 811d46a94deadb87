/*
 * Shows a dimmed, non-cancelable notice with a guide link that opens a web page and a checkbox the
 * user ticks to acknowledge it. The caller may supply close and confirm listeners; when either is
 * null, a built-in listener takes its place. The built-in confirm dismisses only once the box is
 * ticked. The guide link and the built-in confirm share one 500 ms debounce through lastClickTime.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.WebViewActivity;

public class TempUserRegisterGuideCheckDialog extends Dialog {
    private Activity activity;
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime, shared by the guide and
     * built-in confirm handlers; a link tap at 1000 ms blocks a confirm at 1300 ms because 300 <
     * 500.
     */
    private long lastClickTime = 0;
    private CheckBox guideCheckBox;
    private TextView guideTitle;
    private ImageView guideTitleIcon;
    private RelativeLayout guideLayout;
    private View.OnClickListener confirmListener, closeListener;

    public TempUserRegisterGuideCheckDialog(Activity activity, View.OnClickListener onClickListener, View.OnClickListener closeListener)   {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.confirmListener = onClickListener;
        this.closeListener = closeListener;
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
        setContentView(R.layout.dialog_popup_temp_user_register_guide);
        setCancelable(false);

        // Close 버튼 리스너 연결
        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        if(closeListener != null) {
            closeButton.setOnClickListener(this.closeListener);
        }else {
            closeButton.setOnClickListener(this.dismissListener);
        }

        // 안내 자세히 확인하기 링크 레이아웃 연결
        guideLayout = findViewById(R.id.door_user_temp_register_guide_layout);
        // The row, its title and its icon all open the same guide, so any of the three works as
        // the link.
        guideLayout.setOnClickListener(guideClickListener);
        guideTitle = findViewById(R.id.dialog_temp_user_guide_title);
        guideTitle.setOnClickListener(guideClickListener);
        guideTitleIcon = findViewById(R.id.dialog_temp_user_guide_title_icon);
        guideTitleIcon.setOnClickListener(guideClickListener);
        guideCheckBox = findViewById(R.id.dialog_temp_user_guide_confirm_check);

        Button confirmButton = (Button)findViewById(R.id.popup_confirm_button);
        if(confirmListener != null) {
            confirmButton.setOnClickListener(this.confirmListener);
        }else {
            confirmButton.setOnClickListener(this.guideConfirmListener);
        }
    }

    /**
     * Reads the box assigned in onCreate, so call it only after the dialog is created; a caller's
     * confirm listener gets no check of its own and can use this.
     */
    public boolean isGuideChecked() {
        return guideCheckBox.isChecked();
    }

    // Close 버튼 리스너 설정
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    // 자세히 확인하기 버튼 리스너 설정
    View.OnClickListener guideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rejected taps do not update lastClickTime, so the window counts from the last
            // accepted tap, not the last attempt.
            if(SystemClock.elapsedRealtime() - lastClickTime < 500){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            openGuideLink();
        }
    };

    // 안내 동의 버튼 리스너 설정
    View.OnClickListener guideConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 500){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // An unticked box leaves the popup open with no message, yet the tap still restarts
            // the debounce window.
            if(isGuideChecked()) {
                dismiss();
            }
        }
    };

    private void openGuideLink() {
        // The page title reuses the visible guide text; the address comes from a string resource.
        String title = guideTitle.getText().toString();
        String url = this.activity.getString(R.string.temp_user_guide_link);

        openWebView(title, url);
    }

    /**
     * The web page opens over the dialog, which stays showing since nothing here dismisses it.
     */
    protected void openWebView(String title, String url) {
        Intent intentWebView = new Intent(this.activity, WebViewActivity.class);
        intentWebView.putExtra("Title", title);
        intentWebView.putExtra("Url", url);
        this.activity.startActivity(intentWebView);
    }
}
