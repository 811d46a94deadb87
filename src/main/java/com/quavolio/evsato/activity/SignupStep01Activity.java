/*
 * Shows the terms-agreement step of signup and builds the RegisterUserData that the next step
 * receives. onCreate binds the views through stopSmartEvsaToService and fills the data either from
 * a social AuthSignInData extra or as a plain EVSATO signup. The "agree to all" box and the three
 * terms boxes are kept in step by bindKService and updateTotalCheckState. The next button runs
 * goToRegistrationStep, which stores the agreement mask and language, picks SignupStep02Activity
 * or SignupStep04Activity, and hands off to proceedWithIntent. That method requires the service
 * and privacy terms and asks for confirmation when the location terms are left unchecked.
 */
package com.quavolio.evsato.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.AppUtils;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.type.AuthType;

public class SignupStep01Activity extends BaseActivity {
    //region - Member Variables
    private ImageButton leftMenuButton = null;
    /**
     * Check boxes toggle themselves before their click listener runs, so listener code always sees
     * the new state.
     */
    private CheckBox totalCheckBox = null;
    private TextView serviceTitleView = null;
    private ImageView serviceArrowIcon = null;
    private CheckBox serviceCheckBox = null;
    private TextView privacyTitleView = null;
    private ImageView privacyArrowIcon = null;
    private CheckBox privacyCheckBox = null;
    private TextView locationTitleView = null;
    private ImageView locationArrowIcon = null;
    private CheckBox locationCheckBox = null;
    private RelativeLayout failMessageLayout = null;
    protected Button nextButton;
    /**
     * Set by goToRegistrationStep and also started by confirmClickListener. The confirm dialog is
     * only shown from proceedWithIntent, which receives nextIntent after it has been built.
     */
    protected Intent nextIntent = null;
    /**
     * Filled in two stages: auth type and profile in onCreate, then agreement mask and language in
     * goToRegistrationStep.
     */
    RegisterUserData registerUserData;
    /**
     * Stays null for a plain signup, yet it is still put into nextIntent under the AuthSignInData
     * key.
     */
    AuthSignInData socialAuthData;
    private long lastClickTime = 0;
    //endregion

    //region - Service Control

    ServiceConnection serviceConnection6 = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    //endregion

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same one-second debounce as the other listeners, sharing the same lastClickTime.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A check box has already flipped itself when onClick runs, so a click inside the
            // one-second window flips it back and its state stays as it was. Clicks on other views
            // in that window are simply dropped.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                if (v instanceof CheckBox) ((CheckBox) v).setChecked(!((CheckBox) v).isChecked());
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.signup01_total_check) {
                bindKService();
            }
            // Any change to a single terms box recomputes the "agree to all" box.
            if (v.getId() == R.id.signup01_service_check || v.getId() == R.id.signup01_privacy_check || v.getId() == R.id.signup01_location_check) {
                updateTotalCheckState();
            }
            if (v.getId() == R.id.signup01_service_title || v.getId() == R.id.signup01_service_right_icon) {
                openServiceTerms();
            }
            if (v.getId() == R.id.signup01_privacy_title || v.getId() == R.id.signup01_privacy_right_icon) {
                openPrivacyTerms();
            }
            if (v.getId() == R.id.signup01_location_title || v.getId() == R.id.signup01_location_right_icon) {
                openLocationTerms();
            }
            if (v.getId() == R.id.signup01_next_button) {
                proceedWithIntent(nextIntent);
            }
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            // Continues with nextIntent although the location terms are unchecked. The mask stored
            // earlier by goToRegistrationStep already reflects that.
            startNextActivity(nextIntent);
            closeConfirmDialog();
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            closeConfirmDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step01);

        // Must follow setContentView, because the view lookups in stopSmartEvsaToService need the
        // inflated layout.
        this.stopSmartEvsaToService();

        registerUserData = new RegisterUserData();
        // The extra is present only for a social sign-in. Without it, this is a plain signup with
        // AuthType.EVSATO.
        if(this.getIntent().getSerializableExtra("AuthSignInData") != null) {
            // Read a second time for the cast, which expects the same AuthSignInData type that
            // SignupStep00Activity puts under this key.
            socialAuthData = (AuthSignInData) this.getIntent().getSerializableExtra("AuthSignInData");
            fillRegisterDataFromAuth(socialAuthData);
        } else {
            // goToRegistrationStep sends this auth type to SignupStep02Activity. Every other type
            // goes to SignupStep04Activity.
            registerUserData.setAuthType(AuthType.EVSATO);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    //region - Resources Control
    private void stopSmartEvsaToService() {
        /* Binds the views and sets their click listeners */
        leftMenuButton = findViewById(R.id.top_menu_left_button);
        leftMenuButton.setOnClickListener(backClickListener);

        totalCheckBox = findViewById(R.id.signup01_total_check);
        totalCheckBox.setOnClickListener(checkClickListener);
        serviceTitleView = findViewById(R.id.signup01_service_title);
        serviceTitleView.setOnClickListener(checkClickListener);
        serviceArrowIcon = findViewById(R.id.signup01_service_right_icon);
        serviceArrowIcon.setOnClickListener(checkClickListener);
        // The row layout also gets checkClickListener, but its id matches none of the branches
        // there, so a tap on it only restarts the debounce window.
        RelativeLayout serviceLayout = (RelativeLayout) findViewById(R.id.signup01_service_layout);
        serviceLayout.setOnClickListener(checkClickListener);
        serviceCheckBox = (CheckBox) findViewById(R.id.signup01_service_check);
        serviceCheckBox.setOnClickListener(checkClickListener);
        privacyTitleView = (TextView) findViewById(R.id.signup01_privacy_title);
        privacyTitleView.setOnClickListener(checkClickListener);
        privacyArrowIcon = (ImageView) findViewById(R.id.signup01_privacy_right_icon);
        privacyArrowIcon.setOnClickListener(checkClickListener);
        privacyCheckBox = (CheckBox) findViewById(R.id.signup01_privacy_check);
        privacyCheckBox.setOnClickListener(checkClickListener);
        locationTitleView = (TextView) findViewById(R.id.signup01_location_title);
        locationTitleView.setOnClickListener(checkClickListener);
        locationArrowIcon = (ImageView) findViewById(R.id.signup01_location_right_icon);
        locationArrowIcon.setOnClickListener(checkClickListener);
        locationCheckBox = (CheckBox) findViewById(R.id.signup01_location_check);
        locationCheckBox.setOnClickListener(checkClickListener);
        failMessageLayout = (RelativeLayout) findViewById(R.id.signup01_fail_msg_layout);
        // The fail message starts hidden. Only proceedWithIntent shows it, and any check-box
        // change hides it again.
        failMessageLayout.setVisibility(View.GONE);

        nextButton = (Button) findViewById(R.id.signup01_next_button);
        // The next button gets its own listener rather than checkClickListener, so its press goes
        // through goToRegistrationStep.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                goToRegistrationStep();
            }
        });
        AppUtils.setButtonStyle(nextButton);
    }

    /* Applies the "agree to all" state to every terms check box */
    private void bindKService() {
        failMessageLayout.setVisibility(View.GONE);
        // The total box has already toggled, so its new state is copied to all three boxes. For
        // example, checking it checks service, privacy and location together.
        boolean checked = totalCheckBox.isChecked();
        if(checked) {
            serviceCheckBox.setChecked(true);
            privacyCheckBox.setChecked(true);
            locationCheckBox.setChecked(true);

        } else {
            serviceCheckBox.setChecked(false);
            privacyCheckBox.setChecked(false);
            locationCheckBox.setChecked(false);
        }
    }

    private void updateTotalCheckState() {
        failMessageLayout.setVisibility(View.GONE);
        // The total box follows the three boxes. With service and privacy checked but location
        // not, it becomes unchecked.
        if (serviceCheckBox.isChecked() && privacyCheckBox.isChecked() && locationCheckBox.isChecked()) {
            totalCheckBox.setChecked(true);
        } else {
            totalCheckBox.setChecked(false);
        }
    }

    private void openServiceTerms() {
        // The web page title is the row's visible label text.
        String title = serviceTitleView.getText().toString();
        String url = getString(R.string.signup01_terms_service_link);
        openWebView(title, url);
    }

    private void openPrivacyTerms() {
        String title = privacyTitleView.getText().toString();
        String url = getString(R.string.signup01_terms_privacy_link);
        openWebView(title, url);
    }

    private void openLocationTerms() {
        String title = locationTitleView.getText().toString();
        String url = getString(R.string.signup01_terms_location_link);
        openWebView(title, url);
    }

    @Override
    protected void openWebView(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Url", url);
        startActivity(intent);
    }

    private boolean areRequiredTermsChecked() {
        // The location terms are optional here: service and privacy checked is enough to pass.
        return serviceCheckBox.isChecked() && privacyCheckBox.isChecked();
    }

    /* Agreement mask: 7 with the location terms accepted, 3 without */
    protected int handleRootDetection() {
        if(locationCheckBox.isChecked()) return 7;
        else return 3;
    }

    protected void proceedWithIntent(Intent intent) {
        // Trace: with only service checked, the fail message appears. With service and privacy
        // checked, the location confirm dialog appears. With all three checked, the next activity
        // starts directly.
        if (!areRequiredTermsChecked()) {
            failMessageLayout.setVisibility(View.VISIBLE);
        } else {
            if (!locationCheckBox.isChecked()) {
                String message = getString(R.string.signup01_msg_terms_location_not_check);
                showConfirmDialog(message, DialogType.WARRING, confirmClickListener, cancelClickListener);
            } else {
                startNextActivity(intent);
            }
        }
    }

    private void startNextActivity(Intent intent) {
        startActivity(intent);
        // Passing 0 and 0 turns off the transition animation. This screen is not finished, so Back
        // returns to it.
        overridePendingTransition(0, 0);
    }

    private void fillRegisterDataFromAuth(AuthSignInData authData) {
        // The email becomes the account, and the sign-in token becomes the external-service access
        // token. The expiration time and server client id are not copied here, but they travel on
        // in socialAuthData.
        registerUserData.setAuthType(authData.getAuthType());
        registerUserData.setExtServiceAccessToken(authData.getToken());
        registerUserData.setAccount(authData.getEmail());
        registerUserData.setName(authData.getName());
        registerUserData.setPhotoUrl(authData.getPhotoUrl());
    }

    private void goToRegistrationStep() {
        // Recomputed on each press, so the latest state of the location box is the one stored.
        registerUserData.setAgreementMask(handleRootDetection());
        String languageCode = AppUtils.getLanguageCode(this);
        registerUserData.setLanguageCode(languageCode);

        if(registerUserData.getAuthType()==AuthType.EVSATO) {
            nextIntent = new Intent(this, SignupStep02Activity.class);
        } else {
            nextIntent = new Intent(this, SignupStep04Activity.class);
        }
        // For a plain signup this puts a null extra.
        nextIntent.putExtra("AuthSignInData", socialAuthData);
        nextIntent.putExtra("RegisterUserData", registerUserData);

        // nextIntent and the data are built before the terms checks run, so both are already
        // updated even when a press is rejected.
        proceedWithIntent(nextIntent);
    }

    //endregion
}
