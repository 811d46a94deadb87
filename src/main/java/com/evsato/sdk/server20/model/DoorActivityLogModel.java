/*
 * Serializable entry of a door activity log: a sequence number, the action code with its time, the
 * door and the user, and a btMac string. Gson fills the fields from JSON keys of the same names.
 * The time is kept as the raw string and converted to a Date only on request.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class DoorActivityLogModel implements Serializable {
    @SerializedName("seq")
    private long seq;

    /**
     * Raw text. getActTimeDate expects the epoch milliseconds between parentheses.
     */
    @SerializedName("actTime")
    private String actTime;

    @SerializedName("action")
    private int action;

    @SerializedName("doorId")
    private long doorId;

    @SerializedName("doorName")
    private String doorName;

    @SerializedName("userId")
    private int userId;

    @SerializedName("userName")
    private String userName;

    @SerializedName("btMac")
    private String btMac;

    public void setSeq(long seq) { this.seq = seq; }

    public void setActTime(String date) { this.actTime = date; }

    public void setAction(int action) { this.action = action; }

    public void setDoorId(long doorId) { this.doorId = doorId; }

    public void setDoorName(String doorName) { this.doorName = doorName; }

    public void setUserId(int userId) { this.userId = userId; }

    public void setUserName(String userName) { this.userName = userName; }

    public void setBtMac(String btMac) { this.btMac = btMac; }

    public long getSeq() { return this.seq; }

    public String getActTime() { return this.actTime; }

    /**
     * Parses actTime again on every call; nothing is cached.
     */
    public Date getActTimeDate() { return parseActTime(this.actTime); }

    public int getAction() { return this.action; }

    public long getDoorId() { return this.doorId; }

    public String getDoorName() { return this.doorName; }

    public int getUserId() { return this.userId; }

    public String getUserName() { return this.userName; }

    public String getBtMac() { return this.btMac; }

    /**
     * Takes the text between the first "(" and the first ")" and parses it as epoch milliseconds.
     * For "/Date(1234)/", "(" is at index 5 and ")" at index 10, so "1234" gives new Date(1234). A
     * null actTime or a missing ")" throws, and extra characters such as "+0000" inside the
     * parentheses make Long.valueOf throw NumberFormatException.
     */
    private Date parseActTime(String actTime)
    {
        int startIndex = actTime.indexOf("(") + 1;
        int endIndex = actTime.indexOf(")");

        String time = actTime.substring(startIndex, endIndex);
        long milTime = Long.valueOf(time);

        return new Date(milTime + 0 * 60 * 60 * 1000);
    }

}
