/*
 * Holds the fields of a push test message: a message id, extra data, an OS code, app and OS
 * versions, and the device vendor and model, each with a getter and setter. Unlike most of the
 * classes beside it, it does not implement Serializable. The vendor and model fields are reached
 * through gettVendor/settVendor and gettModel/settModel rather than through names that match the
 * fields.
 */
package com.evsato.sdk.server20.data;

public class PushTestData {
    private long msgUid;
    private String extData;
    private int os;
    private String appVer;
    private String osVer;
    private String deviceVendor;
    private String deviceModel;

    public PushTestData() {
    }

    public long getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(long msgUid) {
        this.msgUid = msgUid;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public int getOs() {
        return os;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String gettVendor() {
        return deviceVendor;
    }

    public void settVendor(String deviceVendor) {
        this.deviceVendor = deviceVendor;
    }

    public String gettModel() {
        return deviceModel;
    }

    public void settModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
