/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService, with only the
 * members this app calls. The real service is started by the Google Play services app when Google's
 * servers push a message or a new token, neither of which is here.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * A Service that turns the Intents it is started with into calls:
 * <ul>
 * <li>action {@code com.google.firebase.MESSAGING_EVENT}: onMessageReceived with a RemoteMessage
 * whose data are the Intent's String extras;</li>
 * <li>action {@code com.google.firebase.messaging.NEW_TOKEN}: onNewToken with the String extra
 * {@code "token"}.</li>
 * </ul>
 * Each start is handled on the main thread and then stopped.
 */
public class FirebaseMessagingService extends Service {
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public FirebaseMessagingService() {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                Map<String, String> data = new HashMap<>();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        if (value instanceof String) {
                            data.put(key, (String) value);
                        }
                    }
                }
                onMessageReceived(new RemoteMessage(data));
            } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
