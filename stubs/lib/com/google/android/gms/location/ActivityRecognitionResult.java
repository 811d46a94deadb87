/*
 * Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognitionResult, with
 * only the members this app calls and the constructor that whatever plays the recognizer needs.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activities detected at one time, read from the Intent that the recognizer sends to the
 * PendingIntent given to ActivityRecognitionClient.requestActivityUpdates. The result travels as
 * the Serializable extra {@code "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT"}: whatever
 * plays the recognizer (there is no sensor here) sends that PendingIntent with a fill-in Intent
 * holding it.
 */
public class ActivityRecognitionResult implements Serializable {
    private static final String EXTRA_ACTIVITY_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

    private final ArrayList<DetectedActivity> probableActivities;
    private final long time;
    private final long elapsedRealtimeMillis;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time,
                                     long elapsedRealtimeMillis) {
        this.probableActivities = new ArrayList<>(probableActivities);
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getSerializableExtra(EXTRA_ACTIVITY_RESULT) instanceof ActivityRecognitionResult;
    }

    /**
     * The result the Intent holds, or null when it holds none.
     */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        return (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_ACTIVITY_RESULT);
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }

    @Override
    public String toString() {
        return "ActivityRecognitionResult{probableActivities=" + probableActivities + ", time=" + time
                + ", elapsedRealtimeMillis=" + elapsedRealtimeMillis + "}";
    }
}
