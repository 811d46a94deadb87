package com.quavolio.evsato.data.smart;

/**
 * Ordered from most to least sensitive; SmartEvsaToData.getOpenRssi maps each to an offset.
 */
public enum ESensitivity {
    VERY_SENSITIVE,     //매우 민감
    SENSITIVE,          //민감
    NORMAL,             //보통
    INSENSITIVE,        //둔감
    VERY_INSENSITIVE    //매우 둔감
}
