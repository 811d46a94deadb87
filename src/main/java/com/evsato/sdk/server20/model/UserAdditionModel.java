/*
 * Holds one record of a user added to a door, as Gson maps it from JSON, including the adding
 * user's id and a registration date. Setters and getters pass values through unchanged, except the
 * two period getters, which parse the number inside "/Date(...)/" text. Absent string keys stay
 * null.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAdditionModel implements Serializable {
    @SerializedName("seq")
    private long seq;
    @SerializedName("phoneLocalNum")
    private int phoneLocalNum;
    @SerializedName("phoneNum")
    private String phoneNum;
    @SerializedName("doorId")
    private long doorId;
    /**
     * Raw "/Date(...)/" text; the class reads it only through the parsing getters.
     */
    @SerializedName("periodFr")
    private String periodFr;
    @SerializedName("periodTo")
    private String periodTo;
    @SerializedName("accessWeek")
    private String accessWeek;
    @SerializedName("userType")
    private int userType;
    @SerializedName("userIdWhoAdd")
    private long userIdWhoAdd;
    /**
     * Stored as the raw string given; nothing in this class parses it.
     */
    @SerializedName("regDate")
    private String regDate;

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setPhoneLocalNum(int phoneLocalNum) {
        this.phoneLocalNum = phoneLocalNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setPeriodFr(String periodFr) {
        this.periodFr = periodFr;
    }

    public void setPeriodTo(String periodTo) {
        this.periodTo = periodTo;
    }

    public void setAccessWeek(String accessWeek) {
        this.accessWeek = accessWeek;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUserIdWhoAdd(long userIdWhoAdd) {
        this.userIdWhoAdd = userIdWhoAdd;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public long getSeq() {
        return seq;
    }

    public int getPhoneLocalNum() {
        return phoneLocalNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public long getDoorId() {
        return doorId;
    }

    /**
     * Takes the text between "(" and a "+" or "-" offset or ")". "/Date(1500+0900)/" gives 1500,
     * with the offset ignored, and "/Date()/" gives -1. A null field throws NullPointerException,
     * and non-digit leftovers make Long.valueOf throw.
     */
    public long getPeriodFr() {
        // Because the "-" search starts two past "(", a negative value keeps its sign:
        // "/Date(-500)/" gives -500, while "/Date(1500-0300)/" ends at the "-" and gives 1500.
        int minusIdx = periodFr.indexOf("-", periodFr.indexOf("(") + 2);
        int endIdx = periodFr.indexOf("+") > 0 ? periodFr.indexOf("+") : minusIdx > 0 ? minusIdx : periodFr.indexOf(")");
        String target = periodFr.substring(periodFr.indexOf("(") + 1, endIdx);
        return target.equals("") ? -1 : Long.valueOf(target);
    }

    /**
     * Applies the same parsing as getPeriodFr to periodTo, so "/Date(2000+0900)/" gives 2000 and
     * "/Date()/" gives -1; a null field throws NullPointerException.
     */
    public long getPeriodTo() {
        int minusIdx = periodTo.indexOf("-", periodTo.indexOf("(") + 2);
        int endIdx = periodTo.indexOf("+") > 0 ? periodTo.indexOf("+") : minusIdx > 0 ? minusIdx : periodTo.indexOf(")");
        String target = periodTo.substring(periodTo.indexOf("(") + 1, endIdx);
        return target.equals("") ? -1 : Long.valueOf(target);
    }

    public String getAccessWeek() {
        return accessWeek;
    }

    public int getUserType() {
        return userType;
    }

    public long getUserIdWhoAdd() {
        return userIdWhoAdd;
    }

    public String getRegDate() {
        return regDate;
    }
}
