package com.evsato.sdk.server20.type;

/**
 * 성별 타입
 */
public enum GenderType {

    /**
     * Numbering starts at 1, so getType(0) returns null.
     */
    MALE(1),
    FEMALE(2);

    private int value;

    GenderType(int value) {
        this.value = value;
    }

    /**
     * int형태로 정의된 GenderType
     *
     * @param value GenderType
     * @return 해당 타입
     */
    public static GenderType getType(int value) {
        GenderType type = null;
        switch (value) {
            case 1:
                type = MALE;
                break;
            case 2:
                type = FEMALE;
                break;
        }

        return type;
    }
}
