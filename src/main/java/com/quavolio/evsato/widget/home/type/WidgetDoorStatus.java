/*
 * Pairs three door states with the codes 0 to 2 and converts between enum and int in both
 * directions.
 */
package com.quavolio.evsato.widget.home.type;

public enum WidgetDoorStatus {
    OPEN(0),
    OPENING(1),
    CLOSE(2);

    private int value;

    WidgetDoorStatus(int value) {
        this.value = value;
    }

    /**
     * Yields 0, 1 or 2 for OPEN, OPENING and CLOSE. A null status throws NullPointerException at
     * the switch.
     */
    public static int getValue(WidgetDoorStatus status) {
        int value;
        switch (status) {
            case OPEN:
                value = 0;
                break;
            case OPENING:
                value = 1;
                break;
            case CLOSE:
                value = 2;
                break;
            default:
                value = 3;
                break;
        }

        return value;
    }

    /**
     * Any code outside 0 to 2, such as 3 or -1, maps to null.
     */
    public static WidgetDoorStatus getType(int value) {
        WidgetDoorStatus status;
        switch (value) {
            case 0:
                status = OPEN;
                break;
            case 1:
                status = OPENING;
                break;
            case 2:
                status = CLOSE;
                break;
            default:
                status = null;
                break;
        }

        return status;
    }
}
