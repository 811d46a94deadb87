/*
 * Startup screen that decides where the app goes next: the login screen (FirstActivity), a
 * FirstActivity mode chosen by intent action, or MainActivity. The work starts in onResume and
 * runs as a chain of asynchronous server calls: smart-key check, token conversion, permissions,
 * auto-login flag, version check, token state, app-info sync, user info, NFC id, door permissions,
 * and optionally a temporary door key. Each callback starts the next step. Most failure or
 * non-SUCCESS results fall back to openFirstActivityDelayed. A separate Google sign-in path turns
 * an ID token into a server user token and then joins the same chain at loadMyUserInfo. The
 * userModel field carries the fetched user from loadMyUserInfo to openMainActivity, and
 * googleApiClient is built lazily and released in onDestroy.
 */
package com.quavolio.evsato.activity;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.auth0.android.jwt.JWT;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.NfcData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.VersionAppUpdateDialog;
import com.quavolio.evsato.dooraction.SmartEvsaToAction;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.LogFile;
import com.quavolio.evsato.util.RootTool;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.model.VersionCheckModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

/**
 * Every exit below leaves through finish(), so the overridden fade transition applies to all of
 * them.
 */
public class IntroActivity extends BaseServiceNotBindActivity {

    /**
     * Time of the last accepted tap on the permission-denied dialog button, in elapsedRealtime
     * milliseconds; starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0;
    /**
     * Null until buildGoogleApiClient runs. It is reused from then on and cleared in onDestroy
     * only when connected.
     */
    protected GoogleApiClient googleApiClient;
    /**
     * Set only by a successful loadMyUserInfo and passed to MainActivity as the "UserModel" extra.
     * It stays null when MainActivity is reached through loadTempDoorKey straight from
     * processTokenState.
     */
    private UserModel userModel;
    /**
     * Must match the request code checked in onActivityResult for the sign-in result to be
     * handled.
     */
    protected final int googleSignInRequestCode = 9001;

    /**
     * Held in a field so its own click listeners can dismiss it. They read the field at click
     * time, after the assignment has completed.
     */
    VersionAppUpdateDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View decorView = getWindow().getDecorView();
        // Hides the status bar for the intro screen. The action bar is hidden next to match.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Remember that you should never show the action bar if the
        // status bar is hidden, so hide that too if necessary.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_intro);
    }

    private void checkSmartKeyAndProceed() {
        // Restores the saved favourite door before any navigation, so later screens see it
        // whichever path is taken.
        DoorListData.setFavoritesDoorId(AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId());
        // If the smart-key action is running, startup waits for the user to acknowledge the
        // dialog. The stop broadcast goes out at once, without waiting for the tap.
        if (SmartEvsaToAction.isSmartEvsaToActive()) {
            String msg = getString(R.string.smart_evsato_process_smart_evsato_cancel_msg);
            BaseApplication.getInstance().messageDialogShow(this, DialogType.INFORMATION, msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApplication.getInstance().messageDialogClose();
                    // Startup resumes only from this tap. Until then the activity stays on the
                    // intro layout.
                    continueStartup();
                }
            });

            stopSmartKeyService();
            return;
        }
        continueStartup();
    }

    private void stopSmartKeyService() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("SmartEvsaToStop");
        // Sent through LocalBroadcastManager, so only receivers registered in this process for the
        // "SmartEvsaToStop" action receive it.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so the fade replaces the default exit animation for every
        // path that closes this screen.
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 300 and 600 are the ones the permission checks reply to; any other code is ignored
        // after super.
        switch (requestCode) {
            case 300: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    proceedWithAutoLogin();
                } else {
                    // On denial, a dialog built from the main_gps_permission strings offers only
                    // one button, which leaves this screen for the system settings page.
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.main_gps_permission_title));
                    adb.setMessage(getString(R.string.main_gps_permission_msg));
                    adb.setNegativeButton(getString(R.string.main_gps_permission_ok_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Debounce: a tap within 1000 ms of the last accepted one is dropped.
                            // For example, taps at 5000 and 5600 ms ignore the second, while a tap
                            // at 6100 ms is accepted.
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            dialog.dismiss();
                            // The activity is finished before settings open, so the startup chain
                            // is not continued from here.
                            finish();
                            openAppSettings();
                        }
                    });
                    adb.show();
                }
                break;
            }
            case 600: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    proceedWithAutoLogin();
                } else {
                    // Denial of this request does not block startup; the user is sent to the login
                    // screen instead.
                    openFirstActivityDelayed();
                }
                break;
            }
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:" + getApplication().getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Opens the system details page for this package so the user can grant the denied
        // permission there. The application context has no task of its own, hence NEW_TASK.
        getApplication().startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in code is handled here; other results go no further than super.
        if (requestCode == googleSignInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a device reported as rooted, all smart-key, permission and server checks are skipped
        // and the login screen opens after 500 ms.
        if (RootTool.isRooted()) {
            // 0.5초 후 로그인 화면 호출
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    //로그인 화면으로 진입
                    Intent intent = new Intent(getApplicationContext(), FirstActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 500);
        } else {
            // Runs on every resume, not only the first, so returning to this activity restarts the
            // whole startup chain.
            checkSmartKeyAndProceed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleanup runs only for a connected client. stopAutoManage detaches it from this
        // activity's lifecycle before the explicit disconnect.
        if(googleApiClient != null && googleApiClient.isConnected()){
            // Do not forget to stop the management of api client when activity is destroyed
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    private void continueStartup() {
        // The token conversion runs before the permission check and is not repeated when a
        // permission reply later calls proceedWithAutoLogin directly.
        convertServerToken();
        // A false result means a permission request is pending. The chain then continues from
        // onRequestPermissionsResult rather than here.
        if (checkPermissions()) {
            proceedWithAutoLogin();
        }
    }

    /**
     * Asks for location first, then for the foreground service; true only when both are held. A
     * request is answered in onRequestPermissionsResult (300 or 600), which goes on from there.
     */
    private boolean checkPermissions() {
        // The && short-circuits, so the foreground-service check and its request are not reached
        // until location is held.
        return checkLocationPermission() && checkForegroundServicePermission();
    }

    // 서버에 접속 토큰 정합성을 확인해서 정리한다.
    private void convertServerToken() {
        ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType()).tokenDataConvert();
    }

    private void proceedWithAutoLogin() {
        // Fixes the application type before any server request in the chain is made.
        BaseApplication.setAppTypeObj(AppType.EVSATO_ORG);

        // With auto-login off, no server call is made and the login screen opens. With it on, the
        // version check starts the server chain.
        boolean autoLogin = AppInfo.getInstance(getApplicationContext()).getAutoLogin();

        if (autoLogin) {
            checkAppVersion();
        } else {
            String logMsg = "[evsaToStartProcess] firstActivityCall autoLogin = false ";
            LogFile.saveLog(IntroActivity.this, logMsg);

            openFirstActivityDelayed();
        }
    }

    /**
     * Reached from handleVersionCheck when no update applies, and from the update dialog's second
     * button.
     */
    private void processNormalFlow() {
        // 정상적인 서버 상태, 앱 버전 체크 완료 후 메인 실행 프로세스를 시작한다.
        processTokenState();
    }

    /**
     * Matches each running service's class name against the literal fully qualified name of
     * KService. It returns false if none matches, including when the list is empty.
     */
    private boolean isKServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.quavolio.evsato.service.KService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * On any result other than SUCCESS, shows the Play Services error dialog with request code 0.
     * Cancelling that dialog finishes this activity, and the method returns false.
     */
    private boolean checkGooglePlayServices() {
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(IntroActivity.this);
        if (errorCode != ConnectionResult.SUCCESS) {
            Dialog dig = GooglePlayServicesUtil.getErrorDialog(errorCode, IntroActivity.this, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dig.show();
            return false;
        }
        return true;
    }

    private void startKService() {
        // Plain startService, unlike notifyWidgetReload, which switches to startForegroundService
        // on Android O and later.
        startService(new Intent(IntroActivity.this, KService.class));
    }

    private void openFirstActivityDelayed() {
        // 0.5초 후 로그인 화면 호출
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //로그인 화면으로 진입
                Intent intent = new Intent(getApplicationContext(), FirstActivity.class);
                startActivity(intent);
                finish();
            }
        }, 500);
    }

    private void openMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // putExtra accepts the model only as a Serializable or Parcelable, so UserModel must stay
        // one of those for this call to compile.
        intent.putExtra("UserModel", userModel);
        startActivity(intent);
        // Finishing keeps the intro screen out of the back stack once the main screen is shown.
        finish();
    }

    private void processTokenState() {
        // 키위웹에서 넘어온 인증코드에 의한 사용자 처리 루틴.
        String tempUserAuthCode = AppInfo.getInstance(getApplicationContext()).getTempUserAuthCode();

        // 인증 토큰 보유 여부 확인
        boolean isTokenOk = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType()).isTokenCheck();

        // Without a token, the path depends only on the stored auth code. An empty code goes to
        // the login screen, and any other value tries to redeem it for a temporary door key.
        if (!isTokenOk) {
            // The code is compared with equals directly, so a null return from getTempUserAuthCode
            // would throw here. loadDoorPermissions handles null separately.
            if (tempUserAuthCode.equals("")) {
                String logMsg = "[normalRequestInfoProcess] firstActivityCall tempUserAuthToken =  " + tempUserAuthCode;
                LogFile.saveLog(IntroActivity.this, logMsg);
                openFirstActivityDelayed();
            } else {
                loadTempDoorKey(tempUserAuthCode);
            }
            return;
        }

        // 앱 정보를 최신으로 유지하기 위해 webservice로  앱 정보를 전송한다.
        syncAppInfo();
    }

    private void checkAppVersion() {
        //오토로그인이 설정되었음.
        //요청 공통
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile()); // 저장 여부에 따른 로그 기록
        // The version check is the first server call of the auto-login path. A non-SUCCESS result
        // or a transport failure both lead to the login screen.
        apiServer20.requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestVersionCheck.Response result = (RequestVersionCheck.Response) object;
                if (result.getResultType() == ResultType.SUCCESS) {
                    handleVersionCheck(result);
                    return;
                }

                String logMsg = "[versionCheck] firstActivityCall onSuccess result = " + result.getResultType() + " apiName = " + result.getApiName();
                LogFile.saveLog(getApplicationContext(), logMsg);
                // 로그인 화면으로 처리
                openFirstActivityDelayed();
            }

            @Override
            public void onFail(String error) {
                String logMsg = "[versionCheck] firstActivityCall onFail msg = " + error;
                LogFile.saveLog(getApplicationContext(), logMsg);
                // 로그인 화면으로 처리
                openFirstActivityDelayed();
            }
        });
    }

    private void handleVersionCheck(RequestVersionCheck.Response result) {
        VersionCheckModel data = result.getData();

        // The local version is written into the model before any of its update flags are read.
        data.setCurrentVersion(AppInfo.getInstance(getApplicationContext()).getCurrentVersion());

        // A server check takes precedence over a forced update. A forced update is considered only
        // when the server is not in check, and a newer version is offered only when neither applies.
        if (!data.isServerCheck()) {
            // Worked case: serverCheck false, forceUpdate false and versionUpdate true shows the
            // optional update dialog. serverCheck true opens the server-check screen whatever the
            // other two flags say.
            if (data.isForceUpdate()) {
                openForceUpdateScreen();
                return;
            }

            if (data.isVersionUpdate()) {
                promptAppUpdate();
                return;
            }

            processNormalFlow();
            return;
        } else {
            openServerCheckScreen();
            return;
        }
    }

    private void openForceUpdateScreen() {
        // FirstActivity is reused for several modes that differ only in the intent action. Here
        // the action is "AppForceUpdate", and no normal startup follows.
        Intent intent = new Intent(IntroActivity.this, FirstActivity.class);
        intent.setAction("AppForceUpdate");
        startActivity(intent);
        finish();
    }

    private void promptAppUpdate() {
        // The chain pauses here until the user picks a button in the update dialog.
        showVersionAppUpdateDialog();
    }

    private void showVersionAppUpdateDialog() {
        // The first listener leaves for the store listing and ends startup. The second continues
        // the normal flow as if no update were offered.
        updateDialog = new VersionAppUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                // Finishing first means the store opens with this screen already closing, so
                // startup is not resumed on return.
                finish();
                openPlayStoreListing();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                processNormalFlow();
            }
        });
        updateDialog.show();
    }

    private void openPlayStoreListing() {
        // The listing address is built from this app's own package name, so it follows whatever
        // package the build uses.
        final String playStoreUrl = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(playStoreUrl));
        startActivity(intent);
    }

    private void openServerCheckScreen() {
        Intent intent = new Intent(IntroActivity.this, FirstActivity.class);
        // The "ServerCheck" action tells FirstActivity which mode to show; this screen then
        // closes.
        intent.setAction("ServerCheck");
        startActivity(intent);
        finish();
    }

    private void openAccountStopScreen() {
        Intent intent = new Intent(IntroActivity.this, FirstActivity.class);
        // Reached only when the fetched user has accountStop equal to 1. The rest of the chain is
        // skipped.
        intent.setAction("AccountStop");
        startActivity(intent);
        finish();
    }

    private void syncAppInfo() {
        String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();

        // With no stored device token, one is fetched from Firebase, saved, and the method
        // re-enters itself. The second pass then finds a non-empty token and sends the request.
        if (deviceToken.equals("")) {
            // Because the listener is registered with this activity, it is removed when the
            // activity stops, and a token arriving after that does not restart the sync.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    AppInfo.getInstance(getApplicationContext()).setDeviceToken(newToken);
                    syncAppInfo();
                }
            });

            return;
        }

        String osVer = Build.VERSION.RELEASE; // android version
        String appVer = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        String mManuf = Build.MANUFACTURER;
        String mModel = Build.MODEL;

        // Collects the device token, OS release, app version, manufacturer and model to keep the
        // server's record of this install current.
        UpdateAppInfoData data = new UpdateAppInfoData();
        data.setDeviceToken(deviceToken);
        data.setOsVer(osVer);
        data.setAppVer(appVer);
        data.settManuf(mManuf);
        data.settModel(mModel);

        //요청 공통
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile()); // 저장 여부에 따른 로그 기록

        apiServer20.updateAppInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                UpdateAppInfo.Response result = (UpdateAppInfo.Response) object;
                if (result.getResultType() == ResultType.SUCCESS) {
                    // Only a SUCCESS result moves on to fetching the user. Any other result, or a
                    // failure, goes to the login screen.
                    loadMyUserInfo();
                    return;
                }

                String logMsg = "[updateAppInfo] firstActivityCall onSuccess result = " + result.getResultType() + " apiName = " + result.getApiName();
                LogFile.saveLog(getApplicationContext(), logMsg);
                // 로그인 화면으로 처리
                openFirstActivityDelayed();
            }

            @Override
            public void onFail(String error) {
                String logMsg = "[updateAppInfo] firstActivityCall onFail msg = " + error;
                LogFile.saveLog(getApplicationContext(), logMsg);
                // 로그인 화면으로 처리
                openFirstActivityDelayed();
            }
        });
    }

    private void loadMyUserInfo() {
        //요청 공통
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile()); // 저장 여부에 따른 로그 기록
        // Reached both from syncAppInfo and from a successful Google token exchange, so both paths
        // share the rest of the chain.
        apiServer20.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestMyUserInfo.Response result = (RequestMyUserInfo.Response) object;
                if (result.getResultType() == ResultType.SUCCESS) {
                    userModel = result.getData();

                    // The user is stored before the account-stop check, so a stopped account's
                    // data is still saved.
                    UserData.setUserModel(getApplicationContext(), userModel);

                    //서버에서 받아온 유저 아이디를 AppInfo에 저장함
                    AppInfo.getInstance(getApplicationContext()).setUserId(userModel.getUserId());
                    //서버에서 받아온 유저이름을 AppInfo에 저장함
                    AppInfo.getInstance(getApplicationContext()).setUserName(userModel.getName());

                    // Only the value 1 stops the account; any other value continues to the NFC
                    // lookup.
                    if (userModel.getAccountStop() == 1) {
                        openAccountStopScreen();
                        return;
                    }

                    loadNfcId(userModel.getUserId());

                    return;
                }

                String logMsg = "[requestMyUserInfo] firstActivityCall onSuccess result = " + result.getResultType() + " apiName = " + result.getApiName();
                LogFile.saveLog(getApplicationContext(), logMsg);
                // 로그인 화면으로 처리
                openFirstActivityDelayed();
            }

            @Override
            public void onFail(String error) {
                String logMsg = "[requestMyUserInfo] firstActivityCall onFail msg = " + error;
                LogFile.saveLog(getApplicationContext(), logMsg);
                // 로그인 화면으로 처리
                openFirstActivityDelayed();
            }
        });
    }

    /**
     * Unlike the other requests, this one does not set the log-file flag first. It relies on
     * whatever the previous call in the chain set on the shared instance.
     */
    private void loadNfcId(long userId) {
        //요청 공통
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestNfcId.Response result = (RequestNfcId.Response) object;
                if (result.getResultType() == ResultType.SUCCESS) {
                    // NfcData is changed only on SUCCESS. Other results and failures leave it
                    // untouched and still continue the chain.
                    NfcData.setNfcId(result.getData());
                }

                // The NFC result never blocks startup: both callbacks go on to the door
                // permissions.
                loadDoorPermissions();
            }

            @Override
            public void onFail(String error) {
                loadDoorPermissions();
            }
        });
    }

    private void loadDoorPermissions() {
        //요청 공통
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile()); // 저장 여부에 따른 로그 기록
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response result = (RequestDoorPermissions.Response) object;
                if (result.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> listDoor = result.getData();
                    // The door list is stored before deciding the next step, so both the main
                    // screen and the temporary-key path see it.
                    DoorListData.setList(getApplicationContext(), listDoor);

                    String tempUserAuthCode = AppInfo.getInstance(getApplicationContext()).getTempUserAuthCode();
                    // Null and empty both count as no pending auth code. For example, three doors
                    // and no code reload the widget and open the main screen, while zero doors
                    // open the main screen without a reload.
                    if (tempUserAuthCode == null || tempUserAuthCode.equals("") == true) {
                        if (listDoor != null && listDoor.size() > 0) {
                            notifyWidgetReload();
                        }
                        openMainActivity();
                        return;
                    }
                    // A pending code is redeemed after the regular doors are loaded, so a
                    // temporary key is added on top of the list.
                    loadTempDoorKey(tempUserAuthCode);
                    return;
                }

                String logMsg = "[requestDoorPermissions] firstActivityCall onSuccess result = " + result.getResultType() + " apiName = " + result.getApiName();
                LogFile.saveLog(getApplicationContext(), logMsg);
                // 로그인 화면으로 처리
                openFirstActivityDelayed();
            }

            @Override
            public void onFail(String error) {
                String logMsg = "[requestMyUserInfo] firstActivityCall onFail msg = " + error;
                LogFile.saveLog(getApplicationContext(), logMsg);
                // 로그인 화면으로 처리
                openFirstActivityDelayed();
            }
        });
    }

    private void loadTempDoorKey(String tempUserAuthToken) {
        //요청 공통
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile()); // 저장 여부에 따른 로그 기록
        apiServer20.requestTmpDoorKeyByAuthCode(tempUserAuthToken, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {

                // 기존 토큰 보유여부 점검
                String userToken = AppInfo.getInstance(getApplicationContext()).getUserToken();
                String accessToken = AppInfo.getInstance(getApplicationContext()).getAccessToken();

                RequestTmpDoorKeyByAuthCode.Response result = (RequestTmpDoorKeyByAuthCode.Response) object;
                switch (result.getResultType()) {
                    case SUCCESS:
                        TmpDoorKeyModel data = result.getData();

                        // A redeemed key is stored as the temporary door, and the widget is told
                        // to reload before the main screen opens.
                        DoorListData.setTempDoor(getApplicationContext(), data);
                        notifyWidgetReload();
                        openMainActivity();
                        break;
                    case ERROR_EXPIRED:
                        // There is no break here: an expired code is cleared and then handled by
                        // the default case below.
                        AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode("");
                    default:
                        // Both the user token and the access token must be non-empty to continue
                        // to the main screen. If either is empty, the login screen opens.
                        if (userToken.equals("") || accessToken.equals("")) {
                            String logMsg = "[requestTmpDoorKeyByAuthCode] firstActivityCall onSuccess result = " + result.getResultType() + " apiName = " + result.getApiName();
                            LogFile.saveLog(getApplicationContext(), logMsg);

                            // 로그인 화면으로 처리
                            openFirstActivityDelayed();
                        } else {

                            openMainActivity();
                        }
                        break;
                }
            }

            @Override
            public void onFail(String error) {

                // 기존 토큰 보유여부 점검
                String userToken = AppInfo.getInstance(getApplicationContext()).getUserToken();
                String accessToken = AppInfo.getInstance(getApplicationContext()).getAccessToken();

                // 전달된 인증 키 해제
                AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode("");

                if (userToken.equals("") || accessToken.equals("")) {
                    String logMsg = "[requestTmpDoorKeyByAuthCode] firstActivityCall onFail msg = " + error;
                    LogFile.saveLog(getApplicationContext(), logMsg);

                    // 로그인 화면으로 처리
                    openFirstActivityDelayed();
                } else {

                    // 기존 토큰이 존재하므로 이어서 실행
                    openMainActivity();
                }
            }
        });
    }

    private void notifyWidgetReload() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");

        // From Android O on, a service started from the background must be started as a foreground
        // service. That service then has to call startForeground within the platform time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void startGoogleSignIn() {
        // The client is built before the silent attempt because silentSignIn needs it.
        buildGoogleApiClient();
        trySilentSignIn();
    }

    private void buildGoogleApiClient() {
        // Builds only once. enableAutoManage allows just one auto-managed client per activity, so
        // a second build would clash with the first.
        if (googleApiClient != null) {
            return;
        }

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
                        // be available.

                    }
                } /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void trySilentSignIn() {
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        // A cached sign-in is returned at once. Otherwise the result arrives through the callback,
        // and both routes end in handleGoogleSignInResult.
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            handleGoogleSignInResult(result);
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult result) {
                    handleGoogleSignInResult(result);
                }
            });
        }
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // Also called from onActivityResult for the interactive sign-in flow. Success builds the
        // sign-in data, and every other outcome goes to the login screen.
        if (result.isSuccess()) {
            try {
                GoogleSignInAccount acct = result.getSignInAccount();

                String idTokenString = acct.getIdToken();
                final String email = acct.getEmail();
                final String displayName = acct.getDisplayName();
                // getPhotoUrl can be null for an account without a photo. The NullPointerException
                // that follows is caught below and sends the user to the login screen.
                final String photoUrl = acct.getPhotoUrl().toString();

                JWT jwt = new JWT(idTokenString);
                // The expiry comes from the ID token's exp claim as a Date, converted to epoch
                // milliseconds. A token without that claim yields null here and lands in the same
                // catch.
                long expirationTime = jwt.getExpiresAt().getTime();

                AuthSignInData data = new AuthSignInData();
                data.setAuthType(AuthType.GOOGLE);
                data.setToken(idTokenString);
                data.setEmail(email);
                data.setName(displayName);
                data.setPhotoUrl(photoUrl);
                data.setExpirationTime(expirationTime);
                data.setGoogleServerClientId(getString(R.string.server_client_id));

                exchangeAuthForUserToken(data);
            } catch (NullPointerException nex) {
                nex.printStackTrace();
                String logMsg = "[googleHandleSignInResult] firstActivityCall  result.isSuccess() = " + result.isSuccess();
                LogFile.saveLog(getApplicationContext(), logMsg);
                openFirstActivityDelayed();
            }
        } else {
            String logMsg = "[googleHandleSignInResult] firstActivityCall  result.isSuccess() = " + result.isSuccess();
            LogFile.saveLog(getApplicationContext(), logMsg);
            openFirstActivityDelayed();
        }
    }

    private void startRefreshDeviceToken() {
        // Asks KService, through the "refreshDeviceToken" action, to refresh the device token.
        Intent intent = new Intent(IntroActivity.this, KService.class);
        intent.setAction("refreshDeviceToken");
        startService(intent);
    }

    private void exchangeAuthForUserToken(final AuthSignInData data) {
        String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();

        // Uses the same fetch, store and retry pattern as syncAppInfo, so the token request always
        // carries a non-empty device token.
        if (deviceToken.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    AppInfo.getInstance(getApplicationContext()).setDeviceToken(newToken);
                    exchangeAuthForUserToken(data);
                }
            });

            return;
        }

        String osVer = Build.VERSION.RELEASE; // android version
        String appVer = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        String mManuf = Build.MANUFACTURER;
        String mModel = Build.MODEL;

        // App information is sent together with the sign-in data, which replaces the separate
        // syncAppInfo step on this path.
        UpdateAppInfoData updateAppInfoData = new UpdateAppInfoData();
        updateAppInfoData.setDeviceToken(deviceToken);
        updateAppInfoData.setOsVer(osVer);
        updateAppInfoData.setAppVer(appVer);
        updateAppInfoData.settManuf(mManuf);
        updateAppInfoData.settModel(mModel);

        //요청 공통
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile()); // 저장 여부에 따른 로그 기록
        apiServer20.requestUserToken(data, updateAppInfoData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestUserToken.Response result = (RequestUserToken.Response) object;
                switch (result.getResultType()) {
                    case SUCCESS:
                        // The profile update is started but not waited for. loadMyUserInfo runs at
                        // once, so navigation does not depend on the photo update.
                        updateProfileUrl(data.getPhotoUrl());
                        loadMyUserInfo();
                        break;
                    default:
                        String logMsg = "[reqquestUserToken] firstActivityCall  onSuccess result = " + result.getResultType() + " apiName = " + result.getApiName();
                        LogFile.saveLog(getApplicationContext(), logMsg);

                        // 로그인 화면으로 처리
                        openFirstActivityDelayed();
                        break;
                }
            }

            @Override
            public void onFail(String error) {
                String logMsg = "[reqquestUserToken] firstActivityCall  onFail msg = " + error;
                LogFile.saveLog(getApplicationContext(), logMsg);

                // 로그인 화면으로 처리
                openFirstActivityDelayed();
            }
        });
    }

    private void updateProfileUrl(String photoUrl) {
        UpdateMyUserInfoData data = new UpdateMyUserInfoData();
        data.setProfileUrl(photoUrl);

        //요청 공통
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile()); // 저장 여부에 따른 로그 기록

        apiServer20.updateMyUserInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                UpdateMyUserInfo.Response result = (UpdateMyUserInfo.Response) object;
                // The SUCCESS case does nothing extra. Both results are only logged and never
                // change navigation.
                switch (result.getResultType()) {
                    case SUCCESS:

                        break;
                }

                String logMsg = "[reqquestUserToken] firstActivityCall  onSuccess result = " + result.getResultType() + " apiName = " + result.getApiName();
                LogFile.saveLog(getApplicationContext(), logMsg);
            }

            @Override
            public void onFail(String error) {
                String logMsg = "[reqquestUserToken] firstActivityCall  onFail msg = " + error;
                LogFile.saveLog(getApplicationContext(), logMsg);
            }
        });
    }

    private void resetGoogleAccess() {
        // Builds the client if needed, because revokeAccess needs a non-null client.
        buildGoogleApiClient();
        revokeGoogleAccess();
    }

    private void signOutGoogle() {
        // Unlike resetGoogleAccess, this does not build the client, so buildGoogleApiClient must
        // have run before it is called.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                // The result is cast to Status, which is what signOut delivers. handleStatus takes
                // no action on it.
                handleStatus((Status) result);
            }

            private void handleStatus(Status status) {
            }
        });
    }

    private void revokeGoogleAccess() {
        // Revoking removes this app's granted Google access, not just the cached sign-in. As with
        // sign-out, the returned Status is not acted on.
        Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                handleStatus((Status) result);
            }

            private void handleStatus(Status status) {
            }
        });
    }

    private void cleanupResources() {
    }

    private void releaseResources() {
    }
}
