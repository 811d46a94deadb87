/*
 * Converts smart operation modes to and from the integer codes 0, 1 and 2.
 */
package com.quavolio.evsato.data.smart;

public enum ESmartOperationMode {
    NONE(0),
    SMART_OPEN(1),
    MAGIC_TOUCH(2);

    private int value;

    ESmartOperationMode(int value) {
        this.value = value;
    }

    /**
     * NONE matches no case, so it keeps the initial 0.
     */
    public static int getValue(ESmartOperationMode eMode) {
        int value = 0;

        switch (eMode) {
            case SMART_OPEN:
                value = 1; break;
            case MAGIC_TOUCH:
                value = 2; break;
        }
        return value;
    }

    /**
     * Does the reverse of getValue; any code other than 0, 1 or 2 yields null.
     */
    public static ESmartOperationMode getType(int value) {
        ESmartOperationMode eMode = null;
        switch(value) {
            case 0:
                eMode = ESmartOperationMode.NONE; break;
            case 1:
                eMode = ESmartOperationMode.SMART_OPEN; break;
            case 2:
                eMode = ESmartOperationMode.MAGIC_TOUCH; break;
        }
        return eMode;
    }
}
