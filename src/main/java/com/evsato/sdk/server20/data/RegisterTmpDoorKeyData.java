/*
 * Holds a request to register a tmpDoorKey for a door: the door id, a name and a validity period.
 * Each end of the period is stored as "/Date(n)/" text in periodFrSrc or periodToSrc, either built
 * from a Long or taken as given. getPeriodFr and getPeriodTo parse the number back out, so the
 * matching setter must run before each getter.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;
import java.util.Locale;

public class RegisterTmpDoorKeyData implements Serializable {
    private long doorId;
    private String periodFrSrc;
    private String periodToSrc;
    private String tmpDoorKeyName;

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setPeriodFr(String periodFr) {
        this.periodFrSrc = periodFr;
    }

    /**
     * Locale.US keeps the digits plain ASCII, so 1500000000000 gives "/Date(1500000000000)/".
     */
    public void setPeriodFr(Long periodFrUtc) {
        this.periodFrSrc = String.format(Locale.US, "/Date(%d)/", periodFrUtc);
    }

    public void setPeriodTo(String periodTo) {
        this.periodToSrc = periodTo;
    }

    public void setPeriodTo(Long periodToUtc) {
        this.periodToSrc = String.format(Locale.US, "/Date(%d)/", periodToUtc);
    }

    public void setTmpDoorKeyName(String tmpDoorKeyName) {
        this.tmpDoorKeyName = tmpDoorKeyName;
    }

    public long getDoorId() {
        return doorId;
    }

    public String getPeriodFrSrc() {
        return periodFrSrc;
    }

    public long getPeriodFr() {
        int lastIndex = 0;

        // The search for "-" starts two places past "(", which skips a sign written right after
        // "(". So "/Date(-1000)/" keeps its minus and yields -1000, while
        // "/Date(1500000000000-0500)/" is cut at the offset.
        int minusIndex = periodFrSrc.indexOf("-", periodFrSrc.indexOf("(") + 2);

        // The number ends at a "+" offset, else at a "-" offset, else at ")". For
        // "/Date(1500000000000+0900)/" the slice is "1500000000000".
        if (periodFrSrc.indexOf("+") > 0) {
            lastIndex = periodFrSrc.indexOf("+");
        } else if (minusIndex > 0) {
            lastIndex = minusIndex;
        } else {
            lastIndex = periodFrSrc.indexOf(")");
        }

        String time = periodFrSrc.substring(periodFrSrc.indexOf("(")+1, lastIndex);

        // An empty slice, as from "/Date()/", returns -1 rather than failing to parse. Any other
        // non-digit text still makes Long.valueOf throw NumberFormatException.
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
        int lastIndex = 0;

        // Applies the same search as getPeriodFr, this time to periodToSrc.
        int minusIndex = periodToSrc.indexOf("-", periodToSrc.indexOf("(") + 2);

        if (periodToSrc.indexOf("+") > 0) {
            lastIndex = periodToSrc.indexOf("+");
        } else if (minusIndex > 0) {
            lastIndex = minusIndex;
        } else {
            lastIndex = periodToSrc.indexOf(")");
        }

        String time = periodToSrc.substring(periodToSrc.indexOf("(") + 1, lastIndex);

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
