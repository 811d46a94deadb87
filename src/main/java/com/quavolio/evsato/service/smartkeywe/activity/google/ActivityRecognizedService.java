/*
 * Handles activity recognition results on an IntentService worker thread. It picks the activity
 * with the highest confidence, logs it, and sends it as a local broadcast that
 * ActivityRecognitionClass listens for. Intents without a recognition result are ignored.
 */
package com.quavolio.evsato.service.smartkeywe.activity.google;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.quavolio.evsato.util.DLog;

import java.util.List;

public class ActivityRecognizedService extends IntentService {
    /**
     * Must match actionName in ActivityRecognitionClass.
     */
    private String broadcastAction = "ActivityRecognitionActionEvsaTo";
    /**
     * The no-argument constructor lets the system create the service when the PendingIntent fires.
     */
    public ActivityRecognizedService() {
        super("ActivityRecognizedService");
    }

    /**
     * Constructor
     * Used to name the worker thread, important only for debugging.
     */
    public ActivityRecognizedService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            broadcastMostProbable(result.getProbableActivities());
        }
    }

    private void broadcastMostProbable(List<DetectedActivity> probableActivities) {

        DetectedActivityData activityData = null;

        // The strict greater-than keeps the earlier entry on a tie, so for STILL 40, WALKING 55,
        // ON_FOOT 55 the result is WALKING 55. One object is created for the first entry and then
        // updated in place.
        for (DetectedActivity activity : probableActivities) {
            if(activityData == null){
                activityData = new DetectedActivityData(activity.getType(), activity.getConfidence());
            } else if( activity.getConfidence() > activityData.getConfidence() ){
                activityData.setType(activity.getType());
                activityData.setConfidence(activity.getConfidence());
            }
        }

        // An empty list leaves activityData null, so nothing is logged or broadcast.
        if(activityData == null)
            return;

        DLog.e(activityName(activityData.getType())+" : "+activityData.getConfidence());

        Intent intent = new Intent(broadcastAction);
        // DetectedActivityData is Serializable, which lets it travel as the Data extra that the
        // receiver reads.
        intent.putExtra("Data", activityData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Used only for the log line; any type code not listed here maps to "none".
     */
    private String activityName(int activity) {
        switch (activity) {
            case DetectedActivity.IN_VEHICLE:{
                return "In Vehicle";
            }
            case DetectedActivity.ON_BICYCLE: {
                return "On Bicycle";
            }
            case DetectedActivity.ON_FOOT: {
                return "On Foot";
            }
            case DetectedActivity.STILL: {
                return "Still";
            }case DetectedActivity.UNKNOWN: {
                return "Unknown";
            }case DetectedActivity.TILTING: {
                return "Tilting";
            }case DetectedActivity.WALKING: {
                return "Are you walking";
            }case DetectedActivity.RUNNING: {
                return "Running";
            }default: {
                return "none";
            }
        }
    }
}
