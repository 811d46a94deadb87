/*
 * Holds a temporary door key as Gson maps it from JSON: ids, names, an auth code, lock details and
 * a validity period. Setters and most getters store and return fields as given, with no defaults
 * and no change tracking, so absent string keys leave null. The period strings keep their raw
 * "/Date(...)/" text, returned by the Src getters, while getPeriodFr and getPeriodTo parse the
 * number inside it.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TmpDoorKeyModel implements Serializable {
    @SerializedName("tmpDoorKeyId")
    private long tmpDoorKeyId;
    @SerializedName("tmpDoorKeyName")
    private String tmpDoorKeyName;
    @SerializedName("authCode")
    private String authCode;
    @SerializedName("doorId")
    private long doorId;
    @SerializedName("doorName")
    private String doorName;
    /**
     * The parsing getters expect this text to hold a "(" and end its number at a "+", a "-" or a
     * ")".
     */
    @SerializedName("periodFr")
    private String periodFr;
    @SerializedName("periodTo")
    private String periodTo;
    @SerializedName("eKey")
    private long eKey;
    @SerializedName("bleMac")
    private String bleMac;
    @SerializedName("moduleDesc")
    private long moduleDesc;
    @SerializedName("doorLockModel")
    private String doorLockModel;


    public void setTmpDoorKeyId(long tmpDoorKeyId) {
        this.tmpDoorKeyId = tmpDoorKeyId;
    }

    public void setTmpDoorKeyName(String tmpDoorKeyName) {
        this.tmpDoorKeyName = tmpDoorKeyName;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public void setPeriodFr(String periodFr) {
        this.periodFr = periodFr;
    }

    public void setPeriodTo(String periodTo) {
        this.periodTo = periodTo;
    }

    public void seteKey(long eKey) {
        this.eKey = eKey;
    }

    public void seteBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public void setModuleDesc(long moduleDesc) {
        this.moduleDesc = moduleDesc;
    }

    public void setDoorLockModel(String doorLockModel) {
        this.doorLockModel = doorLockModel;
    }

    public long getTmpDoorKeyId() {
        return tmpDoorKeyId;
    }

    public String getTmpDoorKeyName() {
        return tmpDoorKeyName;
    }

    public String getAuthCode() {
        return authCode;
    }

    public long getDoorId() {
        return doorId;
    }

    public String getDoorName() {
        return doorName;
    }

    public String getPeriodFrSrc() {
        return periodFr;
    }

    /**
     * Reads the digits between "(" and either a "+" or "-" offset or ")". For example,
     * "/Date(1500+0900)/" gives 1500, so the offset is dropped, not applied. "/Date()/" gives -1.
     * A null field throws NullPointerException.
     */
    public long getPeriodFr() {
        // The "-" search starts two past "(" so that a leading minus sign is skipped:
        // "/Date(-500)/" still gives -500, while "/Date(1500-0300)/" stops at the "-" and gives
        // 1500.
        int minusIdx = periodFr.indexOf("-", periodFr.indexOf("(") + 2);
        // A "+" found anywhere takes priority, then a "-" found after the first digit, then the
        // ")".
        int endIdx = periodFr.indexOf("+") > 0 ? periodFr.indexOf("+") : minusIdx > 0 ? minusIdx : periodFr.indexOf(")");
        String target = periodFr.substring(periodFr.indexOf("(") + 1, endIdx);
        return target != null && !target.equals("") ? Long.valueOf(target) : -1;
    }

    public String getPeriodToSrc() {
        return periodTo;
    }

    /**
     * Parses periodTo the same way getPeriodFr parses periodFr, so "/Date(2000)/" gives 2000 and
     * "/Date()/" gives -1; a null field throws NullPointerException.
     */
    public long getPeriodTo() {
        int minusIdx = periodTo.indexOf("-", periodTo.indexOf("(") + 2);
        int endIdx = periodTo.indexOf("+") > 0 ? periodTo.indexOf("+") : minusIdx > 0 ? minusIdx : periodTo.indexOf(")");
        String target = periodTo.substring(periodTo.indexOf("(") + 1, endIdx);
        return target != null && !target.equals("") ? Long.valueOf(target) : -1;
    }

    public long geteKey() {
        return eKey;
    }

    public String geteBleMac() {
        return bleMac;
    }

    public long getModuleDesc() {
        return moduleDesc;
    }

    public String getDoorLockModel() {
        return doorLockModel;
    }
}
