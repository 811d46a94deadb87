/*
 * Two choices for re-locking: AUTO for automatic, MANUAL for by hand.
 */
package com.quavolio.evsato.sdk.doorlock.type;

public enum EDeviceRestoreLock {
    AUTO, // 자동
    MANUAL // 수동
}
