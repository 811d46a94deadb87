/*
 * Two choices, USE and NOT_USE, for the device authentication setting.
 */
package com.quavolio.evsato.sdk.doorlock.type;

public enum EDeviceAuthentication {

    USE,      // 사용
    NOT_USE   // 사용안함
}
