/*
 * Maps between integer result codes and named result constants in both directions. getType turns a
 * code into a constant and getValue turns a constant back into its code. Both use explicit
 * switches instead of the value field. A new constant or a changed code must therefore go into the
 * constructor argument and into both switches to stay consistent.
 */
package com.quavolio.evsato.service.push.data;

public enum BridgeControlResultType {
    SUCCESS(0),
    ERR_SCAN_FAIL(1),
    ERR_BLE_IS_BUSY(2),
    ERR_CONN_TIMEOUT(3),
    ERR_HANDSHAKE_FAIL(4),
    ERR_NOT_OPERATION_MODE(5),
    ERR_EKEY_VERIFICATION_FAIL(6),
    ERR_INVALID_LEN(7),
    ERR_SAME_STATE(8),
    ERR_COMMAND_FAIL(20),
    ERR_UNKNOWN(255);


    private int value;

    BridgeControlResultType(int value) {
        this.value = value;
    }

    /**
     * Returns null for any code not listed, for example 9 or 21, so callers must handle a missing
     * match; getType(20) gives ERR_COMMAND_FAIL.
     */
    public static BridgeControlResultType getType(int value) {
        BridgeControlResultType type = null;
        switch (value) {
            case 0:
                type = SUCCESS;
                break;
            case 1:
                type = ERR_SCAN_FAIL;
                break;
            case 2:
                type = ERR_BLE_IS_BUSY;
                break;
            case 3:
                type = ERR_CONN_TIMEOUT;
                break;
            case 4:
                type = ERR_HANDSHAKE_FAIL;
                break;
            case 5:
                type = ERR_NOT_OPERATION_MODE;
                break;
            case 6:
                type = ERR_EKEY_VERIFICATION_FAIL;
                break;
            case 7:
                type = ERR_INVALID_LEN;
                break;
            case 8:
                type = ERR_SAME_STATE;
                break;
            case 20:
                type = ERR_COMMAND_FAIL;
                break;
            case 255:
                type = ERR_UNKNOWN;
                break;
            default:
                break;
        }

        return type;
    }

    public static int getValue(BridgeControlResultType type) {
        // SUCCESS has no case and falls through to default, keeping this initial 0 as its code.
        int value = 0;
        // Switching on a null type throws NullPointerException before any case is tried.
        switch (type) {
            case ERR_SCAN_FAIL:
                value = 1;
                break;
            case ERR_BLE_IS_BUSY:
                value = 2;
                break;
            case ERR_CONN_TIMEOUT:
                value = 3;
                break;
            case ERR_HANDSHAKE_FAIL:
                value = 4;
                break;
            case ERR_NOT_OPERATION_MODE:
                value = 5;
                break;
            case ERR_EKEY_VERIFICATION_FAIL:
                value = 6;
                break;
            case ERR_INVALID_LEN:
                value = 7;
                break;
            case ERR_SAME_STATE:
                value = 8;
                break;
            case ERR_COMMAND_FAIL:
                value = 20;
                break;
            case ERR_UNKNOWN:
                value = 255;
                break;
            default:
                break;
        }

        return value;
    }
}
