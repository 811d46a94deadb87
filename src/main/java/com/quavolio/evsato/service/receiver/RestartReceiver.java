/*
 * Runs a chain of steps that ends in restarting KService. onReceive logs the wake-up, sets the app
 * type, converts the stored token and checks it. A passing check calls checkDoorPermissions, which
 * asks the server for door permissions without waiting for the answer. startEvsaToService runs
 * only inside that request's success callback, so the service starts after the server replies, not
 * during onReceive.
 */
package com.quavolio.evsato.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.LogFile;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Runs on the ACTION_RESTART_EVSATO_SERVICE broadcast and restarts KService only when a token
 * passes isTokenCheck() and the server reports at least one door permission.
 */
public class RestartReceiver extends BroadcastReceiver {
    /**
     * The same string is the broadcast action this receiver handles and the action set on the
     * KService intent, so the started service receives this same action.
     */
    public static final String ACTION_RESTART_EVSATO_SERVICE = "ACTION.Restart.EvsaToService";

    @Override
    public void onReceive(Context context, Intent intent) {
        long currentTime = System.currentTimeMillis();
        LogFile.saveLogAndView(context, String.format(Locale.getDefault(), "RestartReceiver wakeup time = %s", SimpleDateFormat.getDateTimeInstance().format(currentTime)));

        // The app type is set before the ApiServer20 lookups below, which pass
        // KAppInfo.getAppType().
        BaseApplication.setAppTypeObj(AppType.EVSATO_ORG);
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        // Token conversion runs before the token check below.
        apiServer20.tokenDataConvert();

        boolean tokenCheck = apiServer20.isTokenCheck();
        LogFile.saveLogAndView(context, "RestartReceiver isTokenCheck() = " + tokenCheck);

        if (apiServer20.isTokenCheck()) {
            checkDoorPermissions(context);
        }
    }

    /**
     * Only a SUCCESS result with a non-null, non-empty permission list starts the service. An
     * empty list, another result type or onFail ends here, and this receiver does not start
     * KService.
     */
    private void checkDoorPermissions(Context context) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object responseObj) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) responseObj;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> list = response.getData();
                    if (list != null) {
                        int size = list.size();
                        if (size > 0) {
                            startEvsaToService(context);
                        }
                    }
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * From Android O a background app must use startForegroundService, and the started service
     * then has to call startForeground within a few seconds. Older versions use plain
     * startService.
     */
    private void startEvsaToService(Context context) {
        Intent serviceIntent = new Intent(context, KService.class);
        serviceIntent.setAction(ACTION_RESTART_EVSATO_SERVICE);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
