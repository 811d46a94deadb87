/*
 * Integer codes for lock and unlock events, following a visible arithmetic. Each unlocked code
 * sits one above its locked base, and each jammed code is its plain code plus 0x64 (100); for
 * example, UNLOCKED is 0x01 and UNLOCKED_JAMMED is 0x65.
 */
package com.quavolio.evsato.sdk.doorlock.type;

public class ActionType {
    public static int UNLOCKED                      = 0x01;
    public static int LOCKED                        = 0;
    public static int UNLOCKED_JAMMED               = 0x65;
    public static int LOCKED_JAMMED                 = 0x64;
    /**
     * The bridge group starts at 0x2710 (10000), and the third-party group starts at 0x4e20
     * (20000).
     */
    public static int UNLOCKED_BRIDGE               = 0x2711;
    public static int LOCKED_BRIDGE                 = 0x2710;
    public static int UNLOCKED_BRIDGE_JAMMED        = 0x2775;
    public static int LOCKED_BRIDGE_JAMMED          = 0x2774;
    public static int UNLOCKED_SMART_OPEN           = 0x02;
    public static int UNLOCKED_WIDGET               = 0x03;
    public static int UNLOCKED_SMART_OPEN_JAMMED    = 0x66;
    public static int UNLOCKED_WIDGET_JAMMED        = 0x67;
    public static int UNLOCKED_THIRD_PARTY          = 0x4e21;
    public static int LOCKED_THIRD_PARTY            = 0x4e20;
    public static int UNLOCKED_THIRD_PARTY_JAMMED   = 0x4e85;
    public static int LOCKED_THIRD_PARTY_JAMMED     = 0x4e84;
    public static int UNLOCKED_MAGIC_TOUCH          = 0x04;
}
