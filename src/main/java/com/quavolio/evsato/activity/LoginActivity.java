/*
 * Runs the account-and-password sign-in screen. It checks the two input fields and the server's
 * version and maintenance status, requests an access token, then loads settings and account data
 * before opening the main screen. Each server step is an asynchronous ApiServer20 call whose
 * callback starts the next. The order is: version check, access token, app config, per-door config
 * list, user info, NFC id, door permissions, an optional temporary door key, and navigation.
 * Results go into AppInfo, UserData, NfcData and DoorListData, and guide overlays or dialogs
 * report maintenance, forced updates, suspended accounts and lost connectivity.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.quavolio.evsato.dialog.VersionAppForceUpdateDialog;
import com.quavolio.evsato.dialog.VersionAppUpdateDialog;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.ActivityMgt;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.model.VersionCheckModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

/**
 * showProgress, hideProgress and showMessageDialog are not declared in this class, so they come
 * from BaseServiceNotBindActivity or its ancestors.
 */
public class LoginActivity extends BaseServiceNotBindActivity {

    /**
     * Set only by a successful loadUserInfo reply. goToMain hands it to MainActivity as the
     * UserModel extra, and navigation is reachable only after that step.
     */
    private UserModel userModel;
    /**
     * Both input fields share textWatcher, so editing either one clears the failure message.
     */
    protected EditText accountInput;
    protected EditText passwordInput;
    /**
     * Shown when a sign-in step is rejected or fails, and hidden again by any edit to the two
     * input fields.
     */
    protected RelativeLayout loginFailMsgLayout;
    protected Button loginButton;
    protected TextView signupView;
    protected TextView passwordFindView;
    protected TextView choiceView;
    /**
     * Maintenance guide shown by showGuide("ServerCheck"). Its close button also finishes this
     * activity.
     */
    protected LinearLayout serverCheckLayout;
    protected ImageView serverCheckClose;
    /**
     * In this file this overlay is only hidden, by its close button.
     */
    protected LinearLayout otherLoginLayout;
    protected ImageView otherLoginClose;
    /**
     * Suspension guide shown by showGuide("AccountStop") when loadUserInfo finds a stopped
     * account.
     */
    protected LinearLayout accountStopLayout;
    protected ImageView accountStopClose;
    /**
     * As with the other-login guide, this file only hides this overlay.
     */
    protected LinearLayout passwordChangeLayout;
    protected ImageView passwordChangeClose;

    // 서버 접속 불가
    private LinearLayout serverConnectFailLayout;
    /**
     * Overlay used for the offline case, a non-SUCCESS version check reply and a failed device
     * token fetch. Closing it only hides it, so the user can tap login again.
     */
    private ImageView serverConnectFailClose;


    /**
     * Inflates the layout before initViews, because every findViewById call there needs the
     * inflated view tree.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    /**
     * Looks up every view and wires all click handlers. The failure message starts hidden so it
     * appears only after an attempt.
     */
    private void initViews() {
        accountInput = (EditText) findViewById(R.id.login_account_text);
        accountInput.addTextChangedListener(textWatcher);
        passwordInput = (EditText) findViewById(R.id.login_password_text);
        passwordInput.addTextChangedListener(textWatcher);
        loginFailMsgLayout = (RelativeLayout) findViewById(R.id.login_fail_msg_layout);
        loginFailMsgLayout.setVisibility(View.GONE);
        loginButton = (Button) findViewById(R.id.login_action_button);
        signupView = (TextView) findViewById(R.id.login_signup_view);
        passwordFindView = (TextView) findViewById(R.id.login_password_find_view);
        choiceView = (TextView) findViewById(R.id.login_choice_view);

        serverCheckLayout = (LinearLayout) findViewById(R.id.guide_server_check_layout);
        serverCheckClose = (ImageView) findViewById(R.id.guide_server_check_close);

        otherLoginLayout = (LinearLayout) findViewById(R.id.guide_other_login_layout);
        otherLoginClose = (ImageView) findViewById(R.id.guide_other_login_close);

        accountStopLayout = (LinearLayout) findViewById(R.id.guide_account_stop_layout);
        accountStopClose = (ImageView) findViewById(R.id.guide_account_stop_close);

        passwordChangeLayout = (LinearLayout) findViewById(R.id.guide_password_change_layout);
        passwordChangeClose = (ImageView) findViewById(R.id.guide_password_change_close);

        // 서버 접속 불가
        serverConnectFailLayout = (LinearLayout) findViewById(R.id.guide_server_connect_fail_layout);
        serverConnectFailClose = (ImageView) findViewById(R.id.guide_server_connect_fail_close);

        serverConnectFailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverConnectFailLayout.setVisibility(View.GONE);
            }
        });

        // Every tap goes through attemptLogin, which drops taps while either field is empty.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        signupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSignup();
            }
        });

        passwordFindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPasswordFindPage();
            }
        });

        choiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLoginChoice();
            }
        });

        // Closing the maintenance guide also finishes the activity, so the user leaves the sign-in
        // screen instead of retrying.
        serverCheckClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverCheckLayout.setVisibility(View.GONE);
                finish();
            }
        });

        accountStopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountStopLayout.setVisibility(View.GONE);
            }
        });

        // 다른 계정 가이드 닫기
        otherLoginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherLoginLayout.setVisibility(View.GONE);
            }
        });

        // 비밀번호 변경 가이드 닫기
        passwordChangeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordChangeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens password recovery in WebViewActivity, passing the page title and address from string
     * resources under the Title and Url extras.
     */
    protected void openPasswordFindPage() {

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("Title", getString(R.string.button_title_pw_find));
        intent.putExtra("Url", getString(R.string.find_password_link));
        startActivity(intent);
    }

    /**
     * Posts the dialog to the main thread's queue with a 10 ms delay, so it is shown after the
     * calling callback has returned rather than from inside it.
     */
    protected void showAccountStopMessage() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String message = getString(R.string.login_check_account_stop_msg);
                showMessageDialog(message, DialogType.WARRING, null);

            }
        }, 10L);

    }

    /**
     * Uses the same 10 ms deferred posting as showAccountStopMessage.
     */
    protected void showOtherAccountMessage(String loginType) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 이메일
                String message = getString(R.string.login_check_other_account_msg_email);

                showMessageDialog(message, DialogType.WARRING, null);

            }
        }, 10L);

    }

    /**
     * Shown when the access token reply reports ERROR_AUTH_TYPE with EVSATO_LEGACY or EVSATO as
     * the account's type. It is deferred like the other two message methods.
     */
    protected void showGoogleSuccessMessage() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.signup00_google_success);

                showMessageDialog(message, DialogType.WARRING, null);

            }
        }, 10L);

    }

    /**
     * Shared by both input fields. Only afterTextChanged does anything.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs after every change, including deletions, so any correction hides the previous
        // failure message.
        @Override
        public void afterTextChanged(Editable s) {
            loginFailMsgLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Starts the sign-in chain. An empty account or password returns silently with no message, and
     * when offline the connection failure overlay appears. The values read here only gate the
     * attempt; handleVersionCheck reads the fields again when it sends them.
     */
    private void attemptLogin() {

        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (account.equals("") || password.equals("")) {
            return;
        }
        // 온라인이면 진행
        // 아니면 팝업 표시
        if(AppUtils.isOnline()) {
            // The progress indicator stays up across the asynchronous chain until a step hides it
            // or the activity finishes.
            showProgress();
            checkVersion(); // accessToken 요청하기 전에 먼저 버전 체크
        } else {
            serverConnectFailLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Elapsed-realtime time of the last accepted update-dialog button tap. All three button
     * handlers share it, so one debounce window covers both dialogs.
     */
    private long lastClickTime = 0;

    /**
     * Kept in fields so the click lambdas can dismiss the dialog that created them. Each show call
     * replaces the previous instance.
     */
    VersionAppForceUpdateDialog forceUpdateDialog;
    VersionAppUpdateDialog updateDialog;

    /**
     * Sends the sign-in request together with device details. From handleVersionCheck, authType is
     * null, authCode carries the account and token carries the password. A device token is
     * required first: if none is stored, this fetches the Firebase instance id token, stores it in
     * AppInfo and calls itself again with the same arguments. If the fetch fails, the attempt ends
     * with the connection failure overlay.
     */
    private void requestAccessToken2(Integer authType, String authCode, String token) {
        String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();
        if (deviceToken.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            AppInfo.getInstance(getApplicationContext()).setDeviceToken(newToken);
                            requestAccessToken2(authType, authCode, token);
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            hideProgress();
                            serverConnectFailLayout.setVisibility(View.VISIBLE);
                        }
                    });
            // Stops here so the sign-in request is sent only from the re-entered call that has a
            // device token.
            return;
        }

        // The password slot in this log line is a fixed mask, so only the account and device token
        // are written.
        DLog.d(String.format("[FCM]requestAccessToken %s, %s , %s",authCode, "****", deviceToken));
        String androidVersion = Build.VERSION.RELEASE;
        String appVersion = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        String manufacturer = Build.MANUFACTURER;
        String deviceModelName = Build.MODEL;
        // OS version, app version, manufacturer and model travel with the token request in
        // UpdateAppInfoData.
        UpdateAppInfoData updateAppInfoData = new UpdateAppInfoData();
        updateAppInfoData.setDeviceToken(deviceToken);
        updateAppInfoData.setOsVer(androidVersion);
        updateAppInfoData.setAppVer(appVersion);
        updateAppInfoData.settManuf(manufacturer);
        updateAppInfoData.settModel(deviceModelName);
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestAccessToken(authType, authCode, token, updateAppInfoData, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object o) {
                        RequestAccessToken.Response res = (RequestAccessToken.Response) o;
                        switch (res.getResultType()) {
                            // On success, auto login, fingerprint and push are switched on as
                            // defaults. loadAppConfig then overwrites fingerprint and push with
                            // the server's values if its reply succeeds, and leaves these defaults
                            // if it does not.
                            case SUCCESS:
                                AppInfo.getInstance(getApplicationContext()).setAutoLogin(true);
                                AppInfo.getInstance(getApplicationContext()).setFingerprintUse(true);
                                AppInfo.getInstance(getApplicationContext()).setPushServiceUse(true);
                                loadAppConfig();
                                break;
                            // getData2 carries the account's registered sign-in type.
                            // EVSATO_LEGACY and EVSATO show the Google success message, and GOOGLE
                            // shows the other-account message.
                            case ERROR_AUTH_TYPE:
                                switch (res.getData2()) {
                                    case EVSATO_LEGACY:
                                    case EVSATO:
                                        hideProgress();
                                        showGoogleSuccessMessage();
                                        break;
                                    case GOOGLE:
                                        hideProgress();
                                        showOtherAccountMessage(res.getData2().toString());
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Any other result type is handled as rejected credentials and shows
                            // the failure message.
                            default:
                                hideProgress();
                                loginFailMsgLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    }

                    // A transport failure is reported the same way as rejected credentials.
                    @Override
                    public void onFail(String fail) {
                        hideProgress();
                        loginFailMsgLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * First server call of an attempt. A SUCCESS reply goes to handleVersionCheck, and any other
     * reply shows the connection failure overlay. A transport failure only hides the progress
     * indicator.
     */
    private void checkVersion() {
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object o) {
                        RequestVersionCheck.Response res = (RequestVersionCheck.Response) o;
                        if (res.getResultType() == ResultType.SUCCESS) {
                            handleVersionCheck(res);
                        } else {
                            hideProgress();
                            serverConnectFailLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(String fail) {
                        hideProgress();
                    }
                });
    }

    /**
     * Decides whether sign-in may proceed. The current app version is set on the model before its
     * flags are read. Maintenance wins over a forced update: if isServerCheck and isForceUpdate
     * are both true, only the maintenance guide appears. With both false, the account and password
     * as currently typed go to requestAccessToken2.
     */
    private void handleVersionCheck(RequestVersionCheck.Response response) {
        VersionCheckModel model = response.getData();
        String curVersion = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        model.setCurrentVersion(curVersion);

        if (model.isServerCheck()) { // 이 값이 true 일때만 서버 점검 중입니다 다이얼로그 그려주기
            hideProgress();
            showGuide("ServerCheck");

        } else if (model.isForceUpdate()) {
            // 강제업데이트 다이얼로그 그려주기
            hideProgress();
            // The chain ends here. Nothing resumes sign-in after the force update dialog closes.
            showGuide("AppForceUpdate");

        } else { // 둘다 false 인 케이스
            requestAccessToken2(null, accountInput.getText().toString(), passwordInput.getText().toString());
        }

    }

    /**
     * Maps a guide key to its dialog or overlay, and an unknown key does nothing. AccountStop also
     * passes this activity to ActivityMgt.removeAll before showing the suspension overlay.
     */
    private void showGuide(String guide) {
        if (guide.equals("AppForceUpdate")) {
            showForceUpdateDialog();
        } else if (guide.equals("AppUpdate")) {
            showUpdateDialog();
        } else if (guide.equals("ServerCheck")) {
            serverCheckLayout.setVisibility(View.VISIBLE);
        } else if (guide.equals("AccountStop")) {
            ActivityMgt.getInstance().removeAll(this);
            accountStopLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog's single button, once past the debounce, dismisses it and opens the store page.
     * Sign-in does not continue from here.
     */
    private void showForceUpdateDialog() {
        forceUpdateDialog = new VersionAppForceUpdateDialog(this,
                (v) -> {
                    // Taps within 1000 ms of the last accepted tap are dropped. If a tap is
                    // accepted at 5000 ms, a tap at 5600 ms is ignored and one at 6100 ms goes
                    // through. elapsedRealtime is monotonic, so wall-clock changes cannot shorten
                    // or stretch the window.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    forceUpdateDialog.dismiss();
                    openPlayStore();
                }
        );
        forceUpdateDialog.show();
    }

    /**
     * Optional update dialog. One button opens the store and the other only dismisses. Both share
     * the same debounce through lastClickTime.
     */
    private void showUpdateDialog() {
        updateDialog = new VersionAppUpdateDialog(this,
                (v) -> {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    updateDialog.dismiss();
                    openPlayStore();
                },
                (v) -> {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    updateDialog.dismiss();
                }
        );
        updateDialog.show();
    }

    /**
     * Builds a store details web address from this app's package name and passes it to an
     * ACTION_VIEW intent, letting the system pick the app that opens it.
     */
    private void openPlayStore() {
        String appPackageName = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(appPackageName));
        startActivity(marketIntent);
    }

    /**
     * Fetches the signed-in user, stores the model in UserData and the id and name in AppInfo,
     * then continues with loadNfcId. A suspended account, where getAccountStop() equals 1, ends
     * the chain with the suspension overlay instead of navigating. Any other value counts as
     * active. The user data is saved before this check, so it is stored even for a suspended
     * account.
     */
    private void loadUserInfo() {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {

                RequestMyUserInfo.Response res = (RequestMyUserInfo.Response) o;
                if (res.getResultType() == ResultType.SUCCESS) {
                    userModel = res.getData();
                    UserData.setUserModel(getApplicationContext(), userModel);
                    AppInfo.getInstance(getApplicationContext()).setUserId(userModel.getUserId());
                    AppInfo.getInstance(getApplicationContext()).setUserName(userModel.getName());

                    if (userModel.getAccountStop() == 1) {
                        showGuide("AccountStop");
                        hideProgress();
                    } else {
                        loadNfcId(userModel.getUserId());
                    }
                } else {
                    // A non-SUCCESS reply stops the chain with the failure message.
                    hideProgress();
                    loginFailMsgLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String fail) {
                hideProgress();
                loginFailMsgLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The NFC id is optional. It is saved only on SUCCESS, and every outcome, including a
     * transport failure, continues to loadDoorPermissions.
     */
    private void loadNfcId(long userId) {
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object o) {
                        RequestNfcId.Response res = (RequestNfcId.Response) o;
                        if (res.getResultType() == ResultType.SUCCESS) {

                            NfcData.setNfcId(res.getData());
                        }
                        loadDoorPermissions();
                    }

                    @Override
                    public void onFail(String msg) {
                        loadDoorPermissions();
                    }
                });
    }

    /**
     * Stores the permitted door list, then either loads the temporary door key, when a temporary
     * auth code is stored, or navigates. The favorite door id given to DoorListData is the value
     * loadAppConfig saved earlier in this chain, or the previously stored value if that step did
     * not succeed.
     */
    private void loadDoorPermissions() {

        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object o) {
                        RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) o;
                        if (res.getResultType() == ResultType.SUCCESS) {
                            List<PermissionRelatedDataModel> list = res.getData();
                            DoorListData.setFavoritesDoorId(AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId());
                            DoorListData.setList(getApplicationContext(), list);
                            String authCode = AppInfo.getInstance(getApplicationContext()).getTempUserAuthCode();
                            // Null and empty codes both skip the temporary key step. The early
                            // return skips the hideProgress call below, because loadTempDoorKey
                            // carries the chain on to navigation.
                            if (authCode != null && !authCode.equals("")) {
                                loadTempDoorKey(authCode);
                                return;
                            } else {
                                navigateAfterLogin();
                            }
                        } else {
                            loginFailMsgLayout.setVisibility(View.VISIBLE);
                        }

                        // Reached after navigateAfterLogin, which has already started the main
                        // screen and finished this activity, or after a non-SUCCESS reply.
                        hideProgress();
                    }

                    @Override
                    public void onFail(String msg) {
                        // A transport failure here stops the chain before navigation, unlike the
                        // NFC and temporary key steps.
                        hideProgress();
                        loginFailMsgLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Stores the temporary door key from a SUCCESS or an ERROR_EXPIRED reply, so an expired key's
     * data is kept as well. Every result, including a transport failure, still navigates to the
     * main screen.
     */
    private void loadTempDoorKey(String authCode) {

        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object o) {
                        RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) o;
                        if ((res.getResultType() == ResultType.SUCCESS) ||
                                (res.getResultType() == ResultType.ERROR_EXPIRED)) {
                            TmpDoorKeyModel tmpDoorKeyModel = res.getData();
                            DoorListData.setTempDoor(getApplicationContext(), tmpDoorKeyModel);
                        }
                        navigateAfterLogin();
                    }

                    @Override
                    public void onFail(String msg) {
                        navigateAfterLogin();
                    }
                });
    }

    /**
     * Copies the account's app settings into AppInfo. Each use flag counts as on only when it
     * equals 1, so 0 or any other number turns it off. The widget colour and style types and the
     * favorite door id are stored unchanged. A non-SUCCESS reply or a failure leaves AppInfo
     * untouched, and in every case the chain continues to loadDoorConfigList.
     */
    private void loadAppConfig() {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAppConfig(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestAppConfig.Response res = (RequestAppConfig.Response) o;
                if (res.getResultType() == ResultType.SUCCESS) {
                    AppConfigModel model = res.getData();
                    boolean fingerPrintUse = model.getUseFingerprint() == 1;
                    boolean pushServiceUse = model.getUseNoti() == 1;
                    long favoritesDoorId = model.getFavDoorId();
                    boolean notifyWidgetUse = model.getUseNotiBarWidget() == 1;
                    int notifyWidgetColor = model.getNotiBarWidgetBackColorType();
                    int notifyWidgetStyle = model.getNotiBarWidgetType();
                    boolean nfcCardUse = model.getUseSmartNfc() == 1;

                    AppInfo.getInstance(getApplicationContext()).setFingerprintUse(fingerPrintUse);
                    AppInfo.getInstance(getApplicationContext()).setPushServiceUse(pushServiceUse);
                    AppInfo.getInstance(getApplicationContext()).setFavoritesDoorId(favoritesDoorId);
                    AppInfo.getInstance(getApplicationContext()).setNotifyWidgetUse(notifyWidgetUse);
                    AppInfo.getInstance(getApplicationContext()).setNotifyWidgetColor(notifyWidgetColor);
                    AppInfo.getInstance(getApplicationContext()).setNotifyWidgetStyle(notifyWidgetStyle);
                    AppInfo.getInstance(getApplicationContext()).setNfcCardUse(nfcCardUse);
                }

                loadDoorConfigList();
            }

            @Override
            public void onFail(String msg) {
                loadDoorConfigList();
            }
        });
    }

    private void loadDoorAppConfig(long doorId) {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAppConfigForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestAppConfigForDoor.Response res = (RequestAppConfigForDoor.Response) o;
                if (res.getResultType() == ResultType.SUCCESS) {
                    AppConfigForDoorModel model = res.getData();

                    // 매직터치 설정이 스마트오픈보다 우선
                    ESmartOperationMode operationMode = ESmartOperationMode.NONE;
                    if (model.getUseSmartOpen() == 1)
                        operationMode = ESmartOperationMode.SMART_OPEN;
                    if (model.getUseMagicTouch() == 1)
                        operationMode = ESmartOperationMode.MAGIC_TOUCH;

                    int smartOpenSensitivity = model.getSmartOpenSensitivity();
                    boolean smartOpenRadius =model.getSmartOpenNotify() == 1;

                    int magicTouchSensitivity = model.getMagicTouchSensitivity();
                    boolean magicTouchRadius = model.getMagicTouchNotify() == 1;

                    SmartEvsaToData smartEvsaToData = new SmartEvsaToData();
                    smartEvsaToData.setDoorId(doorId);
                    smartEvsaToData.setOperationMode(operationMode);
                    smartEvsaToData.setRadius(model.getSmartOpenRage());
                    smartEvsaToData.setOpenTime(model.getSmartOpenDuration());
                    smartEvsaToData.setSensitivity(toSensitivity(smartOpenSensitivity));
                    smartEvsaToData.setRadiusAlarmSmartOpen(smartOpenRadius);
                    smartEvsaToData.setRadiusMagic(model.getMagicTouchRange());
                    smartEvsaToData.setWaitTime(model.getMagicTouchDuration());
                    smartEvsaToData.setSensitivityMagic(toSensitivity(magicTouchSensitivity));
                    smartEvsaToData.setRadiusAlarmMagicTouch(magicTouchRadius);

                    AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(smartEvsaToData);
                    if (smartEvsaToData.getSmartOpen()) {
                        startSmartKeyService();
                    }

                }
            }

            @Override
            public void onFail(String msg) {

            }
        });

    }

    /**
     * Converts each door's settings from a SUCCESS reply with toSmartEvsaToData and stores each
     * result in AppInfo in list order. A null list or any other result stores nothing. In every
     * case the chain moves on to loadUserInfo.
     */
    private void loadDoorConfigList() {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestAppConfigForDoorList.Response res = (RequestAppConfigForDoorList.Response) o;
                DLog.d("res.getResultType() = "+res.getResultType());
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<AppConfigForDoorModel> list =res.getData();
                    if (list != null) {
                        for (AppConfigForDoorModel model : list) {
                            SmartEvsaToData smartEvsaToData = toSmartEvsaToData(model);
                            AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(smartEvsaToData);
                        }
                    }
                }
                loadUserInfo();
            }

            @Override
            public void onFail(String msg) {
                loadUserInfo();
            }
        });
    }

    /**
     * Builds one door's smart settings from a server model, returning null for a null model. Smart
     * open contributes range, duration, sensitivity and a notify flag, and magic touch contributes
     * its own four values. Sensitivities pass through toSensitivity, and notify flags are true
     * only when they equal 1.
     */
    private SmartEvsaToData toSmartEvsaToData(AppConfigForDoorModel model) {
        if (model == null) {
            return null;
        }

        // 매직터치 설정이 스마트오픈보다 우선
        ESmartOperationMode operationMode = ESmartOperationMode.NONE;
        // With useSmartOpen 1 and useMagicTouch 0 the mode is SMART_OPEN. With both set to 1 the
        // second check overwrites it to MAGIC_TOUCH, and with neither it stays NONE.
        if (model.getUseSmartOpen() == 1)
            operationMode = ESmartOperationMode.SMART_OPEN;
        if (model.getUseMagicTouch() == 1)
            operationMode = ESmartOperationMode.MAGIC_TOUCH;

        int smartOpenSensitivity = model.getSmartOpenSensitivity();
        boolean smartOpenRadius =model.getSmartOpenNotify() == 1;

        int magicTouchSensitivity = model.getMagicTouchSensitivity();
        boolean magicTouchRadius = model.getMagicTouchNotify() == 1;

        SmartEvsaToData smartEvsaToData = new SmartEvsaToData();

        smartEvsaToData.setDoorId(model.getDoorId());
        smartEvsaToData.setOperationMode(operationMode);
        smartEvsaToData.setRadius(model.getSmartOpenRage());
        smartEvsaToData.setOpenTime(model.getSmartOpenDuration());
        smartEvsaToData.setSensitivity(toSensitivity(smartOpenSensitivity));
        smartEvsaToData.setRadiusAlarmSmartOpen(smartOpenRadius);
        smartEvsaToData.setRadiusMagic(model.getMagicTouchRange());
        smartEvsaToData.setWaitTime(model.getMagicTouchDuration());
        smartEvsaToData.setSensitivityMagic(toSensitivity(magicTouchSensitivity));
        smartEvsaToData.setRadiusAlarmMagicTouch(magicTouchRadius);

        return smartEvsaToData;
    }

    /**
     * Maps the server's numeric sensitivity to the enum. 10, 20, 40 and 50 select the four named
     * levels, and every other value, for example 30, 0 or 99, falls back to NORMAL.
     */
    private ESensitivity toSensitivity(int value) {

        switch (value) {
            case 10:
                return ESensitivity.VERY_SENSITIVE;
            case 20:
                return ESensitivity.SENSITIVE;
            case 40:
                return ESensitivity.INSENSITIVE;
            case 50:
                return ESensitivity.VERY_INSENSITIVE;
            default:
                return ESensitivity.NORMAL;
        }
    }

    /**
     * Final step of the chain. It asks the service to reload the notification widget only when the
     * stored door list is non-null and non-empty, then opens the main screen.
     */
    private void navigateAfterLogin() {

        if (DoorListData.getList()!=null&&DoorListData.getList().size()>0) reloadNotifyWidget();
        goToMain();

    }

    /**
     * Sends the reload command to KService through the intent's action and an action extra. From
     * Android O on it uses startForegroundService, matching that release's limits on starting
     * background services, and startService on earlier versions.
     */
    private void reloadNotifyWidget() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void startSmartKeyService() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("smartEvsaToChange");
        startService(intent);
    }

    /**
     * Passes the user loaded by loadUserInfo as the UserModel extra, and finishes this activity so
     * Back from the main screen does not return to sign-in.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("UserModel", userModel);
        startActivity(intent);
        finish();
    }

    /**
     * Leaves this activity on the stack, so returning from sign-up comes back to the sign-in
     * screen.
     */
    private void goToSignup() {
        Intent intent = new Intent(this, SignupStep01Activity.class);
        startActivity(intent);
    }

    /**
     * Finishes this activity after opening FirstActivity, so the sign-in screen is not kept behind
     * the login choice.
     */
    private void goToLoginChoice() {
        Intent intent = new Intent(this, FirstActivity.class);
        startActivity(intent);
        finish();
    }


}
