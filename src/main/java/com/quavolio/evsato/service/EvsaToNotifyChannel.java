/*
 * Holds constant id and display-name strings, paired by suffix, for three channels: a default one,
 * a status one and a foreground one.
 */
package com.quavolio.evsato.service;

public class EvsaToNotifyChannel {
    public static final String ID = "EvsaToNCI";
    public static final String ID_STATUS = "EvsaToNCIStatus";
    public static final String ID_FOREGROUND = "EvsaToNCIFore";
    public static final String NAME = "EvsaTo Notify Channel";
    public static final String NAME_STATUS = "EvsaTo Status Channel";
    public static final String NAME_FOREGROUND = "EvsaTo Notify Widget Channel";
}
