/*
 * Receives the hex reply broadcast by CardService and reports the event to the server as a debug
 * message. The message holds the device maker and model and the current user id. Repeats of the
 * previous reply are ignored, and the server's answer is only logged.
 */
package com.quavolio.evsato.service.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.PutDebugMessage;
import com.evsato.sdk.server20.model.UserModel;

public class CardServiceReceiver extends BroadcastReceiver {

    public static final String HOME_CARD_SERVICE_ACTION = "cardServiceAction";

    /**
     * Static, so the last reply is shared by every receiver instance in the process and starts
     * empty again only when the process restarts.
     */
    private static String lastData = "";

    public CardServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (intent.getAction() == null) return;
            if (intent.getAction().equals(HOME_CARD_SERVICE_ACTION)) {
                String data = intent.getStringExtra("data");
                if (data == null) return;
                // Only a change of reply triggers a report; the same reply received twice in a row
                // sends nothing.
                if (lastData.equals(data)) return;
                lastData = data;

                String model = Build.MANUFACTURER + " " + Build.MODEL;
                // Stays -1 when no user model is stored.
                long phoneNumber = -1;

                UserModel userModel = UserData.getUserModel(context);
                if (userModel != null)
                    phoneNumber = userModel.getUserId();

                sendDebugMessage(context, phoneNumber, model);
            }
        }
    }

    private static void sendDebugMessage(Context context, long phoneNumber, String log) {

        // The call is asynchronous, and both success and failure are only logged here.
        ApiServer20.getInstance(context, KAppInfo.getAppType()).putDebugMessage(100, 0, phoneNumber, log, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                PutDebugMessage.Response putResponse = (PutDebugMessage.Response) object;
                String result = "putDebugMessage result = " + putResponse.getResultType();
                DLog.d(result);
            }

            @Override
            public void onFail(String errorMessage) {
                String result = "putDebugMessage fail = " + errorMessage;
                DLog.d(result);
            }
        });
    }
}
