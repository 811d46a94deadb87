/*
 * Holds one temporary door key whose validity period is kept as epoch milliseconds; the ...Src
 * getters return those raw values, and getPeriodFr and getPeriodTo return them as display text.
 */
package com.quavolio.evsato.adapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UserMgtTempUserListItem {
    private long tmpDoorKeyId;
    private String tmpDoorKeyName;
    private String authCode;
    private long periodFrMillis;
    private long periodToMillis;

    public void setTmpDoorKeyId(long tmpDoorKeyId) { this.tmpDoorKeyId = tmpDoorKeyId; }
    public void setTmpDoorKeyName(String tmpDoorKeyName) { this.tmpDoorKeyName = tmpDoorKeyName; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public void setPeriodFr(long periodFrMillis) { this.periodFrMillis = periodFrMillis; }
    public void setPeriodTo(long periodToMillis) { this.periodToMillis = periodToMillis; }

    public long getTmpDoorKeyId() { return tmpDoorKeyId; }
    public String getTmpDoorKeyName() { return tmpDoorKeyName; }
    public String getAuthCode() { return authCode; }
    public long getPeriodFrSrc() { return periodFrMillis; }
    public long getPeriodToSrc() { return periodToMillis; }

    /**
     * Formats with the device's default locale and time zone. A new SimpleDateFormat on each call
     * avoids sharing that non-thread-safe class. In a UTC zone, 0 gives "1970-01-01 00:00".
     */
    public String getPeriodFr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(periodFrMillis);
    }

    public String getPeriodTo() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(periodToMillis);
    }
}
