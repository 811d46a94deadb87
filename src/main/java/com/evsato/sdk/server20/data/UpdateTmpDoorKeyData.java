/*
 * Holds an update to an existing tmpDoorKey: its id, a new name and a validity period. The period
 * ends are stored as "/Date(n)/" text, built from a Long or taken as given, and getPeriodFr and
 * getPeriodTo parse them back. Unlike most of the request holders beside it, this class does not
 * implement Serializable.
 */
package com.evsato.sdk.server20.data;

import java.util.Locale;

public class UpdateTmpDoorKeyData {
    private long tmpDoorKeyId;
    private String periodFrSrc;
    private String periodToSrc;
    private String tmpDoorKeyName;

    public void setTmpDoorKeyId(long tmpDoorKeyId) {
        this.tmpDoorKeyId = tmpDoorKeyId;
    }

    public void setPeriodFr(String periodFr) {
        this.periodFrSrc = periodFr;
    }

    public void setPeriodFr(Long periodFrUtc) {
        // Locale.US keeps the %d output in plain ASCII digits, so 1500000000000 gives
        // "/Date(1500000000000)/".
        this.periodFrSrc = String.format(Locale.US, "/Date(%d)/", periodFrUtc);
    }

    public void setPeriodTo(String periodTo) {
        this.periodToSrc = periodTo;
    }

    public void setPeriodTo(Long periodToUtc) {
        this.periodToSrc = String.format(Locale.US, "/Date(%d)/", periodToUtc);
    }

    public void setTmpDoorKeyName(String name) {
        this.tmpDoorKeyName = name;
    }

    public long getTmpDoorKeyId() {
        return tmpDoorKeyId;
    }

    public String getPeriodFrSrc() {
        return periodFrSrc;
    }

    public long getPeriodFr() {
        // The number ends at a "+" found after index 0, else at ")". So
        // "/Date(1500000000000+0900)/" gives 1500000000000, and "/Date()/" returns -1.
        int lastIndex = 0;
        if (periodFrSrc.indexOf("+") > 0) {
            lastIndex = periodFrSrc.indexOf("+");
        } else {
            lastIndex = periodFrSrc.indexOf(")");
        }
        String time = periodFrSrc.substring(periodFrSrc.indexOf("(")+1, lastIndex);
        if (time != null && !time.equals("")) {
            return Long.valueOf(time);
        } else {
            return -1;
        }
    }

    public String getPeriodToSrc() {
        return periodToSrc;
    }

    public long getPeriodTo() {
        // Strips only the literal "/Date(" and ")/", so "/Date(1500000000000)/" gives
        // 1500000000000. Any other text left between them, such as an offset, reaches Long.valueOf
        // and throws NumberFormatException.
        String time = periodToSrc.replace("/Date(", "").replace(")/", "");
        if (time != null && !time.equals("")) {
            return Long.valueOf(time);
        } else {
            return -1;
        }
    }

    public String getTmpDoorKeyName() {
        return tmpDoorKeyName;
    }
}
