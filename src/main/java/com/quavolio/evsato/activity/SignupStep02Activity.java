/*
 * Runs the second signup screen, where the user proves control of an email address before the
 * password step. A valid address enables the request button, which asks the server whether the
 * account exists. If it does not, a code is emailed, the code input appears and a 300-second
 * countdown starts. Four typed characters are sent for verification; success stores the returned
 * signature, enables Next and builds the intent that carries RegisterUserData to
 * SignupStep03Activity. An address chosen from the device account picker skips the emailed code.
 * All click listeners share one lastClickTime.
 */
package com.quavolio.evsato.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.EmailListDialog;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @Class Name : SignupStep02Activity
 * @description : Signup process 02 (User Account e-mail verification process) class
 */

public class SignupStep02Activity extends BaseActivity {

    private ImageButton topMenuLeftButton;  // Cancel button for signup
    protected EditText emailInputText;  // Email input text field
    protected ImageButton emailDeleteButton;  // Email delete(Reset) button
    protected RelativeLayout emailCheckLayout;  // Warning message show layout
    protected TextView warningMsgText;  // Warning(Error) message text
    private RelativeLayout checkSuccessLayout;  // Pass verified layout by letting users know the email is available
    protected Button emailAuthCodeRequestButton;  // Button to request email authentication code (valid for 5 minutes)
    protected RelativeLayout authCodeMsgLayout; // Email authentication code layout
    private RelativeLayout authCodeInputLayout; // Email verification code input layout
    protected EditText authCodeInputText;   // Email authentication code input box
    private ImageButton authCodeDeleteButton;  // Email verification code delete button
    protected ImageButton authCodeRefreshButton;  // Button to request refresh of email verification code (valid for 5 minutes)to re-issue an authentication code for the same email
    protected RelativeLayout checkAuthCodeLayout; // Warning(Error) message text layout ( Authentication code is incorrect )
    private Button nextButton;  // Next button to the next step (Password)
    /**
     * Stays null until buildNextIntent runs; openNextStep starts whatever it holds at the moment
     * Next is tapped.
     */
    protected Intent nextIntent = null;  // Intent of next step (Password)

    /**
     * Arrives as a serializable extra in onCreate; buildNextIntent writes the email and signature
     * into this same object before forwarding it.
     */
    private RegisterUserData registerUserData;  // Data object to register an account
    /**
     * Holds the single running countdown; stopSmartEvsaToService cancels any earlier one before
     * creating a new one, and bindKService cancels it.
     */
    private CountDownTimer authCodeTimer;   // Timer for the validity period of the authentication code
    /**
     * True only while the current email came from the account picker; checkAccountExistence then
     * builds the next intent directly instead of mailing a code.
     */
    private Boolean isEmailFromAccount = false;     // flag indicating the method of fetching Email
    /**
     * Filled with the data string from a successful code verification and passed on through
     * RegisterUserData; stays empty on the account-picker path.
     */
    private String emailSignature = "";
    private TextView authCodeTimerText; // Timer text
    /**
     * Shared by every click listener in this class, so a tap on any button within 1000 ms of the
     * last accepted tap on any button is ignored.
     */
    private long lastClickTime = 0;

    TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Runs after every edit, including the programmatic clears elsewhere in the class, so
        // clearing the field also hides the warning and the code input through
        // setEmailValidState(false).
        @Override
        public void afterTextChanged(Editable s) {
            if (isValidEmail(s)) {
                setEmailValidState(true);
            } else {
                setEmailValidState(false);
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
            // Verification fires only when the length is exactly 4: a fifth character sends
            // nothing, and the clears in showAuthCodeInput and the delete button leave length 0,
            // so they trigger nothing.
            if (s.length() == 4) {
                String authCode = s.toString();
                verifyAuthCode(authCode);
            }
        }
    };

    View.OnClickListener topMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For example, a tap 0.4 s after one accepted at 5.0 s is dropped and does not move
            // the timestamp, so the window is measured from the last accepted tap.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (view.getId() == R.id.top_menu_left_button) finish();
        }
    };

    /**
     * Attached to the code delete button and the Next button; the id checks are independent, so
     * each view runs only the branch for its own id.
     */
    View.OnClickListener nextOrActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (view.getId() == R.id.signup02_email_delete_button) onEmailDeleteClicked();
            if (view.getId() == R.id.signup02_email_auth_code_request_button) onAuthCodeRequestClicked();
            if (view.getId() == R.id.signup02_auth_code_delete_button) authCodeInputText.setText("");
            if (view.getId() == R.id.signup02_auth_code_refresh_button) authCodeInputText.setText("");
            if (view.getId() == R.id.signup02_next_button) openNextStep();
        }
    };

    /**
     * Attached to the refresh button: cancels the running countdown, then asks the server to mail
     * a new code for the locked address; the countdown restarts only if the server reports
     * SUCCESS.
     */
    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            bindKService();
            sendAuthCodeEmail(emailInputText.getText().toString());
        }
    };

    /**
     * Starts the server flow with the current text of the email field; the button is enabled only
     * while that text passes isValidEmail.
     */
    View.OnClickListener authCodeRequestClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            checkAccountExistence(emailInputText.getText().toString());
        }
    };

    /**
     * Clearing the email restarts the whole step from the email-entry state.
     */
    View.OnClickListener emailDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            handleRootDetection();
        }
    };

    /**
     * The length test short-circuits, so AppUtils.checkEmail is reached only for non-empty text.
     */
    protected boolean isValidEmail(Editable s){
        return (s.length() > 0) && AppUtils.checkEmail(s.toString());
    }

    /**
     * Enabling only turns the request button on. Disabling also hides the warning and the code
     * input, so a code prompt for an earlier address does not stay visible once the text becomes
     * invalid.
     */
    protected void setEmailValidState(boolean valid){
        if(valid) {
            emailAuthCodeRequestButton.setEnabled(true);
        } else {
            emailCheckLayout.setVisibility(View.GONE);
            authCodeInputLayout.setVisibility(View.GONE);
            emailAuthCodeRequestButton.setEnabled(false);
        }
        // Runs in both branches so the button's look follows its enabled state.
        AppUtils.setButtonStyle(emailAuthCodeRequestButton);
    }

    private void onEmailDeleteClicked() {
        handleRootDetection();
    }

    /**
     * The clear fires emailTextWatcher, which hides the warning and code input; resetSignupState
     * then returns every other control to its initial state.
     */
    protected void handleRootDetection(){
        emailInputText.setText("");
        emailAuthCodeRequestButton.setEnabled(false);
        resetSignupState();
    }

    /**
     * Unlocks the email field, brings back the request button, hides every result and code layout,
     * disables Next and cancels the countdown, so a later expiry cannot change the reset screen.
     */
    private void resetSignupState() {
        emailInputText.setEnabled(true);
        emailCheckLayout.setVisibility(View.GONE);
        checkSuccessLayout.setVisibility(View.GONE);

        emailAuthCodeRequestButton.setVisibility(View.VISIBLE);
        AppUtils.setButtonStyle(emailAuthCodeRequestButton);

        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        authCodeInputText.setEnabled(true);

        nextButton.setEnabled(false);
        AppUtils.setButtonStyle(nextButton);
        bindKService();
        checkAuthCodeLayout.setVisibility(View.GONE);
    }

    /**
     * With true, the field stays editable with its text selected so typing replaces the rejected
     * address, and the already-registered warning is shown. With false, the field is locked; the
     * success layout and Next appear only when the request button is already hidden, which is the
     * account-picker path where showEmailListDialog hid it.
     */
    protected void setEmailAlreadyRegisteredState(boolean alreadyRegistered){
        if(alreadyRegistered){
            emailInputText.setEnabled(true);
            warningMsgText.setText(getString(R.string.signup02_msg_email_input_error_02));
            emailCheckLayout.setVisibility(View.VISIBLE);
            emailInputText.selectAll();
            emailAuthCodeRequestButton.setEnabled(false);
            AppUtils.setButtonStyle(emailAuthCodeRequestButton);
        } else {
            emailInputText.setEnabled(false);
            if(emailAuthCodeRequestButton.getVisibility() != View.VISIBLE) {
                checkSuccessLayout.setVisibility(View.VISIBLE);

                nextButton.setEnabled(true);
                AppUtils.setButtonStyle(nextButton);
                nextButton.requestFocus();
            }
        }
    }

    private void onAuthCodeEntered(String code) {
        setAuthCodeVerifiedState(true);
    }

    /**
     * On success the countdown is cancelled first, so its finish callback cannot hide the input
     * afterwards. The code field is locked, and its delete and refresh buttons are hidden but keep
     * their space (INVISIBLE). On failure only the wrong-code message appears and the input stays
     * editable.
     */
    protected void setAuthCodeVerifiedState(boolean verified){
        if(verified){
            bindKService();
            authCodeInputText.setEnabled(false);
            authCodeDeleteButton.setVisibility(View.INVISIBLE);
            authCodeRefreshButton.setVisibility(View.INVISIBLE);

            nextButton.setEnabled(true);
            AppUtils.setButtonStyle(nextButton);

            checkAuthCodeLayout.setVisibility(View.INVISIBLE);
        } else {
            checkAuthCodeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restarts the code-validity countdown shown in authCodeTimerText; onFinish hands over to
     * onAuthCodeTimerFinished.
     */
    protected void stopSmartEvsaToService(){
        if(authCodeTimer != null){
            authCodeTimer.cancel();
        }
        // 301 s in total with 1 s ticks. CountDownTimer delivers a tick at start, so the first
        // label reads 05:00 and later ticks count down from there.
        authCodeTimer = new CountDownTimer(301 * 1000, 1000) {
            // The label comes from this counter, which drops by one per tick, not from
            // millisUntilFinished.
            private long timeLeftInSeconds = 300;

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 300 gives 300 % 3600 / 60 = 5 and 300 % 60 = 0, shown as "05:00";
                // 59 gives "00:59".
                long minutes = (timeLeftInSeconds % 3600) / 60;
                long seconds = timeLeftInSeconds % 60;

                String timeFormatted = String.format(Locale.getDefault(),
                        "%02d:%02d", minutes, seconds);
                DLog.d("timer = " + timeFormatted);
                authCodeTimerText.setText(timeFormatted);
                timeLeftInSeconds--;
            }

            @Override
            public void onFinish() {
                authCodeTimerText.setText("00:00");
                onAuthCodeTimerFinished();
            }
        };
        authCodeTimer.start();
    }

    /**
     * Only cancels the countdown; when no timer has been created yet there is nothing to cancel.
     */
    protected void bindKService() {
        if(authCodeTimer != null){
            authCodeTimer.cancel();
        }
    }

    /**
     * Returns to the request state: request button shown and enabled, and the code message, input
     * and wrong-code layouts hidden. The email field stays locked; its delete button clears it.
     */
    private void onAuthCodeTimerFinished() {
        bindKService();
        emailAuthCodeRequestButton.setVisibility(View.VISIBLE);
        emailAuthCodeRequestButton.setEnabled(true);
        AppUtils.setButtonStyle(emailAuthCodeRequestButton);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        checkAuthCodeLayout.setVisibility(View.GONE);
    }

    private void onAuthCodeExpired() {
        onAuthCodeTimerFinished();
    }

    private void onAuthCodeRequestClicked() {
        showAuthCodeInput();
    }

    /**
     * Locks the email so the code is checked against the address it was sent to, and shows the
     * email delete button as the way back.
     */
    protected void showAuthCodeInput(){
        emailInputText.setEnabled(false);
        emailDeleteButton.setVisibility(View.VISIBLE);
        emailAuthCodeRequestButton.setVisibility(View.GONE);
        authCodeMsgLayout.setVisibility(View.VISIBLE);
        authCodeInputLayout.setVisibility(View.VISIBLE);
        // Clearing first means a code left from an earlier send is not kept; the resulting empty
        // text triggers no verification.
        authCodeInputText.setText("");
        authCodeInputText.requestFocus();

        // Each code sent gets a fresh 300-second window.
        stopSmartEvsaToService();
        checkAuthCodeLayout.setVisibility(View.GONE);
    }

    private void openNextStep() {
        // The zero arguments switch screens without a transition animation.
        startActivity(nextIntent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled, and only when the first requested permission was
        // granted; otherwise the email is left to be typed by hand.
        switch (requestCode){
            case 100:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    checkEmailAccounts();
                }
                break;
        }
    }

    private List<Account> getEmailAccounts(Context c) {
        Account[] accounts = AccountManager.get(c).getAccounts();
        List<Account> emailList = new ArrayList<>();

        for (int i = 0; i < accounts.length; i++){
            Account account = accounts[i];
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()){
                boolean possibleEmail = true;

                for (Account account2 : emailList){
                    if (account2.name.equals((account.name))){
                        possibleEmail = false;
                        break;
                    }
                }
                if (possibleEmail) emailList.add(account);
            }
        }
        return emailList;
    }

    private void checkAccountPermission(){
        if(!checkGetAccountsPermission()) return;

        checkEmailAccounts();
    }

    private void checkEmailAccounts(){
        // The picker is shown only when at least one email-like account exists.
        if(getEmailAccounts(this).size()>0){
            showEmailListDialog();
        }
    }

    private void showEmailListDialog(){
        // Cleared before showing, so a null or empty selection leaves the typed-email path in
        // effect. A non-empty pick fills the field (firing the email watcher), hides the request
        // button and checks the address at once.
        isEmailFromAccount = false;
        new EmailListDialog(this, getEmailAccounts(this), new EmailListDialog.IEmailListCallback() {
            @Override
            public void onSelectedValue(String email) {
                if(email != null && !email.equals("")){
                    isEmailFromAccount = true;
                    emailInputText.setText(email);
                    emailAuthCodeRequestButton.setVisibility(View.GONE);
                    checkAccountExistence(email);
                }else{
                    isEmailFromAccount = false;
                }
            }
        }).show();
    }

    /**
     * NOT_FOUND means the address is free: the field is locked, then a code is mailed for a typed
     * address, or the next intent is built at once for a picked one. ALREADY_EXIST shows the
     * warning. Any other result type changes nothing beyond hiding the progress indicator.
     */
    private void checkAccountExistence(final String email){
        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAccountExistence(email, null, null, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                RequestAccountExistence.Response response = (RequestAccountExistence.Response)result;
                switch (response.getResultType()){
                    case ERROR_NOT_FOUND:
                        setEmailAlreadyRegisteredState(false);
                        if(!isEmailFromAccount) {
                            sendAuthCodeEmail(email);
                        }else{
                            buildNextIntent();
                        }
                        break;
                    case ERROR_ALREADY_EXIST:
                        setEmailAlreadyRegisteredState(true);
                        break;
                }
                // Placed after the switch so progress is hidden for every result type, including
                // the ones the switch ignores.
                hideProgress();
            }

            @Override
            public void onFail(String errorMsg) {
                hideProgress();
                // A request failure leaves the screen as it was and shows the returned message in
                // a warning dialog.
                showMessageDialog(errorMsg, DialogType.WARRING, null);
            }
        });
    }

    /**
     * Sends the app's language code along with the address. On SUCCESS the code input is shown and
     * the countdown started; any other result only hides progress.
     */
    private void sendAuthCodeEmail(final String email){
        showProgress();
        String lang = AppUtils.getLanguageCode(this);
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAuthCodeEmail(email, lang, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                RequestAuthCodeEmail.Response response = (RequestAuthCodeEmail.Response)result;
                if(response.getResultType() == ResultType.SUCCESS){
                    showAuthCodeInput();
                }
                hideProgress();
            }

            @Override
            public void onFail(String errorMsg) {
                hideProgress();
                showMessageDialog(errorMsg, DialogType.WARRING, null);
            }
        });
    }

    private void verifyAuthCode(String authCode){
        showProgress();
        // Read from the field, which is locked while the code input is shown, so it is the address
        // the code was sent to.
        final String email = emailInputText.getText().toString();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).verifyAuthCodeEmail(email, authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                VerifyAuthCodeEmail.Response response = (VerifyAuthCodeEmail.Response)result;
                if(response.getResultType() == ResultType.SUCCESS){
                    // Stored before buildNextIntent, which copies it into RegisterUserData.
                    emailSignature = response.getData();
                    setAuthCodeVerifiedState(true);
                    buildNextIntent();
                } else {
                    setAuthCodeVerifiedState(false);
                }
                hideProgress();
            }

            @Override
            public void onFail(String errorMsg) {
                hideProgress();
                // A network failure shows the server or network message, not the wrong-code message.
                showMessageDialog(errorMsg, DialogType.WARRING, null);
            }
        });
    }

    /**
     * Copies the current email and the signature into the RegisterUserData received through the
     * launching intent, then wraps it in an intent to SignupStep03Activity under the key
     * "RegisterUserData", the same key that activity reads.
     */
    private void buildNextIntent(){

        registerUserData.setAccount(emailInputText.getText().toString());
        registerUserData.setEmailSignature(emailSignature);

        nextIntent = new Intent(SignupStep02Activity.this, SignupStep03Activity.class);
        nextIntent.putExtra("RegisterUserData", registerUserData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews needs the layout set first, because it looks up every view by id.
        setContentView(R.layout.activity_signup_step02);

        initViews();

        Intent intnet = getIntent();
        registerUserData = (RegisterUserData) intnet.getSerializableExtra("RegisterUserData");
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its callbacks stop touching this activity's views once it is
        // destroyed.
        bindKService();
        super.onDestroy();
    }

    /**
     * Looks up each control and attaches its listener. The code delete and Next buttons share
     * nextOrActionClickListener, while the email delete, request and refresh buttons each get
     * their own.
     */
    private void initViews(){
        topMenuLeftButton = (ImageButton)findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(topMenuClickListener);

        emailInputText = (EditText)findViewById(R.id.signup02_email_input_text);
        emailInputText.addTextChangedListener(emailTextWatcher);

        emailDeleteButton = (ImageButton)findViewById(R.id.signup02_email_delete_button);
        emailDeleteButton.setOnClickListener(emailDeleteClickListener);

        emailCheckLayout = (RelativeLayout)findViewById(R.id.signup02_check_layout);
        warningMsgText = (TextView)findViewById(R.id.signup02_warring_msg);

        checkSuccessLayout = (RelativeLayout)findViewById(R.id.signup02_check_success_layout);

        emailAuthCodeRequestButton = (Button)findViewById(R.id.signup02_email_auth_code_request_button);
        emailAuthCodeRequestButton.setOnClickListener(authCodeRequestClickListener);

        authCodeMsgLayout = (RelativeLayout)findViewById(R.id.signup02_auth_code_msg_layout);

        authCodeInputLayout = (RelativeLayout)findViewById(R.id.signup02_auth_code_input_layout);

        authCodeTimerText = (TextView)findViewById(R.id.signup02_auth_code_wait_timer);

        authCodeInputText = (EditText)findViewById(R.id.signup02_auth_code_input_text);
        authCodeInputText.addTextChangedListener(authCodeTextWatcher);

        authCodeDeleteButton = (ImageButton)findViewById(R.id.signup02_auth_code_delete_button);
        authCodeDeleteButton.setOnClickListener(nextOrActionClickListener);

        authCodeRefreshButton = (ImageButton)findViewById(R.id.signup02_auth_code_refresh_button);
        authCodeRefreshButton.setOnClickListener(refreshClickListener);

        checkAuthCodeLayout = (RelativeLayout)findViewById(R.id.signup02_check_auth_code_layout);

        nextButton = (Button)findViewById(R.id.signup02_next_button);
        nextButton.setOnClickListener(nextOrActionClickListener);
    }
}
