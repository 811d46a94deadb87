/*
 * Converts app variants to and from integer codes with two explicit switch tables, so the codes do
 * not depend on the order of declaration. The base variants are 0 to 4, the Baidu variants are 256
 * to 258, and UNKNOWN is 255. getType returns null for a code it does not list rather than
 * UNKNOWN. getValue has a case for every constant.
 */
package com.evsato.sdk.server20.type;

/**
 * 키휴 종류
 */
public enum AppType {

    EVSATO(0),
    UNICOR_EVSATO(1),
    COMMAX_EVSATO(2),
    /**
     * The Baidu variants are 256 plus the base value: 256 is EVSATO 0, 257 is UNICOR_EVSATO 1, 258
     * is COMMAX_EVSATO 2.
     */
    EVSATO_USING_BAIDU(256),
    UNICOR_EVSATO_USING_BAIDU(257),
    COMMAX_EVSATO_USING_BAIDU(258),
    EVSATO_ORG(3),
    TOAST_EVSATO(4),
    UNKNOWN(255);

    private int value;

    AppType(int value) {
        this.value = value;
    }

    /**
     * int형태로 정의된 AppType
     *
     * @param value AppType
     * @return 해당 타입
     */
    public static AppType getType(int value) {
        // A code that is not listed, such as 5 or 259, returns null and not UNKNOWN.
        AppType type = null;
        switch (value) {
            case 255:
                type = UNKNOWN;
                break;
            case 3:
                type = EVSATO_ORG;
                break;
            case 4:
                type = TOAST_EVSATO;
                break;
            case 0:
                type = EVSATO;
                break;
            case 1:
                type = UNICOR_EVSATO;
                break;
            case 2:
                type = COMMAX_EVSATO;
                break;
            case 256:
                type = EVSATO_USING_BAIDU;
                break;
            case 257:
                type = UNICOR_EVSATO_USING_BAIDU;
                break;
            case 258:
                type = COMMAX_EVSATO_USING_BAIDU;
                break;
        }

        return type;
    }

    public static int getValue(AppType type) {
        // Every constant has its own case, so the 0 start value is only a placeholder. A null type
        // throws NullPointerException from the switch.
        int value = 0;
        switch (type) {
            case EVSATO:
                value = 0;
                break;
            case UNICOR_EVSATO:
                value = 1;
                break;
            case COMMAX_EVSATO:
                value = 2;
                break;
            case EVSATO_USING_BAIDU:
                value = 256;
                break;
            case UNICOR_EVSATO_USING_BAIDU:
                value = 257;
                break;
            case COMMAX_EVSATO_USING_BAIDU:
                value = 258;
                break;
            case EVSATO_ORG:
                value = 3;
                break;
            case TOAST_EVSATO:
                value = 4;
                break;
            case UNKNOWN:
                value = 255;
                break;
        }

        return value;
    }
}
