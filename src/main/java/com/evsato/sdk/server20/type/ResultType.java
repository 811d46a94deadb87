/*
 * Converts result codes to and from their types. SUCCESS is 1, ERROR_UNKNOWN is 0, the other
 * errors are negative and grouped by hundreds, and PROCESS_FAIL and CONNECTION_FAIL are -901 and
 * -902. Both directions use explicit switch tables, so the codes do not follow the order of
 * declaration. getType returns null for any code it does not list.
 */
package com.evsato.sdk.server20.type;

/**
 * 결과(오류) 타입
 */
public enum ResultType {

    /**
     * -901 and -902 are placed apart from the server error groups of -1 to -2, -100 to -101 and
     * -200 to -204.
     */
    PROCESS_FAIL(-901),
    CONNECTION_FAIL(-902),

    SUCCESS(1),

    ERROR_UNKNOWN(0),

    ERROR_NOT_FOUND(-1),
    ERROR_ALREADY_EXIST(-2),

    ERROR_NOT_CORRESPOND(-100),
    ERROR_AUTH_TYPE(-101),

    ERROR_INVALID_PARAMETERS(-200),

    ERROR_PERMISSION(-201),
    ERROR_LAST_ADMIN(-202),
    ERROR_NOT_ADMIN(-203),
    ERROR_EXPIRED(-204);

    private int value;

    ResultType(int value) {
        this.value = value;
    }

    /**
     * int형태로 정의된 결과(오류) 타입
     *
     * @param value ResultType
     * @return 해당 타입
     */
    public static ResultType getType(int value) {
        // A code that is not listed, such as -3 or 2, returns null and not ERROR_UNKNOWN.
        ResultType type = null;
        switch (value) {
            case 1:
                type = SUCCESS;
                break;
            case 0:
                type = ERROR_UNKNOWN;
                break;
            case -1:
                type = ERROR_NOT_FOUND;
                break;
            case -2:
                type = ERROR_ALREADY_EXIST;
                break;
            case -100:
                type = ERROR_NOT_CORRESPOND;
                break;
            case -101:
                type = ERROR_AUTH_TYPE;
                break;
            case -200:
                type = ERROR_INVALID_PARAMETERS;
                break;
            case -201:
                type = ERROR_PERMISSION;
                break;
            case -202:
                type = ERROR_LAST_ADMIN;
                break;
            case -203:
                type = ERROR_NOT_ADMIN;
                break;
            case -204:
                type = ERROR_EXPIRED;
                break;
            case -901:
                type = PROCESS_FAIL;
                break;
            case -902:
                type = CONNECTION_FAIL;
                break;
        }

        return type;
    }

    public static int getValue(ResultType type) {
        // The -901 start value equals PROCESS_FAIL, but every constant has its own case, so it is
        // never returned for a non-null type. A null type throws NullPointerException from the
        // switch.
        int value = -901;
        switch (type) {
            case SUCCESS:
                value = 1;
                break;
            case ERROR_UNKNOWN:
                value = 0;
                break;
            case ERROR_NOT_FOUND:
                value = -1;
                break;
            case ERROR_ALREADY_EXIST:
                value = -2;
                break;
            case ERROR_NOT_CORRESPOND:
                value = -100;
                break;
            case ERROR_AUTH_TYPE:
                value = -101;
                break;
            case ERROR_INVALID_PARAMETERS:
                value = -200;
                break;
            case ERROR_PERMISSION:
                value = -201;
                break;
            case ERROR_LAST_ADMIN:
                value = -202;
                break;
            case ERROR_NOT_ADMIN:
                value = -203;
                break;
            case ERROR_EXPIRED:
                value = -204;
                break;
            case PROCESS_FAIL:
                value = -901;
                break;
            case CONNECTION_FAIL:
                value = -902;
                break;
        }

        return value;
    }
}
