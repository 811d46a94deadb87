/*
 * Wraps Google activity recognition for a caller that supplies an IActivityRecognitionCallback.
 * start connects a GoogleApiClient and registers a local broadcast receiver. Once the client is
 * connected, updates are requested every 15 seconds and delivered to ActivityRecognizedService.
 * That service rebroadcasts its best guess locally under the action name this class listens for,
 * and the receiver unpacks the DetectedActivityData and hands it to the callback. stop reverses
 * the steps: it cancels updates while still connected, disconnects and unregisters the receiver.
 */
package com.quavolio.evsato.service.smartkeywe.activity.google;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.quavolio.evsato.util.DLog;

public class ActivityRecognitionClass implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final String tag = "SmartEvsaTo";
    private Context context;
    private IActivityRecognitionCallback callback;
    private GoogleApiClient apiClient;
    private PendingIntent pendingIntent;

    /**
     * Must equal broadcastAction in ActivityRecognizedService, or the broadcasts never reach the
     * receiver.
     */
    private String actionName = "ActivityRecognitionActionEvsaTo";

    public ActivityRecognitionClass(Context context,IActivityRecognitionCallback callback ){
        this.context = context;
        this.callback = callback;
        // This object is both the connection listener and the failure listener, so onConnected is
        // what triggers the update request.
        apiClient = new GoogleApiClient.Builder(this.context)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    /**
     * Calling start twice is tolerated: connect is skipped while connected, and the receiver is
     * re-registered rather than added a second time.
     */
    public void start(){
        if(!apiClient.isConnected()){
            apiClient.connect();
        }
        registerReceiver2(context);
        DLog.d("ActivityRecognitionClass.start()");
    }

    /**
     * Updates are cancelled only while connected, because pendingIntent is assigned only in
     * requestActivityUpdates2.
     */
    public void stop(){
        if(apiClient.isConnected()){
            removeActivityUpdates2();
        }
        apiClient.disconnect();
        unregisterReceiver2(context);
        DLog.d("ActivityRecognitionClass.stop()");
    }

    private void requestActivityUpdates2(){
        Intent intent = new Intent(context, ActivityRecognizedService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent for
        // this service instead of creating new ones.
        pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 15 * 1000 = 15000 ms is the requested detection interval.
        ActivityRecognition.getClient(context).requestActivityUpdates(15 * 1000, pendingIntent);
    }

    private void removeActivityUpdates2(){
        ActivityRecognition.getClient(context).removeActivityUpdates(pendingIntent);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates are requested here rather than in start, because they need a connected client.
        requestActivityUpdates2();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    BroadcastReceiver receiver = null;

    private void registerReceiver2(Context context) {
        if(receiver == null){
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try{
                        // A missing Data extra yields null, which is passed on as is; an extra of
                        // the wrong type throws ClassCastException, which is caught and printed.
                        DetectedActivityData activityData = (DetectedActivityData) intent.getSerializableExtra("Data");
                        if(callback != null){
                            callback.onDetectedActivity(activityData);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(actionName);
        try{
            // Unregistering first keeps a single registration when start runs more than once, so
            // each broadcast reaches the callback only once.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void unregisterReceiver2(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
