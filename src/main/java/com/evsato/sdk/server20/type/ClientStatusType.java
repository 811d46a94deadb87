/*
 * Maps the integer codes 0, 1 and 2 to the VALID, INVALID and EXPIRED states. There is no reverse
 * mapping to an int.
 */
package com.evsato.sdk.server20.type;

/**
 * 스마트폰 인증정보 상태 타입
 */
public enum  ClientStatusType {

    VALID(0),
    INVALID(1),
    EXPIRED(2);

    private int value;

    ClientStatusType(int value) {
        this.value = value;
    }

    /**
     * int형태로 정의된 ClientStatusType
     *
     * @param value ClientStatusType
     * @return 해당 타입
     */
    public static ClientStatusType getType(int value) {
        // Any other code, such as 3, returns null.
        ClientStatusType type = null;
        switch (value) {
            case 0:
                type = VALID;
                break;
            case 1:
                type = INVALID;
                break;
            case 2:
                type = EXPIRED;
                break;
        }

        return type;
    }
}
