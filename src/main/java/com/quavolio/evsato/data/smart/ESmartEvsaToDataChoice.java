package com.quavolio.evsato.data.smart;

/**
 * Choices line up with SmartEvsaToData settings; OPEN_OR_WAIT_TIME covers openTime or waitTime.
 */
public  enum ESmartEvsaToDataChoice {
    NONE,
    OPERATION_MODE,
    DISTANCE,
    OPEN_OR_WAIT_TIME,
    SENSITIVITY,
}
