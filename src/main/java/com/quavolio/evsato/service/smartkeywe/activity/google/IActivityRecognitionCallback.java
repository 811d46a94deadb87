/*
 * Receives each activity forwarded by ActivityRecognitionClass; the argument is null when the
 * broadcast lacks its Data extra.
 */
package com.quavolio.evsato.service.smartkeywe.activity.google;

public interface IActivityRecognitionCallback {

    void onDetectedActivity(DetectedActivityData activity);
}
