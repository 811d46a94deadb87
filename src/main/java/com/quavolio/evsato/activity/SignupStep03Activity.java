/*
 * Runs the password step of signup: the user types a password twice, and Next checks it against a
 * format rule and then against the confirmation before opening SignupStep04Activity. Focus and
 * text listeners on both fields hide both warnings on any change and show each clear button only
 * while its field has text. The Next button stores the password on the RegisterUserData received
 * from the previous screen, builds the next intent and hands it to goToNextStep, which starts the
 * activity only when validation passes. Click listeners share one lastClickTime, so taps within a
 * second of the last accepted one are ignored.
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
import com.evsato.sdk.server20.data.RegisterUserData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Class Name : SignupStep03Activity
 * @description : Signup process 03 (Password double validation process) class
 */

public class SignupStep03Activity extends BaseActivity {

    private ImageButton topMenuLeftButton;  // Cancel button for signup
    protected EditText passwordInputText;  // Password input text field
    private ImageButton passwordDeleteButton;  // Password delete button
    protected EditText confirmInputText;  // Password confirmation input text field
    private ImageButton confirmDeleteButton;  // Password confirmation delete button
    private RelativeLayout warningMsgLayout;  // Warning message show layout
    private RelativeLayout checkLayout;  // Layout for reporting password confirmation error
    protected Button nextButton;  // Next button to the next step
    /**
     * Rebuilt on every accepted Next tap by stopSmartEvsaToService.
     */
    protected Intent nextIntent = null;  // Intent of next step

    /**
     * Read from the launching intent in onCreate; receives the password before it is forwarded
     * under the same extra key.
     */
    private RegisterUserData registerUserData;  // Data object to register an account
    /**
     * Shared by every click listener here, so one accepted tap blocks all buttons for 1000 ms.
     */
    private long lastClickTime = 0;

    View.OnClickListener topMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (view.getId() == R.id.top_menu_left_button) finish();
        }
    };

    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Any focus change, gained or lost, hides both warnings, so the message from a
            // rejected Next disappears once the user moves between fields.
            warningMsgLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);

            EditText editText = (EditText)view;
            // The clear button shows only while this field has focus and holds text.
            if(b){
                if(editText.getText().length()>0){
                    passwordDeleteButton.setVisibility(View.VISIBLE);
                }else{
                    passwordDeleteButton.setVisibility(View.INVISIBLE);
                }
            }else{
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnFocusChangeListener confirmFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            warningMsgLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);

            EditText editText = (EditText)view;
            if(b){
                if(editText.getText().length()>0){
                    confirmDeleteButton.setVisibility(View.VISIBLE);
                }else{
                    confirmDeleteButton.setVisibility(View.INVISIBLE);
                }
            }else{
                confirmDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Runs on every edit, so a warning lasts only until the next keystroke. Unlike the
            // focus listener, it sets the clear button from text length alone, even when the field
            // is unfocused.
            warningMsgLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);

            if(text.length()>0){
                passwordDeleteButton.setVisibility(View.VISIBLE);
            }else{
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    TextWatcher confirmTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Same handling as the password field, applied to the confirmation field and its clear
            // button.
            warningMsgLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);

            if(text.length()>0){
                confirmDeleteButton.setVisibility(View.VISIBLE);
            }else{
                confirmDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (view.getId() == R.id.signup03_next_button) goToNextStep(nextIntent);
        }
    };

    protected void goToNextStep(Intent intent) {
        // Both fields are read at the moment of the tap; nothing starts unless validatePasswords
        // accepts them.
        boolean result = validatePasswords(passwordInputText.getText().toString(), confirmInputText.getText().toString());
        if(result){
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    private boolean validatePasswords(String password, String retypedPassword) {
        // The format check runs first, so an invalid password that also differs from the
        // confirmation shows only the format warning; each failure shows exactly one layout and
        // returns false.
        if (!isPasswordValid(password)) {
            warningMsgLayout.setVisibility(View.VISIBLE);
            return false;
        }
        if (!password.equals(retypedPassword)) {
            checkLayout.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }
    private boolean isPasswordValid(String password){

        // For example, "abc123" passes every check; "abcdefg" fails the digit check; "ab1" fails
        // on length; "ÄÖÜ123" fails because only A–Z and a–z count as letters.
        Matcher MatcherSpecialLetter = Pattern.compile("([0-9a-zA-Z])").matcher(password);
        Matcher MatcherCapitalLetter = Pattern.compile("([A-Z])").matcher(password);
        Matcher MatcherNonCapital = Pattern.compile("([a-z])").matcher(password);
        Matcher MatcherNumber = Pattern.compile("([0-9])").matcher(password);

        // Counts UTF-16 chars: 6 through 12 are accepted, so 13 characters is rejected.
        if ((password.length() < 6) || (password.length() > 12)){
            return false;
        }else if (!MatcherSpecialLetter.find()){
            return false;
        }else if (!(MatcherCapitalLetter.find() || MatcherNonCapital.find())){
            return false;
        }else if (!MatcherNumber.find()){
            return false;
        }else{
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step03);

        // Views and listeners are bound before the extra is read; nothing in the binding depends
        // on registerUserData.
        handleRootDetection();

        Intent intent = getIntent();
        registerUserData = (RegisterUserData) intent.getSerializableExtra("RegisterUserData");
    }

    private void handleRootDetection(){
        topMenuLeftButton = (ImageButton)findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(topMenuClickListener);

        passwordInputText = (EditText)findViewById(R.id.signup03_password_input_text);
        passwordInputText.setOnFocusChangeListener(passwordFocusListener);
        passwordInputText.addTextChangedListener(passwordTextWatcher);
        passwordDeleteButton = (ImageButton)findViewById(R.id.signup03_password_delete_button);
        passwordDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                passwordInputText.setText("");
            }
        });

        confirmInputText = (EditText)findViewById(R.id.signup03_password_confirm_input_text);
        confirmInputText.setOnFocusChangeListener(confirmFocusListener);
        confirmInputText.addTextChangedListener(confirmTextWatcher);
        confirmDeleteButton = (ImageButton)findViewById(R.id.signup03_password_confirm_delete_button);
        confirmDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                confirmInputText.setText("");
            }
        });

        warningMsgLayout = (RelativeLayout)findViewById(R.id.signup03_warring_msg_layout);
        checkLayout = (RelativeLayout)findViewById(R.id.signup03_check_layout);

        nextButton = (Button)findViewById(R.id.signup03_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Taps go through stopSmartEvsaToService, which stores the password and then
                // validates.
                stopSmartEvsaToService();
            }
        });
    }

    private void stopSmartEvsaToService(){
        try{
            // The password is stored before validation, so a rejected attempt still leaves it on
            // registerUserData until the next tap overwrites it. Any exception, such as
            // registerUserData being null when the extra was absent, is printed and the screen
            // stays where it is.
            registerUserData.setPassword(passwordInputText.getText().toString());
            nextIntent = new Intent(SignupStep03Activity.this, SignupStep04Activity.class);
            nextIntent.putExtra("RegisterUserData", registerUserData);
            goToNextStep(nextIntent);

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
