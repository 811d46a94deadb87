/*
 * Kinds of detected motion; SensorManagerClass only ever reports SHAKE.
 */
package com.quavolio.evsato.service.smartkeywe.sensor;

public enum DetectedType {
    SHAKE,
    ETC;
}
