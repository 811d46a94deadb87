/*
 * Runs the sign-in choice screen: each button opens another login or signup screen, a
 * temporary-user terms dialog, a web page, or Google sign-in. A successful Google sign-in starts a
 * chain of server calls, each started from the previous call's callback: version check, user token
 * login, app config, per-door smart-key config, own user info, NFC id and door permissions, ending
 * on the main screen. Progress is shown once at the version check, and each branch that ends the
 * chain hides it. The listeners share one last-click timestamp. Results are stored in the AppInfo
 * singleton and in the UserData, NfcData and DoorListData holders.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auth0.android.jwt.JWT;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.NfcData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.data.smart.ESensitivity;
import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.data.smart.SmartEvsaToData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.TempUserTermsCheckDialog;
import com.quavolio.evsato.dialog.VersionAppForceUpdateDialog;
import com.quavolio.evsato.dialog.VersionAppUpdateDialog;
import com.quavolio.evsato.util.ActivityMgt;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.model.VersionCheckModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Date;
import java.util.List;

/**
 * Uses the inherited helpers showProgress, hideProgress and showMessageDialog for the login
 * chain's feedback.
 */
public class FirstActivity extends BaseServiceNotBindActivity {

    /**
     * Login choice controls, bound to their views and click listeners in initViews.
     */
    protected Button emailLoginButton;
    protected Button phoneNumberLoginButton;
    protected Button paycoLoginButton;
    protected Button lineLoginButton;
    protected Button googleLoginButton;
    protected Button facebookLoginButton;
    protected Button temporaryUserRegisterButton;
    protected TextView signupView;
    protected TextView passwordFindView;

    /**
     * Guide overlays, each with a close image; they are shown by setting the layout VISIBLE from
     * handleServerState or the Google button's offline branch.
     */
    protected LinearLayout serverCheckLayout;
    protected ImageView serverCheckClose;
    protected LinearLayout otherLoginLayout;
    protected ImageView otherLoginClose;
    protected LinearLayout accountStopLayout;
    protected ImageView accountStopClose;
    protected LinearLayout passwordChangeLayout;
    protected ImageView passwordChangeClose;
    //google login
    protected GoogleApiClient googleApiClient;
    /**
     * Kept in fields so that their own click listeners can dismiss them, and so the terms confirm
     * listener can read the checkbox state.
     */
    VersionAppForceUpdateDialog forceUpdateDialog;
    VersionAppUpdateDialog appUpdateDialog;
    TempUserTermsCheckDialog termsCheckDialog;
    /**
     * One timestamp shared by every guarded listener, so a tap on any guarded control blocks taps
     * on the others too. Example: an accepted tap at 5000 ms elapsed, a second at 5600 ms gives
     * 600 < 1000 and is ignored, and a third at 6100 ms gives 1100 and is accepted.
     */
    private long lastClickTime = 0;
    /**
     * Filled in requestMyUserInfo and handed to MainActivity as the "UserModel" extra in
     * goToMainActivity.
     */
    private UserModel userModel;
    private LinearLayout serverConnectFailLayout;
    private ImageView serverConnectFailClose;
    /**
     * Opens the email login screen, at most once per second.
     */
    private View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                // Ignored taps return before the timestamp is updated, so repeated fast taps do
                // not extend the one-second window.
                return;
            }
            // Elapsed realtime is used, so changes to the wall clock do not affect the one-second
            // check.
            lastClickTime = SystemClock.elapsedRealtime();

            Intent intent = new Intent(v.getContext(), LoginActivity.class);

            startActivity(intent);
        }
    };

    /**
     * Opens the phone number login screen, with the same one-second guard.
     */
    private View.OnClickListener phoneNumberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            Intent intent = new Intent(v.getContext(), LoginPhoneNumberActivity.class);

            startActivity(intent);
        }
    };

    /**
     * Guarded click that calls the PAYCO login method.
     */
    private View.OnClickListener paycoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            onPaycoLogin();
        }
    };

    /**
     * Guarded click that calls the LINE login method.
     */
    private View.OnClickListener lineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            onLineLogin();
        }
    };

    /**
     * The network check comes first. When offline the connect-fail overlay is shown and no sign-in
     * intent starts; when online Google sign-in begins.
     */
    private View.OnClickListener googleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isOnline = AppUtils.isOnline();
            if (isOnline) {
                requestGoogleSignIn();
            } else {
                serverConnectFailLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Guarded click that calls the Facebook login method.
     */
    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            onFacebookLogin();
        }
    };

    /**
     * Guarded click that opens the temporary-user terms dialog.
     */
    private View.OnClickListener temporaryUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            startTempUserRegister();
        }
    };

    /**
     * Guarded click that opens the first signup step.
     */
    private View.OnClickListener signupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            Intent intent = new Intent(v.getContext(), SignupStep00Activity.class);
            startActivity(intent);
        }
    };

    /**
     * Guarded click that opens the password-find web page.
     */
    private View.OnClickListener passwordFindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            openPasswordFindPage();
        }
    };

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult to pick
     * out the Google sign-in result.
     */
    protected final int requestCodeGoogleSignIn = 9001;
    /**
     * Confirm button of the temporary-user terms dialog. It is set when startTempUserRegister
     * builds the dialog.
     */
    private View.OnClickListener termsConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // When the terms are not checked nothing happens and the dialog stays open. When they
            // are checked it is dismissed and key registration starts.
            if (termsCheckDialog.isTermsChecked()) {
                DLog.d("isTermsChecked = true");
                termsCheckDialog.dismiss();

                Intent intent = new Intent(v.getContext(), TempUserKeyRegisterActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById resolves views from it.
        setContentView(R.layout.activity_login_choice);

        initViews();
        // The client is built at creation so that googleApiClient is non-null before any click can
        // reach signOutGoogle.
        setupGoogleSignIn();

        // The start screen sends a force-update, server-check or account-stop notice as the
        // intent's action.
        String action = getIntent().getAction();
        // A launch without an action just shows the choices. Unknown actions are ignored inside
        // handleServerState.
        if (action != null) {
            // This runs after initViews because the server-check and account-stop branches change
            // the visibility of layouts bound there.
            handleServerState(action);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google sign-in request code is handled. The result is read from the returned
        // intent and passed on even when the user cancelled, and handleGoogleSignInResult checks
        // isSuccess.
        if (requestCode == requestCodeGoogleSignIn) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //구글로그인 클라이언트 해제
        if (googleApiClient != null) {
            // The client was registered with enableAutoManage on this activity, so it is detached
            // from the activity's lifecycle before it is disconnected and dropped.
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    /**
     * 컨트롤 뷰 생성
     */
    private void initViews() {
        // Each cast must match the view type in activity_login_choice, or a ClassCastException is
        // thrown at startup.
        emailLoginButton = (Button) findViewById(R.id.login_choice_email);
        phoneNumberLoginButton = (Button) findViewById(R.id.login_choice_phone_number);
        paycoLoginButton = (Button) findViewById(R.id.login_choice_external_payco);
        lineLoginButton = (Button) findViewById(R.id.login_choice_external_line);
        googleLoginButton = (Button) findViewById(R.id.login_choice_external_google);
        facebookLoginButton = (Button) findViewById(R.id.login_choice_external_facebook);
        temporaryUserRegisterButton = (Button) findViewById(R.id.login_choice_temporary_user_register);
        signupView = (TextView) findViewById(R.id.login_signup_view);
        passwordFindView = (TextView) findViewById(R.id.login_password_find_view);

        serverCheckLayout = (LinearLayout) findViewById(R.id.guide_server_check_layout);
        serverCheckClose = (ImageView) findViewById(R.id.guide_server_check_close);
        otherLoginLayout = (LinearLayout) findViewById(R.id.guide_other_login_layout);
        otherLoginClose = (ImageView) findViewById(R.id.guide_other_login_close);
        accountStopLayout = (LinearLayout) findViewById(R.id.guide_account_stop_layout);
        accountStopClose = (ImageView) findViewById(R.id.guide_account_stop_close);
        passwordChangeLayout = (LinearLayout) findViewById(R.id.guide_password_change_layout);
        passwordChangeClose = (ImageView) findViewById(R.id.guide_password_change_close);
        serverConnectFailLayout = (LinearLayout) findViewById(R.id.guide_server_connect_fail_layout);
        serverConnectFailClose = (ImageView) findViewById(R.id.guide_server_connect_fail_close);

        // Closing the connect-fail overlay only hides it. No retry is made.
        serverConnectFailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverConnectFailLayout.setVisibility(View.GONE);
            }
        });

        emailLoginButton.setOnClickListener(emailClickListener);
        phoneNumberLoginButton.setOnClickListener(phoneNumberClickListener);
        paycoLoginButton.setOnClickListener(paycoClickListener);
        lineLoginButton.setOnClickListener(lineClickListener);
        googleLoginButton.setOnClickListener(googleClickListener);
        facebookLoginButton.setOnClickListener(facebookClickListener);
        temporaryUserRegisterButton.setOnClickListener(temporaryUserClickListener);
        signupView.setOnClickListener(signupClickListener);
        passwordFindView.setOnClickListener(passwordFindClickListener);

    }

    /**
     * PAYCO 로그인
     */
    private void onPaycoLogin() {
        // 미지원

    }

    /**
     * LINE 로그인
     */
    private void onLineLogin() {
        // 미지원

    }

    /**
     * 페이스북 로그인
     */
    private void onFacebookLogin() {
        // 미지원

    }

    /**
     * 계정중지 메시지 보기
     */
    protected void showAccountStopMessage() {
        // The message is posted to the main looper with a 10 ms delay, so the dialog is built on
        // the UI thread even when the caller is an API callback. The same pattern is used by the
        // message methods below.
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        String msg = getString(R.string.login_check_account_stop_msg);
                        showMessageDialog(msg, DialogType.WARRING, null);
                    }
                }, 10);
    }

    /**
     * 이미 계정 존재 오류
     */
    protected void showAlreadyExistError(final String typeName) {
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        // The resource text is a format string. The login type name is put into
                        // its placeholder with String.format.
                        String msg = String.format(getString(R.string.login_choice_error_already_exist), typeName);
                        showMessageDialog(msg, DialogType.WARRING, null);
                    }
                }, 10);
    }

    /**
     * Shows the signup00_error_msg1 text. The requestUserLogin ERROR_AUTH_TYPE branch uses it when
     * the account is registered with Google.
     */
    protected void showSignupError1(final String typeName) {
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        String msg = getString(R.string.signup00_error_msg1);
                        showMessageDialog(msg, DialogType.WARRING, null);
                    }
                }, 10);
    }

    /**
     * Shows the signup00_error_msg2 text, used for EvsaTo and legacy EvsaTo accounts in the
     * ERROR_AUTH_TYPE branch.
     */
    protected void showSignupError2() {
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        String msg = getString(R.string.signup00_error_msg2);
                        showMessageDialog(msg, DialogType.WARRING, null);
                    }
                }, 10);
    }

    /**
     * The general failure message of the chain. It is shown for a failed version check, a failed
     * FCM token fetch, unexpected login results, and failed user-info or permission results.
     */
    protected void showVersionCheckConnectionFail() {
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        String msg = getString(R.string.version_check_connection_fail_msg);
                        showMessageDialog(msg, DialogType.WARRING, null);
                    }
                }, 10);
    }

    //--------------------------------------------------------------------------------------------

    /**
     * 구글 로그인
     */
    private void requestGoogleSignIn() {

        // Called only from the Google button listener once the network check has passed.
        startGoogleSignInIntent();
    }

    /**
     * 구글 로그인 초기화 설정
     */
    private void setupGoogleSignIn() {
        // 기본 로그인 설정
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();


        // Auto-manage ties connect and disconnect to this activity's lifecycle. Connection
        // failures are only logged. The options request an ID token for the server client id,
        // which is later sent to the server with the auth data, and they also request the email.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        DLog.d("<Auth> GoogleApiClient connection failed !! " + connectionResult);
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * 구글 로그인 실행
     */
    private void startGoogleSignInIntent() {
        // Any signed-in account is signed out first. The sign-out is asynchronous and not awaited,
        // so the sign-in intent starts right away.
        signOutGoogle();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, requestCodeGoogleSignIn);
    }

    /**
     * 구글 로그아웃 호출
     */
    private void signOutGoogle() {

        // Without a connected client no sign-out is attempted, and the sign-in intent is still
        // started.
        if (googleApiClient.isConnected() == false) {
            return;
        }

        // The callback receives the sign-out Result, casts it to Status and hands it to
        // handleSignOutStatus. The login flow does not wait on it.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(@NonNull Result result) {
                handleSignOutStatus((Status) result);
            }

            public void handleSignOutStatus(Status status) {

            }
        });
    }

    /**
     * 구글 로그인 처리
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // The outcome is logged both through DLog and to logcat under the "lockapp" tag.
        DLog.d("<Auth> handleSignInResult:" + result.isSuccess());
        Log.v("lockapp", "<Auth> handleSignInResult:" + result.isSuccess());

        // An unsuccessful result, such as a cancelled chooser, does nothing further. The user
        // stays on the choice screen.
        if (result.isSuccess()) {
            try {
                // Signed in successfully
                GoogleSignInAccount acct = result.getSignInAccount();

                String token = acct.getIdToken();
                String email = acct.getEmail();
                String name = acct.getDisplayName();
                // toString() here throws NullPointerException if the account has no photo URL.
                // That exception is caught below, and the login stops.
                String profileUrl = acct.getPhotoUrl().toString();
                // The expiry comes from the ID token's exp claim, converted to epoch milliseconds;
                // for example, 3600 seconds becomes 3,600,000 ms. A token with no exp gives a null
                // Date, and the getTime call throws.
                Date expireDate = (new JWT(token)).getExpiresAt();
                long expirationTime = expireDate.getTime();

                // 서버용 인증데이터 생성
                AuthSignInData authData = new AuthSignInData();
                authData.setAuthType(AuthType.GOOGLE);
                authData.setToken(token);
                authData.setEmail(email);
                authData.setName(name);
                authData.setPhotoUrl(profileUrl);
                authData.setExpirationTime(expirationTime);
                authData.setGoogleServerClientId(getString(R.string.server_client_id));

                // The version check must pass before any login call is made, so server maintenance
                // or a forced update stops the flow first.
                requestVersionCheck(authData);

            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    private void requestVersionCheck(final AuthSignInData authData) {

        // Progress starts here. Each branch that ends the chain calls hideProgress, and the
        // success path hides it in loadDoorPermissions just before navigating.
        showProgress();
        // Each API method fetches the ApiServer20 instance for the app type and applies the
        // current log-file setting from AppInfo before making its call.
        ApiServer20 api = ApiServer20.getInstance(this, KAppInfo.getAppType());
        boolean isSaveLog = AppInfo.getInstance(getApplicationContext()).isSaveLogFile();
        api.setLogSaveFile(isSaveLog);
        api.requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestVersionCheck.Response res = (RequestVersionCheck.Response) data;

                DLog.v("versionCheck getResultType = " + res.getResultType().toString());
                Log.v("lockapp", "versionCheck getResultType = " + res.getResultType().toString());

                // A non-success version check hides progress and shows the connection failure
                // message. The login does not continue.
                if (res.getResultType() == ResultType.SUCCESS) {
                    handleVersionCheckResult(res, authData);
                } else {
                    hideProgress();
                    showVersionCheckConnectionFail();
                }
            }

            @Override
            public void onFail(String message) {
                // A transport failure only hides progress. No message is shown.
                hideProgress();
            }
        });
    }

    private void handleVersionCheckResult(RequestVersionCheck.Response res, AuthSignInData authData) {
        // The server's version model receives the installed version before its server-check and
        // force-update flags are read.
        VersionCheckModel model = res.getData();

        model.setCurrentVersion(AppInfo.getInstance(getApplicationContext()).getCurrentVersion());

        //[10] 서버체크
        if (model.isServerCheck()) {
            hideProgress();
            handleServerState("ServerCheck");
            return;
        }
        //[20] 앱강제업데이트
        else if (model.isForceUpdate()) {
            hideProgress();
            handleServerState("AppForceUpdate");
            return;
        }

        // With neither flag set, the login request proceeds, and progress stays visible.
        requestUserLogin(authData);
    }

    /**
     * Maps a state string, from the start intent's action or from the version check, to a dialog
     * or an overlay. Strings other than the four handled ones, and case variants of them, do
     * nothing.
     */
    private void handleServerState(String state) {
        if (state.equals("AppForceUpdate")) {
            showForceUpdateDialog();
        } else if (state.equals("AppUpdate")) {
            showAppUpdateDialog();
        } else if (state.equals("ServerCheck")) {
            serverCheckLayout.setVisibility(View.VISIBLE);
        } else if (state.equals("AccountStop")) {
            // Before the account-stop overlay is shown, the other activities tracked by
            // ActivityMgt are removed so only this screen remains.
            ActivityMgt.getInstance().removeAll(this);
            accountStopLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showForceUpdateDialog() {
        // The forced-update dialog has one action. It is guarded by the shared click timestamp,
        // and it dismisses the dialog and opens the store page.
        forceUpdateDialog = new VersionAppForceUpdateDialog(FirstActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //중복클릭 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                forceUpdateDialog.dismiss();
                openPlayStore();
            }
        });
        forceUpdateDialog.show();
    }

    private void showAppUpdateDialog() {
        // The optional update dialog takes two listeners. The first dismisses the dialog and opens
        // the store; the second only dismisses it.
        appUpdateDialog = new VersionAppUpdateDialog(FirstActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateDialog.dismiss();
                openPlayStore();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateDialog.dismiss();
            }
        });
        appUpdateDialog.show();
    }

    /**
     * Play Store 열기
     */
    private void openPlayStore() {
        // The store URL is built from this app's own package name, so it always points at the
        // installed app's listing.
        final String appPackageName = getPackageName();
        String url = String.format("https://play.google.com/store/apps/details?id=%s", appPackageName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * 사용자 토큰 로그인을 요청합니다.
     */
    private void requestUserLogin(final AuthSignInData authData) {
        // Login needs a push token. When the stored token is empty, an FCM instance id is fetched
        // and stored, and this method runs again.
        String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();
        // FCM 토큰 등록시도
        if (deviceToken.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object result) {
                            handleInstanceId((InstanceIdResult) result);
                        }

                        public void handleInstanceId(InstanceIdResult result) {
                            // The fetched token is saved in AppInfo before the retry, so the retry
                            // finds it non-empty and goes on to the login call.
                            String token = result.getToken();
                            AppInfo.getInstance(getApplicationContext()).setDeviceToken(token);
                            // 재시도
                            requestUserLogin(authData);
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed token fetch ends the login with the general failure
                            // message.
                            hideProgress();
                            showVersionCheckConnectionFail();
                        }
                    });
            // Return here so the login call below runs only in the retry, after the token is
            // stored.
            return;
        }

        // Device details are sent with the login: the OS release, installed app version,
        // manufacturer and model.
        String osVer = Build.VERSION.RELEASE;
        String appVer = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        String manufact = Build.MANUFACTURER;
        String model = Build.MODEL;

        // 사용자 정보 구성하기
        UpdateAppInfoData reqData = new UpdateAppInfoData();
        reqData.setDeviceToken(deviceToken);            // 메시지토큰
        reqData.setOsVer(osVer);                    // OS 버전
        reqData.setAppVer(appVer);                // 앱 버전
        reqData.settManuf(manufact);        // 단말 제조사
        reqData.settModel(model);                // 단말 모델명

        ApiServer20 api = ApiServer20.getInstance(this, KAppInfo.getAppType());
        boolean isSaveLog = AppInfo.getInstance(getApplicationContext()).isSaveLogFile();
        api.setLogSaveFile(isSaveLog);
        // Both the Google auth data and the device data go in a single token request.
        api.requestUserToken(authData, reqData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestUserToken.Response res = (RequestUserToken.Response) data;
                switch (res.getResultType()) {
                    // On success, fingerprint, auto-login and push are turned on locally. The
                    // profile URL update is sent without waiting, and loadAppConfig continues the
                    // chain. If the config call succeeds, it then replaces the fingerprint and
                    // push flags with the server's values.
                    case SUCCESS:
                        // 지문 사용 설정
                        AppInfo.getInstance(getApplicationContext()).setFingerprintUse(true);
                        // 자동로그인 사용
                        AppInfo.getInstance(getApplicationContext()).setAutoLogin(true);
                        // 푸시 설정
                        AppInfo.getInstance(getApplicationContext()).setPushServiceUse(true);
                        // 프로필 업데이트
                        updateProfileUrl(authData.getPhotoUrl());
                        //사용자 환경설정 전체 값 가져오기
                        loadAppConfig();
                        break;
                    // ERROR_NOT_FOUND shows the already-exist message. The int auth type is
                    // converted back to AuthType to get its name.
                    case ERROR_NOT_FOUND:
                        hideProgress();
                        AuthType loginType = AuthType.getType(authData.getAuthType());
                        showAlreadyExistError(loginType.toString());
                        break;
                    case ERROR_AUTH_TYPE: {
                        hideProgress();
                        // getData2() holds the type the account is already registered with. EvsaTo
                        // and legacy EvsaTo accounts get one message, Google gets another with the
                        // type name, and any other type shows nothing.
                        switch (res.getData2()) {
                            case EVSATO_LEGACY:
                            case EVSATO: {
                                showSignupError2();
                            }
                            break;
                            case GOOGLE: {
                                showSignupError1(res.getData2().toString());
                            }
                            break;
                            default:
                                break;
                        }
                    }
                    break;
                    // Any other result type ends the login with the general failure message.
                    default:
                        hideProgress();
                        showVersionCheckConnectionFail();
                        break;
                }
            }

            @Override
            public void onFail(final String message) {
                // A transport failure of the login call only hides progress.
                hideProgress();
            }
        });
    }

    /**
     * Sends the Google photo URL as the profile URL. It runs alongside loadAppConfig, and its
     * outcome does not change the login flow.
     */
    private void updateProfileUrl(String profileUrl) {
        // 프로필 URL 데이터 세팅
        UpdateMyUserInfoData reqData = new UpdateMyUserInfoData();
        reqData.setProfileUrl(profileUrl);

        ApiServer20 api = ApiServer20.getInstance(this, KAppInfo.getAppType());
        boolean isSaveLog = AppInfo.getInstance(getApplicationContext()).isSaveLogFile();
        api.setLogSaveFile(isSaveLog);
        api.updateMyUserInfo(reqData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                UpdateMyUserInfo.Response res = (UpdateMyUserInfo.Response) data;
                switch (res.getResultType()) {
                    case SUCCESS:
                        break;
                    case ERROR_NOT_FOUND:
                        break;
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * 임시사용자 사용
     */
    private void startTempUserRegister() {
        // The dialog is kept in a field because termsConfirmClickListener reads its checkbox and
        // dismisses it.
        termsCheckDialog = new TempUserTermsCheckDialog(this, termsConfirmClickListener);
        termsCheckDialog.show();
    }

    /**
     * 회원가입 실행
     */
    private void startSignup(AuthSignInData authData) {
        // The auth data is put on the intent as an extra, so AuthSignInData must be Parcelable or
        // Serializable for this to compile.
        Intent i = new Intent(this, SignupStep01Activity.class);
        i.putExtra("AuthSignInData", authData);
        startActivity(i);
    }

    /**
     * 앱정보 변경
     */
    private void updateAppInfo() {
        // Sends the same device details as requestUserLogin through a separate app-info update.
        // Success goes on to requestMyUserInfo.
        String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();
        String osVer = Build.VERSION.RELEASE;
        String appVer = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        String manufact = Build.MANUFACTURER;
        String model = Build.MODEL;

        // 사용자 정보 구성하기
        UpdateAppInfoData reqData = new UpdateAppInfoData();
        reqData.setDeviceToken(deviceToken);            // 메시지토큰
        reqData.setOsVer(osVer);                    // OS 버전
        reqData.setAppVer(appVer);                // 앱 버전
        reqData.settManuf(manufact);        // 단말 제조사
        reqData.settModel(model);                // 단말 모델명

        ApiServer20 api = ApiServer20.getInstance(this, KAppInfo.getAppType());
        boolean isSaveLog = AppInfo.getInstance(getApplicationContext()).isSaveLogFile();
        api.setLogSaveFile(isSaveLog);
        api.updateAppInfo(reqData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                UpdateAppInfo.Response res = (UpdateAppInfo.Response) data;
                if (res.getResultType() == ResultType.SUCCESS) {
                    // 사용자 정보 가져오기
                    requestMyUserInfo();

                } else {
                    // A non-success result only hides progress. A transport failure also shows the
                    // server's message.
                    hideProgress();
                }
            }

            @Override
            public void onFail(final String message) {
                hideProgress();
                showMessageDialog(message, DialogType.WARRING, null);
            }
        });
    }

    /**
     * Fetches the signed-in user's record. It is stored in three places: the userModel field, the
     * UserData holder, and the user id and name in AppInfo.
     */
    private void requestMyUserInfo() {
        //내 정보 가져오기
        ApiServer20 api = ApiServer20.getInstance(this, KAppInfo.getAppType());
        boolean isSaveLog = AppInfo.getInstance(getApplicationContext()).isSaveLogFile();
        api.setLogSaveFile(isSaveLog);
        api.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestMyUserInfo.Response res = (RequestMyUserInfo.Response) data;
                if (res.getResultType() == ResultType.SUCCESS) {
                    userModel = res.getData();
                    UserData.setUserModel(getApplicationContext(), userModel);
                    AppInfo.getInstance(getApplicationContext()).setUserId(userModel.getUserId());
                    AppInfo.getInstance(getApplicationContext()).setUserName(userModel.getName());

                    // Only an account-stop value of 1 ends the flow with the account-stop message.
                    // Any other value continues to the NFC id.
                    if (userModel.getAccountStop() == 1) {
                        hideProgress();

                        //계정 사용이 중지된 경우 메시지를 띄우고 끝냅니다.
                        showAccountStopMessage();
                    } else {
                        loadNfcId(userModel.getUserId());
                    }
                } else {
                    hideProgress();
                    showVersionCheckConnectionFail();
                }
            }

            @Override
            public void onFail(final String message) {
                hideProgress();
                showMessageDialog(message, DialogType.WARRING, null);
            }
        });
    }

    /**
     * The NFC id is optional. A failed result or a transport failure still moves on to the door
     * permissions. NfcData is changed only on success, so on failure it keeps whatever it held
     * before.
     */
    private void loadNfcId(final long userId) {
        ApiServer20 api = ApiServer20.getInstance(this, KAppInfo.getAppType());
        api.requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestNfcId.Response res = (RequestNfcId.Response) data;
                if (res.getResultType() == ResultType.SUCCESS) {
                    String userNfcId = res.getData();
                    NfcData.setNfcId(userNfcId);
                }
                loadDoorPermissions();
            }

            @Override
            public void onFail(final String message) {
                loadDoorPermissions();
            }
        });
    }

    /**
     * The last step of the login chain. It saves the door list and, on success, opens the main
     * screen.
     */
    private void loadDoorPermissions() {
        //받은 권한리스트를 디바이스에 저장한다.
        ApiServer20 api = ApiServer20.getInstance(this, KAppInfo.getAppType());
        boolean isSaveLog = AppInfo.getInstance(getApplicationContext()).isSaveLogFile();
        api.setLogSaveFile(isSaveLog);
        api.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) data;
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> permList = res.getData();

                    //즐겨찾는 도어는 AppInfo에 저장되어 있다.
                    long favoritedoorId = AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId();

                    //Door Global List 디바이스에 저장
                    DoorListData.setFavoritesDoorId(favoritedoorId);
                    DoorListData.setList(getApplicationContext(), permList);

                    //도어가 1개 이상되면 노티바 위젯 갱신
                    if (permList != null && permList.size() > 0) {
                        reloadNotifyWidget();
                    }

                    // Progress is hidden before the main screen starts, and goToMainActivity then
                    // finishes this activity.
                    hideProgress();

                    //메인1화면으로 이동
                    goToMainActivity();
                } else {
                    hideProgress();
                    showVersionCheckConnectionFail();
                }
            }

            @Override
            public void onFail(final String message) {
                // A transport failure here shows the general failure message and the server's
                // message.
                hideProgress();
                showVersionCheckConnectionFail();
                showMessageDialog(message, DialogType.WARRING, null);
            }
        });
    }

    /**
     * Reads the account's app settings from the server. Each "use" flag counts as true only when
     * it equals 1, so 0 and 2 both give false. The favorite door id, widget color and style are
     * copied as they are.
     */
    private void loadAppConfig() {
        //AppConfig 설정 정보를 가져온다.
        ApiServer20 api = ApiServer20.getInstance(this, KAppInfo.getAppType());
        boolean isSaveLog = AppInfo.getInstance(getApplicationContext()).isSaveLogFile();
        api.setLogSaveFile(isSaveLog);
        api.requestAppConfig(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestAppConfig.Response res = (RequestAppConfig.Response) data;
                if (res.getResultType() == ResultType.SUCCESS) {
                    AppConfigModel appConfigModel = res.getData();

                    boolean useFingerprint = appConfigModel.getUseFingerprint() == 1 ? true : false;
                    boolean useNoti = appConfigModel.getUseNoti() == 1 ? true : false;
                    //즐겨찾기 도어ID
                    long favoritedoorId = appConfigModel.getFavDoorId();
                    boolean useNotiBarWidget = appConfigModel.getUseNotiBarWidget() == 1 ? true : false;
                    int notiBarWidgetBackColorType = appConfigModel.getNotiBarWidgetBackColorType();
                    int notiBarWidgetType = appConfigModel.getNotiBarWidgetType();
                    boolean useSmartNfc = appConfigModel.getUseSmartNfc() == 1 ? true : false;

                    // 디바이스 저장
                    AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
                    appInfo.setFingerprintUse(useFingerprint);
                    appInfo.setPushServiceUse(useNoti);
                    appInfo.setFavoritesDoorId(favoritedoorId);
                    appInfo.setNotifyWidgetUse(useNotiBarWidget);
                    appInfo.setNotifyWidgetColor(notiBarWidgetBackColorType);
                    appInfo.setNotifyWidgetStyle(notiBarWidgetType);
                    appInfo.setNfcCardUse(useSmartNfc);

                }
                //스마트키 설정값 가져오자.
                loadDoorConfigList();
            }

            @Override
            public void onFail(final String message) {
                // Failure still continues the chain, so missing settings never block login.
                loadDoorConfigList();
            }
        });
    }

    /**
     * Builds the smart-key settings for one door, following the same mapping as toSmartEvsaToData,
     * saves them, and starts the smart-key service when smart open is active. Failures are
     * ignored.
     */
    private void loadDoorSmartConfig(final long doorId) {
        //도어에 대한 스마트 키 설정값을 가져올 때 사용
        ApiServer20 api = ApiServer20.getInstance(this, KAppInfo.getAppType());
        boolean isSaveLog = AppInfo.getInstance(getApplicationContext()).isSaveLogFile();
        api.setLogSaveFile(isSaveLog);
        api.requestAppConfigForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestAppConfigForDoor.Response res = (RequestAppConfigForDoor.Response) data;
                if (res.getResultType() == ResultType.SUCCESS) {
                    // 설정정보를 전부 가져와서 변경 상태를 재조합한다.
                    AppConfigForDoorModel appConfigForDoorModel = res.getData();

                    int smartOpen = appConfigForDoorModel.getUseSmartOpen();
                    int magicTouch = appConfigForDoorModel.getUseMagicTouch();
                    // The mode defaults to NONE. Magic touch is checked second, so when both flags
                    // are 1 the mode is MAGIC_TOUCH.
                    ESmartOperationMode operationMode = ESmartOperationMode.NONE;
                    if (smartOpen == 1) {
                        operationMode = ESmartOperationMode.SMART_OPEN;
                    }
                    if (magicTouch == 1) {
                        operationMode = ESmartOperationMode.MAGIC_TOUCH;
                    }

                    int sensitivity = appConfigForDoorModel.getSmartOpenSensitivity();
                    boolean notify = appConfigForDoorModel.getSmartOpenNotify() == 1 ? true : false;
                    int sensitivityMagicTouch = appConfigForDoorModel.getMagicTouchSensitivity();
                    boolean notifyMagicTouch = appConfigForDoorModel.getMagicTouchNotify() == 1 ? true : false;

                    SmartEvsaToData smartEvsaToData = new SmartEvsaToData();
                    smartEvsaToData.setDoorId(doorId);
                    smartEvsaToData.setOperationMode(operationMode);
                    smartEvsaToData.setRadius(appConfigForDoorModel.getSmartOpenRage());
                    smartEvsaToData.setOpenTime(appConfigForDoorModel.getSmartOpenDuration());
                    smartEvsaToData.setSensitivity(toSensitivity(sensitivity));
                    smartEvsaToData.setRadiusAlarmSmartOpen(notify);
                    smartEvsaToData.setRadiusMagic(appConfigForDoorModel.getMagicTouchRange());
                    smartEvsaToData.setWaitTime(appConfigForDoorModel.getMagicTouchDuration());
                    smartEvsaToData.setSensitivityMagic(toSensitivity(sensitivityMagicTouch));
                    smartEvsaToData.setRadiusAlarmMagicTouch(notifyMagicTouch);
                    //디바이스 저장
                    AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(smartEvsaToData);
                    // The service is asked to reload only when the saved data reports smart open.
                    if (smartEvsaToData.getSmartOpen() == true) {
                        startSmartKeyService();
                    }
                }
            }

            @Override
            public void onFail(final String message) {

            }
        });
    }

    /**
     * Fetches the smart-key settings for all doors and saves each door's entry in AppInfo,
     * converted by toSmartEvsaToData. Whether the call succeeds or fails, the chain moves on to
     * requestMyUserInfo.
     */
    private void loadDoorConfigList() {
        //도어리스트에 대한 스마트 키 설정값을 가져올 때 사용
        ApiServer20 api = ApiServer20.getInstance(this, KAppInfo.getAppType());
        boolean isSaveLog = AppInfo.getInstance(getApplicationContext()).isSaveLogFile();
        api.setLogSaveFile(isSaveLog);
        api.requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestAppConfigForDoorList.Response res = (RequestAppConfigForDoorList.Response) data;
                DLog.d("res.getResultType() = " + res.getResultType());
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<AppConfigForDoorModel> list = res.getData();
                    // A null list on success saves nothing and still continues.
                    if (list != null) {
                        for (AppConfigForDoorModel appConfigForDoorModel : list) {
                            SmartEvsaToData smartEvsaToData = toSmartEvsaToData(appConfigForDoorModel);
                            AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(smartEvsaToData);
                        }
                    }

                }

                //내 정보 가져오기
                requestMyUserInfo();
            }

            @Override
            public void onFail(final String message) {
                //내 정보 가져오기
                requestMyUserInfo();
            }
        });
    }

    /**
     * Converts one door's server config to the local smart-key model. Null input gives null. The
     * 0/1 flags become booleans and modes, and the 10-step sensitivity codes become enum values.
     */
    private SmartEvsaToData toSmartEvsaToData(AppConfigForDoorModel m) {
        if (m == null) {
            return null;
        }

        int smartOpen = m.getUseSmartOpen();
        int magicTouch = m.getUseMagicTouch();
        // NONE unless a flag is 1. Magic touch overrides smart open; for example, smartOpen=1 and
        // magicTouch=1 give MAGIC_TOUCH, and smartOpen=1 with magicTouch=0 gives SMART_OPEN.
        ESmartOperationMode operationMode = ESmartOperationMode.NONE;
        if (smartOpen == 1) {
            operationMode = ESmartOperationMode.SMART_OPEN;
        }
        if (magicTouch == 1) {
            operationMode = ESmartOperationMode.MAGIC_TOUCH;
        }

        int sensitivity = m.getSmartOpenSensitivity();
        boolean notify = m.getSmartOpenNotify() == 1 ? true : false;
        int sensitivityMagicTouch = m.getMagicTouchSensitivity();
        boolean notifyMagicTouch = m.getMagicTouchNotify() == 1 ? true : false;
        SmartEvsaToData data = new SmartEvsaToData();
        data.setDoorId(m.getDoorId());
        data.setOperationMode(operationMode);
        data.setRadius(m.getSmartOpenRage());
        data.setOpenTime(m.getSmartOpenDuration());
        data.setSensitivity(toSensitivity(sensitivity));
        data.setRadiusAlarmSmartOpen(notify);
        data.setRadiusMagic(m.getMagicTouchRange());
        data.setWaitTime(m.getMagicTouchDuration());
        data.setSensitivityMagic(toSensitivity(sensitivityMagicTouch));
        data.setRadiusAlarmMagicTouch(notifyMagicTouch);
        return data;
    }

    /**
     * Server codes run in steps of 10, from 10 (most sensitive) to 50 (least sensitive). Any other
     * value, such as 0 or 25, falls back to NORMAL, the same as 30.
     */
    private ESensitivity toSensitivity(int sensitivity) {
        switch (sensitivity) {
            case 10:
                return ESensitivity.VERY_SENSITIVE;
            case 20:
                return ESensitivity.SENSITIVE;
            case 30:
                return ESensitivity.NORMAL;
            case 40:
                return ESensitivity.INSENSITIVE;
            case 50:
                return ESensitivity.VERY_INSENSITIVE;
            default:
                return ESensitivity.NORMAL;
        }
    }

    /**
     * Asks KService to reload the notification widget, using the "notifyWidgetAction" action and a
     * "reload" extra.
     */
    private void reloadNotifyWidget() {

        Intent intent = new Intent(getApplicationContext(), com.quavolio.evsato.service.KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");
        // From Android O, starting a service while the app may be in the background requires
        // startForegroundService. The started service must then call startForeground within the
        // platform's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void startSmartKeyService() {

        // Tells KService that the smart-key settings changed, using the "smartEvsaToChange"
        // action.
        Intent intent = new Intent(getApplicationContext(), com.quavolio.evsato.service.KService.class);
        intent.setAction("smartEvsaToChange");
        startService(intent);
    }

    /**
     * 메인화면(1)으로 이동한다.
     */
    private void goToMainActivity() {
        // The user model from requestMyUserInfo goes along as the "UserModel" extra. The
        // transition animation is turned off, and this screen finishes so Back does not return to
        // it.
        Intent intent = new Intent(getApplicationContext(), com.quavolio.evsato.activity.MainActivity.class);
        intent.putExtra("UserModel", userModel);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Opens the password-find page in the in-app web view, with the title and URL taken from
     * string resources.
     */
    protected void openPasswordFindPage() {
        Intent i = new Intent(this, WebViewActivity.class);
        String title = getString(R.string.button_title_pw_find);
        i.putExtra("Title", title);
        String url = getString(R.string.find_password_link);
        i.putExtra("Url", url);
        startActivity(i);
    }
}
