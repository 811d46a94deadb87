/*
 * Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognition, with only
 * the members this app calls.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

/**
 * The entry to activity recognition.
 */
public final class ActivityRecognition {
    public static final Api<Void> API = new Api<>("ActivityRecognition.API");

    private ActivityRecognition() {
    }

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
