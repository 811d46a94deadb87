/*
 * Holds two server time strings that Gson reads from "serverTime" and "svrTime". They are stored
 * and returned exactly as given, with no parsing, and stay null when absent.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerEnvModel implements Serializable {
    @SerializedName("serverTime")
    private String serverTime;
    @SerializedName("svrTime")
    private String svrTime;

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getSvrTime() {
        return svrTime;
    }

    public void setSvrTime(String svrTime) {
        this.svrTime = svrTime;
    }
}
