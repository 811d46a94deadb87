/*
 * Describes a change to one user's permission on a door. It carries the target user and door ids
 * plus user type, permission option, activation, activity-log setting, validity period, allowed
 * time and access week. Every field except the two ids is an object that starts as null, so a
 * getter returns null when its setter was never called. The period ends are kept as "/Date(n)/"
 * text, either built from a Long or taken as given, and getPeriodFr and getPeriodTo parse the
 * number back out.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;
import java.util.Locale;

public class UpdateDoorPermissionData implements Serializable {
    private long targetUserId;
    private long doorId;
    /**
     * Boxed Integer rather than int, so an unset value stays null and is kept apart from zero.
     */
    private Integer userType = null;
    private Integer permOption = null;
    private Integer userActivation = null;
    private Integer doorActLogConfig = null;
    private String periodFrSrc = null;
    private String periodToSrc = null;
    private Integer allowedTime = null;
    private String accessWeek = null;

    public void setTargetUserId(long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public void setPermOption(Integer permOption) {
        this.permOption = permOption;
    }

    public void setUserActivation(Integer acti) {
        this.userActivation = acti;
    }

    public void setDoorActLogConfig(Integer actiLogConfig) {
        this.doorActLogConfig = actiLogConfig;
    }

    public void setPeriodFr(String periodFrSrc) {
        this.periodFrSrc = periodFrSrc;
    }

    /**
     * Locale.ROOT writes plain digits with no grouping, so 1500000000000 gives
     * "/Date(1500000000000)/". A bare null argument is ambiguous between the two overloads and
     * does not compile without a cast.
     */
    public void setPeriodFr(Long periodFrUtc) {
        this.periodFrSrc = String.format(Locale.ROOT, "/Date(%d)/", periodFrUtc);
    }

    public void setPeriodTo(String periodToSrc) {
        this.periodToSrc = periodToSrc;
    }

    public void setPeriodTo(Long periodToUtc) {
        this.periodToSrc = String.format(Locale.ROOT, "/Date(%d)/", periodToUtc);
    }

    public void setAllowedTime(Integer allowedTime) {
        this.allowedTime = allowedTime;
    }

    public void setAccessWeek(String accessWeek) {
        this.accessWeek = accessWeek;
    }

    public long getTargetUserId() {
        return targetUserId;
    }

    public long getDoorId() {
        return doorId;
    }

    public Integer getUserType() {
        return userType;
    }

    public Integer getPermOption() {
        return permOption;
    }

    public Integer getUserActivation() {
        return userActivation;
    }

    public Integer getDoorActLogConfig() {
        return doorActLogConfig;
    }

    public String getPeriodFrSrc() {
        return periodFrSrc;
    }

    public long getPeriodFr() {
        // Calling this while periodFrSrc is still null throws NullPointerException. The number
        // ends at a "+" found after index 0, else at ")". So "/Date(1500000000000+0900)/" gives
        // 1500000000000, and "/Date()/" gives an empty slice and returns -1.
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
        // Applies the same parsing as getPeriodFr, this time to periodToSrc.
        int lastIndex = 0;
        if (periodToSrc.indexOf("+") > 0) {
            lastIndex = periodToSrc.indexOf("+");
        } else {
            lastIndex = periodToSrc.indexOf(")");
        }
        String time = periodToSrc.substring(periodToSrc.indexOf("(")+1, lastIndex);
        if (time != null && !time.equals("")) {
            return Long.valueOf(time);
        } else {
            return -1;
        }
    }

    public Integer getAllowedTime() {
        return allowedTime;
    }

    public String getAccessWeek() {
        return accessWeek;
    }
}
