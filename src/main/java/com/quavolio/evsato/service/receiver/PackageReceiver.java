/*
 * Restarts KService after this receiver fires, for example when the app package is replaced, but
 * only for a signed-in user who has door permissions. Unlike BootReceiver, it refreshes no config,
 * device info or user data. It checks the token and asks for the permission list once.
 */
package com.quavolio.evsato.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.LogFile;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;
import java.util.Locale;

public class PackageReceiver extends BroadcastReceiver {

    public PackageReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String logMsg = String.format(Locale.getDefault(), "PackageReceiver intent = %s action = %s", intent, intent.getAction());
        DLog.d(logMsg);
        LogFile.saveLogAndView(context, logMsg);

        BaseApplication.setAppTypeObj(AppType.EVSATO_ORG);

        final ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.tokenDataConvert();
        LogFile.saveLogAndView(context, "PackageReceiver isTokenCheck() = " + apiServer.isTokenCheck());

        // Without a valid token no request is made and the service is not started.
        if (apiServer.isTokenCheck()) {
            // 앱 업데이트에 따른 서비스 실행
            requestDoorPermissions(context);
        }
    }

    /**
     * The door list is used only to decide whether to start the service. It is not stored.
     */
    private void requestDoorPermissions(final Context context) {
        ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) object;

                if (res.getResultType() == ResultType.SUCCESS) {
                    // 성공 시
                    List<PermissionRelatedDataModel> doorList = res.getData();
                    // A successful response with at least one door starts KService. A null list,
                    // an empty list or a non-success result leaves the service stopped.
                    if (doorList != null && doorList.size() > 0) {
                        startKService(context);
                    }
                }
            }

            // A failed request is ignored: nothing is logged and the service is not started.
            @Override
            public void onFail(String msg) {
            }
        });
    }

    private void startKService(Context context) {
        Intent kIntent = new Intent(context, KService.class);
        // This action tells the started service that it came from a package replacement rather
        // than a boot.
        kIntent.setAction(Intent.ACTION_MY_PACKAGE_REPLACED);
        kIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 26 and above needs startForegroundService for a background start. Earlier versions
        // use startService.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(kIntent);
        } else {
            context.startService(kIntent);
        }
    }

}
