/*
 * Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognitionClient, with
 * only the members this app calls. The real one has the Google Play services app read the motion
 * sensors and send each result to the PendingIntent.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

/**
 * There is no recognizer here, so a request starts nothing: results reach the app when whatever
 * plays the recognizer sends the app's PendingIntent with an ActivityRecognitionResult in the
 * fill-in Intent (see ActivityRecognitionResult).
 */
public class ActivityRecognitionClient {

    ActivityRecognitionClient() {
    }

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
    }

    public void removeActivityUpdates(PendingIntent callbackIntent) {
    }
}
