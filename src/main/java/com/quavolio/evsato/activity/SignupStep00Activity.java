/*
 * Starts signup. A plain-signup button opens the terms screen directly, and a Google button runs a
 * sign-in whose account is then checked against the server. The Google path goes from
 * startGoogleSignIn to onActivityResult with signInRequestCode, then to handleSignInResult, which
 * packs the ID token and profile into AuthSignInData for authenticateWithServer. The server's
 * result type either opens SignupStep01Activity with that data or shows one of the posted message
 * dialogs. Most clickable views share one lastClickTime, so an accepted click on any of them
 * blocks clicks on all the others for one second.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.auth0.android.jwt.JWT;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.type.AuthType;

import java.util.Date;

public class SignupStep00Activity extends BaseActivity {
    protected Button generalButton, paycoButton, lineButton, googleButton, facebookButton;
    protected TextView loginChoiceView, passwordFindView;
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime, which keeps counting
     * during sleep and does not follow wall-clock changes. Every debounced listener in bindViews
     * reads and updates this one field.
     */
    private long lastClickTime = 0;
    /**
     * Tags the Google sign-in activity so onActivityResult can tell its result apart; results with
     * any other request code are passed to super and otherwise ignored here.
     */
    protected final int signInRequestCode = 9001;
    /**
     * Built in onCreate through initGoogleApiClient, before any click can reach startGoogleSignIn
     * or signOutGoogle, which both read it.
     */
    protected GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step00);
        bindViews();
        initGoogleApiClient();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == signInRequestCode) {
            // getSignInResultFromIntent reads the Google result out of data. A cancelled or failed
            // sign-in gives a result whose isSuccess() is false, and handleSignInResult then does
            // nothing.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void bindViews() {
        generalButton = findViewById(R.id.signup00_general);
        paycoButton = findViewById(R.id.signup00_payco);
        lineButton = findViewById(R.id.signup00_line);
        googleButton = findViewById(R.id.signup00_google);
        facebookButton = findViewById(R.id.signup00_facebook);
        loginChoiceView = findViewById(R.id.signup00_login_choice);
        passwordFindView = findViewById(R.id.signup00_password_find_view);

        generalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: if the last accepted click was at 10,000 ms, a click at 10,600 ms
                // gives 600 < 1000 and is dropped, while one at 11,000 ms passes and becomes the
                // new lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                // No AuthSignInData extra is added, so SignupStep01Activity sets AuthType.EVSATO
                // and routes the signup to SignupStep02Activity.
                Intent intent = new Intent(v.getContext(), SignupStep01Activity.class);
                startActivity(intent);
            }
        });
        paycoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });
        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener neither checks nor updates lastClickTime, so each tap starts its
                // own sign-in flow.
                startGoogleSignIn();
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });
        loginChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                // goToLoginChoice also finishes this screen.
                goToLoginChoice();
            }
        });
        passwordFindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                handleRootDetection();
            }
        });
    }

    /**
     * Opens the password recovery page in a web view.
     */
    protected void handleRootDetection() {
        // Title and Url are the same extra keys that SignupStep01Activity.openWebView sends to
        // WebViewActivity.
        Intent intent = new Intent(SignupStep00Activity.this, WebViewActivity.class);
        intent.putExtra("Title", getString(R.string.button_title_pw_find));
        intent.putExtra("Url", getString(R.string.find_password_link));
        startActivity(intent);
    }

    /**
     * Shows the Google sign-in failure message.
     */
    protected void stopSmartEvsaToService() {
        // Posting to a Handler on the main looper shows the dialog on the UI thread 10 ms later,
        // whatever thread calls this method. The two message helpers below work the same way.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.signup00_google_fail);
                showMessageDialog(message, DialogType.WARRING, null);
            }
        }, 10);
    }

    protected void showSignupErrorDialog(String email) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.signup00_error_msg1);
                showMessageDialog(message, DialogType.WARRING, null);
            }
        }, 10);
    }

    /**
     * Shows the Google sign-in success message.
     */
    protected void bindKService() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.signup00_google_success);
                showMessageDialog(message, DialogType.WARRING, null);
            }
        }, 10);
    }

    private void goToLoginChoice() {
        Intent intent = new Intent(this, FirstActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from FirstActivity does not
        // return here.
        finish();
    }

    private void initGoogleApiClient() {
        // Request an ID token for the server and the user's email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // A connection failure is only logged, and the sign-in intent is still built from the
        // client afterward.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                DLog.d("<Auth> GoogleApiClient connection failed !! " + connectionResult);
            }
        })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void startGoogleSignIn() {
        // Signing out first clears the cached Google account, so the user can choose an account
        // again. The sign-out result is not awaited before the intent is built and started.
        signOutGoogle();
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(intent, signInRequestCode);
    }

    private void signOutGoogle() {
        // The callback ignores the Status, so the outcome of the sign-out is not reported
        // anywhere.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {

                    }
                });
    }

    private void handleSignInResult(GoogleSignInResult result) {
        DLog.d("<Auth> handleSignInResult:" + result.isSuccess());

        // A failed result shows no message and starts no progress.
        if (result.isSuccess()) {
            // A null account, a missing photo URL or a token without an expiry date throws
            // NullPointerException here. It is only printed, so the flow stops with no server call
            // and no dialog.
            try {
                GoogleSignInAccount acct = result.getSignInAccount();

                String token = acct.getIdToken();
                String email = acct.getEmail();
                String name = acct.getDisplayName();
                String photoUrl = acct.getPhotoUrl().toString();
                // JWT parses the ID token so its exp claim can be read and stored with the sign-in
                // data.
                JWT jwt = new JWT(token);
                Date date = jwt.getExpiresAt();
                // getTime gives epoch milliseconds, so an exp of 3,600 seconds after the epoch
                // would become 3,600,000.
                long expirationTime = date.getTime();
                DLog.d("exp ==> " + jwt.getExpiresAt());

                AuthSignInData authSignInData = new AuthSignInData();
                authSignInData.setAuthType(AuthType.GOOGLE);
                authSignInData.setToken(token);
                authSignInData.setEmail(email);
                authSignInData.setName(name);
                authSignInData.setPhotoUrl(photoUrl);
                authSignInData.setExpirationTime(expirationTime);
                // The client id the ID token was asked for; a later silent sign-in asks with it.
                authSignInData.setGoogleServerClientId(getString(R.string.server_client_id));

                // Reached only when every field above was read without a null.
                authenticateWithServer(authSignInData);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void authenticateWithServer(final AuthSignInData authSignInData) {
        // Every branch of both callbacks below calls hideProgress, so the progress shown here is
        // cleared once either callback runs.
        showProgress();
        String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();
        String osVer = Build.VERSION.RELEASE;
        String appVer = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        String tManuf = Build.MANUFACTURER;
        String tModel = Build.MODEL;

        // Device and app details are sent to the server together with the sign-in data in
        // requestUserToken.
        UpdateAppInfoData updateAppInfoData = new UpdateAppInfoData();
        updateAppInfoData.setDeviceToken(deviceToken);
        updateAppInfoData.setOsVer(osVer);
        updateAppInfoData.setAppVer(appVer);
        updateAppInfoData.settManuf(tManuf);
        updateAppInfoData.settModel(tModel);

        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestUserToken(authSignInData, updateAppInfoData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                // onSuccess receives a plain Object. The cast assumes it is a
                // RequestUserToken.Response, and any other type would throw ClassCastException.
                RequestUserToken.Response response = (RequestUserToken.Response) obj;
                switch (response.getResultType()) {
                    // ERROR_NOT_FOUND continues signup at SignupStep01Activity and passes the
                    // Google sign-in data on. Progress is hidden after that activity is started.
                    case ERROR_NOT_FOUND:
                        openSignupStep01(authSignInData);
                        hideProgress();
                        break;
                    case SUCCESS:
                    // For SUCCESS and ERROR_AUTH_TYPE the outcome depends on getData2(). EVSATO and
                    // EVSATO_LEGACY show the bindKService message, GOOGLE shows the signup error,
                    // and anything else only hides the progress.
                    case ERROR_AUTH_TYPE:
                        switch (response.getData2()) {
                            case EVSATO_LEGACY:
                            case EVSATO:
                                bindKService();
                                hideProgress();
                                break;
                            case GOOGLE:
                                showSignupErrorDialog(response.getData2().toString());
                                hideProgress();
                                break;
                            default:
                                hideProgress();
                        }
                        break;
                    default:
                        hideProgress();
                        break;
                }
            }

            @Override
            public void onFail(String message) {
                hideProgress();
                // The server's message text is shown as it is, in the same warning dialog type
                // used elsewhere on this screen.
                showMessageDialog(message, DialogType.WARRING, null);
            }
        });
    }

    private void openSignupStep01(AuthSignInData authSignInData) {
        Intent intent = new Intent(this, SignupStep01Activity.class);
        // The key must match the one SignupStep01Activity reads with getSerializableExtra in
        // onCreate. This activity is not finished, so Back returns here.
        intent.putExtra("AuthSignInData", authSignInData);
        startActivity(intent);
    }
}
