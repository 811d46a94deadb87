/*
 * Serializable app-wide settings: a favourite door id, a fingerprint flag, a Noti flag, a
 * notification bar widget flag with its type and back colour type, and a smart NFC flag. Gson maps
 * each field from the JSON key of the same name. The fields are package-private with plain setters
 * and getters, and nothing checks their values.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConfigModel implements Serializable {
    /**
     * Long, matching the doorId type of DoorModel. It is 0 when the JSON omits the key.
     */
    @SerializedName("favDoorId")
    long favDoorId;

    @SerializedName("useFingerprint")
    int useFingerprint;

    @SerializedName("useNoti")
    int useNoti;

    @SerializedName("useNotiBarWidget")
    int useNotiBarWidget;

    /**
     * The type and back colour type are raw ints whose meaning is left to the code that reads
     * them.
     */
    @SerializedName("notiBarWidgetType")
    int notiBarWidgetType;

    @SerializedName("notiBarWidgetBackColorType")
    int notiBarWidgetBackColorType;

    @SerializedName("useSmartNfc")
    int useSmartNfc;


    public void setFavDoorId(long favDoorId) { this.favDoorId = favDoorId; }

    public void setUseFingerprint(int useFingerprint) { this.useFingerprint = useFingerprint; }

    public void setUseNoti(int useNoti) { this.useNoti = useNoti; }

    public void setUseNotiBarWidget(int useNotiBarWidget) { this.useNotiBarWidget = useNotiBarWidget; }

    public void setNotiBarWidgetType(int notiBarWidgetType) { this.notiBarWidgetType = notiBarWidgetType; }

    public void setNotiBarWidgetBackColorType(int notiBarWidgetBackColorType) { this.notiBarWidgetBackColorType = notiBarWidgetBackColorType; }

    public void setUseSmartNfc(int useSmartNfc) { this.useSmartNfc = useSmartNfc; }

    public long getFavDoorId() { return this.favDoorId; }

    public int getUseFingerprint() { return this.useFingerprint; }

    public int getUseNoti() { return this.useNoti; }

    public int getUseNotiBarWidget() { return this.useNotiBarWidget; }

    public int getNotiBarWidgetType() { return this.notiBarWidgetType; }

    public int getNotiBarWidgetBackColorType() { return this.notiBarWidgetBackColorType; }

    public int getUseSmartNfc() { return this.useSmartNfc; }
}
