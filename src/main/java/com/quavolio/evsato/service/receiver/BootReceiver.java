/*
 * Restores the signed-in session in the background whenever this receiver fires, through a chain
 * of asynchronous server calls in which each callback starts the next step. The chain runs: app
 * config, then app/device info upload (first fetching the Firebase token if none is stored), then
 * user info, then NFC id, then per-door smart settings, then door permissions. It ends by starting
 * a profile cache thread and KService. Failures of the config, NFC and door-settings steps are
 * logged and the chain goes on. A failed device-info upload or user-info request, or a stopped
 * account, removes all stored tokens and ends the chain. A failed, empty or unsuccessful door list
 * ends it without starting anything.
 */
package com.quavolio.evsato.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.ProfileCacheThread;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.NfcData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.data.smart.ESensitivity;
import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.data.smart.SmartEvsaToData;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.LogFile;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;
import java.util.Locale;

/**
 *  핸드폰 부팅 시 자동실행
 */
public class BootReceiver extends BroadcastReceiver {

    public BootReceiver() {
        super();
    }

    /**
     * No action check is made, so every intent delivered to this receiver starts the same chain.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        String logMsg = String.format(Locale.getDefault(), "BootReceiver intent = %s action = %s", intent, intent.getAction());
        DLog.d(logMsg);
        LogFile.saveLogAndView(context, logMsg);

        // The app type is set before ApiServer20 is obtained on the next lines.
        BaseApplication.setAppTypeObj(AppType.EVSATO_ORG);

        final ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        // Token data is converted before isTokenCheck is read, both here for the log and in the
        // condition below.
        apiServer.tokenDataConvert();
        LogFile.saveLogAndView(context, "BootReceiver isTokenCheck() = " + apiServer.isTokenCheck());

        // Without a valid token nothing else runs: no server call is made and no service is
        // started.
        if (apiServer.isTokenCheck()) {
            requestAppConfig(context);
        }
    }

    /**
     * Step 1. Copies the server-side app settings into AppInfo. updateAppInfo is called whether
     * this succeeds, returns a non-success result, or fails, so AppInfo keeps its previous
     * settings in those last two cases.
     */
    private void requestAppConfig(final Context context) {
        ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer.requestAppConfig(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestAppConfig.Response res = (RequestAppConfig.Response) object;

                if (res.getResultType() == ResultType.SUCCESS) {
                    // 성공 시
                    AppConfigModel data = res.getData();

                    // Each use flag is on only when the server sends exactly 1. Any other value,
                    // such as 0 or 2, is stored as false.
                    boolean fingerprintUse = data.getUseFingerprint() == 1;
                    boolean pushServiceUse = data.getUseNoti() == 1;
                    long favDoorId = data.getFavDoorId();
                    boolean notifyWidgetUse = data.getUseNotiBarWidget() == 1;
                    int notiBarWidgetBackColorType = data.getNotiBarWidgetBackColorType();
                    int notiBarWidgetType = data.getNotiBarWidgetType();
                    boolean nfcCardUse = data.getUseSmartNfc() == 1;

                    AppInfo appInfo = AppInfo.getInstance(context);
                    appInfo.setFingerprintUse(fingerprintUse);
                    appInfo.setPushServiceUse(pushServiceUse);
                    appInfo.setFavoritesDoorId(favDoorId);
                    appInfo.setNotifyWidgetUse(notifyWidgetUse);
                    appInfo.setNotifyWidgetColor(notiBarWidgetBackColorType);
                    appInfo.setNotifyWidgetStyle(notiBarWidgetType);
                    appInfo.setNfcCardUse(nfcCardUse);
                }

                String resultStr = "KService [requestAppConfig] Result = " + res.getResultType().toString();
                DLog.d(resultStr);
                LogFile.saveLogAndView(context, resultStr);
                // Called on the success path regardless of result type, matching the onFail path
                // below.
                updateAppInfo(context);
            }

            @Override
            public void onFail(String msg) {
                String failStr = "KService [requestAppConfig] fail = " + msg;
                DLog.d(failStr);
                LogFile.saveLogAndView(context, failStr);
                updateAppInfo(context);
            }
        });
    }

    /**
     * Step 2. Uploads the device token, OS and app version, manufacturer and model. It needs a
     * non-empty device token first.
     */
    private void updateAppInfo(final Context context) {
        final String devToken = AppInfo.getInstance(context).getDeviceToken();
        // With no stored token, the Firebase token is fetched asynchronously, saved, and this
        // method is called again. The second call finds a non-empty token and goes on to the
        // upload. Only a success listener is attached, so if the fetch fails nothing further
        // happens on this run.
        if (devToken.equals("")) {
            // Firebase FCM Token 가져오는 함수
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    saveDeviceToken(((InstanceIdResult) o));
                }

                public void saveDeviceToken(InstanceIdResult instanceIdResult) {

                    // Firebase FCM Token 가져오기
                    String deviceToken = instanceIdResult.getToken();

                    // Firebase FCM Token 저장
                    AppInfo.getInstance(context).setDeviceToken(deviceToken);

                    // updateAppInfo 호출
                    updateAppInfo(context);
                }
            });
            // The rest of this step runs inside the re-entrant call made from saveDeviceToken.
            return;
        }

        final ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());

        String osVer = Build.VERSION.RELEASE;
        String appVer = AppInfo.getInstance(context).getCurrentVersion();
        String tManuf = Build.MANUFACTURER;
        String tModel = Build.MODEL;

        UpdateAppInfoData data = new UpdateAppInfoData();
        data.setDeviceToken(devToken);
        data.setOsVer(osVer);
        data.setAppVer(appVer);
        data.settManuf(tManuf);
        data.settModel(tModel);

        apiServer.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer.updateAppInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                UpdateAppInfo.Response res = (UpdateAppInfo.Response) object;
                // Only a successful upload moves on to user info. Any other result clears all
                // tokens, and the chain stops here.
                if (res.getResultType() == ResultType.SUCCESS) {
                    // if Success
                    requestMyUserInfo(context);
                } else {
                    apiServer.removeAllToken();
                }
                String resultStr = "KService [updateAppInfo] Result = " + res.getResultType().toString();
                DLog.d(resultStr);
                LogFile.saveLogAndView(context, resultStr);
            }

            @Override
            public void onFail(String msg) {
                // A transport failure also clears all tokens and ends the chain, unlike a
                // requestAppConfig failure.
                apiServer.removeAllToken();
                String failStr = "KService [updateAppInfo] fail = " + msg;
                DLog.d(failStr);
                LogFile.saveLogAndView(context, failStr);
            }
        });
    }

    /**
     * Step 3. Fetches the signed-in user. On success it stores the model, id and name, then either
     * ends the session or moves on to the NFC id.
     */
    private void requestMyUserInfo(final Context context) {
        final ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());

        apiServer.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestMyUserInfo.Response res = (RequestMyUserInfo.Response) object;

                String str = "KService [requestMyUserInfo] Result = " + res.getResultType().toString();
                DLog.d(str);
                LogFile.saveLogAndView(context, str);

                // A non-success result clears the tokens and returns before any user data is
                // stored.
                if (res.getResultType() != ResultType.SUCCESS) {
                    apiServer.removeAllToken();
                    return;
                }

                // UserModel save.
                UserData.setUserModel(context, res.getData());
                AppInfo.getInstance(context).setUserId(res.getData().getUserId());
                AppInfo.getInstance(context).setUserName(res.getData().getName());

                UserModel data = res.getData();
                // A stopped account (accountStop == 1) keeps the user data just saved but clears
                // all tokens, so no door data is loaded and no service is started.
                if (data.getAccountStop() == 1) {
                    String str0 = "KService [requestMyUserInfo] Account Stop userId = " + data.getUserId() + " name = " + data.getName();
                    DLog.d(str0);
                    LogFile.saveLogAndView(context, str0);
                    apiServer.removeAllToken();
                } else {
                    requestNfcId2(context, res.getData().getUserId());
                }
            }

            @Override
            public void onFail(String msg) {
                apiServer.removeAllToken();
                String failStr = "requestMyUserInfo fail = " + msg;
                DLog.d(failStr);
                LogFile.saveLogAndView(context, failStr);
            }
        });
    }


    /**
     * Step 4. Fetches the NFC id for the given user. NfcData is updated only on success. Both
     * callbacks go on to requestDoorListConfig, so a missing NFC id never blocks the rest.
     */
    private void requestNfcId2(final Context context, long userId) {
        ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestNfcId.Response res = (RequestNfcId.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    NfcData.setNfcId(res.getData());
                }
                String resultStr = "[requestNfcId] onSuccess result = " + res.getResultType();
                DLog.d(resultStr);
                LogFile.saveLog(context, resultStr);
                requestDoorListConfig(context);
            }

            @Override
            public void onFail(String msg) {
                String failStr = "[requestNfcId] onFail msg = " + msg;
                DLog.d(failStr);
                LogFile.saveLog(context, failStr);
                requestDoorListConfig(context);
            }
        });
    }

    /**
     * Step 5. Loads per-door smart-open and magic-touch settings. Each item is converted and
     * passed to AppInfo.setSmartEvsaToData once per door. A null list or a failure stores nothing,
     * and both paths go on to requestDoorPermissions.
     */
    private void requestDoorListConfig(final Context context) {
        ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                RequestAppConfigForDoorList.Response response = (RequestAppConfigForDoorList.Response) obj;
                DLog.d("res.getResultType() = " + response.getResultType());
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<AppConfigForDoorModel> dataList = response.getData();

                    if (dataList != null) {
                        for (AppConfigForDoorModel item : dataList) {
                            SmartEvsaToData data = toSmartEvsaToData(item);
                            AppInfo.getInstance(context).setSmartEvsaToData(data);
                        }
                    }
                }

                requestDoorPermissions(context);
            }

            @Override
            public void onFail(String msg) {
                requestDoorPermissions(context);
            }
        });
    }

    /**
     * Converts one server config into the app's smart-door model. A null model gives null.
     */
    private SmartEvsaToData toSmartEvsaToData(AppConfigForDoorModel model) {
        if (model == null) {
            return null;
        }

        // The mode starts at NONE, and the magic-touch check runs last, so it wins when both flags
        // are set. For example, smartOpen=1, magicTouch=1 gives MAGIC_TOUCH; 1,0 gives SMART_OPEN;
        // 0,0 gives NONE.
        ESmartOperationMode operMode = ESmartOperationMode.NONE;
        operMode = model.getUseSmartOpen() == 1 ? ESmartOperationMode.SMART_OPEN : operMode;
        operMode = model.getUseMagicTouch() == 1 ? ESmartOperationMode.MAGIC_TOUCH : operMode;

        int smartOpenSensitivity = model.getSmartOpenSensitivity();
        boolean isRadiusAlarmSmartOpen = model.getSmartOpenNotify() == 1;

        int magicTouchSensitivity = model.getMagicTouchSensitivity();
        boolean isRadiusAlarmMagicTouch = model.getMagicTouchNotify() == 1;

        SmartEvsaToData data = new SmartEvsaToData();

        data.setDoorId(model.getDoorId());
        data.setOperationMode(operMode);

        // Radius, open time, sensitivity and alarm come from the smart-open fields. The block
        // below fills the separate magic-touch fields the same way.
        data.setRadius(model.getSmartOpenRage());
        data.setOpenTime(model.getSmartOpenDuration());
        data.setSensitivity(toSensitivity(smartOpenSensitivity));
        data.setRadiusAlarmSmartOpen(isRadiusAlarmSmartOpen);

        data.setRadiusMagic(model.getMagicTouchRange());
        data.setWaitTime(model.getMagicTouchDuration());
        data.setSensitivityMagic(toSensitivity(magicTouchSensitivity));
        data.setRadiusAlarmMagicTouch(isRadiusAlarmMagicTouch);

        return data;
    }

    /**
     * Server sensitivity codes run from 10 to 50 in steps of 10, most sensitive first. Any other
     * value, such as 0 or 25, falls back to NORMAL, the same result as 30.
     */
    private ESensitivity toSensitivity(int value) {
        switch (value) {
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
     * Final step. Only a successful, non-empty permission list leads to caching and starting the
     * service. An empty list, a null list, a non-success result or a failure ends the chain with
     * nothing started.
     */
    private void requestDoorPermissions(final Context context) {
        final ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) object;

                String resultStr = "requestDoorPermissions result = " + res.getResultType();
                DLog.d(resultStr);
                LogFile.saveLogAndView(context, resultStr);

                if (res.getResultType() == ResultType.SUCCESS) {
                    // 성공 시
                    List<PermissionRelatedDataModel> doorList = res.getData();
                    String doorListStr = "requestDoorPermissions doorList = " + (doorList == null ? "null" : "not null doorList.size() = " + doorList.size());
                    DLog.d(doorListStr);
                    LogFile.saveLogAndView(context, doorListStr);

                    if (doorList != null && doorList.size() > 0) {
                        // The favourite door id stored in AppInfo during step 1 (or kept from
                        // before) is handed to DoorListData before the list is set.
                        long resultId = AppInfo.getInstance(context).getFavoritesDoorId();

                        DoorListData.setFavoritesDoorId(resultId);
                        DoorListData.setList(context, doorList);

                        // The profile cache thread is started before KService, and both only after
                        // DoorListData holds the list.
                        startProfileCache(context);
                        startKService(context);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                String failStr = "requestDoorPermissions fail = " + msg;
                DLog.d(failStr);
                LogFile.saveLogAndView(context, failStr);
            }
        });
    }

    /**
     * Starts a new ProfileCacheThread on every call, with null as its second argument.
     */
    private void startProfileCache(Context context) {
        ProfileCacheThread profileCacheT = new ProfileCacheThread(context, null);
        profileCacheT.start();
    }

    private void startKService(Context context) {
        Intent kIntent = new Intent(context, KService.class);
        // The action marks this start as coming from the boot path. PackageReceiver uses
        // ACTION_MY_PACKAGE_REPLACED instead.
        kIntent.setAction(Intent.ACTION_BOOT_COMPLETED);
        kIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From Android 8.0 (API 26) a background start must use startForegroundService, and the
        // service must then call startForeground promptly. Older versions use a plain
        // startService.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(kIntent);
        } else {
            context.startService(kIntent);
        }
    }
}
