/*
 * Maps each widget action to a fixed integer code and back, so an action can travel as a plain int
 * and be restored afterwards. The codes do not follow declaration order, because 10, 11 and 41 sit
 * among the single-digit codes, so a code must never be derived from ordinal(). getValue and
 * getType are exact inverses for all thirteen constants: ACTION_LOG_UPDATE_ALL gives 41, and
 * getType(41) gives ACTION_LOG_UPDATE_ALL back.
 */
package com.quavolio.evsato.widget.home.type;

public enum WidgetActionType {

    NONE(-1),
    SET_WIDGET(0),
    CLEAR_DATA(1),
    CLEAR_DATA_LARGE(10),
    CLEAR_ALL_DATA(11),
    DOOR_WIDGET_OPEN(2),
    DOOR_WIDGET_OPEN_CANCEL(3),
    ACTION_LOG_UPDATE(4),
    ACTION_LOG_UPDATE_ALL(41),
    ACTION_LOG_CALL(5),
    ACTION_LOG_WAIT(6),
    UPDATE_DOOR_STATUS(7),
    UPDATE_SMART_OPERATION_MODE(8);

    /**
     * Set from the constructor argument, but both static switches below repeat the same codes, so
     * a new constant needs its code added in all three places.
     */
    private int value;

    WidgetActionType(int value) {
        this.value = value;
    }

    /**
     * Returns the code by switching on the constant instead of reading value. A null type throws
     * NullPointerException at the switch before any case runs.
     */
    public static int getValue(WidgetActionType type) {
        int value;
        switch (type) {
            case NONE:
                value = -1;
                break;
            case SET_WIDGET:
                value = 0;
                break;
            case CLEAR_DATA:
                value = 1;
                break;
            case CLEAR_DATA_LARGE:
                value = 10;
                break;
            case CLEAR_ALL_DATA:
                value = 11;
                break;
            case DOOR_WIDGET_OPEN:
                value = 2;
                break;
            case DOOR_WIDGET_OPEN_CANCEL:
                value = 3;
                break;
            case ACTION_LOG_UPDATE:
                value = 4;
                break;
            case ACTION_LOG_UPDATE_ALL:
                value = 41;
                break;
            case ACTION_LOG_CALL:
                value = 5;
                break;
            case ACTION_LOG_WAIT:
                value = 6;
                break;
            case UPDATE_DOOR_STATUS:
                value = 7;
                break;
            case UPDATE_SMART_OPERATION_MODE:
                value = 8;
                break;
            default:
                value = 3;
                break;
        }

        return value;
    }

    /**
     * Reverse lookup by code. Any int without a constant, such as 9 or 40, yields null, so callers
     * must check the result before using it, for example before switching on it.
     */
    public static WidgetActionType getType(int value) {
        WidgetActionType type;
        switch (value) {
            case -1:
                type = NONE;
                break;
            case 0:
                type = SET_WIDGET;
                break;
            case 1:
                type = CLEAR_DATA;
                break;
            case 10:
                type = CLEAR_DATA_LARGE;
                break;
            case 11:
                type = CLEAR_ALL_DATA;
                break;
            case 2:
                type = DOOR_WIDGET_OPEN;
                break;
            case 3:
                type = DOOR_WIDGET_OPEN_CANCEL;
                break;
            case 4:
                type = ACTION_LOG_UPDATE;
                break;
            case 41:
                type = ACTION_LOG_UPDATE_ALL;
                break;
            case 5:
                type = ACTION_LOG_CALL;
                break;
            case 6:
                type = ACTION_LOG_WAIT;
                break;
            case 7:
                type = UPDATE_DOOR_STATUS;
                break;
            case 8:
                type = UPDATE_SMART_OPERATION_MODE;
                break;
            default:
                type = null;
                break;
        }

        return type;
    }
}
