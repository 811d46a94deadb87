/*
 * Carries one door activity log entry: the time, an action code, the user name, the door id and
 * name, and the btMac string. Values go in through setters and come out through getters. The time
 * is kept as text exactly as given, with no parsing or format check in this class.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class PutDoorActivityLogData implements Serializable {
    private String actTime;
    private int action;
    private String userName;
    private long doorId;
    private String doorName;
    private String btMac;

    public void setActTime(String actTime) {
        this.actTime = actTime;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getUserName() {
        return userName;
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
