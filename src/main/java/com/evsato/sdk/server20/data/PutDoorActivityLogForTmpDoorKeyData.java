/*
 * Has the same shape as PutDoorActivityLogData but carries tmpDoorKeyName in place of userName.
 * Its other fields are the time text, action code, door id and name, and the btMac string, each
 * set and read through plain accessors. Nothing is validated; the primitive fields read as zero
 * and the strings as null until they are set.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class PutDoorActivityLogForTmpDoorKeyData implements Serializable {

    private String actTime;
    private int action;
    private String tmpDoorKeyName;
    private long doorId;
    private String doorName;
    private String btMac;

    public void setActTime(String actTime) {
        this.actTime = actTime;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setTmpDoorKeyName(String tmpDoorKeyName) {
        this.tmpDoorKeyName = tmpDoorKeyName;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public String getActTime() {
        return actTime;
    }

    public int getAction() {
        return action;
    }

    public String getTmpDoorKeyName() {
        return tmpDoorKeyName;
    }

    public long getDoorId() {
        return doorId;
    }

    public String getDoorName() {
        return doorName;
    }

    public String getBtMac() {
        return btMac;
    }
}
