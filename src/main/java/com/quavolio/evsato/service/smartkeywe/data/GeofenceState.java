/*
 * Values of a door's geofence state, stored by name in preferences.
 */
package com.quavolio.evsato.service.smartkeywe.data;

public enum GeofenceState {
    START,
    STOP,
    INGRESS,
    EGRESS,
    AUTO_OPEN,
    AUTO_OPEN_REMOVE,
    NORMAL
}
