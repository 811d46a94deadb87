/*
 * Converts the client OS type to and from integer codes: 0 is ANDROID, 1 is IOS and 255 is
 * UNKNOWN.
 */
package com.evsato.sdk.server20.type;

/**
 * 키휴 OS 타입
 */
public enum ClientOsType {

    ANDROID(0),
    IOS(1),
    UNKNOWN(255);

    private int value;

    ClientOsType(int value) {
        this.value = value;
    }

    /**
     * int형태로 정의된 ClientOsType
     *
     * @param value ClientOsType
     * @return 해당 타입
     */
    public static ClientOsType getType(int value) {
        // A code that is not listed, such as 2, returns null rather than UNKNOWN.
        ClientOsType type = null;
        switch (value) {
            case 255:
                type = UNKNOWN;
                break;
            case 0:
                type = ANDROID;
                break;
            case 1:
                type = IOS;
                break;
        }

        return type;
    }

    public static int getValue(ClientOsType type) {
        // The 0 default is how ANDROID gets its code. A null type throws NullPointerException.
        int value = 0;
        switch (type) {
            case UNKNOWN:
                value = 255;
                break;
            case IOS:
                value = 1;
                break;
        }

        return value;
    }
}
