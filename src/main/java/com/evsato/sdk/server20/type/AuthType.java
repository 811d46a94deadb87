/*
 * Converts sign-in types to and from integer codes. The codes are not contiguous: 0, 1, 2, 3, 5
 * and 10 are used, and 4 and 6 to 9 are not. getType returns null for a code that is not mapped.
 */
package com.evsato.sdk.server20.type;

/**
 * 키휴 사용자 등록 타입
 */
public enum AuthType {

    EVSATO_LEGACY(0),
    EVSATO(1),
    GOOGLE(10),
    PAYCO(2),
    FACEBOOK(3),
    KAKAO(5);

    private int value;

    AuthType(int value) {
        this.value = value;
    }

    /**
     * int형태로 정의된 AuthType
     *
     * @param value AuthType
     * @return 해당 타입
     */
    public static AuthType getType(int value) {
        // An unmapped code, such as 4 or 7, returns null.
        AuthType type = null;
        switch (value) {
            case 0:
                type = EVSATO_LEGACY;
                break;
            case 1:
                type = EVSATO;
                break;
            case 10:
                type = GOOGLE;
                break;
            case 2:
                type = PAYCO;
                break;
            case 3:
                type = FACEBOOK;
                break;
            case 5:
                type = KAKAO;
                break;
        }

        return type;
    }

    public static int getValue(AuthType type) {
        // The default 1 is how EVSATO is returned, and any constant without a case also gets 1.
        int value = 1;
        // A null type makes this switch throw NullPointerException.
        switch (type) {
            case EVSATO_LEGACY:
                value = 0;
                break;
            case GOOGLE:
                value = 10;
                break;
            case PAYCO:
                value = 2;
                break;
            case FACEBOOK:
                value = 3;
                break;
            case KAKAO:
                value = 5;
                break;
        }

        return value;
    }
}
