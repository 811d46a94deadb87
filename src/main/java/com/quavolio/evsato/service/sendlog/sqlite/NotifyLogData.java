/*
 * Holds one NOTIFY_DATA_LOG row. NotifyLogDBHelper.select fills it through its setters, and
 * callers read it back through the getters.
 */
package com.quavolio.evsato.service.sendlog.sqlite;

public class NotifyLogData {
    private int idx;
    private long userId;
    private int msgType;
    /**
     * Copied from the integer msgTime column; select orders rows by this value, newest first.
     */
    private long msgTime;
    private String msgTitle;
    /**
     * The message text as stored, with any prefix up to the first ']' already removed by insert.
     */
    private String msgString;

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getIdx() {
        return idx;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgString(String msgString) {
        this.msgString = msgString;
    }

    public String getMsgString() {
        return msgString;
    }
}
