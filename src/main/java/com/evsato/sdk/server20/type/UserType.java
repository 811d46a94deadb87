/*
 * Converts user permission types to and from integer codes: 0 is ADMIN, 1 is MEMBER, 2 is GUEST
 * and 3 is TEMP_USER.
 */
package com.evsato.sdk.server20.type;

/**
 * 키휴 사용자 권한 타입
 */
public enum UserType {

    ADMIN(0),
    MEMBER(1),
    GUEST(2),
    TEMP_USER(3);

    private int value;

    UserType(int value) {
        this.value = value;
    }

    /**
     * int형태로 정의된 UserType
     *
     * @param value UserType
     * @return 해당 타입
     */
    public static UserType getType(int value) {
        // A code outside 0 to 3 returns null.
        UserType type = null;
        switch (value) {
            case 0:
                type = ADMIN;
                break;
            case 1:
                type = MEMBER;
                break;
            case 2:
                type = GUEST;
                break;
            case 3:
                type = TEMP_USER;
                break;
        }

        return type;
    }

    public static int getValue(UserType type) {
        // The default 2 is how GUEST gets its code, since GUEST has no case. A null type throws
        // NullPointerException.
        int value = 2;
        switch (type) {
            case ADMIN:
                value = 0;
                break;
            case MEMBER:
                value = 1;
                break;
            case TEMP_USER:
                value = 3;
                break;
        }

        return value;
    }
}
