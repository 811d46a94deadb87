/*
 * Receives Firebase Cloud Messaging callbacks and passes them to the rest of the app as local
 * broadcasts. A data message is wrapped in a PushDataModel and broadcast as "MessageReceived". A
 * refreshed registration token is broadcast as "NewToken". Receivers must register for these exact
 * action strings and extra keys.
 */
package com.quavolio.evsato.service.push.fcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.util.DLog;

import java.util.Locale;

public class MyFcmService extends FirebaseMessagingService {
    public MyFcmService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A message without a data map is dropped before anything is logged or parsed.
        if (remoteMessage.getData() == null) return;

        DLog.d(String.format(Locale.getDefault(), "[FCM], RemoteMessage Get Data : %s", remoteMessage.getData().toString()));
        PushDataModel data = new PushDataModel(remoteMessage.getData());

        // Messages whose data yields no push type are dropped silently, so listeners only ever
        // receive typed models.
        if (null == data.getPushType()) {
            return;
        }

        // The "pushDataModel" extra carries the parsed model. Listeners read it under this key.
        Intent intent = new Intent("MessageReceived");
        intent.putExtra("pushDataModel", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("FCM", "NewToken received");
        // The new token is passed on under the "token" extra. Storing it or sending it on is left
        // to whoever receives this broadcast.
        Intent intent = new Intent("NewToken");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
