/*
 * Lets the user change their password. The new password and its confirmation are checked locally,
 * then the current password is verified with the server through ApiServer20, and on success the
 * new password is handed back to the caller as the activity result. Confirm calls bindKService,
 * which calls validateNewPassword and then requestPasswordVerification, which on success calls
 * stopSmartEvsaToService. The three warning layouts are hidden on every focus change or edit and
 * shown only by a failed check or a failed server answer. All buttons share one click timestamp.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.KAppInfo;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.type.ResultType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyPagePasswordChange extends BaseActivity {

    private ImageButton topBackButton;

    private ImageButton passwordDeleteButton;
    private ImageButton newPasswordDeleteButton;
    private ImageButton confirmPasswordDeleteButton;

    protected EditText passwordInput;
    protected EditText newPasswordInput;
    protected EditText newPasswordConfirmInput;

    protected RelativeLayout warningMsgLayout;
    protected RelativeLayout newWarningMsgLayout;
    protected RelativeLayout newWarningMsgCheckLayout;

    protected Button confirmButton;

    /**
     * Shared by the clear, back and confirm listeners, so an accepted tap on any of them blocks
     * taps on all of them for 1000 ms.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page_password_change);

        // Must run after setContentView, since it looks up views in the inflated layout. The
        // listeners use the fields it assigns, so they work only after this call.
        handleRootDetection();
    }

    /**
     * One listener serves all three delete buttons and chooses the field by view id. Clearing a
     * field fires its text watcher, which sees length 0 and hides the same delete button again.
     */
    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: taps at 5000 ms and 5600 ms differ by 600 ms, so the second is dropped; a
            // tap at 6100 ms differs by 1100 ms and is accepted.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            switch (v.getId()) {
                case R.id.my_page_password_delete_btn:
                    passwordInput.setText("");
                    break;
                case R.id.my_page_password_new_delete_btn:
                    newPasswordInput.setText("");
                    break;
                case R.id.my_page_password_new_confirm_delete_btn:
                    newPasswordConfirmInput.setText("");
                    break;
            }
        }
    };

    // 상단 뒤로가기 버튼 클릭 리스너
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            // Only the top-left button is handled, but any click that passes the check above still
            // restarts the shared 1000 ms window.
            switch (v.getId()) {
                case R.id.top_menu_left_button:
                    finish();
                    break;
            }
        }
    };

    // 기존 비밀번호 부분 커서 위치 파악 리스너
    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs when focus is gained and when it is lost, so moving between fields clears any
            // warning left from the last attempt.
            warningMsgLayout.setVisibility(View.GONE);
            newWarningMsgLayout.setVisibility(View.GONE);
            newWarningMsgCheckLayout.setVisibility(View.GONE);
        }
    };

    // 기존 비밀번호 부분 입력 값 변화 파악 리스너
    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Editing the current password hides every warning, including the new-password ones,
            // so only results from the next confirm are shown.
            warningMsgLayout.setVisibility(View.GONE);
            newWarningMsgLayout.setVisibility(View.GONE);
            newWarningMsgCheckLayout.setVisibility(View.GONE);

            // 입력값이 있을 때만 지우기 버튼 표시
            if (s.length() == 0) {
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            } else {
                passwordDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    };

    // 새 비밀번호 부분 커서 위치 파악 리스너
    View.OnFocusChangeListener newPasswordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            warningMsgLayout.setVisibility(View.GONE);
            newWarningMsgLayout.setVisibility(View.GONE);
            newWarningMsgCheckLayout.setVisibility(View.GONE);
        }
    };

    // 새 비밀번호 부분 입력 값 변화 파악 리스너
    TextWatcher newPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        // This watcher is attached to both the new-password field and the confirmation field. For
        // that reason it ignores s and reads both fields directly, updating both delete buttons on
        // every edit.
        @Override
        public void afterTextChanged(Editable s) {
            warningMsgLayout.setVisibility(View.GONE);
            newWarningMsgLayout.setVisibility(View.GONE);
            newWarningMsgCheckLayout.setVisibility(View.GONE);

            //새 비밀번호 입력시 비밀번호 지우기
            if (newPasswordInput.getText().length() == 0) {
                newPasswordDeleteButton.setVisibility(View.INVISIBLE);
            } else {
                newPasswordDeleteButton.setVisibility(View.VISIBLE);
            }

            //새 비밀번호 확인 입력시 비밀번호 확인 지우기
            if (newPasswordConfirmInput.getText().length() == 0) {
                confirmPasswordDeleteButton.setVisibility(View.INVISIBLE);
            } else {
                confirmPasswordDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    };


    private void handleRootDetection() {

        topBackButton = findViewById(R.id.top_menu_left_button);
        topBackButton.setOnClickListener(backClickListener);

        passwordInput = findViewById(R.id.my_page_password_input_text);
        passwordInput.setOnFocusChangeListener(passwordFocusListener);
        passwordInput.addTextChangedListener(passwordTextWatcher);

        passwordDeleteButton = findViewById(R.id.my_page_password_delete_btn);
        passwordDeleteButton.setOnClickListener(clearClickListener);

        newPasswordInput = findViewById(R.id.my_page_password_new_input_text);
        newPasswordInput.setOnFocusChangeListener(newPasswordFocusListener);
        newPasswordInput.addTextChangedListener(newPasswordTextWatcher);

        newPasswordDeleteButton = findViewById(R.id.my_page_password_new_delete_btn);
        newPasswordDeleteButton.setOnClickListener(clearClickListener);

        newPasswordConfirmInput = findViewById(R.id.my_page_password_new_confirm_input_text);
        // The confirmation field reuses the new-password focus listener and watcher instead of
        // having its own.
        newPasswordConfirmInput.setOnFocusChangeListener(newPasswordFocusListener);
        newPasswordConfirmInput.addTextChangedListener(newPasswordTextWatcher);

        confirmPasswordDeleteButton = findViewById(R.id.my_page_password_new_confirm_delete_btn);
        confirmPasswordDeleteButton.setOnClickListener(clearClickListener);

        warningMsgLayout = findViewById(R.id.my_page_warring_msg_layout);
        newWarningMsgLayout = findViewById(R.id.my_page_warring_new_msg_layout);
        newWarningMsgCheckLayout = findViewById(R.id.my_page_warring_new_msg_check_layout);


        // A confirm tap that passes the throttle starts the whole validate-then-verify chain.
        confirmButton = findViewById(R.id.my_page_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                bindKService();
            }
        });
    }

    // 새 비밀번호 입력값 체크 + 새 비밀번호 확인 일치 체크
    protected boolean validateNewPassword(String newPassword, String newPasswordConfirm) {
        // Format is checked before the match, so only the first failing rule shows a warning.
        // Example: "abc" with a confirmation of "xyz" shows only the format warning.
        if (!isValidPassword(newPassword)) {
            newWarningMsgLayout.setVisibility(View.VISIBLE);
            return false;
        }

        if (!newPassword.equals(newPasswordConfirm)) {
            newWarningMsgCheckLayout.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    /**
     * Each find() looks for at least one matching character anywhere in the string, and other
     * characters are not rejected. Example: "abc123" passes (6 long, lowercase, digit), "abcdef"
     * fails for lack of a digit, "ab1" fails on length, and "ab12!@" passes.
     */
    protected boolean isValidPassword(String password) {
        Pattern letter = Pattern.compile("([0-9a-zA-Z])");
        Pattern upper = Pattern.compile("([A-Z])");//대문자
        Pattern lower = Pattern.compile("([a-z])");//소문자
        Pattern digit = Pattern.compile("([0-9])");//숫자

        Matcher hasLetter = letter.matcher(password);
        Matcher hasUpper = upper.matcher(password);
        Matcher hasLower = lower.matcher(password);
        Matcher hasDigit = digit.matcher(password);

        // 입력 조건
        // 6 ~ 12자
        // 하나 이상의 숫자와
        // 대문자 또는 소문자를 포함할 것
        return password.length() >= 6 && password.length() <= 12 && hasLetter.find() && (hasUpper.find() || hasLower.find()) && hasDigit.find();
    }


    // 서버에 기존 비밀번호 확인 요청
    private void requestPasswordVerification(String password) {

        // The progress indicator is shown before the asynchronous call and hidden in both
        // callbacks, so every outcome removes it.
        showProgress();

        ApiServer20.getInstance(this, KAppInfo.getAppType()).verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object _response) {
                // The callback passes an untyped Object, and this cast expects the verifyPassword
                // response type.
                VerifyPassword.Response response = (VerifyPassword.Response) _response;

                if (response.getResultType() == ResultType.SUCCESS) {

                    // Only a SUCCESS result finishes the screen. Any other result, or a failed
                    // request, shows the current-password warning and leaves the user here to
                    // retry.
                    stopSmartEvsaToService();
                } else {
                    // 비밀번호 에러시
                    warningMsgLayout.setVisibility(View.VISIBLE);
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();

                warningMsgLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    // 새비밀번호 체크 진행 후 통신과정이 끝났다는 것을 알리는 함수
    // 결과값 반환을 위해 Intent에 새 비밀번호를 "Password"로 담아 반환
    private void stopSmartEvsaToService() {
        // The new password goes back only through the result extra "Password" with RESULT_OK; this
        // request verified the current password and did not send the new one.
        Intent resultIntent = new Intent();

        resultIntent.putExtra("Password", newPasswordInput.getText().toString());
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    // 입력값 체크 + verification
    private void bindKService() {
        // Local checks come first, so a badly formed or mismatched new password never triggers a
        // server request.
        if (!validateNewPassword(newPasswordInput.getText().toString(), newPasswordConfirmInput.getText().toString())) {
            return;
        }

        // Only the current password is sent for verification; the new password waits until
        // verification succeeds.
        requestPasswordVerification(passwordInput.getText().toString());
    }
}
