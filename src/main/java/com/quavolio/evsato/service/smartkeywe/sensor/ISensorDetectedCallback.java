/*
 * Receives the kind of motion each time a detector reports one.
 */
package com.quavolio.evsato.service.smartkeywe.sensor;

public interface ISensorDetectedCallback {

    void onDetected(DetectedType type);

}
