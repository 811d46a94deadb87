package com.evsato.sdk.server20.type;

/**
 * 도어락의 Push설정 상태
 */
public enum DoorActLogConfigType {

    /**
     * The values are bit flags: 1 and 1 << 16 = 65536.
     */
    PUSH_NOT_RECEIVE(0b1), // 푸시를 받지않을때
    PUSH_NOT_SEND(0b10000000000000000); // 푸시를 보내지 않을때

    private int value;

    DoorActLogConfigType(int value) {
        this.value = value;
    }

    /**
     * int형태로 정의된 DoorActLogConfigType
     *
     * @param value DoorActLogConfigType
     * @return 해당 타입
     */
    public static DoorActLogConfigType getType(int value) {
        // Each flag value gives its type. 0 and a combined value such as 65537 return null.
        DoorActLogConfigType type = null;
        switch (value) {
            case 0b1:
                type = PUSH_NOT_RECEIVE;
                break;
            case 0b10000000000000000:
                type = PUSH_NOT_SEND;
                break;
        }

        return type;
    }
}
