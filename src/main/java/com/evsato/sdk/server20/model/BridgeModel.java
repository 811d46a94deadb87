/*
 * Serializable record of a bridge, with uid, serialNo and name filled by Gson from JSON keys of
 * the same names. DoorModel carries bridgeUid, bridgeName and bridgeSerialNo fields with the same
 * types.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BridgeModel implements Serializable {
    @SerializedName("uid")
    private long uid;

    @SerializedName("serialNo")
    private String serialNo;

    @SerializedName("name")
    private String name;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
