/*
 * Defines the push message kinds this app handles, each paired with the integer code used for it.
 * getType turns a received integer code back into a constant. Codes 0 to 8 and 50 cover account,
 * permission and notice events. Codes from 100 up cover device, lock and bank commands.
 */
package com.quavolio.evsato.service.push.data;

/**
 * The numbers in parentheses are the wire codes, not the ordinals. Declaration order does not
 * match numeric order: BRIDGE_DOOR_BANK_GET_PASSCODE (122) is declared before 119, 120 and 121, so
 * never rely on ordinal() or values() order to mean a code.
 */
public enum PushType {
    /**
     * Catch-all kind that getType returns for any code it does not list, including -1 itself.
     */
    ETC                               (-1),
    ADDED_DOOR_PERMISSION             (0),
    UPDATED_DOOR_PERMISSION           (1),
    REMOVED_DOOR_PERMISSION           (2),
    CONTROL_DOOR                      (3),
    LOGIN                             (4),
    ACCOUNT_ACTIVATION                (5),
    DOOR_PERMISSION_ACTIVATION        (6),
    RESET_PASSWORD                    (7),
    NOTICE                            (8),
    PUSH_TEST                         (50),

    BRIDGE_DOOR_DEVICE_INFO           (100),
    BRIDGE_DOOR_DEVICE_OTA            (101),
    BRIDGE_DOOR_DEVICE_RESET          (102),

    BRIDGE_DOOR_LOCK_STATUS           (111),
    BRIDGE_DOOR_LOCK_OPEN             (112),
    BRIDGE_DOOR_LOCK_CLOSE            (113),
    BRIDGE_DOOR_SET_1_TIME_PASSCODE   (114),
    BRIDGE_SET_OTP_TIME               (115),

    BRIDGE_DOOR_BANK_STATUS           (116),
    BRIDGE_DOOR_BANK_SET_PASSCODE     (117),
    BRIDGE_DOOR_BANK_REMOVE_PASSCODE  (118),
    BRIDGE_DOOR_BANK_GET_PASSCODE     (122),
    BRIDGE_DOOR_BANK_SET_RFID         (119),
    BRIDGE_DOOR_BANK_REMOVE_RFID      (120),
    BRIDGE_DOOR_SET_PASSCODE_OLD      (121),
    ;

    /**
     * Holds the code passed to the constructor. getType does not read it; it repeats each number
     * in its own switch.
     */
    private int value;
    PushType(int value) {
        this.value = value;
    }

    /**
     * Maps a code through a hand-written switch rather than the value field. For example,
     * getType(122) returns BRIDGE_DOOR_BANK_GET_PASSCODE, and getType(9) or getType(-1) returns
     * ETC. A new constant needs a matching case here, or its code will decode as ETC. Never
     * returns null.
     */
    public static PushType getType(int value) {
        PushType result;
        switch (value) {
            case 0:
                result = ADDED_DOOR_PERMISSION;
                break;
            case 1:
                result = UPDATED_DOOR_PERMISSION;
                break;
            case 2:
                result = REMOVED_DOOR_PERMISSION;
                break;
            case 3:
                result = CONTROL_DOOR;
                break;
            case 4:
                result = LOGIN;
                break;
            case 5:
                result = ACCOUNT_ACTIVATION;
                break;
            case 6:
                result = DOOR_PERMISSION_ACTIVATION;
                break;
            case 7:
                result = RESET_PASSWORD;
                break;
            case 8:
                result = NOTICE;
                break;
            case 50:
                result = PUSH_TEST;
                break;

            case 100:
                result = BRIDGE_DOOR_DEVICE_INFO;
                break;
            case 101:
                result = BRIDGE_DOOR_DEVICE_OTA;
                break;
            case 102:
                result = BRIDGE_DOOR_DEVICE_RESET;
                break;

            case 111:
                result = BRIDGE_DOOR_LOCK_STATUS;
                break;
            case 112:
                result = BRIDGE_DOOR_LOCK_OPEN;
                break;
            case 113:
                result = BRIDGE_DOOR_LOCK_CLOSE;
                break;
            case 114:
                result = BRIDGE_DOOR_SET_1_TIME_PASSCODE;
                break;
            case 115:
                result = BRIDGE_SET_OTP_TIME;
                break;

            case 116:
                result = BRIDGE_DOOR_BANK_STATUS;
                break;
            case 117:
                result = BRIDGE_DOOR_BANK_SET_PASSCODE;
                break;
            case 118:
                result = BRIDGE_DOOR_BANK_REMOVE_PASSCODE;
                break;
            case 119:
                result = BRIDGE_DOOR_BANK_SET_RFID;
                break;
            case 120:
                result = BRIDGE_DOOR_BANK_REMOVE_RFID;
                break;
            case 121:
                result = BRIDGE_DOOR_SET_PASSCODE_OLD;
                break;
            case 122:
                result = BRIDGE_DOOR_BANK_GET_PASSCODE;
                break;

            // Every unknown code, including negative ones, falls back to ETC.
            default:
                result = ETC;
                break;
        }
        return result;
    }
}
