/*
 * Runs the phone-verification step of sign-up: the user picks a country number and enters a phone
 * number, then the screen checks with the server that no account uses it, requests an SMS code,
 * and verifies the four-character code typed in. Control goes checkPhoneNumber →
 * checkAccountExistence → requestAuthCode/sendAuthCodeSms → handleRootDetection, which shows the
 * code input and starts a countdown, then authCodeWatcher → verifyAuthCode → setAuthCodeVerified.
 * The next button then copies the number and the server's signature into RegisterUserData and
 * opens SignupStep05Activity. All buttons share one lastClickTime debounce, and bindKService
 * cancels the shared countdown on reset, verification, timeout and destroy.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.dialog.CountryCodeListDialog;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.LogFile;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeSms;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.type.ResultType;

/**
 * showProgress, hideProgress, showMessageDialog, closeMessageDialog and checkPhoneStatePermission
 * are not defined here and come from the parent activity.
 */
public class SignupStep04Activity extends BaseActivity {

    // 인텐트
    protected Intent nextIntent = null;
    // 데이터
    private RegisterUserData registerUserData;
    private AuthSignInData authSignInData;
    /**
     * Set only when the server verifies the code, and copied into RegisterUserData by
     * goToNextStep; until then it stays "".
     */
    private String phoneSignature="";
    // 뷰
    private ImageButton backButton;                         // 상단 백 버튼
    private RelativeLayout phoneLocalLayout;                // 국가번호 영역
    protected TextView phoneLocalNumber;                  // 국가번호 TextView
    private Button phoneLocalDropdown;                     // 국가번호 Dropdown
    protected EditText phoneInput;                        // 전화번호 입력란
    private ImageButton phoneNumberDeleteButton;            // 전화번호 지우기 버튼
    private RelativeLayout checkSuccessLayout;              // 입력가능 메시지 영역
    protected RelativeLayout checkFailLayout;             // 입력불가능 메시지 영역
    protected Button authCodeRequestButton;               // 인증코드 요청 버튼
    protected RelativeLayout authCodeMsgLayout;           // 인증코드 입력 메시지
    private RelativeLayout authCodeInputLayout;             // 인증코드 입력 레이아웃
    protected EditText authCodeInput;                     // 인증코드 입력란
    private TextView authCodeWaitTimer;                     // 인증코드 타이머
    protected ImageButton authCodeRefreshButton;          // 인증코드 재요청 버튼
    protected Button nextButton;                          // 다음단계 버튼
    // 변수
    String countryCode;
    /**
     * Replaced, not reused, when a country is picked, so the field always holds the watcher
     * currently attached to phoneInput.
     */
    PhoneNumberFormattingTextWatcher phoneNumberWatcher;
    /**
     * Shared by every click listener, so a press on any button within 1000 ms of a press on any
     * other button is ignored.
     */
    private long lastClickTime = 0;
    /**
     * At most one countdown runs, because startAuthTimer cancels the previous one before creating
     * the next.
     */
    private CountDownTimer authCodeTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step04);

        bindViews();
        // The permission check is posted 100 ms later, after bindViews has run, so fillPhoneNumber
        // can write into phoneInput. If permission is not held at that moment, the number is
        // filled from onRequestPermissionsResult once the user grants it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ( checkPhoneStatePermission() ) {
                    fillPhoneNumber();
                }
            }
        }, 100);

        // AuthSignInData is optional and stays null when absent; goToNextStep forwards it either
        // way.
        if ( this.getIntent().getSerializableExtra("AuthSignInData") != null ) {
            authSignInData = (AuthSignInData) this.getIntent().getSerializableExtra("AuthSignInData");
        }
        // Read without a null check, and goToNextStep writes into it, so the launching step must
        // always supply this extra.
        registerUserData = (RegisterUserData) this.getIntent().getSerializableExtra("RegisterUserData");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 500 is handled here; other codes are left to the parent's handling.
        if (requestCode != 500) {
            return;
        }
        // An empty grantResults array, as from a cancelled request, counts as not granted and
        // leaves the field as it is.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fillPhoneNumber();
        }
    }

    /**
     * Setting the text runs phoneNumberWatcher, so a filled number is formatted and enables the
     * request button when it is long enough. Any failure is logged and leaves the field unchanged.
     */
    private void fillPhoneNumber() {
        try {
            this.phoneInput.setText(AppUtils.getTelephoneNumber(this));
        } catch (Exception e) {
            e.printStackTrace();
            LogFile.saveLogAndView(this, e.toString());
        }
    }

    private void bindViews(){
        this.backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        this.backButton.setOnClickListener(backClickListener);

        this.phoneLocalLayout = (RelativeLayout) findViewById(R.id.signup04_phone_local_layout);
        this.phoneLocalLayout.setOnClickListener(phoneClickListener);

        this.phoneLocalNumber = (TextView) findViewById(R.id.signup04_phone_local_number);
        this.phoneLocalNumber.setOnClickListener(phoneClickListener);
        try {
            // The default country number comes from the device; on failure the label keeps its
            // layout text and the error is logged.
            this.phoneLocalNumber.setText(AppUtils.getCountryNumber(this));
        } catch (Exception e) {
            LogFile.saveLogAndView(this, e.toString());
        }

        this.phoneLocalDropdown = (Button) findViewById(R.id.signup04_phone_local_dropdown);
        this.phoneLocalDropdown.setOnClickListener(phoneClickListener);

        // This local variable shadows the countryCode field, which stays null until a country is
        // chosen in the dialog.
        String countryCode = AppUtils.getMobileCountryCode(this);
        // Formats input for the device's country. After each edit it enables the request button
        // only while the country label is set and getPhoneNumOnly leaves at least 5 characters, so
        // a 4-character result keeps it disabled. It also shows the delete button whenever any
        // text is present.
        this.phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(countryCode) {
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String phoneNumber = AppUtils.getPhoneNumOnly(s.toString());
                if (phoneLocalNumber.getText().equals("") == false && phoneNumber.length() >= 5) {
                    authCodeRequestButton.setEnabled(true);
                } else {
                    authCodeRequestButton.setEnabled(false);
                }
                AppUtils.setButtonStyle(authCodeRequestButton);

                if (s.length() > 0) {
                    phoneNumberDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneNumberDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        };
        this.phoneInput = (EditText) findViewById(R.id.signup04_phone_input_text);
        this.phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_CLASS_PHONE);
        // The first text change comes from the delayed fill or from the user, both after bindViews
        // has bound the buttons this watcher touches.
        this.phoneInput.addTextChangedListener(this.phoneNumberWatcher);

        this.phoneNumberDeleteButton = (ImageButton) findViewById(R.id.signup04_phone_number_delete_button);
        this.phoneNumberDeleteButton.setOnClickListener(phoneClickListener);

        this.checkSuccessLayout = (RelativeLayout) findViewById(R.id.signup04_check_success_layout);

        this.authCodeRequestButton = (Button) findViewById(R.id.signup04_phone_auth_code_request_button);
        // The account check runs first; the SMS is sent only if the server reports the number as
        // not found.
        this.authCodeRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                checkPhoneNumber();
            }
        });

        this.checkFailLayout = (RelativeLayout) findViewById(R.id.signup04_check_fail_layout);
        this.authCodeMsgLayout = (RelativeLayout) findViewById(R.id.signup04_auth_code_msg_layout);

        this.authCodeInputLayout = (RelativeLayout) findViewById(R.id.signup04_auth_code_input_layout);
        this.authCodeWaitTimer = (TextView) findViewById(R.id.signup04_auth_code_wait_timer);
        this.authCodeInput = (EditText) findViewById(R.id.signup04_auth_code_input_text);
        this.authCodeInput.addTextChangedListener(authCodeWatcher);
        this.authCodeRefreshButton = (ImageButton) findViewById(R.id.signup04_auth_code_refresh_button);
        // Cancels the running countdown and re-sends the SMS directly, skipping the account check.
        // A SUCCESS reply restarts the countdown through handleRootDetection.
        this.authCodeRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                bindKService();
                requestAuthCode();
            }
        });

        this.nextButton = (Button) findViewById(R.id.signup04_next_button);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                goToNextStep();
            }
        });
    }

    // Country code 변경시 포멧을 다시 설정하는 함수
    private void resetPhoneFormatter(String countryCode) {
        // Nothing to rebuild before the views are bound.
        if ( this.phoneInput == null ) return;
        // The country-code constructor of PhoneNumberFormattingTextWatcher needs API 21. Below
        // that, the device-country watcher stays attached and the number is not cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The old watcher is removed first so that two formatters never edit the same text.
        this.phoneInput.removeTextChangedListener(phoneNumberWatcher);
        // Same behaviour as the watcher in bindViews, except that the request button needs at
        // least 8 characters from getPhoneNumOnly instead of 5.
        this.phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(countryCode) {
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String phoneNumber = AppUtils.getPhoneNumOnly(s.toString());
                if (phoneLocalNumber.getText().equals("") == false && phoneNumber.length() >= 8) {
                    authCodeRequestButton.setEnabled(true);
                } else {
                    authCodeRequestButton.setEnabled(false);
                }
                AppUtils.setButtonStyle(authCodeRequestButton);

                if (s.length() > 0) {
                    phoneNumberDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneNumberDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        };
        this.phoneInput.addTextChangedListener(this.phoneNumberWatcher);
        // Clearing the text runs the new watcher, which disables the request button and hides the
        // delete button until a new number is typed.
        this.phoneInput.setText("");
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    /**
     * Picks the action by view id. bindViews attaches it to the three country views and to the
     * delete button.
     */
    View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (  v.getId() == R.id.signup04_phone_local_layout ||
                  v.getId() == R.id.signup04_phone_local_number ||
                  v.getId() == R.id.signup04_phone_local_dropdown
                ) {
                showCountryCodeDialog();
            }
            if ( v.getId() == R.id.signup04_phone_number_delete_button ) {
                clearPhoneInput();
            }
            if ( v.getId() == R.id.signup04_phone_auth_code_request_button ) {
                handleRootDetection();
            }
            if ( v.getId() == R.id.signup04_auth_code_refresh_button ) {
                stopSmartEvsaToService();
            }
            if ( v.getId() == R.id.signup04_next_button ) {
                moveToNextStep(nextIntent);
            }
        }
    };

    private void showCountryCodeDialog() {
        // When a country is chosen, it stores the code, rebuilds the formatter (which clears the
        // number), and only then shows the new country number.
        CountryCodeListDialog countryCodeListDialog = new CountryCodeListDialog(this, new CountryCodeListDialog.ICountryCodeListCallback() {
            @Override
            public void onSelectedValue(String countryCode, String countryNumber) {
                SignupStep04Activity.this.countryCode = countryCode;
                resetPhoneFormatter(countryCode);
                phoneLocalNumber.setText(countryNumber);
            }
        });
        countryCodeListDialog.show();
    }

    /**
     * Returns the screen to its starting state: the number fields are unlocked, the code section
     * is hidden and cleared, the countdown is cancelled, and the next button is disabled.
     */
    private void clearPhoneInput() {
        this.phoneNumberDeleteButton.setVisibility(View.GONE);
        // This setText runs the phone watcher, which sets the delete button INVISIBLE after the
        // GONE set just above.
        this.phoneInput.setText("");
        this.phoneLocalNumber.setEnabled(true);
        this.phoneInput.setEnabled(true);
        this.checkSuccessLayout.setVisibility(View.GONE);
        this.checkFailLayout.setVisibility(View.GONE);
        this.authCodeRequestButton.setVisibility(View.VISIBLE);
        this.authCodeRequestButton.setEnabled(false);
        AppUtils.setButtonStyle(this.authCodeRequestButton);
        this.authCodeMsgLayout.setVisibility(View.GONE);
        this.authCodeInputLayout.setVisibility(View.GONE);
        this.authCodeInput.setText("");
        this.authCodeInput.setEnabled(true);
        this.authCodeRefreshButton.setVisibility(View.VISIBLE);
        bindKService();
        this.nextButton.setEnabled(false);
        AppUtils.setButtonStyle(this.nextButton);
        this.checkFailLayout.setVisibility(View.GONE);
    }

    private void onPhoneCheckSuccess(String responseMessage) {
        updatePhoneCheckState(false);
    }

    /**
     * Passing true hides the success message, disables the request button and opens the warning
     * dialog; passing false shows the success message and enables the button.
     */
    private void updatePhoneCheckState(boolean checkPhoneError) {
        if (checkPhoneError) {
            this.checkSuccessLayout.setVisibility(View.GONE);
            this.authCodeRequestButton.setEnabled(false);
            AppUtils.setButtonStyle(this.authCodeRequestButton);
            showPhoneCheckFailed();
        } else {
            this.checkSuccessLayout.setVisibility(View.VISIBLE);
            this.authCodeRequestButton.setEnabled(true);
            AppUtils.setButtonStyle(this.authCodeRequestButton);
        }
    }

    // 인증코드 입력 화면 표시 및 타이머 시작
    protected void handleRootDetection() {
        // The country and number are locked so the code is verified against the number it was sent
        // to. The delete button stays visible as the way to unlock and start over.
        this.phoneLocalNumber.setEnabled(false);
        this.phoneInput.setEnabled(false);
        this.phoneNumberDeleteButton.setVisibility(View.VISIBLE);
        this.checkSuccessLayout.setVisibility(View.GONE);
        this.authCodeRequestButton.setVisibility(View.GONE);
        this.authCodeMsgLayout.setVisibility(View.VISIBLE);
        this.authCodeInputLayout.setVisibility(View.VISIBLE);
        this.authCodeInput.setText("");
        this.authCodeInput.setFocusable(true);

        startAuthTimer();
    }

    // 인증코드 입력 화면을 닫고 타이머 중지
    protected void stopSmartEvsaToService() {
        this.checkSuccessLayout.setVisibility(View.GONE);
        this.authCodeRequestButton.setVisibility(View.VISIBLE);
        this.authCodeMsgLayout.setVisibility(View.GONE);
        this.authCodeInputLayout.setVisibility(View.GONE);
        this.authCodeInput.setText("");
        this.authCodeInput.setFocusable(true);
        this.authCodeMsgLayout.setVisibility(View.GONE);
        bindKService();
    }

    // 인증코드 4자리 입력시 검증 요청
    TextWatcher authCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            // Each time the text reaches exactly 4 characters, a new verify request is sent. Any
            // other length, including the clear in handleRootDetection, hides the failure message.
            if ( s.length() == 4 ) {
                String code = s.toString();
                verifyAuthCode(code);
            } else {
                checkFailLayout.setVisibility(View.GONE);
            }
        }
    };

    private void onAuthCodeVerifyFailed(int countryCode, String phoneNumber, String authCode) {
        setAuthCodeVerified(true);
    }
    // 인증코드 체크 성공 실패후 인증 프로세스 실행
    protected void setAuthCodeVerified(boolean isVerified) {
        if (isVerified) {
            bindKService();
            this.authCodeInput.setEnabled(false);
            this.authCodeRefreshButton.setVisibility(View.GONE);
            this.nextButton.setEnabled(true);
            AppUtils.setButtonStyle(this.nextButton);
            this.checkFailLayout.setVisibility(View.INVISIBLE);
        } else {
            this.checkFailLayout.setVisibility(View.VISIBLE);
        }
    }

    // 타이머 시작 로직
    private void startAuthTimer() {
        if (this.authCodeTimer != null) {
            this.authCodeTimer.cancel();
        }
        // Runs for 301000 ms with 1000 ms ticks. The displayed value comes from the class's own
        // remainingTime counter, starting at 300, not from millisUntilFinished, so the first tick
        // shows 05:00.
        this.authCodeTimer = new CountDownTimer(301000, 1000) {
            private long remainingTime = 300;

            public void onTick(long millisUntilFinished) {
                // The seconds within the hour are split into minutes and seconds; for example, 125
                // gives min 2 and sec 5, shown as "02:05".
                long hours = this.remainingTime % 3600;
                long min = hours / 60;
                long sec = this.remainingTime % 60;
                String timer = String.format("%02d:%02d", min, sec);
                DLog.d("timer = " + timer);
                authCodeWaitTimer.setText(timer);
                this.remainingTime--;
            }

            public void onFinish() {
                authCodeWaitTimer.setText("00:00");
                // Expiry unlocks nothing in the number fields; it only brings back the request
                // button.
                onAuthTimeout();
            }
        };
        this.authCodeTimer.start();
    }

    /**
     * Cancels the countdown; it does nothing before the first countdown is created.
     */
    protected void bindKService() {
        if (this.authCodeTimer != null) {
            this.authCodeTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before destruction so that later ticks do not write into views of a finished
        // screen.
        bindKService();
        super.onDestroy();
    }


    // 타이머 종료 로직
    private void onAuthTimeout() {
        bindKService();
        this.authCodeRequestButton.setVisibility(View.VISIBLE);
        this.authCodeRequestButton.setEnabled(true);
        AppUtils.setButtonStyle(this.authCodeRequestButton);
        this.authCodeMsgLayout.setVisibility(View.GONE);
        this.authCodeInputLayout.setVisibility(View.GONE);
        this.checkFailLayout.setVisibility(View.GONE);
    }

    /**
     * The screen is not finished, so pressing back on the next step returns here; (0, 0) turns off
     * the transition animation.
     */
    protected void moveToNextStep(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    // 전화번호 확인 경고 메시지 표시
    protected void showPhoneCheckFailed() {
        // Pressing the dialog's button runs retryClickListener, which only closes the dialog.
        showMessageDialog(getString(R.string.signup04_msg_phone_check_02), DialogType.WARRING, retryClickListener);
    }

    private void checkPhoneNumber() {
        showProgress();
        // getPhoneLocNumOnly turns the country label into an int, and getPhoneNumOnly strips the
        // formatting from the number.
        checkAccountExistence(AppUtils.getPhoneLocNumOnly(this.phoneLocalNumber.getText().toString()), AppUtils.getPhoneNumOnly(this.phoneInput.getText().toString()) );
    }
    // 전화번호 체크
    private void checkAccountExistence(int countryCode, String phoneNumber) {
        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAccountExistence(null, countryCode, phoneNumber, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestAccountExistence.Response response = (RequestAccountExistence.Response) data;
                // Result types other than these two only hide the progress indicator, with no
                // message shown.
                switch( response.getResultType() ) {
                    case ERROR_ALREADY_EXIST:   // 이미 존재하는 계정
                        SignupStep04Activity.this.showPhoneCheckFailed();
                        break;
                    case ERROR_NOT_FOUND:       // 존재하지 않는 계정 (가입 가능)
                        requestAuthCode();
                        break;
                }
                hideProgress();
            }

            @Override
            public void onFail(String result) {
                // On failure, only the progress indicator is hidden; the screen stays as it was so
                // the user can press again.
                hideProgress();
            }
        });
    }

    // 전화번호 확인 OK인 경우 인증 요청
    private void requestAuthCode() {
        // Reads the current country and number fields and the device language code at the time of
        // the call.
        sendAuthCodeSms(AppUtils.getPhoneLocNumOnly(this.phoneLocalNumber.getText().toString()), AppUtils.getPhoneNumOnly(this.phoneInput.getText().toString()), AppUtils.getLanguageCode(this));
    }
    // SMS - 인증 서버로 인증 요청
    private void sendAuthCodeSms(int countryCode, String phoneNumber, String languageCode) {
        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAuthCodeSms(countryCode, phoneNumber, languageCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestAuthCodeSms.Response response = (RequestAuthCodeSms.Response) data;
                // A non-SUCCESS reply leaves the code section hidden and shows no message.
                if( response.getResultType() == ResultType.SUCCESS ) {
                    SignupStep04Activity.this.handleRootDetection();
                }
                hideProgress();
            }

            @Override
            public void onFail(String result) {
                hideProgress();
            }
        });
    }

    // 인증코드 검증
    private void verifyAuthCode(String authCode) {
        showProgress();
        // The number is read again at verify time; the fields were locked by handleRootDetection,
        // so it matches the number the SMS was sent to.
        int phoneLocNum = AppUtils.getPhoneLocNumOnly(this.phoneLocalNumber.getText().toString());
        String phoneNumber = AppUtils.getPhoneNumOnly(this.phoneInput.getText().toString());

        ApiServer20.getInstance(this, KAppInfo.getAppType()).verifyAuthCodeSms(phoneLocNum, phoneNumber, authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                VerifyAuthCodeSms.Response response = (VerifyAuthCodeSms.Response) data;

                if( response.getResultType() == ResultType.SUCCESS ) {
                    // The returned data is kept as the phone signature for RegisterUserData.
                    SignupStep04Activity.this.phoneSignature = response.getData();
                    SignupStep04Activity.this.setAuthCodeVerified(true);
                } else {
                    SignupStep04Activity.this.setAuthCodeVerified(false);
                }
                hideProgress();
            }

            @Override
            public void onFail(String result) {
                hideProgress();
                // The failure text from the server call is shown in a warning dialog, and the code
                // input stays editable.
                showMessageDialog(result, DialogType.WARRING, null);
            }
        });
    }

    private void goToNextStep() {
        // Fills RegisterUserData with the country number, the stripped number and the signature,
        // then forwards it together with AuthSignInData to step 5.
        int countryCode = AppUtils.getPhoneLocNumOnly(this.phoneLocalNumber.getText().toString());
        String phoneNumber = AppUtils.getPhoneNumOnly(this.phoneInput.getText().toString());
        this.registerUserData.setPhoneLocNum(countryCode);
        this.registerUserData.setPhoneNum(phoneNumber);
        this.registerUserData.setPhoneSignature(phoneSignature);

        nextIntent = new Intent(SignupStep04Activity.this, SignupStep05Activity.class);
        nextIntent.putExtra("AuthSignInData", authSignInData);
        nextIntent.putExtra("RegisterUserData", registerUserData);
        moveToNextStep(nextIntent);
    }

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same shared debounce as the other buttons.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            closeMessageDialog();
        }
    };

}
