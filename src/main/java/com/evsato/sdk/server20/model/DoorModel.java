/*
 * Serializable description of a door, filled by Gson from JSON keys of the same names. It carries
 * the door and door lock ids, the location as strings, the name, and the last action with its
 * time. It also holds the update date and the uid, name and serial number of a bridge. Times stay
 * as raw strings. getLastActionTimeLong extracts the epoch milliseconds from lastActionTime on
 * each call.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoorModel implements Serializable {
    @SerializedName("doorId")
    private long doorId;

    @SerializedName("doorLockId")
    private long doorLockId;

    /**
     * Latitude and longitude are kept as text and never parsed here.
     */
    @SerializedName("locLat")
    private String locLat;

    @SerializedName("locLong")
    private String locLong;

    @SerializedName("name")
    private String name;

    @SerializedName("lastAction")
    private int lastAction;

    /**
     * The same wrapped text that getLastActionTimeLong strips down to a number.
     */
    @SerializedName("lastActionTime")
    private String lastActionTime;

    @SerializedName("updateDate")
    private String updateDate;

    /**
     * Together with the two fields below, this mirrors the uid, name and serialNo fields of
     * BridgeModel. Their accessors sit at the end of the class.
     */
    @SerializedName("bridgeUid")
    private long bridgeUid;

    @SerializedName("bridgeName")
    private String bridgeName;

    @SerializedName("bridgeSerialNo")
    private String bridgeSerialNo;

    public void setDoorId(long doorId) { this.doorId = doorId; }

    public void setDoorLockId(long doorLockId) { this.doorLockId = doorLockId; }

    public void setLocLat(String locLat) { this.locLat = locLat; }

    public void setLocLong(String locLong) { this.locLong = locLong; }

    public void setName(String name) { this.name = name; }

    public void setUpdateDate(String updateDate) { this.updateDate = updateDate; }

    public void setLastAction(int lastAction) { this.lastAction = lastAction; }

    public void setLastActionTime(String lastActionTime) { this.lastActionTime = lastActionTime; }


    public long getDoorId() { return this.doorId; }

    public long getDoorLockId() { return this.doorLockId; }

    public String getLocLat() { return this.locLat; }

    public String getLocLong() { return this.locLong; }

    public String getName() { return this.name; }

    public int getLastAction() { return this.lastAction;  }

    public String getLastActionTime() { return this.lastActionTime; }

    /**
     * Removes every "/Date(", ")/" and "+0000", then parses the rest: "/Date(1234+0000)/" gives
     * 1234, and text that strips to "" gives -1. A null lastActionTime throws
     * NullPointerException, and any other leftover text, such as a different offset, makes
     * Long.valueOf throw NumberFormatException.
     */
    public long getLastActionTimeLong() {
        String lastActionTime = this.lastActionTime.replace("/Date(", "").replace(")/", "").replace("+0000", "");

        if(lastActionTime.equals(""))
            return -1;

        return Long.valueOf(lastActionTime);
    }

    public String getUpdateDate() { return this.updateDate; }

    public long getBridgeUid() {
        return bridgeUid;
    }

    public void setBridgeUid(long bridgeUid) {
        this.bridgeUid = bridgeUid;
    }

    public String getBridgeName() {
        return bridgeName;
    }

    public void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
    }

    public String getBridgeSerialNo() {
        return bridgeSerialNo;
    }

    public void setBridgeSerialNo(String bridgeSerialNo) {
        this.bridgeSerialNo = bridgeSerialNo;
    }
}
