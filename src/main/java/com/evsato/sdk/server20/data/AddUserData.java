/*
 * Holds the fields of a request that adds a user to a door: phone number, door id, user type,
 * access period, allowed time and access week. Each field is set and read through plain setters
 * and getters. The access period is kept as text in the "/Date(n)/" form. The Long overloads of
 * setPeriodFr and setPeriodTo build that text, while the String overloads store whatever is given.
 * The four date and time getters parse the number back out and format it with the device's default
 * locale and time zone, so the matching period setter must run first.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AddUserData implements Serializable {
    private int phoneLocNum;
    private String phoneNum;

    private long doorId;

    private int userType;
    /**
     * Both period fields stay null until a setter runs, and the date and time getters throw
     * NullPointerException on a null field.
     */
    private String periodFr;
    private String periodTo;
    private int allowedTime;
    private String accessWeek;

    public AddUserData() {

    }

    public void setPhoneLocNum(int phoneLocNum) {
        this.phoneLocNum = phoneLocNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setPeriodFr(String periodFr) {
        this.periodFr = periodFr;
    }

    /**
     * Locale.US makes %d write plain ASCII digits with no grouping, so 1500000000000 becomes
     * "/Date(1500000000000)/". Because both overloads accept null, a bare null argument is
     * ambiguous and does not compile without a cast.
     */
    public void setPeriodFr(Long periodFrUtc) {
        this.periodFr = String.format(Locale.US, "/Date(%d)/", periodFrUtc);
    }

    public void setPeriodTo(String periodTo) {
        this.periodTo = periodTo;
    }

    public void setPeriodTo(Long periodToUtc) {
        this.periodTo = String.format(Locale.US, "/Date(%d)/", periodToUtc);
    }

    public void setAllowedTime(int allowedTime) {
        this.allowedTime = allowedTime;
    }

    public void setAccessWeek(String accessWeek) {
        this.accessWeek = accessWeek;
    }

    public int getPhoneLocNum() {
        return phoneLocNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public long getDoorId() {
        return doorId;
    }

    public int getUserType() {
        return userType;
    }

    public String getPeriodFr() {
        return periodFr;
    }

    /**
     * WCF date/time to local date format
     * @return local date
     */
    public String getPeriodFrDate() {
        // The number ends at the first "+" found after index 0, otherwise at ")", so
        // "/Date(1500000000000+0900)/" and "/Date(1500000000000)/" both yield "1500000000000".
        // That value is read as epoch milliseconds and formatted as yyyy-MM-dd in the default time
        // zone; the offset text is dropped.
        int lastIndex = 0;
        if (periodFr.indexOf("+") > 0) {
            lastIndex = periodFr.indexOf("+");
        } else {
            lastIndex = periodFr.indexOf(")");
        }
        String time = periodFr.substring(periodFr.indexOf("(")+1, lastIndex);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(Long.valueOf(time));
    }

    /**
     * WCF date/time to local time format
     * @return local time
     */
    public String getPeriodFrTime() {
        // Uses the same extraction as getPeriodFrDate and formats as 24-hour HH:mm. A slice that
        // is not a plain number, such as one still holding a "-" offset, makes Long.valueOf throw
        // NumberFormatException.
        int lastIndex = 0;
        if (periodFr.indexOf("+") > 0) {
            lastIndex = periodFr.indexOf("+");
        } else {
            lastIndex = periodFr.indexOf(")");
        }
        String time = periodFr.substring(periodFr.indexOf("(")+1, lastIndex);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(Long.valueOf(time));
    }

    public String getPeriodTo() {
        return periodTo;
    }

    /**
     * WCF date/time to local date format
     * @return local date
     */
    public String getPeriodToDate() {
        // Mirrors getPeriodFrDate, reading periodTo instead.
        int lastIndex = 0;
        if (periodTo.indexOf("+") > 0) {
            lastIndex = periodTo.indexOf("+");
        } else {
            lastIndex = periodTo.indexOf(")");
        }
        String time = periodTo.substring(periodTo.indexOf("(")+1, lastIndex);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(Long.valueOf(time));
    }

    /**
     * WCF date/time to local time format
     * @return local time
     */
    public String getPeriodToTime() {
        // Mirrors getPeriodFrTime, reading periodTo instead.
        int lastIndex = 0;
        if (periodTo.indexOf("+") > 0) {
            lastIndex = periodTo.indexOf("+");
        } else {
            lastIndex = periodTo.indexOf(")");
        }
        String time = periodTo.substring(periodTo.indexOf("(")+1, lastIndex);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(Long.valueOf(time));
    }

    public int getAllowedTime() {
        return allowedTime;
    }

    public String getAccessWeek() {
        return accessWeek;
    }
}
