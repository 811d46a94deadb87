/*
 * Holds app and device details to send as an update: a device token, OS and app versions,
 * manufacturer and model, each with a setter and getter.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class UpdateAppInfoData implements Serializable {
    /**
     * Each field starts as an empty string, so a getter returns "" rather than null for anything
     * never set, unless null is passed to its setter.
     */
    private String deviceToken = "";
    private String osVer = "";
    private String appVer = "";
    private String manufacturer = "";    // tManuf
    private String model = "";           // tModel

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void settManuf(String manuf) {
        this.manufacturer = manuf;
    }

    public void settModel(String model) {
        this.model = model;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getOsVer() {
        return osVer;
    }

    public String getAppVer() {
        return appVer;
    }

    public String gettManuf() {
        return manufacturer;
    }

    public String gettModel() {
        return model;
    }
}
