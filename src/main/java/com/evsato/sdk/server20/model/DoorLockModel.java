/*
 * Serializable description of a door lock, filled by Gson from JSON keys of the same names. Two
 * values have paired getters: one formats the value for display and a Src variant returns it as
 * stored. getBleMac inserts colons into the 12-character BLE address. getEKey renders the numeric
 * key as 12 hex digits.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class DoorLockModel implements Serializable {
    @SerializedName("doorLockId")
    private long doorLockId;

    @SerializedName("bleMac")
    private String bleMac;

    /**
     * Boxed Long so an absent key stays null. getEKey then returns "" instead of formatting.
     */
    @SerializedName("eKey")
    private Long eKey;

    @SerializedName("vendor")
    private String vendor;

    @SerializedName("model")
    private String model;

    @SerializedName("serialNum")
    private String serialNum;

    @SerializedName("moduleDesc")
    private int moduleDesc;

    @SerializedName("picUrl")
    private String picUrl;

    @SerializedName("instDoorId")
    private long instDoorId;

    public void setDoorLockId(long doorLockId) { this.doorLockId = doorLockId; }

    public void setBleMac(String bleMac) { this.bleMac = bleMac; }

    public void setEKey(Long eKey) { this.eKey = eKey; }

    public void setVendor(String vendor) { this.vendor = vendor; }

    public void setModel(String model) { this.model = model; }

    public void setSerialNum(String serialNum) { this.serialNum = serialNum; }

    public void setModuleDesc(int moduleDesc) { this.moduleDesc = moduleDesc; }

    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }

    public void setInstDoorId(long instDoorId) { this.instDoorId = instDoorId; }


    public long getDoorLockId() { return this.doorLockId; }

    /**
     * Formatted for display. Use getBleMacSrc for the unformatted string.
     */
    public String getBleMac() { return formatMac(this.bleMac); }

    public String getBleMacSrc() { return this.bleMac; }

    public String getEKey() {
        if(this.eKey == null)
            return "";

        return toHexKey(this.eKey);
    }

    public Long getEKeySrc() { return this.eKey; }

    public String getVendor() { return this.vendor; }

    public String getModel() { return this.model; }

    public String getSerialNum() { return this.serialNum; }

    public int getModuleDesc() { return this.moduleDesc; }

    public String getPicUrl() { return this.picUrl; }

    public long getInstDoorId() { return this.instDoorId; }

    /**
     * Writes the long big-endian into 8 bytes, then emits bytes 7 down to 1 as hex, low byte
     * first, and keeps the first 12 digits. For 0x0102030405060708 the digits are
     * "08070605040302", which cut to "080706050403".
     */
    private String toHexKey(long key)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.putLong(key);
        byte[] array = byteBuffer.array();
        String strKey = "";

        for(int i=0;i<array.length-1;i++) {
            strKey += String.format("%02X", array[array.length-1 - i]);
        }

        return strKey.substring(0,12);
    }

    /**
     * Returns "" for an empty string or the literal text "null". Otherwise it needs at least 12
     * characters: "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6". Characters past the twelfth are
     * dropped, a shorter string throws StringIndexOutOfBoundsException, and a null bleMac throws
     * NullPointerException.
     */
    private String formatMac(String bleMac)
    {
        if(bleMac.equals("") || bleMac.equals("null"))
            return "";

        return String.format("%s:%s:%s:%s:%s:%s",bleMac.substring(0,2),bleMac.substring(2,4),bleMac.substring(4,6),bleMac.substring(6,8),bleMac.substring(8,10),bleMac.substring(10,12));
    }
}
