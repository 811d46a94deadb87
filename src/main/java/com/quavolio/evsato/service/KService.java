/*
 * Runs as a long-lived Android service that keeps the user's door data in step with the server,
 * draws one of three notification-bar door widgets, handles push messages and drives the smart
 * auto-open process. Boot, package replace or a scheduled restart start a chain of server calls,
 * each callback starting the next, that ends by storing the door permission list in DoorListData.
 * Widget taps, open results and lock timers all arrive as Intents routed through
 * evsaToNotifyWidgetProcess to the handlers of the active widget style. Pushes arrive by
 * in-process broadcast and may log out, patch the door list or reach a bound client.
 */
package com.quavolio.evsato.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.ProfileCacheThread;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.NfcData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.data.smart.ESensitivity;
import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.data.smart.SmartEvsaToData;
import com.quavolio.evsato.dooraction.SmartEvsaToAction;
import com.quavolio.evsato.dooraction.WidgetAction;
import com.quavolio.evsato.service.notification.NotificationMsg;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.push.data.PushType;
import com.quavolio.evsato.service.receiver.GpsBleReceiver;
import com.quavolio.evsato.service.receiver.RestartReceiver;
import com.quavolio.evsato.service.sendlog.SendActionLog;
import com.quavolio.evsato.service.smartkeywe.ISmartEvsaToCallbacks;
import com.quavolio.evsato.service.smartkeywe.SmartEvsaToProcess;
import com.quavolio.evsato.service.smartkeywe.data.SmartEvsaToDoorInfo;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.LogFile;
import com.quavolio.evsato.util.RootTool;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetDoorStatus;
import com.quavolio.evsato.widget.notify.EvsaToServiceNotifyDefault;
import com.quavolio.evsato.widget.notify.EvsaToServiceNotifyList;
import com.quavolio.evsato.widget.notify.EvsaToServiceNotifySimple;
import com.quavolio.evsato.widget.notify.NotifyActionType;
import com.quavolio.evsato.widget.notify.NotifyDoorData;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.data.PushTestData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The service is both started and bound. A bound client reaches this instance through
 * KServiceBinder and may register an IKService callback. While set, that callback receives push
 * results and keeps shouldStopService from stopping the service.
 */
public class KService extends Service {
    // BroadcastReceiver
    private final String MSG_NEW_TOKEN = "NewToken";
    /**
     * These action names and the extra keys below are matched by string against broadcasts sent
     * from elsewhere in the app, so a change here must be made in every sender too.
     */
    private final String MSG_MESSAGE_RECEIVED = "MessageReceived";
    private final String MSG_SMARTKEYWE_RELOAD = "SmartEvsaToReload";
    private final String MSG_SMARTKEYWE_STOP = "SmartEvsaToStop";

    private final String MSG_EXTRA_TOKEN = "token";
    private final String MSG_EXTRA_PUSHDATAMODEL = "pushDataModel";

    /**
     * One binder object is handed to every client, and getService returns the live service itself,
     * so clients call its public methods directly.
     */
    private final IBinder binder = new KServiceBinder();
    /**
     * Counts onBind calls minus onUnbind calls for this instance, and onCreate sets it back to 0.
     */
    private int bindCount = 0;
    private SendActionLog sendActionLog;
    private IKService serviceCallback;
    private long pushCheckDoorId;

    /**
     * Holds the same object as smartEvsaToProcess whenever smartEvsaToDataLoad or smartEvsaToTest
     * creates that process.
     */
    private ISmartEvsaToCallbacks smartEvsaToCallbacks;

    /**
     * The constructor installs this as the process-wide default handler, and it only forwards to
     * defaultExceptionHandler. Field initializers run before the constructor body, so that field
     * already holds the default that was in place before this replacement.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            defaultExceptionHandler.uncaughtException(t, e);
        }
    };


    /**
     * Returned from onBind. getService gives the client this running instance, not a copy or a
     * proxy.
     */
    public class KServiceBinder extends Binder {
        public KService getService() {
            return KService.this;
        }
    }

    /**
     * defaultExceptionHandler has already captured the previous default by the time this runs, so
     * onDestroy can put it back.
     */
    public KService() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public void setPushCheckCurrentDoorId(long doorId) {
        pushCheckDoorId = doorId;
    }

    /**
     * Passing null detaches the client. Push forwarding to it then stops, and shouldStopService
     * may stop the service again.
     */
    public void setServiceCallback(IKService kService) {
        this.serviceCallback = kService;
    }

    private void setSmartEvsaToCallbacks(ISmartEvsaToCallbacks smartEvsaToCallbacks) {
        this.smartEvsaToCallbacks = smartEvsaToCallbacks;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        bindCount++;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bindCount--;
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so on Android O and later the service is in the foreground before the
        // receivers, the Firebase request and the smart process are set up.
        startForegroundNotify();
        // A newly created service instance starts with no bound clients.
        bindCount = 0;
        // Sets the application-wide app type before the receivers and server calls below run.
        BaseApplication.setAppTypeObj(AppType.EVSATO_ORG);
        // BroadcastReceiver
        registerTokenReceiver();
        // Both receivers are registered with LocalBroadcastManager, so they only see broadcasts
        // sent within this app's process.
        registerSmartEvsaToReceiver();
        // FireBase
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                updateDeviceToken(token);
            }
        });
        /////////////////////////
        smartEvsaToDataLoad(); // 스마트키위 데이터 로드
        // Each creation sets the repeating GPS/BLE alarm again. The same request code and intent
        // replace the earlier alarm rather than adding a second one.
        scheduleGpsBleCheck();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked before any other work. On a rooted device all tokens are removed, local data is
        // cleared and the service stops, and the NOT_STICKY result keeps the system from
        // recreating it.
        if (RootTool.isRooted()) { // 루팅기기이면 미전송처리.
            ApiServer20.getInstance(this, AppType.EVSATO_ORG).removeAllToken();
            allClearStop();
            return Service.START_NOT_STICKY;
        }

        String msg = String.format(Locale.getDefault(), "KService [onStartCommand] intent = %s flags = %d startId = %d", intent, flags, startId);
        DLog.d(msg);
        LogFile.saveLogAndView(this, "KService " + msg);

        // The system passes a null intent when it recreates a sticky service. There is nothing to
        // dispatch then, and START_STICKY keeps that restart behaviour.
        if (intent == null || intent.getAction() == null) {
            return Service.START_STICKY;
        }

        handleIntentAction(intent);

        String action = intent.getAction();

        // Both of these actions have already called stopSelf inside handleIntentAction, and
        // NOT_STICKY keeps the system from bringing the service back.
        if (action.equals("Logout") || action.equals("destroy")) {
            return Service.START_NOT_STICKY;
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A restart alarm is set only when the door list is not empty, so with no doors the
        // service stays down after it is destroyed.
        if (!DoorListData.isEmpty()) {
            scheduleRestart();
        }

        smartEvsaToProcessDestroy(); // 스마트 키위 데이터 릴리즈
        evsaToNotifyWidgetDestroy(); // 보조 애플 위젯 제거

        unregisterTokenReceiver();
        unregisterSmartEvsaToReceiver();

        // The earlier default is restored only if crashHandler is still installed, so a handler
        // that other code set later is left in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == crashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        }
    }

    //Foreground Notify Start------------------------------------------------------------------------------
    private void startForegroundNotify() {
        // A foreground notification is started only on O and later, and only while the
        // notification widget is off. It uses channel EvsaToNCIFore at minimum importance and
        // notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!AppInfo.getInstance(getApplicationContext()).isNotifyWidgetUse()) {
                NotificationManager manager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel("EvsaToNCIFore", "EvsaTo Notify Widget Channel", NotificationManager.IMPORTANCE_MIN);
                if (manager != null) {
                    manager.createNotificationChannel(channel);

                    Notification.Builder notification = new Notification.Builder(getApplication(), "EvsaToNCIFore");
                    notification.setContentText("EvsaTo service is running.");
                    notification.setSmallIcon(R.drawable.notify_small);

                    startForeground(1, notification.build());
                }
            }
        }
    }
    //Foreground Notify End--------------------------------------------------------------------------------

    private void handleIntentAction(Intent intent) {
        // Logout, destroy, refreshDeviceToken and smartEvsaToChange each end the method early. Any
        // other action either runs the full data reload or is passed to the widget dispatcher.
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals("Logout")) {
            logoutProcess();
            return;
        }

        if (action.equals("destroy")) {
            stopSelfService();
            return;
        }

        if (action.equals("refreshDeviceToken")) {
            refreshDeviceToken();
            return;
        }

        if (action.equals("smartEvsaToChange")) {
            smartEvsaToDataLoad();
            return;
        }

        // The boot flag is set before firstStartDataLoad below, so the smart process already knows
        // about the boot when it is reloaded. smartEvsaToProcess exists here because onCreate
        // always creates it.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            smartEvsaToProcess.setActionBootCompleted(true);
        }

        if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // Runs before firstStartDataLoad below, so the server chain starts only after
            // tokenDataConvert has been called.
            convertTokens();
        }

        // Boot, package replace and the restart alarm's action all run the full reload. Every
        // other action, such as notifyWidgetAction, goes to the widget dispatcher.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED) || action.equals("ACTION.Restart.EvsaToService")) {
            firstStartDataLoad();
        }
        else {
            evsaToNotifyWidgetProcess(intent);
        }
    }

    private void stopSelfService() {
        stopSelf();
    }

    /**
     * Uploads the token with OS version, app version, maker and model. Unlike updateDeviceInfo,
     * the success callback does not look at the result type. Only onFail removes all stored tokens
     * and stops the service.
     */
    private void sendAppInfo(String deviceToken) {
        final String osVersion = Build.VERSION.RELEASE;
        final String appVersion = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        final String manufac = Build.MANUFACTURER;
        final String model = Build.MODEL;

        final UpdateAppInfoData updateAppInfoData = new UpdateAppInfoData();
        updateAppInfoData.setDeviceToken(deviceToken);
        updateAppInfoData.setOsVer(osVersion);
        updateAppInfoData.setAppVer(appVersion);
        updateAppInfoData.settManuf(manufac);
        updateAppInfoData.settModel(model);

        final ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.updateAppInfo(updateAppInfoData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                final UpdateAppInfo.Response res = (UpdateAppInfo.Response) response;
            }

            @Override
            public void onFail(String message) {
                apiServer20.removeAllToken();
                stopSelfService();
            }
        });
    }

    /**
     * A registered client callback keeps the service running. Otherwise the service stops only
     * when the notification widget is off and there is no smart process or it holds no doors. A
     * true result means stopSelf has already been called.
     */
    private boolean shouldStopService() {
        if (serviceCallback != null) {
            return false;
        }

        // 보조애플 위젯이 사용상태가 아니고, 스마트키위가 사용기기가 없으면 서비스를 멈춘다.
        if (!AppInfo.getInstance(getApplicationContext()).isNotifyWidgetUse()) {
            if (smartEvsaToProcess == null || smartEvsaToProcess.isSmartEvsaToEmpty()) {
                stopSelfService();
                return true;
            }
        }

        return false;
    }

    private void convertTokens() {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).tokenDataConvert();
    }

    //region first start
    private void firstStartDataLoad() {
        // Widget and smart data are first loaded from what is already stored. loadAppConfig then
        // starts the server chain, which reloads both again once fresh permissions arrive.
        String msg = "KService [firstStartServiceDataLoad] start";
        DLog.d(msg);
        LogFile.saveLogAndView(this, msg);

        reloadNotifyWidget(); // 보조 애플 위젯 로드
        smartEvsaToDataLoad(); // 스마트 키위 로드
        loadAppConfig();
    }

    /**
     * First link of the chain: appConfig, then updateDeviceInfo, loadUserInfo, loadNfcId,
     * loadDoorListConfig and loadDoorPermissions. A SUCCESS result, any other result and an
     * outright failure all continue to updateDeviceInfo, so a config failure does not break the
     * chain.
     */
    private void loadAppConfig() {
        final ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestAppConfig(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                final RequestAppConfig.Response res = (RequestAppConfig.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    AppConfigModel model = (AppConfigModel) res.getData();

                    // Only exactly 1 counts as on for each flag below. A server value of 0, 2 or
                    // anything else counts as off.
                    boolean useFinger = model.getUseFingerprint() == 1;
                    boolean useNoti = model.getUseNoti() == 1;
                    long favoritesDoorId = model.getFavDoorId();

                    boolean userNotifyWidget = model.getUseNotiBarWidget() == 1;
                    int notifyWidgetColorType = model.getNotiBarWidgetBackColorType();
                    int widgetType = model.getNotiBarWidgetType();
                    boolean useSmartOpen = model.getUseSmartNfc() == 1;

                    AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
                    appInfo.setFingerprintUse(useFinger);
                    appInfo.setPushServiceUse(useNoti);
                    appInfo.setFavoritesDoorId(favoritesDoorId);

                    appInfo.setNotifyWidgetUse(userNotifyWidget);
                    appInfo.setNotifyWidgetColor(notifyWidgetColorType);
                    appInfo.setNotifyWidgetStyle(widgetType);
                    appInfo.setNfcCardUse(useSmartOpen);
                }
                String msg = "KService [requestAppConfig] Result = " + res.getResultType().toString();
                DLog.d(msg);
                LogFile.saveLogAndView(getApplicationContext(), msg);

                updateDeviceInfo();
            }

            @Override
            public void onFail(String message) {
                String msg = "KService [requestAppConfig] fail = " + message;
                DLog.d(msg);
                LogFile.saveLogAndView(getApplicationContext(), msg);

                updateDeviceInfo();
            }
        });
    }

    /**
     * Reached only when the NFC request completed. Each returned door config is converted and
     * stored per door in AppInfo. A non-SUCCESS result or a failure still moves on to
     * loadDoorPermissions.
     */
    private void loadDoorListConfig() {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestAppConfigForDoorList.Response res = (RequestAppConfigForDoorList.Response) response;
                DLog.d("res.getResultType() = " + res.getResultType());
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<AppConfigForDoorModel> dataList = res.getData();
                    if (dataList != null) {
                        for (AppConfigForDoorModel data : dataList) {
                            SmartEvsaToData smartEvsaToData = convertToSmartEvsaToData(data);

                            AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(smartEvsaToData);
                        }
                    }
                }
                loadDoorPermissions();
            }

            @Override
            public void onFail(String message) {
                loadDoorPermissions();
            }
        });
    }

    /**
     * Magic touch is checked after smart open, so it wins when both flags are 1. With neither flag
     * set the mode stays NONE. For example, useSmartOpen 1 and useMagicTouch 0 give SMART_OPEN.
     * Range, duration, sensitivity and alarm values for both modes are copied whatever the mode. A
     * null model gives null.
     */
    private SmartEvsaToData convertToSmartEvsaToData(AppConfigForDoorModel model) {
        if (model == null) {
            return null;
        }

        ESmartOperationMode operationMode = ESmartOperationMode.NONE;
        operationMode = model.getUseSmartOpen() == 1 ? ESmartOperationMode.SMART_OPEN : operationMode;
        operationMode = model.getUseMagicTouch() == 1 ? ESmartOperationMode.MAGIC_TOUCH : operationMode;

        int sensitivityCode = model.getSmartOpenSensitivity();
        boolean isAlarm = model.getSmartOpenNotify() == 1;
        int sensitivityCodeMagic = model.getMagicTouchSensitivity();
        boolean isAlarmMagic = model.getMagicTouchNotify() == 1;

        SmartEvsaToData smartEvsaToData = new SmartEvsaToData();
        smartEvsaToData.setDoorId(model.getDoorId());
        smartEvsaToData.setOperationMode(operationMode);
        smartEvsaToData.setRadius(model.getSmartOpenRage());
        smartEvsaToData.setOpenTime(model.getSmartOpenDuration());
        smartEvsaToData.setSensitivity(toSensitivity(sensitivityCode));
        smartEvsaToData.setRadiusAlarmSmartOpen(isAlarm);
        smartEvsaToData.setRadiusMagic(model.getMagicTouchRange());
        smartEvsaToData.setWaitTime(model.getMagicTouchDuration());
        smartEvsaToData.setSensitivityMagic(toSensitivity(sensitivityCodeMagic));
        smartEvsaToData.setRadiusAlarmMagicTouch(isAlarmMagic);

        return smartEvsaToData;
    }

    /**
     * Server codes 10, 20, 30, 40 and 50 run from very sensitive to very insensitive. Any other
     * code, such as 0 or 25, falls back to NORMAL, the same as 30.
     */
    private ESensitivity toSensitivity(int sensitivityCode) {
        switch (sensitivityCode) {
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
        }
        return ESensitivity.NORMAL;
    }

    private void updateDeviceInfo() {
        // When the stored token is empty, the method fetches one from Firebase, saves it and calls
        // itself again, so the upload below carries a token. A SUCCESS result moves on to
        // loadUserInfo. Any other result, or a failure, removes all stored tokens and stops the
        // service, ending the chain.
        final String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();

        if (deviceToken.equals("")) { // 토큰이 미설정되어있으면 토큰 확인
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String token = instanceIdResult.getToken();

                    // 토큰 설정하고 다시 불러오기
                    AppInfo.getInstance(getApplicationContext()).setDeviceToken(token);
                    // Called inside the listener after the token is saved, so the second pass
                    // reads the token just stored.
                    updateDeviceInfo();
                }
            });

            return;
        }

        final String osVersion = Build.VERSION.RELEASE;
        final String appVersion = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        final String manufac = Build.MANUFACTURER;
        final String model = Build.MODEL;

        final UpdateAppInfoData updateAppInfoData = new UpdateAppInfoData();
        updateAppInfoData.setDeviceToken(deviceToken);
        updateAppInfoData.setOsVer(osVersion);
        updateAppInfoData.setAppVer(appVersion);
        updateAppInfoData.settManuf(manufac);
        updateAppInfoData.settModel(model);

        final ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.updateAppInfo(updateAppInfoData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                final UpdateAppInfo.Response res = (UpdateAppInfo.Response) response;

                if (res.getResultType() == ResultType.SUCCESS) {
                    loadUserInfo();
                }
                else {
                    apiServer20.removeAllToken();
                    stopSelfService();
                }

                String msg = "KService [updateAppInfo] Result = " + res.getResultType().toString();
                DLog.d(msg);
                LogFile.saveLogAndView(getApplicationContext(), msg);
            }

            @Override
            public void onFail(String message) {
                apiServer20.removeAllToken();
                stopSelfService();

                String msg = "KService [updateAppInfo] fail = " + message;
                DLog.d(msg);
                LogFile.saveLogAndView(getApplicationContext(), msg);
            }
        });
    }

    /**
     * The user model, id and name are saved before the account-stop flag is checked, so a stopped
     * account's data is still stored when tokens are removed and the service stops. A non-SUCCESS
     * result or a failure also removes tokens and stops. A live account continues to loadNfcId
     * with its user id.
     */
    private void loadUserInfo() {
        final ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                final RequestMyUserInfo.Response res = (RequestMyUserInfo.Response) response;

                String msg = "KService [requestMyUserInfo] Result = " + res.getResultType().toString();
                DLog.d(msg);
                LogFile.saveLogAndView(getApplicationContext(), msg);

                if (res.getResultType() != ResultType.SUCCESS) {
                    apiServer20.removeAllToken();
                    stopSelfService();
                    return;
                }

                UserData.setUserModel(getApplicationContext(), res.getData());

                AppInfo.getInstance(getApplicationContext()).setUserId(res.getData().getUserId());
                AppInfo.getInstance(getApplicationContext()).setUserName(res.getData().getName());
                UserModel userInfo = res.getData();
                if (userInfo.getAccountStop() == 1) {
                    String stopMsg = "KService [requestMyUserInfo] Account Stop userId = "
                            + userInfo.getUserId() + " name = " + userInfo.getName();
                    DLog.d(stopMsg);
                    LogFile.saveLogAndView(getApplicationContext(), stopMsg);

                    apiServer20.removeAllToken();
                    stopSelfService();
                    return;
                }

                loadNfcId(res.getData().getUserId());
            }

            @Override
            public void onFail(String message) {
                apiServer20.removeAllToken();
                stopSelfService();

                String msg = "requestMyUserInfo fail = " + message;
                DLog.d(msg);
                LogFile.saveLogAndView(getApplicationContext(), msg);
            }
        });

    }

    /**
     * On success the NFC id is stored only for a SUCCESS result, and the chain goes on to the door
     * configs. On failure it goes on to loadDoorPermissions.
     */
    private void loadNfcId(long userId) {
        final ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestNfcId.Response res = (RequestNfcId.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    // Any other result leaves whatever NfcData held before. These two callbacks
                    // log with saveLog instead of saveLogAndView.
                    NfcData.setNfcId(res.getData());
                }

                String msg = "[requestNfcId] onSuccess result = " + res.getResultType();
                DLog.d(msg);
                LogFile.saveLog(getApplicationContext(), msg);
                loadDoorListConfig();
            }

            @Override
            public void onFail(String message) {
                String msg = "[requestNfcId] onFail msg = " + message;
                DLog.d(msg);
                LogFile.saveLog(getApplicationContext(), msg);
                loadDoorPermissions();
            }
        });
    }

    /**
     * The last step of the chain. An empty or null door list leaves DoorListData untouched. A
     * non-empty list refreshes the widgets, smart data and profile cache.
     */
    private void loadDoorPermissions() {
        final ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) response;
                String msg = "requestDoorPermissions result = " + res.getResultType();
                DLog.d(msg);
                LogFile.saveLogAndView(getApplicationContext(), msg);
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> doorList = res.getData();

                    String msg2 = "requestDoorPermissions doorList = "
                            + (doorList == null ? "null" : "not null doorList.size() = " + doorList.size());
                    DLog.d(msg2);
                    LogFile.saveLogAndView(getApplicationContext(), msg2);

                    // setFavoritesDoorId runs before setList, and setList runs before the widget
                    // reload, smart data load and profile cache, which read DoorListData.
                    if (doorList != null && doorList.size() > 0) {
                        DoorListData.setFavoritesDoorId(AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId());
                        DoorListData.setList(getApplicationContext(), doorList);
                        reloadNotifyWidget();
                        smartEvsaToDataLoad(); // 스마트키위 데이터 로드
                        startProfileCache(); // 프로필 캐시 업데이트
                    }
                }
            }

            @Override
            public void onFail(String message) {
                String msg = "requestDoorPermissions fail = " + message;
                DLog.d(msg);
                LogFile.saveLogAndView(getApplicationContext(), msg);
            }
        });
    }

    /**
     * Builds the same Intent a widget reload carries and feeds it to the dispatcher directly, not
     * as a broadcast, so the on/off setting and the widget style still decide what happens.
     */
    private void reloadNotifyWidget() {
        Intent intent = new Intent();
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");
        evsaToNotifyWidgetProcess(intent);
    }
    //endregion

    private void loadUserAndPermissions() {
        final ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                final RequestMyUserInfo.Response res = (RequestMyUserInfo.Response) response;
                UserData.setUserModel(getApplicationContext(), res.getData());

                AppInfo.getInstance(getApplicationContext()).setUserId(res.getData().getUserId());
                AppInfo.getInstance(getApplicationContext()).setUserName(res.getData().getName());

                if (res.getData().getAccountStop() == 1) {
                    stopSelfService();
                    return;
                }

                reloadDoorPermissions();
            }

            @Override
            public void onFail(String message) {
                stopSelfService();
            }
        });
    }

    /**
     * On SUCCESS the stored list is replaced by whatever comes back, unlike loadDoorPermissions,
     * which keeps the old list when the new one is null or empty. Only smart data is reloaded, not
     * the widgets. A failure changes nothing.
     */
    private void reloadDoorPermissions() {
        final ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> dataList = res.getData();
                    DoorListData.setList(getApplicationContext(), dataList);
                    smartEvsaToDataLoad(); // 스마트키위 데이터 로드
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    //region 보조애플 위젯 관리
    // 보조애플 위젯 타입과 on/off 상태에 따라서 보조애플 위젯 하나를 관리한다.
    EvsaToServiceNotifyDefault notifyDefault = null;
    /**
     * Each widget style keeps its own widget object, wrapper list and page or shown door. Each
     * NotifyDoorData wrapper carries a per-door LOCK, Opening or OPEN state that persists between
     * Intents until a reload rebuilds the list.
     */
    List<NotifyDoorData> notifyDefaultDoors = null;
    /**
     * Page passed to the default widget. A reload sets it back to 1, and the prev and next
     * handlers change it by one.
     */
    int notifyDefaultPage = 1;

    EvsaToServiceNotifySimple notifySimple = null;
    List<NotifyDoorData> notifySimpleDoors = null;
    /**
     * The single door the simple widget shows. Paging replaces it with a neighbour that
     * notifySimple picks from notifySimpleDoors.
     */
    NotifyDoorData notifySimpleDoor = null;

    EvsaToServiceNotifyList notifyList = null;
    List<NotifyDoorData> notifyListDoors = null;
    int notifyListPage = 1;

    public void evsaToNotifyWidgetProcess(Intent intent) {
        // The widget style and on/off setting are read on every call, so a settings change takes
        // effect on the next Intent. When the widget is off, every widget object is destroyed
        // whatever the action. The same four-maker override appears in showOpeningNotify and
        // getOpenTimeoutMillis, so all three agree on style 0 for those devices.
        AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
        boolean useNotifyWidget = appInfo.isNotifyWidgetUse();
        int widgetType = appInfo.getNotifyWidgetStyle();

        // 일부 제조사 기기는 기본 타입으로 고정
        if (Build.MANUFACTURER.equals("OPPO") || Build.MANUFACTURER.equals("HUAWEI")
                || Build.MANUFACTURER.equals("vivo") || Build.MANUFACTURER.equals("Xiaomi")) {
            widgetType = 0;
        }

        String msg = "evsaToNotifyWidgetProcess notifyWidgetUse = " + useNotifyWidget + " widgetType = " + widgetType;
        DLog.d(msg);
        LogFile.saveLogAndView(getApplicationContext(), msg);

        // 보조애플 위젯 사용설정이 안되어있으면 파괴처리하고 함수 종료.
        if (!useNotifyWidget) {
            evsaToNotifyWidgetDestroy();
            return;
        }

        // A stored style other than 0, 1 or 2 matches no case, and the Intent is dropped.
        switch (widgetType) {
            case 0:
                dispatchDefaultAction(intent);
                break;
            case 1:
                dispatchSimpleAction(intent);
                break;
            case 2:
                dispatchListAction(intent);
                break;
        }
    }

    /**
     * Destroys every style's widget that exists, not just the active one. The fields keep their
     * objects, and a later create or reload call replaces them.
     */
    public void evsaToNotifyWidgetDestroy() {
        if (notifyDefault != null) {
            notifyDefault.destroy();
        }

        if (notifySimple != null) {
            notifySimple.destroy();
        }

        if (notifyList != null) {
            notifyList.destroy();
        }
    }

    /**
     * Used once a temporary key has been granted. It marks the door Opening, redraws the active
     * style, then starts the open. The default and list styles redraw their whole wrapper list,
     * while the simple style draws only this door.
     */
    private void showOpeningNotify(NotifyDoorData doorData) {
        int widgetType = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetStyle();

        // 일부 제조사 기기는 기본 타입으로 고정
        if (Build.MANUFACTURER.equals("OPPO") || Build.MANUFACTURER.equals("HUAWEI")
                || Build.MANUFACTURER.equals("vivo") || Build.MANUFACTURER.equals("Xiaomi")) {
            widgetType = 0;
        }

        doorData.setAction(NotifyActionType.Opening);

        switch (widgetType) {
            case 0:
                notifyDefault.showLockNotify(notifyDefaultDoors);
                break;
            case 1:
                notifySimple.showNotify(doorData);
                break;
            case 2:
                notifyList.showLockNotify(notifyListDoors);
                break;
        }

        WidgetAction.widgetOpenStart(this, doorData.getDoorPermissionModel());
    }

    /**
     * Uses the same rule as scheduleLockNotify: the open time in seconds, with 0 read as 5, plus
     * 2, returned in milliseconds. For example, openTime 3 gives 5000 and openTime 0 gives 7000.
     * An unknown style, a list not built yet or a door missing from the list also give 7000.
     */
    private int getOpenTimeoutMillis(long doorId) {
        int widgetType = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetStyle();

        // 일부 제조사 기기는 기본 타입으로 고정
        if (Build.MANUFACTURER.equals("OPPO") || Build.MANUFACTURER.equals("HUAWEI")
                || Build.MANUFACTURER.equals("vivo") || Build.MANUFACTURER.equals("Xiaomi")) {
            widgetType = 0;
        }

        List<NotifyDoorData> doors = null;
        switch (widgetType) {
            case 0:
                doors = notifyDefaultDoors;
                break;
            case 1:
                doors = notifySimpleDoors;
                break;
            case 2:
                doors = notifyListDoors;
                break;
            default:
                return 7000;

        }

        if (doors == null) {
            return 7000;
        }

        for (NotifyDoorData door: doors) {
            if (door.getDoorId() != doorId) {
                continue;
            }

            int sec = door.getOpenTime() == 0 ? 5 : door.getOpenTime();
            sec += 2;
            return (sec * 1000);
        }

        return 7000;
    }

//    default widget
    private void dispatchDefaultAction(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getStringExtra("action");

        switch (action) {
            case "reload":
                notifyDefaultPage = 1;
                createDefaultNotify(notifyDefaultPage);
                break;
            case "openAction":
                openDoorAction(intent);
                break;
            case "cancelAction":
                cancelOpenAction(intent);
                break;
            case "locked":
                lockedAction(intent);
                break;
            case "opened":
                openedAction(intent);
                break;
            case "prevPage":
                prevDefaultPage();
                break;
            case "nestPage":
                nextDefaultPage();
                break;
        }
    }

    private void prevDefaultPage() {
        if (notifyDefault == null) {
            return;
        }

        int defaultColor = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
        notifyDefaultPage--;
        notifyDefault.createNotifyList(notifyDefaultPage, defaultColor);
        notifyDefault.showLockNotify(notifyDefaultDoors);
    }

    private void nextDefaultPage() {
        if (notifyDefault == null) {
            return;
        }

        int defaultColor = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
        notifyDefaultPage++;
        notifyDefault.createNotifyList(notifyDefaultPage, defaultColor);
        notifyDefault.showLockNotify(notifyDefaultDoors);
    }


    /**
     * Starts from scratch each time. The old widget is destroyed and the wrapper list is rebuilt
     * from DoorListData, with each door's list index and the LOCK state, so any Opening or OPEN
     * state is lost. An empty door list destroys every style's widget instead.
     */
    private void createDefaultNotify(int page) {
        // 기존 정보 삭제
        if (notifyDefault != null) {
            notifyDefault.destroy();
            notifyDefault = null;
        }

        if (DoorListData.isEmpty()) {
            evsaToNotifyWidgetDestroy();
            return;
        }

        if (notifyDefaultDoors == null) {
            notifyDefaultDoors = new ArrayList<>();
        }

        notifyDefaultDoors.clear();

        List<PermissionRelatedDataModel> doorList = DoorListData.getList();
        for (int i = 0; i < doorList.size(); i++) {
            PermissionRelatedDataModel door = doorList.get(i);
            NotifyDoorData doorData = new NotifyDoorData(door, i);
            doorData.setAction(NotifyActionType.LOCK);
            notifyDefaultDoors.add(doorData);
        }
        // -----

        int defaultColor = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
        notifyDefault = new EvsaToServiceNotifyDefault(this, notifyDefaultDoors, page, defaultColor);
        notifyDefault.showLockNotify(notifyDefaultDoors);
    }


    /**
     * Only the default style checks the network and the temporary-user case. For a temp user, the
     * Opening state appears only after requestTempDoorKey gets SUCCESS. No network, an unusable
     * door (see isDoorUsable), or an id missing from the list leaves everything as it was. A
     * missing doorId extra reads as -1 and is ignored.
     */
    private void openDoorAction(Intent creator) {
        long doorId = creator.getLongExtra("doorId", -1);
        if (doorId == -1) {
            return;
        }

        if (notifyDefaultDoors == null) {
            return;
        }

        NotifyDoorData doorData;
        for (NotifyDoorData door : notifyDefaultDoors) {
            if (door.getDoorId() != doorId) {
                continue;
            }

            doorData = door;
            if (!AppUtils.isNetworkActivate(this)) {
                return;
            }

            if (isTempUser(doorData.getDoorPermissionModel())) {
                requestTempDoorKey(doorData);
                return;
            }

            if (!isDoorUsable(doorData.getDoorPermissionModel())) {
                return;
            }

            doorData.setAction(NotifyActionType.Opening);
            notifyDefault.showLockNotify(notifyDefaultDoors);
            WidgetAction.widgetOpenStart(this, doorData.getDoorPermissionModel());

            break;
        }
    }

    /**
     * After the open is cancelled, code 0 is reported. sendDoorStatusCode turns that into
     * "locked", so the LOCK state is redrawn through the normal dispatcher.
     */
    private void cancelOpenAction(Intent creator) {
        long doorId = creator.getLongExtra("doorId", -1);
        if (doorId == -1) {
            return;
        }

        if (notifyDefaultDoors == null) {
            return;
        }

        NotifyDoorData doorData;
        for (NotifyDoorData door : notifyDefaultDoors) {
            if (door.getDoorId() != doorId) {
                continue;
            }

            doorData = door;
            WidgetAction.widgetOpenCancel(doorData.getDoorPermissionModel());
            sendDoorStatusCode(doorData.getDoorId(), 0);
            break;
        }
    }

    /**
     * Also reached through the delayed Intent that scheduleLockNotify posts after a door opens.
     */
    private void lockedAction(Intent creator) {
        long doorId = creator.getLongExtra("doorId", -1);
        if (doorId == -1) {
            return;
        }

        if (notifyDefaultDoors == null) {
            return;
        }

        NotifyDoorData doorData;
        for (NotifyDoorData door : notifyDefaultDoors) {
            if (door.getDoorId() == doorId) {
                doorData = door;
                doorData.setAction(NotifyActionType.LOCK);
                notifyDefault.showLockNotify(this.notifyDefaultDoors);
                break;
            }
        }
    }

    /**
     * Marks the door OPEN, redraws, and posts the timed return to LOCK. A second opened event for
     * the same door posts another timer, and each timer ends in a locked action.
     */
    private void openedAction(Intent creator) {
        long doorId = creator.getLongExtra("doorId", -1);
        if (doorId == -1) {
            return;
        }

        if (notifyDefaultDoors == null) {
            return;
        }

        NotifyDoorData doorData;
        for (NotifyDoorData door : notifyDefaultDoors) {
            if (door.getDoorId() != doorId) {
                continue;
            }

            doorData = door;
            doorData.setAction(NotifyActionType.OPEN);
            notifyDefault.showLockNotify(notifyDefaultDoors);
            scheduleLockNotify(doorData);

            return;
        }
    }

//    simple widget
    private void loadSimpleDoors() {
        if (DoorListData.isEmpty()) {
            return;
        }

        if (notifySimpleDoors == null) {
            notifySimpleDoors = new ArrayList<>();
        }

        notifySimpleDoors.clear();

        List<PermissionRelatedDataModel> doorList = DoorListData.getList();
        for (int i = 0; i < doorList.size(); i++) {
            PermissionRelatedDataModel door = doorList.get(i);
            NotifyDoorData doorData = new NotifyDoorData(door, i);
            doorData.setAction(NotifyActionType.LOCK);
            notifySimpleDoors.add(doorData);
        }

        long favoritesDoorId = AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId();
        notifySimpleDoor = notifySimple.getNotifyDoor(notifySimpleDoors, favoritesDoorId);
    }
    /**
     * The widget object is created even when the Intent has no action. That lets the reload and
     * paging helpers below use notifySimple without a null check.
     */
    private void dispatchSimpleAction (Intent intent) {
        if (notifySimple == null) {
            notifySimple = new EvsaToServiceNotifySimple(this);
        }

        // 액션 정보가 없으면 return
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getStringExtra("action");

        switch (action) {
            case "reload":
                reloadSimpleNotify();
                break;
            case "openAction":
                openSimpleAction(intent);
                break;
            case "cancelAction":
                cancelSimpleAction(intent);
                break;
            case "opened":
                openedSimpleAction(intent);
                break;
            case "locked":
                lockedSimpleAction(intent);
                break;
            case "prevPage":
                prevSimplePage();
                break;
            case "nestPage":
                nextSimplePage();
                break;
        }

    }


    /**
     * The neighbour choice is left to notifySimple, over the current wrapper list. Without a
     * widget object the result is null.
     */
    private NotifyDoorData getPrevSimpleDoor(NotifyDoorData doorData) {
        if (notifySimple == null) {
            return null;
        }

        return notifySimple.getPrevNotifyDoor(notifySimpleDoors, doorData);
    }

    private NotifyDoorData getNextSimpleDoor(NotifyDoorData doorData) {
        if (notifySimple == null) {
            return null;
        }

        return notifySimple.getNextNotifyDoor(notifySimpleDoors, doorData);
    }

    private void reloadSimpleNotify() {
        loadSimpleDoors();
        int color = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
        notifySimple.reloadNotify(notifySimpleDoor, color);
    }

    /**
     * The shown door is replaced by its neighbour first, so reloadNotify draws the new one with
     * the current colour.
     */
    private void prevSimplePage() {
        notifySimpleDoor = getPrevSimpleDoor(notifySimpleDoor);

        int color = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();

        notifySimple.reloadNotify(notifySimpleDoor, color);
    }

    private void nextSimplePage() {
        notifySimpleDoor = getNextSimpleDoor(notifySimpleDoor);

        int color = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();

        notifySimple.reloadNotify(notifySimpleDoor, color);
    }

    /**
     * The LOCK state is stored for any matching door, but only the door on screen is redrawn.
     */
    private void lockedSimpleAction(Intent intent) {
        long doorId = intent.getLongExtra("doorId", -1);
        if (doorId == -1) {
            return;
        }


        if (notifySimpleDoors == null) {
            return;
        }

        NotifyDoorData doorData;
        for(NotifyDoorData door : notifySimpleDoors) {
            if (door.getDoorId() != doorId) {
                continue;
            }

            doorData = door;

            doorData.setAction(NotifyActionType.LOCK);
            if (notifySimpleDoor != null && notifySimpleDoor.getDoorId() == doorData.getDoorId()) {
                notifySimple.showNotify(doorData);
            }
            break;
        }
    }



    /**
     * Any matching door is marked OPEN, but only the door on screen is redrawn and given a lock
     * timer.
     */
    private void openedSimpleAction(Intent creator) {
        long doorId = creator.getLongExtra("doorId", -1);
        if (doorId == -1) {
            return;
        }

        if (notifySimpleDoors == null) {
            return;
        }

        NotifyDoorData doorData;
        for (NotifyDoorData door : notifySimpleDoors) {
            if (door.getDoorId() != doorId) {
                continue;
            }

            doorData = door;
            doorData.setAction(NotifyActionType.OPEN);
            if (notifySimpleDoor != null && notifySimpleDoor.getDoorId() == doorData.getDoorId()) {
                notifySimple.showNotify(doorData);
                scheduleLockNotify(notifySimpleDoor);
            }
            
            break;
        }
    }

    /**
     * Unlike the default style, this path has no network or temp-user check. The open starts
     * before the state changes to Opening, and only the door on screen is redrawn.
     */
    private void openSimpleAction(Intent creator) {
        long doorId = creator.getLongExtra("doorId", -1);
        if (doorId == -1) {
            return;
        }

        if (notifySimpleDoors == null) {
            return;
        }

        NotifyDoorData doorData;
        for (NotifyDoorData door : notifySimpleDoors) {
            if (door.getDoorId() != doorId) {
                continue;
            }

            doorData = door;
            if (!isDoorUsable(doorData.getDoorPermissionModel())) {
                return;
            }

            WidgetAction.widgetOpenStart(this, doorData.getDoorPermissionModel());
            doorData.setAction(NotifyActionType.Opening);

            if (notifySimpleDoor != null && notifySimpleDoor.getDoorId() == doorData.getDoorId()) {
                notifySimple.showNotify(doorData);
            }

            break;

        }

    }

    /**
     * As in the default style, the open is cancelled and code 0 is reported. That comes back as
     * "locked" and reaches lockedSimpleAction.
     */
    private void cancelSimpleAction(Intent intent) {
        long doorId = intent.getLongExtra("doorId", -1);
        if (doorId == -1) {
            return;
        }

        if (notifySimpleDoors == null) {
            return;
        }

        NotifyDoorData doorData;
        for (NotifyDoorData door : notifySimpleDoors) {
            if (door.getDoorId() != doorId) {
                continue;
            }

            doorData = door;
            WidgetAction.widgetOpenCancel(doorData.getDoorPermissionModel());
            sendDoorStatusCode(doorData.getDoorId(), 0);
            break;
        }
    }

//    list widget
    private void dispatchListAction(Intent intent) {
        // 액션 정보가 없으면 return
        if (intent == null || intent.getAction() == null) {
            return;
        }

        // Same command set and "nestPage" spelling as the default style. A reload always returns
        // to page 1 and rebuilds the list.
        String action = intent.getStringExtra("action");

        switch (action) {
            case "reload":
                notifyListPage = 1;
                createListNotify(notifyListPage);
                break;
            case "openAction":
                openListAction(intent);
                break;
            case "cancelAction":
                cancelListAction(intent);
                break;
            case "locked":
                lockedListAction(intent);
                break;
            case "opened":
                openedListAction(intent);
                break;
            case "prevPage":
                prevListPage();
                break;
            case "nestPage":
                nextListPage();
                break;
        }
    }

    private void prevListPage() {
        // Both the widget and its list exist only after a reload has run with doors present, so
        // paging before that does nothing.
        if (notifyList == null || notifyListDoors == null) {
            return;
        }

        int listColor = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();

        notifyListPage--;
        notifyList.createNotifyList(notifyListPage, listColor);
        notifyList.showLockNotify(notifyListDoors);
    }

    private void nextListPage() {
        if (notifyList == null || notifyListDoors == null) {
            return;
        }

        int listColor = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();

        notifyListPage++;
        notifyList.createNotifyList(notifyListPage, listColor);
        notifyList.showLockNotify(notifyListDoors);
    }

    /**
     * Same rebuild as createDefaultNotify. The previous object is destroyed, and the wrappers are
     * rebuilt in the LOCK state with their list indexes. An empty door list destroys every style's
     * widget.
     */
    private void createListNotify(int page) {
        // 전의 자료구조 초기화
        if (notifyList != null) {
            notifyList.destroy();
            notifyList = null;
        }

        if (DoorListData.isEmpty()) {
            evsaToNotifyWidgetDestroy();
            return;
        }

        if (notifyListDoors == null) {
            notifyListDoors = new ArrayList<>();
        }

        notifyListDoors.clear();

        List<PermissionRelatedDataModel> doorList = DoorListData.getList();
        for (int i = 0; i < doorList.size(); i++) {
            PermissionRelatedDataModel door = doorList.get(i);
            NotifyDoorData doorData = new NotifyDoorData(door, i);
            doorData.setAction(NotifyActionType.LOCK);
            notifyListDoors.add(doorData);
        }
        // ---

        int listColor = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
        notifyList = new EvsaToServiceNotifyList(this, notifyListDoors, page, listColor);
        notifyList.showLockNotify(notifyListDoors);
    }

    /**
     * Like the simple style, there is no network or temp-user check. The whole list is redrawn
     * after the door is marked Opening.
     */
    private void openListAction(Intent intent) {
        long doorId = intent.getLongExtra("doorId", -1);
        if (doorId == -1) {
            return;
        }

        if (notifyListDoors == null) {
            return;
        }

        NotifyDoorData doorData;
        for (NotifyDoorData door: notifyListDoors) {
            if (door.getDoorId() != doorId) {
                continue;
            }

            doorData = door;

            if (!isDoorUsable(doorData.getDoorPermissionModel())) {
                return;
            }

            WidgetAction.widgetOpenStart(this, doorData.getDoorPermissionModel());
            doorData.setAction(NotifyActionType.Opening);
            notifyList.showLockNotify(notifyListDoors);
            break;
        }
    }

    /**
     * Code 0 maps to "locked", so the dispatcher sends the door back through lockedListAction.
     */
    private void cancelListAction(Intent intent) {
        long doorId = intent.getLongExtra("doorId", -1);
        if (doorId == -1) {
            return;
        }

        if (notifyListDoors == null) {
            return;
        }

        NotifyDoorData doorData;
        for (NotifyDoorData door : notifyListDoors) {
            if (door.getDoorId() != doorId) {
                continue;
            }

            doorData = door;

            WidgetAction.widgetOpenCancel(doorData.getDoorPermissionModel());
            sendDoorStatusCode(doorData.getDoorId(), 0);
            break;
        }
    }

    private void lockedListAction(Intent intent) {
        long doorId = intent.getLongExtra("doorId", -1);
        if (doorId == -1) {
            return;
        }

        if (notifyListDoors == null) {
            return;
        }

        NotifyDoorData doorData;
        for(NotifyDoorData door : notifyListDoors) {
            if (door.getDoorId() != doorId) {
                continue;
            }

            doorData = door;

            doorData.setAction(NotifyActionType.LOCK);
            notifyList.showLockNotify(notifyListDoors);
            break;
        }

    }

    /**
     * Marks the door OPEN, redraws the list and posts the delayed return to LOCK, as the default
     * style does.
     */
    private void openedListAction(Intent intent) {

        long doorId = intent.getLongExtra("doorId", -1);
        if (doorId == -1) {
            return;
        }

        if (notifyListDoors == null) {
            return;
        }

        NotifyDoorData doorData;
        for (NotifyDoorData door : notifyListDoors) {
            if (door.getDoorId() != doorId) {
                continue;
            }

            doorData = door;

            doorData.setAction(NotifyActionType.OPEN);
            notifyList.showLockNotify(notifyListDoors);
            scheduleLockNotify(doorData);
            break;
        }
    }

//    시간이 지나면 잠금상태로 보조애플 위젯 명령
    private void scheduleLockNotify(NotifyDoorData doorData) {
        // The open time is in seconds; 0 is read as 5, and 2 seconds are added. For example,
        // openTime 4 gives 6 seconds, a delay of 6000 ms.
        int sec = doorData.getOpenTime() == 0 ? 5 : doorData.getOpenTime();
        sec += 2;
        int delayTime = sec * 1000;

        Looper looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);
        // Posted on the main looper, and routed back through evsaToNotifyWidgetProcess. The widget
        // type and the on/off setting in force when the delay ends decide what happens, not those
        // in force when the open was shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("notifyWidgetAction");
                intent.putExtra("action", "locked");
                intent.putExtra("doorId", doorData.getDoorId());
                evsaToNotifyWidgetProcess(intent);
            }
        }, delayTime);
    }

    /**
     * Turns a boolean into "locked" or "opened" and dispatches the Intent directly, as
     * sendDoorStatusCode does from a numeric code.
     */
    private void sendLockStateIntent(long doorId, boolean isLocked) {
        String action = isLocked ? "locked" :
                "opened";

        Intent intent = new Intent();
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", action);
        intent.putExtra("doorId", doorId);
        evsaToNotifyWidgetProcess(intent);
    }

    /**
     * Codes 1 to 4 count as opened and every other code as locked. Code 0 from the cancel handlers
     * gives "locked", and code 3 gives "opened". The result re-enters evsaToNotifyWidgetProcess, so
     * it reaches whichever widget type is active.
     */
    private void sendDoorStatusCode(long doorId, int code) {
        String action = (code >= 1 && code <= 4) ?
                "opened" : "locked";

        Intent intent = new Intent();
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", action);
        intent.putExtra("doorId", doorId);
        evsaToNotifyWidgetProcess(intent);
    }

    private void sendBleLockedIntent(String bleMac) {
        Intent intent = new Intent();
        intent.setAction("locked");
        intent.putExtra("bleMac", bleMac);
        evsaToNotifyWidgetProcess(intent);
    }

    /**
     * A stored user model is required. The log sender is made once, with AppInfo's user id, and is
     * reused here and by saveActivityLog.
     */
    public void doorActionLogSendAll() {
        if (UserData.getUserModel(getApplicationContext()) == null) {
            return;
        }

        if (sendActionLog == null) {
            long userId = AppInfo.getInstance(this).getUserId();
            sendActionLog = SendActionLog.getInstance(getApplicationContext(), userId);
        }

        sendActionLog.activityLogSelectAndSend();
    }

    /**
     * Looks up the door by BLE MAC and records the action under that door's user. Temporary users
     * are recorded with user id -1. The sender is created lazily with the first user id seen, and
     * later calls reuse it. Any exception while building or saving the record is caught and
     * dropped, so that action is not logged.
     */
    private void saveActivityLog(String BLEMac, int actionCode, String actionType) {
        try {
            PermissionRelatedDataModel doorInfo = DoorListData.getDoorInfo(BLEMac);
            long userId = doorInfo.getUserId();
            String userName = doorInfo.getUserName();

            if (doorInfo.getUserType() == UserType.getValue(UserType.TEMP_USER)) {
                userId = -1;
            }

            if (sendActionLog == null) {
                sendActionLog = SendActionLog.getInstance(getApplicationContext(), userId);
            }

            long doorId = doorInfo.getDoorId();
            String doorName = doorInfo.getDoorName();
            String bleMacSrc = doorInfo.getBleMacSrc();
            String langCode = AppUtils.getLanguageCode(getApplicationContext());
            int _actionCode = actionCode;

            sendActionLog.saveActivityLogDB(userId, userName, actionType, _actionCode, doorId, doorName, bleMacSrc, langCode);
        } catch (Exception ignored) {

        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means repeated calls replace one pending alarm
     * instead of adding another. RestartReceiver gets the "ACTION.Restart.EvsaToService" action,
     * which handleIntentAction treats like a boot and reloads data.
     */
    private void scheduleRestart() {
        Intent intent = new Intent(this, RestartReceiver.class);
        intent.setAction("ACTION.Restart.EvsaToService");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        // The alarm fires 15 seconds from now in wall-clock time, and RTC_WAKEUP wakes the device.
        // On M and later, setExactAndAllowWhileIdle still fires in Doze. KitKat to L use setExact,
        // because plain set is inexact there. Older versions use set, which is exact before
        // KitKat.
        final int restartTime = 15 * 1000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + restartTime, pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + restartTime, pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + restartTime, pendingIntent);
        }

        long time = System.currentTimeMillis();
    }

    /**
     * Fires once at once and then about every 10 seconds. setInexactRepeating lets the system
     * shift and batch the firings. Request code 0 does not clash with the restart alarm, because
     * the two Intents differ in target class and action.
     */
    private void scheduleGpsBleCheck() {
        Intent intent = new Intent(this, GpsBleReceiver.class);
        intent.setAction("ACTION.gps.and.ble.check");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        final int time = 10 * 1000;
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), time, pendingIntent);
    }
    //endregion

//    region BroadcastReceiver
    private BroadcastReceiver tokenReceiver = null;
    /**
     * Both receivers are kept in fields so onDestroy can unregister the same objects. The
     * unregister methods set them back to null.
     */
    private BroadcastReceiver smartEvsaToReceiver = null;
    /**
     * Captured during field initialization, before the constructor swaps in crashHandler.
     * onDestroy puts it back.
     */
    private final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    private void registerTokenReceiver() {
        if (tokenReceiver == null) {
            tokenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The filter admits only these two actions, so getAction is set whenever this
                    // runs.
                    if (intent.getAction().equals(MSG_NEW_TOKEN)) {
                        onNewTokenIntent(intent);
                    }
                    if (intent.getAction().equals(MSG_MESSAGE_RECEIVED)) {
                        onMessageReceived(intent);
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MSG_NEW_TOKEN);
        intentFilter.addAction(MSG_MESSAGE_RECEIVED);
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, intentFilter);
    }

    private void unregisterTokenReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        tokenReceiver = null;
    }

    private void onNewTokenIntent(Intent intent) {
        String token = intent.getStringExtra(MSG_EXTRA_TOKEN);
        updateDeviceToken(token);
    }

    /**
     * A null token is stored and sent as "none". Only a token that differs from the stored one is
     * saved and uploaded, so repeated callbacks with the same token make no server call.
     * Exceptions from the compare, save or upload start are swallowed.
     */
    private void updateDeviceToken(String token) {
        try {
            if (token == null) {
                token = "none";
            }

            if (!token.equals(AppInfo.getInstance(getApplicationContext()).getDeviceToken())) {
                AppInfo.getInstance(getApplicationContext()).setDeviceToken(token);
                sendAppInfo(token);
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * A stored user id of -1 drops every push, test pushes included. The model is read back as the
     * Serializable extra that the sender put under MSG_EXTRA_PUSHDATAMODEL.
     */
    private void onMessageReceived(Intent intent) {
        if (AppInfo.getInstance(getApplicationContext()).getUserId() == -1) {
            return;
        }

        PushDataModel pushData = (PushDataModel) intent.getSerializableExtra(MSG_EXTRA_PUSHDATAMODEL);
        handlePush(pushData);
    }

    /**
     * Test pushes are answered to the server and go no further. Other pushes show a notification
     * when push display is on, then run their action only when isPushForCurrentUser returns false.
     */
    private void handlePush(PushDataModel pushData) {
        IKService service = serviceCallback;

        if (pushData.getPushType() == PushType.PUSH_TEST) {
            sendPushTestResult(pushData);
            return;
        }

        if (AppInfo.getInstance(getApplicationContext()).getPushServiceUse()) {
            showPushNotification(pushData);
        }

        if (!isPushForCurrentUser(pushData)) {
            dispatchPushType(pushData);
        }
    }

    /**
     * Echoes the message uid and extra data with the device's OS version, app version, maker and
     * model, with os set to 0. Success or failure is only logged.
     */
    private void sendPushTestResult(PushDataModel pushData) {
        PushTestData pushTestData = new PushTestData();
        pushTestData.setMsgUid(pushData.getMsgUid());
        pushTestData.setExtData(pushData.getExtData());
        pushTestData.setOs(0);
        pushTestData.setOsVer(Build.VERSION.RELEASE);
        pushTestData.setAppVer(AppInfo.getInstance(this).getCurrentVersion());
        pushTestData.settVendor(Build.MANUFACTURER);
        pushTestData.settModel(Build.MODEL);

        DLog.d("pushTestData msgUid = " + pushTestData.getMsgUid() + " pushData.getMsgUid() " + pushData.getMsgUid());
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).pushTestResult(pushTestData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                DLog.v(" pushTestResult SUCCESS");
            }

            @Override
            public void onFail(String message) {
                DLog.v(" pushTestResult Fail = " + message);
            }
        });
    }

    /**
     * A true result makes handlePush skip the push's action. Account and door-permission pushes
     * are skipped when they name another user. CONTROL_DOOR is skipped when it names the current
     * user. UPDATED_DOOR_PERMISSION and all other types go ahead. For example, LOGIN for user 7
     * while AppInfo holds 7 returns false, so logoutProcess runs.
     */
    private boolean isPushForCurrentUser(PushDataModel pushData) {
        switch (pushData.getPushType()) {
            case LOGIN:
            case ACCOUNT_ACTIVATION:
            case ADDED_DOOR_PERMISSION:
            case DOOR_PERMISSION_ACTIVATION:
            case REMOVED_DOOR_PERMISSION:
                if (AppInfo.getInstance(getApplicationContext()).getUserId() != pushData.getUserId()) {
                    return true;
                }
                break;
            case UPDATED_DOOR_PERMISSION:
                return false;
            case CONTROL_DOOR:
                if (AppInfo.getInstance(getApplicationContext()).getUserId() == pushData.getUserId()) {
                    return true;
                }
                break;
        }

        return false;
    }

    private void showPushNotification(PushDataModel pushData) {
        NotificationMsg.getInstance(this).viewMsg(100, pushData);
    }

    /**
     * LOGIN, RESET_PASSWORD and an ACCOUNT_ACTIVATION that deactivates all log the user out.
     * Door-permission pushes clear home-widget data first, then patch the door list only when one
     * is loaded. Bridge pushes go only to a bound client and are dropped when none is registered.
     */
    private void dispatchPushType(PushDataModel pushData) {
        switch (pushData.getPushType()) {
            case LOGIN:
                logoutProcess();
                break;
            case ACCOUNT_ACTIVATION:
                if (!pushData.getActivated()) {
                    logoutProcess();
                    break;
                }
                break;
            case ADDED_DOOR_PERMISSION:
            case DOOR_PERMISSION_ACTIVATION:
            case REMOVED_DOOR_PERMISSION:
            case UPDATED_DOOR_PERMISSION:
                clearWidgetOnPush(pushData);
                // clearWidgetOnPush runs even when no door list is loaded; only the list patch
                // below needs one.
                if (DoorListData.getList() == null) {
                    return;
                }

                handleDoorPermissionPush(pushData);
                break;
            case CONTROL_DOOR:
                // Action codes 1 to 4, the range sendDoorStatusCode treats as opened, pass the
                // push to the smart process and ask the home widget to refresh its action log.
                // Other codes do nothing.
                switch (pushData.getActionCode()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // smartEvsaToProcess is created in onCreate and only cleared in onDestroy,
                        // so it is expected to be set while pushes arrive.
                        smartEvsaToProcess.smartEvsaToStopDataSet(pushData);
                        sendWidgetAction(WidgetActionType.ACTION_LOG_UPDATE, pushData.getDoorId());
                        break;
                    default:
                        break;
                }
                break;
            case RESET_PASSWORD:
                logoutProcess();
                break;
            case BRIDGE_DOOR_LOCK_OPEN:
            case BRIDGE_DOOR_LOCK_CLOSE:
            case BRIDGE_DOOR_LOCK_STATUS:
            case BRIDGE_DOOR_BANK_STATUS:
            case BRIDGE_DOOR_BANK_GET_PASSCODE:
            case BRIDGE_DOOR_BANK_SET_PASSCODE:
            case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
            case BRIDGE_DOOR_BANK_SET_RFID:
            case BRIDGE_DOOR_BANK_REMOVE_RFID:
            case BRIDGE_DOOR_SET_1_TIME_PASSCODE:
            case BRIDGE_SET_OTP_TIME:
            case BRIDGE_DOOR_SET_PASSCODE_OLD:
            case BRIDGE_DOOR_DEVICE_INFO:
            case BRIDGE_DOOR_DEVICE_OTA:
            case BRIDGE_DOOR_DEVICE_RESET:
                // Without a bound client there is nowhere to send bridge commands, and the push is
                // dropped.
                if (serviceCallback != null) {
                    serviceCallback.onBridgePushData(pushData);
                }
                break;
            default:
                break;
        }
    }

    private void handleDoorPermissionPush(PushDataModel pushData) {
        long userId = pushData.getUserId();
        long doorId = pushData.getDoorId();

        switch (pushData.getPushType()) {
            case ADDED_DOOR_PERMISSION:
                loadAddedDoorPermission(userId, doorId);  // door added
                break;
            case DOOR_PERMISSION_ACTIVATION:
                applyPermissionActivation(userId, doorId, pushData.getActivated());    // user activated
                break;
            case REMOVED_DOOR_PERMISSION:
                removeDoorPush(doorId);  // door removed
                break;
            case UPDATED_DOOR_PERMISSION:
                loadUpdatedDoorPermission(doorId);  // door updated
                break;
        }
    }

    /**
     * On SUCCESS the door's details are added. The client is told about the added door whatever
     * the result type, but a transport failure tells no one.
     */
    private void loadAddedDoorInfo(final Context context, final long doorId) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppType.EVSATO_ORG);
        apiServer20.requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorInfo.Response res = (RequestDoorInfo.Response) response;

                if (res.getResultType() == ResultType.SUCCESS) {
                    DoorListData.addDoorInfoList(res.getData());
                }

                if (serviceCallback != null) {
                    serviceCallback.onPushData(PushType.ADDED_DOOR_PERMISSION, doorId);
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * The server returns every permission on the door, and only the entry whose user id matches
     * the push is kept. With no match nothing changes. After that, door info is fetched, the
     * profile cache refreshed and the widget reloaded. A failure does nothing.
     */
    private void loadAddedDoorPermission(final long userId, final long doorId) {
        final ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorPermissionsForDoor.Response res = (RequestDoorPermissionsForDoor.Response) response;

                if (res.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> dataList = res.getData();
                    PermissionRelatedDataModel newDoor = null;
                    for (PermissionRelatedDataModel data : dataList) {
                        if (data.getUserId() == userId) {
                            newDoor = data;
                            break;
                        }
                    }

                    if (newDoor == null) {
                        return;
                    }

                    DoorListData.addDoorPush(getApplicationContext(), newDoor);
                    if (DoorListData.isTempDoor(newDoor.getDoorId())) {
                        // isTempDoor checks the door that addDoorPush has just stored, so this
                        // check has to come after the add.
                        AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode("");
                    }

                    loadAddedDoorInfo(getApplicationContext(), doorId);

                    startProfileCache();

                    reloadNotifyWidget();
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * Matches on the signed-in user's id from UserData, not the push's user id. updateDoor returns
     * the stored door, and a GUEST door has its home-widget data cleared. The bound client, if
     * any, is told last.
     */
    private void loadUpdatedDoorPermission(final long doorId) {
        final ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorPermissionsForDoor.Response res = (RequestDoorPermissionsForDoor.Response) response;

                if (res.getResultType() == ResultType.SUCCESS) {
                    long userId = UserData.getUserModel(getApplicationContext()).getUserId();
                    PermissionRelatedDataModel updatedDoor = null;
                    for (PermissionRelatedDataModel data : res.getData()) {
                        if (data.getUserId() == userId) {
                            updatedDoor = data;
                            break;
                        }
                    }

                    if(updatedDoor == null) {
                        return;
                    }

                    PermissionRelatedDataModel door = DoorListData.updateDoor(getApplicationContext(), updatedDoor);
                    if(door != null && door.getUserType() == UserType.getValue(UserType.GUEST)) {
                        clearWidgetDoorData(door.getDoorId());
                    }
                    
                    if (serviceCallback != null) {
                        serviceCallback.onPushData(PushType.UPDATED_DOOR_PERMISSION, doorId);
                        return;
                    }
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * A door not held locally ends here, with no change and no client message.
     */
    private void removeDoorPush(long doorId) {
        PermissionRelatedDataModel doorItem = DoorListData.getDoorInfo(doorId);
        if (doorItem == null) {
            return;
        }
        DoorListData.removeDoor(getApplicationContext(), doorId);

        if (serviceCallback != null) {
            serviceCallback.onPushData(PushType.REMOVED_DOOR_PERMISSION, doorId);
        }
    }

    /**
     * A null door from setPermissionActivation ends here. A stopped permission (permStop 1)
     * cancels both a widget open and a smart open in progress before the client is told.
     */
    private void applyPermissionActivation(long userId, long doorId, boolean isActivate) {
        PermissionRelatedDataModel doorItem = DoorListData.setPermissionActivation(userId, doorId, isActivate);
        if (doorItem == null) {
            return;
        }

        if (doorItem.getPermStop() == 1) {
            WidgetAction.widgetOpenCancel(doorItem);
            SmartEvsaToAction.smartEvsaToCancel(doorItem);
        }

        if (serviceCallback != null) {
            serviceCallback.onPushData(PushType.DOOR_PERMISSION_ACTIVATION, doorId);
        }
    }

    /**
     * With the device's automatic time setting off, no door is usable; if that setting cannot be
     * read, the check is skipped. Beyond that, a null model or a stopped permission fails, and
     * non-guest users pass. Guests must be inside the allowed date range and daily time window,
     * both ends included, on an allowed weekday.
     */
    private boolean isDoorUsable(PermissionRelatedDataModel model) {
        try {
            ContentResolver cv = this.getContentResolver();
            final int deviceSystemSetting = Settings.System.getInt(cv, "auto_time");
            final int deviceTimeZoneSetting = Settings.System.getInt(cv, "auto_time_zone");
            if (deviceSystemSetting == 0) {
                return false; //안드로이드 자동 날짜 / 시간설정이 OFF 일때만 false 처리.
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (model == null) {
            return false;
        }

        if (model.getPermStop() == 1) {
            return false;
        }

        if (model.getUserType() != UserType.getValue(UserType.GUEST)) {
            return true;
        }

        // Dates become yyyyMMdd numbers and times HHmm numbers, so plain integer comparison orders
        // them. For example, a window of 0900 to 1800 reads as 900 and 1800, and 17:30 reads as
        // 1730, which passes. accessWeek has one character per weekday, read at index dayOfWeek
        // minus 1, and that character must be "1".
        String dateFr = AppUtils.getRestrictDate(model.getPeriodFr(), "yyyyMMdd");
        String dateTo = AppUtils.getRestrictDate(model.getPeriodTo(), "yyyyMMdd");
        String timeFr = AppUtils.getRestrictAllowedTimeStart(model.getAllowedTime());
        String timeTo = AppUtils.getRestrictAllowedTimeEnd(model.getAllowedTime());
        String restrictedDay = model.getAccessWeek();

        String toDate = AppUtils.getRestrictDate(System.currentTimeMillis(), "yyyyMMdd");
        String toTime = AppUtils.getRestrictTime(System.currentTimeMillis(), "HHmm");

        int dayOfWeek = AppUtils.getDayOfWeek();
        int dateFrValue = Integer.valueOf(dateFr);
        int dateToValue = Integer.valueOf(dateTo);
        int timeFrValue = Integer.valueOf(timeFr);
        int timeToValue = Integer.valueOf(timeTo);
        int toDateValue = Integer.valueOf(toDate);
        int toTimeValue = Integer.valueOf(toTime);
        if ((toDateValue >= dateFrValue) &&
                (toDateValue <= dateToValue) &&
                (toTimeValue >= timeFrValue) &&
                (toTimeValue <= timeToValue) &&
                (restrictedDay.substring(dayOfWeek - 1, dayOfWeek).equals("1"))) {
            return true;
        }
        return false;
    }

    private boolean isTempUser(PermissionRelatedDataModel doorItem) {
        return UserType.getType(doorItem.getUserType()) == UserType.TEMP_USER;
    }

    /**
     * Opening is shown only after SUCCESS, and then the new key is stored. Any other result
     * removes the door, clears its home-widget data and tells the user that temporary access
     * ended. A transport failure leaves everything as it is.
     */
    private void requestTempDoorKey(NotifyDoorData notifyDoor) {
        String tmpUserAuthCode = notifyDoor.getDoorPermissionModel().getTempUserAuthCode();
        final ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestTmpDoorKeyByAuthCode(tmpUserAuthCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    showOpeningNotify(notifyDoor);

                    TmpDoorKeyModel tmpKeyModel = res.getData();
                    DoorListData.setTempDoor(getApplicationContext(), tmpKeyModel);
                } else {
                    removeTempDoor(notifyDoor.getDoorPermissionModel());
                    clearWidgetDoorData(notifyDoor.getDoorId());
                    showTempUserDoorUseEnd();
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    private void removeTempDoor(PermissionRelatedDataModel doorModel) {
        // The stored temp auth code is cleared along with the door, and the notification widget
        // then follows what is left of the list.
        DoorListData.removeDoor(getApplicationContext(), doorModel.getDoorId());
        AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode("");

        // 만약 도어리스트가 없으면 보조애플 위젯을 destroy 처리한다.
        if (DoorListData.isEmpty()) {
            evsaToNotifyWidgetDestroy();
        }
        //도어리스트가 남아 있으면 reload 처리.
        else {
            Intent intent = new Intent();
            intent.setAction("notifyWidgetAction");
            intent.putExtra("action", "reload");
            evsaToNotifyWidgetProcess(intent);
        }
    }

    /**
     * Passes 600 as the first argument to viewMsg, where push notifications pass 100.
     */
    public void showTempUserDoorUseEnd() {
        String message = getString(R.string.temp_user_door_use_end);
        NotificationMsg.getInstance(getApplicationContext()).viewMsg(600, message);
    }

    /**
     * The home-widget helpers below all send an explicit broadcast to HomeWidgetReceiver, with
     * action "widgetAction" and an int "action" extra from WidgetActionType. Door-specific helpers
     * add a long "doorId".
     */
    private void clearWidgetData() {
        Intent widgetIntent = new Intent(this, HomeWidgetReceiver.class);
        widgetIntent.setAction("widgetAction");
        widgetIntent.putExtra(
                "action", WidgetActionType.getValue(
                        WidgetActionType.CLEAR_ALL_DATA));
        sendBroadcast(widgetIntent);
    }

    private void clearWidgetDoorData(long doorId) {
        Intent widgetIntent = new Intent(this, HomeWidgetReceiver.class);
        widgetIntent.setAction("widgetAction");
        widgetIntent.putExtra(
                "action", WidgetActionType.getValue(
                        WidgetActionType.CLEAR_DATA));
        widgetIntent.putExtra("doorId", (long)doorId);
        sendBroadcast(widgetIntent);
    }

    /**
     * The door is looked up by BLE MAC, and an unknown MAC sends nothing.
     */
    private void updateWidgetDoorStatus(String bleMacSrc, boolean isClose) {
        PermissionRelatedDataModel doorInfo = DoorListData.getDoorInfo(bleMacSrc);
        if (doorInfo == null) {
            return;
        }

        WidgetDoorStatus status = isClose ? WidgetDoorStatus.CLOSE : WidgetDoorStatus.OPEN;
        Intent widgetIntent = new Intent(this, HomeWidgetReceiver.class);
        widgetIntent.setAction("widgetAction");
        widgetIntent.putExtra(
                "action", WidgetActionType.getValue(
                        WidgetActionType.UPDATE_DOOR_STATUS));
        widgetIntent.putExtra( "doorId", doorInfo.getDoorId());
        widgetIntent.putExtra( "widgetDoorStatus",
                WidgetDoorStatus.getValue(status));
        sendBroadcast(widgetIntent);
    }

    private void sendWidgetAction(WidgetActionType actionType, long doorId) {
        Intent widgetIntent = new Intent(this, HomeWidgetReceiver.class);
        widgetIntent.setAction("widgetAction");
        widgetIntent.putExtra("action", WidgetActionType.getValue(actionType));
        widgetIntent.putExtra( "doorId",
                doorId);
        sendBroadcast(widgetIntent);
    }

    private void sendSmartOperationModeWidget() {
        Intent widgetIntent = new Intent(this, HomeWidgetReceiver.class);
        widgetIntent.setAction("widgetAction");
        widgetIntent.putExtra(
                "action", WidgetActionType.getValue(
                        WidgetActionType.UPDATE_SMART_OPERATION_MODE));
        sendBroadcast(widgetIntent);
    }

    /**
     * Compares the push type's ordinal rather than the constant, so only the PushType constant at
     * ordinal 3 clears that door's home-widget data. Reordering the enum changes which push does
     * this.
     */
    private void clearWidgetOnPush(PushDataModel pushData) {
        long doorId = pushData.getDoorId();
        switch (pushData.getPushType().ordinal()) {
            case 3:
                clearWidgetDoorData(doorId);
                break;
            default:
                break;
        }
    }

    /**
     * Each call starts a new thread, so several pushes in quick succession can run profile caches
     * at the same time.
     */
    private void startProfileCache() {
        Thread thread = new ProfileCacheThread(KService.this, null);
        thread.start();
    }

    // SmartEvsaTo controls!
    SmartEvsaToProcess smartEvsaToProcess;

    /**
     * Creates the process on first use and registers it as the callbacks object, then applies the
     * current auto-open settings. Later calls only apply the settings again.
     */
    public void smartEvsaToDataLoad() {
        if (smartEvsaToProcess == null) {
            smartEvsaToProcess = new SmartEvsaToProcess(this);
            setSmartEvsaToCallbacks(smartEvsaToProcess);
        }
        smartEvsaToProcess.autoOpenDoorProcessApply();
    }

    /**
     * Clearing the field lets the next smartEvsaToDataLoad create a fresh process.
     */
    public void smartEvsaToProcessDestroy() {
        if (smartEvsaToProcess != null) {
            smartEvsaToProcess.destroy();
            smartEvsaToProcess = null;
        }
    }

    /**
     * Same lazy creation as smartEvsaToDataLoad. A missing doorId extra passes -1 on.
     */
    public void smartEvsaToTest(Intent intent) {
        if (smartEvsaToProcess == null) {
            smartEvsaToProcess = new SmartEvsaToProcess(this);
            setSmartEvsaToCallbacks(smartEvsaToProcess);
        }

        long doorId = intent.getLongExtra("doorId", -1);
        smartEvsaToProcess.autoOpenDoorStartTest(doorId);
    }

    /**
     * Per-door smart data is cleared before clearSmartEvsaToDoorIdList, because the loop reads
     * that list. Then the door list, user model and all AppInfo data are cleared and the widgets
     * removed. The login activity starts in a new task, which a service context requires, and the
     * service stops.
     */
    public void logoutProcess() {
        for (SmartEvsaToDoorInfo doorInfo : AppInfo.getInstance(getApplicationContext()).getSmartEvsaToDoorInfoList()) {
            AppInfo.getInstance(getApplicationContext()).clearSmartEvsaToData(doorInfo.getDoorId());
        }

        AppInfo.getInstance(getApplicationContext()).clearSmartEvsaToDoorIdList();
        DoorListData.release();
        UserData.setUserModel(this, null);
        AppInfo.getInstance(getApplicationContext()).allClear();
        evsaToNotifyWidgetDestroy();
        // 앱 위젯 삭제
        clearWidgetData();

        ComponentName cn = new ComponentName("com.quavolio.evsato", "com.quavolio.evsato.activity.FirstActivity");
        Intent startLoginIntent = new Intent();
        startLoginIntent.setComponent(cn);
        startLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startLoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startLoginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(startLoginIntent);
        stopSelfService();
    }

    /**
     * Does the same clearing as logoutProcess but does not open the login screen. It also halts
     * the smart process's checks before the service stops.
     */
    public void allClearStop() {
        for (SmartEvsaToDoorInfo doorInfo : AppInfo.getInstance(getApplicationContext()).getSmartEvsaToDoorInfoList()) {
            AppInfo.getInstance(getApplicationContext()).clearSmartEvsaToData(doorInfo.getDoorId());
        }

        AppInfo.getInstance(getApplicationContext()).clearSmartEvsaToDoorIdList();
        DoorListData.release();
        UserData.setUserModel(this, null);
        AppInfo.getInstance(getApplicationContext()).allClear();
        evsaToNotifyWidgetDestroy();
        // 앱 위젯 삭제
        clearWidgetData();

        smartEvsaToStop();

        stopSelfService();
    }

    public void removeWidgetAll() {
        evsaToNotifyWidgetDestroy();
        // 앱 위젯 삭제
        clearWidgetData();
    }

    /**
     * The reload goes through evsaToNotifyWidgetProcess, so the on/off setting and the widget type
     * still apply. The home widget is then told to refresh its smart mode.
     */
    public void evsaToNotifyWidgetAndSmartEvsaToLoad() {
        Intent intent = new Intent();
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");
        evsaToNotifyWidgetProcess(intent);
        smartEvsaToDataLoad();
        sendSmartOperationModeWidget();
    }

    public void smartEvsaToStop() {
        if (smartEvsaToProcess == null) {
            return;
        }

        smartEvsaToProcess.onAutoOpenCheckStopAll();
    }

    /**
     * Takes the same path as onCreate: a changed token is saved and uploaded through sendAppInfo.
     */
    public void refreshDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                updateDeviceToken(token);
            }
        });
    }

    private void registerSmartEvsaToReceiver() {
        if (smartEvsaToReceiver == null) {
            smartEvsaToReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }

                    // A reload creates the smart process if needed and applies settings again. A
                    // stop only halts the checks and does nothing when no process exists.
                    if (intent.getAction().equals(MSG_SMARTKEYWE_RELOAD)) {
                        smartEvsaToDataLoad();
                    }
                    if (intent.getAction().equals(MSG_SMARTKEYWE_STOP)) {
                        smartEvsaToStop();
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MSG_SMARTKEYWE_RELOAD);
        intentFilter.addAction(MSG_SMARTKEYWE_STOP);
        LocalBroadcastManager.getInstance(this).registerReceiver(smartEvsaToReceiver, intentFilter);
    }

    /**
     * Clearing the field lets registerSmartEvsaToReceiver build a fresh receiver later.
     */
    private void unregisterSmartEvsaToReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smartEvsaToReceiver);
        smartEvsaToReceiver = null;
    }
}
