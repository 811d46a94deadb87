/*
 * Converts the app activation state to and from its integer code, where 0 is DEACTIVATE and 1 is
 * ACTIVATE.
 */
package com.evsato.sdk.server20.type;

/**
 * 키휴 앱사용여부 타입
 */
public enum ActivationType {

    DEACTIVATE(0),
    ACTIVATE(1);

    private int value;

    ActivationType(int value) {
        this.value = value;
    }

    /**
     * int형태로 정의된 ActivationType
     *
     * @param value ActivationType
     * @return 해당 타입
     */
    public static ActivationType getType(int value) {
        // Any other int, such as 2, returns null.
        ActivationType type = null;
        switch (value) {
            case 0:
                type = DEACTIVATE;
                break;
            case 1:
                type = ACTIVATE;
                break;
        }

        return type;
    }

    public static int getValue(ActivationType type) {
        // The 0 default covers DEACTIVATE. A null type makes the switch throw
        // NullPointerException.
        int value = 0;
        switch (type) {
            case ACTIVATE:
                value = 1;
                break;
        }

        return value;
    }
}
