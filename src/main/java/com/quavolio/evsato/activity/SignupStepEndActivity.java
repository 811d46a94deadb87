/*
 * Shows the last sign-up screen. On creation it binds the next button, turns on auto-login and
 * push use in AppInfo, and prepares an intent for GuideMainActivity. Pressing next, debounced to
 * one press per second, opens the guide.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;

public class SignupStepEndActivity extends BaseActivity {

    // 인텐트
    protected Intent nextIntent = null;
    // 뷰
    private Button nextButton;
    // 변수
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_stepend);

        handleRootDetection();
        AppInfo.getInstance(getApplicationContext()).setAutoLogin(true); // 자동로그인 설정
        AppInfo.getInstance(getApplicationContext()).setPushServiceUse(true); // 푸시사용 설정

        // 회원가입 마지막 단계 후 가이드 페이지로 이동
        nextIntent = new Intent(SignupStepEndActivity.this, GuideMainActivity.class);
    }

    /**
     * Only binds the next button to nextClickListener; it must run after setContentView so the
     * view exists.
     */
    private void handleRootDetection( ) {
        this.nextButton = (Button) findViewById(R.id.signupend_next_button);
        this.nextButton.setOnClickListener(nextClickListener);
    }

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if ( v.getId() == R.id.signupend_next_button ) {
                nextStepProcess(nextIntent);
            }
        }
    };

    /**
     * Finishing after the start removes this screen, so back from the guide does not return to it.
     */
    public void nextStepProcess(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

}
