/*
 * Screen for changing a phone number through SMS verification, which hands the verified number
 * back to its caller as an activity result. The user picks a country and types a number, and the
 * request button is enabled only once enough digits are present. That button checks whether the
 * number already has an account; if none is found, an SMS code is sent and a five-minute countdown
 * starts. Typing a four-character code verifies it with the server, and success enables the next
 * button. The next button returns the country number, the digits and the server's signature. All
 * click handlers share one timestamp, so any two clicks less than a second apart count as one.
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
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeSms;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.type.ResultType;

public class MyPagePhoneNumChange extends BaseActivity {

    /**
     * Read only by the next-button branch of mainClickListener, which passes it to
     * startNextActivity; nothing shown here assigns it.
     */
    protected Intent nextIntent = null;

    /**
     * Shared by every click listener in the class, so a click on any control within 1000 ms of an
     * accepted click on another control is also ignored.
     */
    private long lastClickTime = 0;
    private ImageButton topMenuLeftButton;
    private RelativeLayout phoneLocalLayout;

    protected TextView phoneLocalNumber;
    private Button phoneLocalDropdown;
    protected EditText phoneInput;
    private ImageButton phoneNumberDeleteButton;
    private RelativeLayout checkSuccessLayout;
    private RelativeLayout checkFailLayout;
    private TextView checkMsgText;
    protected Button authCodeRequestButton;
    private RelativeLayout authCodeMsgLayout;
    private RelativeLayout authCodeInputLayout;
    private TextView authCodeWaitTimer;
    protected EditText authCodeInput;
    private ImageButton authCodeRefreshButton;
    protected Button nextButton;

    /**
     * Holds the one running countdown; startAuthTimer cancels the previous one before replacing
     * it, so two timers never write to the label at once.
     */
    private CountDownTimer authTimer;
    /**
     * Filled from the verify response's data on success and returned as the "phoneSignature"
     * extra; it stays null until a verification succeeds.
     */
    private String phoneSignature;
    /**
     * Kept in a field so applyPhoneFormatting can detach the current watcher before attaching one
     * for a new country; otherwise both would format the same text.
     */
    PhoneNumberFormattingTextWatcher phoneNumWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page_phone_number_change);
        initViews();

        // The permission check and number prefill run 100 ms after the views are built, not inside
        // onCreate itself.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (checkPhoneStatePermission()) {
                    loadTelephoneNumber();
                }
            }
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 500 is handled, and the number is loaded only when the first
        // permission in the result was granted; a denial leaves the field empty for manual entry.
        if (requestCode == 500) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                loadTelephoneNumber();
            }
        }
    }

    private void loadTelephoneNumber() {
        // Any failure while reading the device number is printed and swallowed, so the screen
        // still opens with an empty field.
        try {
            phoneInput.setText(AppUtils.getTelephoneNumber(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyPhoneFormatting(String countryCode) {

        if (phoneInput == null) {
            return;
        }

        // The PhoneNumberFormattingTextWatcher constructor that takes a country code needs API 21,
        // so older devices keep the watcher installed in initViews.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        phoneInput.removeTextChangedListener(phoneNumWatcher);
        // This replacement watcher enables the request button only at 8 or more digits, unlike the
        // 5 used by the initial watcher, so the minimum length changes once a country is picked
        // from the dialog.
        phoneNumWatcher = new PhoneNumberFormattingTextWatcher(countryCode) {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String setStr = AppUtils.getPhoneNumOnly(s.toString());
                if (!phoneLocalNumber.getText().equals("") && setStr.length() >= 8) {
                    authCodeRequestButton.setEnabled(true);
                } else {
                    authCodeRequestButton.setEnabled(false);
                }
                AppUtils.setButtonStyle(authCodeRequestButton);
            }
        };
        phoneInput.addTextChangedListener(phoneNumWatcher);
        // Clearing the field drops digits formatted for the previous country; the new watcher sees
        // the empty text and disables the request button.
        phoneInput.setText("");
    }

    private void initViews () {

        topMenuLeftButton = (ImageButton)findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(topMenuClickListener);

        phoneLocalLayout = (RelativeLayout)findViewById(R.id.phone_local_layout);
        phoneLocalLayout.setOnClickListener(mainClickListener);

        phoneLocalNumber = (TextView)findViewById(R.id.phone_local_number);
        phoneLocalNumber.setOnClickListener(mainClickListener);
        // The country label starts from the device's country number; the request button stays
        // disabled while this label is empty.
        phoneLocalNumber.setText(AppUtils.getCountryNumber(this));

        phoneLocalDropdown = (Button)findViewById(R.id.phone_local_dropdown);
        phoneLocalDropdown.setOnClickListener(mainClickListener);

        // The first formatter uses the device's mobile country code until the user picks another
        // country in the dialog.
        final String countryCode = AppUtils.getMobileCountryCode(this);
        phoneNumWatcher = new PhoneNumberFormattingTextWatcher(countryCode) {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String setStr = AppUtils.getPhoneNumOnly(s.toString());
                // The digits are extracted from the formatted text, so separators added by the
                // formatter do not count toward the 5-digit minimum.
                if (!phoneLocalNumber.getText().equals("") && setStr.length() >= 5) {
                    authCodeRequestButton.setEnabled(true);
                } else {
                    authCodeRequestButton.setEnabled(false);
                }
                AppUtils.setButtonStyle(authCodeRequestButton);
            }
        };
        phoneInput = (EditText)findViewById(R.id.phone_input_text);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.addTextChangedListener(phoneNumWatcher);

        phoneNumberDeleteButton = (ImageButton)findViewById(R.id.phone_number_delete_button);
        phoneNumberDeleteButton.setOnClickListener(mainClickListener);

        checkSuccessLayout = (RelativeLayout)findViewById(R.id.check_success_layout);

        authCodeRequestButton = (Button)findViewById(R.id.phone_auth_code_request_button);
        authCodeRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Starts the chain account check, then SMS send, then code entry; each step runs
                // only from the previous step's success callback.
                checkAccountExistence();
            }
        });

        checkFailLayout = (RelativeLayout)findViewById(R.id.check_fail_layout);
        checkMsgText = (TextView)findViewById(R.id.check_msg_1);

        authCodeMsgLayout = (RelativeLayout)findViewById(R.id.auth_code_msg_layout);
        authCodeInputLayout = (RelativeLayout)findViewById(R.id.auth_code_input_layout);

        authCodeWaitTimer = (TextView)findViewById(R.id.auth_code_wait_timer);

        authCodeInput = (EditText)findViewById(R.id.auth_code_input_text);
        // Verification runs on input alone; there is no separate confirm button for the code.
        authCodeInput.addTextChangedListener(authCodeTextWatcher);

        authCodeRefreshButton = (ImageButton)findViewById(R.id.auth_code_refresh_button);
        authCodeRefreshButton.setOnClickListener(mainClickListener);

        nextButton = (Button)findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Ends the screen with the result; it sends the data for the number whose code was
                // verified.
                returnResult();
            }
        });
    }

    View.OnClickListener topMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int viewId = v.getId();
            if (viewId == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int viewId = v.getId();
            // The country row, its label and its dropdown arrow all open the same picker, so a tap
            // anywhere on the row works.
            if (viewId == R.id.phone_local_layout
                    || viewId == R.id.phone_local_number
                    || viewId == R.id.phone_local_dropdown) {
                showCountryCodeDialog();
            }

            if (viewId == R.id.phone_number_delete_button) {
                clearPhoneInput();
            }

            if (viewId == R.id.phone_auth_code_request_button) {
                showAuthCodeInput();
            }

            if (viewId == R.id.auth_code_refresh_button) {
                resetAuthCodeRequest();
            }

            if (viewId == R.id.next_button) {
                startNextActivity(nextIntent);
            }
        }
    };

    TextWatcher authCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires only when the text is exactly 4 characters long; programmatic clears to ""
            // never reach it, but editing the code back to four characters sends another
            // verification.
            if (s.length() == 4) {
                verifyAuthCode();
            }
        }
    };

    View.OnClickListener messageDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeMessageDialog();
        }
    };

    private void showCountryCodeDialog() {
        final CountryCodeListDialog dialog = new CountryCodeListDialog(MyPagePhoneNumChange.this, new CountryCodeListDialog.ICountryCodeListCallback(){
            @Override
            public void onSelectedValue(String countrycode, String countryname) {
                // Formatting is switched first, and that clears the field; then the label is
                // updated, so the new number is always typed under the new country.
                applyPhoneFormatting(countrycode);
                phoneLocalNumber.setText(countryname);
            }
        });
        dialog.show();
    }

    private void clearPhoneInput() {
        // Returns the screen to its first state: phone fields unlocked, result panels and code
        // entry hidden, the timer stopped and both buttons disabled, so a new number must pass
        // every step again.
        phoneNumberDeleteButton.setVisibility(View.GONE);
        phoneInput.setText("");

        phoneLocalNumber.setEnabled(true);
        phoneInput.setEnabled(true);
        checkSuccessLayout.setVisibility(View.GONE);
        checkFailLayout.setVisibility(View.GONE);
        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeRequestButton.setEnabled(false);
        AppUtils.setButtonStyle(authCodeRequestButton);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        authCodeInput.setText("");
        authCodeInput.setEnabled(true);
        authCodeRefreshButton.setVisibility(View.VISIBLE);
        stopAuthTimer();
        nextButton.setEnabled(false);
        AppUtils.setButtonStyle(nextButton);
    }

    protected void showAuthCodeInput() {
        // The phone fields are locked while a code is pending, so the number checked later is the
        // same one the SMS was sent to; the delete button is the way to unlock them.
        phoneLocalNumber.setEnabled(false);
        phoneInput.setEnabled(false);
        phoneNumberDeleteButton.setVisibility(View.VISIBLE);
        checkSuccessLayout.setVisibility(View.GONE);
        authCodeRequestButton.setVisibility(View.GONE);
        authCodeMsgLayout.setVisibility(View.VISIBLE);
        authCodeInputLayout.setVisibility(View.VISIBLE);
        authCodeInput.setText("");
        authCodeInput.setFocusable(true);
        // The countdown starts on every call, including after a resend, restarting from 05:00.
        startAuthTimer();
    }

    protected void resetAuthCodeRequest() {
        // Goes back to the request button without unlocking the phone fields, so a new code can be
        // requested for the same number.
        checkSuccessLayout.setVisibility(View.GONE);
        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        authCodeInput.setText("");
        authCodeInput.setFocusable(true);
        stopAuthTimer();
    }

    protected void onAuthCodeVerified(boolean isSuccess) {

        if (isSuccess) {
            stopAuthTimer();
            checkFailLayout.setVisibility(View.GONE);
            authCodeInput.setEnabled(false);
            authCodeRefreshButton.setVisibility(View.GONE);
            nextButton.setEnabled(true);
            AppUtils.setButtonStyle(nextButton);
        } else {
            // On a wrong code the failure panel is shown and the sent-code message hidden, but the
            // input and timer stay active so the user can retry before time runs out.
            checkMsgText.setText(getString(R.string.signup02_msg_email_input_error_03));
            checkFailLayout.setVisibility(View.VISIBLE);
            authCodeMsgLayout.setVisibility(View.GONE);
        }
    }

    private void startAuthTimer() {
        if (authTimer != null) {
            authTimer.cancel();
        }

        // Runs for 301 seconds with one-second ticks; the extra second leaves room for the first
        // tick, which arrives right at start and shows 05:00.
        authTimer = new CountDownTimer(1000 * (300 + 1), 1000) {
            private long remaining = 300;
            @Override
            public void onTick(long millisUntilFinished) {
                // The label comes from a tick counter, not from millisUntilFinished, so it drops
                // one second per delivered tick. Example: remaining 125 gives 125 % 3600 = 125,
                // 125 / 60 = 2 minutes, 125 % 60 = 5 seconds, shown as "02:05".
                long secAtHour = remaining % 3600;
                long minAtSec = secAtHour / 60;
                long secAtMin = remaining % 60;

                String timerStr = String.format("%02d:%02d", minAtSec, secAtMin);

                DLog.d("timer = " + timerStr);
                authCodeWaitTimer.setText(timerStr);

                remaining --;
            }

            @Override
            public void onFinish() {
                authCodeWaitTimer.setText("00:00");
                // When time runs out the code entry closes and the request button comes back
                // enabled, so the user must request a new code.
                onAuthTimeout();
            }
        }.start();
    }

    private void stopAuthTimer() {
        if (authTimer != null) {
            authTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps a pending tick or finish callback from updating views after the
        // activity is destroyed.
        stopAuthTimer();
        super.onDestroy();
    }

    private void onAuthTimeout() {
        stopAuthTimer();
        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeRequestButton.setEnabled(true);
        AppUtils.setButtonStyle(authCodeRequestButton);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
    }

    protected void startNextActivity(Intent intent) {
        startActivity(intent);
        // Passing 0 for both animations makes the switch to the next screen appear without a
        // transition.
        overridePendingTransition(0, 0);
    }

    protected void bindKService() {
        // Reached when the number already belongs to an account; the warning's button closes the
        // dialog through messageDialogClickListener, and the phone fields stay unlocked for
        // another number.
        showMessageDialog(getString(R.string.signup04_msg_phone_check_02), DialogType.WARRING, messageDialogClickListener);
    }

    /**
     * 휴대전화번호 계정 확인
     * Progress :yes
     */
    private void checkAccountExistence() {
        // The progress shown here is hidden by requestPhoneAccountExistence's callbacks, and the
        // country label and number field are reduced to digits before sending.
        showProgress();
        requestPhoneAccountExistence(AppUtils.getPhoneLocNumOnly(phoneLocalNumber.getText().toString()), AppUtils.getPhoneNumOnly(phoneInput.getText().toString()));
    }

    /**
     * 휴대전화번호 계정 확인 요구 API
     * Progress :no
     *
     * @param pCountryCode 국가코드
     * @param phoneNum     휴대전화번호
     */
    private void requestPhoneAccountExistence(int pCountryCode, String phoneNum) {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAccountExistence("", pCountryCode, phoneNum,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {
                        RequestAccountExistence.Response res = (RequestAccountExistence.Response) response;
                        // Only two result types lead anywhere: an existing account shows the
                        // warning, a missing account sends the SMS; any other result just hides
                        // the progress.
                        switch (res.getResultType()) {
                            case ERROR_ALREADY_EXIST:
                                // 이미 존재하는 계정(사용 불가능한 전화번호)
                                bindKService();
                                break;
                            case ERROR_NOT_FOUND:
                                // 존재하지 않는 계정(사용 가능한 전화번호)
                                requestAuthCode(); //인증번호발송
                                break;
                            default:
                                break;
                        }

                        // Runs after the switch in every case, so the progress is hidden even
                        // while the SMS request started above is still pending; sendAuthCodeSms
                        // hides it again when that request finishes.
                        hideProgress();
                    }

                    @Override
                    public void onFail(String message) {
                        hideProgress();
                    }
                }
        );
    }

    /**
     * 전화번호 인증번호 발송
     */
    private void requestAuthCode() {

        // Country and number are read again from the views here, so a country change made while
        // the account check was pending would be used for the SMS.
        sendAuthCodeSms(AppUtils.getPhoneLocNumOnly(phoneLocalNumber.getText().toString()), AppUtils.getPhoneNumOnly(phoneInput.getText().toString()), AppUtils.getLanguageCode(this));
    }

    /**
     * 전화번호 인증번호 발송 API
     * Progress :no
     *
     * @param pCountryCode 국가코드
     * @param phoneNum     전화번호
     * @param langCode     언어 코드값
     */
    private void sendAuthCodeSms(int pCountryCode, String phoneNum, String langCode) {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAuthCodeSms(pCountryCode, phoneNum, langCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestAuthCodeSms.Response res = (RequestAuthCodeSms.Response) response;
                // Only SUCCESS opens the code entry; any other result or a failure leaves the
                // screen as it was, with the request button still visible.
                if (res.getResultType() == ResultType.SUCCESS) {
                    // OK
                    showAuthCodeInput(); //인증번호가 전송되었습니다. 페이지로 이동
                }
                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }

    /**
     * 전화번호 인증번호 검증
     * Progress :yes
     */
    private void verifyAuthCode() {
        showProgress();

        // The same country and number used for the SMS are read from the locked fields, together
        // with the four-character code.
        int pCountryCode = AppUtils.getPhoneLocNumOnly(phoneLocalNumber.getText().toString());
        String phoneNum = AppUtils.getPhoneNumOnly(phoneInput.getText().toString());
        String authCode = authCodeInput.getText().toString();

        ApiServer20.getInstance(this, KAppInfo.getAppType()).verifyAuthCodeSms(pCountryCode, phoneNum, authCode,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {
                        VerifyAuthCodeSms.Response res = (VerifyAuthCodeSms.Response) response;
                        if (res.getResultType() == ResultType.SUCCESS) {
                            // OK
                            phoneSignature = res.getData();
                            onAuthCodeVerified(true); // 인증을 완료하였습니다.
                        } else {
                            onAuthCodeVerified(false);
                        }

                        hideProgress();
                    }

                    @Override
                    public void onFail(String message) {
                        hideProgress();
                        // A transport failure shows the server's message, unlike a wrong code,
                        // which shows the inline failure panel.
                        showMessageDialog(message, DialogType.WARRING, null);
                    }
                }
        );
    }

    /**
     * return data
     */
    private void returnResult() {
        // The caller receives the country number as an int, the number as digits only, and the
        // signature, under the keys "phoneLocalNum", "phoneNum" and "phoneSignature".
        int phoneLocalNum = AppUtils.getPhoneLocNumOnly(phoneLocalNumber.getText().toString());
        String phoneNum = AppUtils.getPhoneNumOnly(phoneInput.getText().toString());

        Intent result = new Intent();
        result.putExtra("phoneLocalNum", phoneLocalNum);
        result.putExtra("phoneNum", phoneNum);
        result.putExtra("phoneSignature", phoneSignature);
        setResult(RESULT_OK, result);
        finish();
    }
}
