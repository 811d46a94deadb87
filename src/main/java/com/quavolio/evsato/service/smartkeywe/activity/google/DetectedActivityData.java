/*
 * Serializable pair of an activity type code and its confidence, passed from
 * ActivityRecognizedService to ActivityRecognitionClass as an Intent extra. The setters let the
 * service overwrite one instance while it scans the candidates.
 */
package com.quavolio.evsato.service.smartkeywe.activity.google;

import java.io.Serializable;

public class DetectedActivityData implements Serializable {

    private int type ;
    private int confidence ;

    public DetectedActivityData(int _type, int _confidence){
        type = _type;
        confidence = _confidence;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }
}
