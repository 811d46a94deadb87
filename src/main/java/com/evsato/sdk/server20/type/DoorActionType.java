/*
 * Maps the integer codes 0 to 4 to door actions: 0 is close and 1 to 4 are different open
 * variants. There is only the int-to-type direction; no method returns an int.
 */
package com.evsato.sdk.server20.type;

/**
 * 키휴 문 여닫기 타입
 */
public enum DoorActionType {

    DOOR_ACTION_CLOSE(0),
    DOOR_ACTION_OPEN(1),
    DOOR_ACTION_SMART_OPEN(2),
    DOOR_ACTION_WIDGET_OPEN(3),
    DOOR_MAGIC_TOUCH_OPEN(4);

    private int value;

    DoorActionType(int value) {
        this.value = value;
    }

    /**
     * int형태로 정의된 DoorActionType
     *
     * @param value DoorActionType
     * @return 해당 타입
     */
    public static DoorActionType getType(int value) {
        // A code outside 0 to 4, such as 5 or -1, returns null.
        DoorActionType type = null;
        switch (value) {
            case 0:
                type = DOOR_ACTION_CLOSE;
                break;
            case 1:
                type = DOOR_ACTION_OPEN;
                break;
            case 2:
                type = DOOR_ACTION_SMART_OPEN;
                break;
            case 3:
                type = DOOR_ACTION_WIDGET_OPEN;
                break;
            case 4:
                type = DOOR_MAGIC_TOUCH_OPEN;
                break;
        }

        return type;
    }
}
