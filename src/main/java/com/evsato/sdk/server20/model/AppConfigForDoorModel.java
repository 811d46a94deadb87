/*
 * Serializable per-door settings, keyed by doorId, for two features named SmartOpen and
 * MagicTouch. Each feature has a use flag plus range, duration, sensitivity and notify values, all
 * held as ints. Gson maps each field from the JSON key of the same name. The fields are
 * package-private, so code in this package can read or write them without the accessors, and
 * nothing validates the stored values.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConfigForDoorModel implements Serializable {
    /**
     * Long, like doorId in DoorModel. It stays 0 when the key is absent from the JSON.
     */
    @SerializedName("doorId")
    long doorId;

    /**
     * The use flags are ints rather than booleans, so any number is stored as given.
     */
    @SerializedName("useSmartOpen")
    int useSmartOpen;

    /**
     * Serialized as smartOpenRange, but its accessors are named setSmartOpenRage and
     * getSmartOpenRage. Searches for the field name will not find the accessor calls.
     */
    @SerializedName("smartOpenRange")
    int smartOpenRange;

    @SerializedName("smartOpenDuration")
    int smartOpenDuration;

    @SerializedName("smartOpenSensitivity")
    int smartOpenSensitivity;

    @SerializedName("smartOpenNotify")
    int smartOpenNotify;

    @SerializedName("useMagicTouch")
    int useMagicTouch;

    @SerializedName("magicTouchRange")
    int magicTouchRange;

    @SerializedName("magicTouchDuration")
    int magicTouchDuration;

    @SerializedName("magicTouchSensitivity")
    int magicTouchSensitivity;

    @SerializedName("magicTouchNotify")
    int magicTouchNotify;

    public void setDoorId(long doorId) { this.doorId = doorId; }

    public void setUseSmartOpen(int useSmartOpen) { this.useSmartOpen = useSmartOpen; }

    /**
     * Writes smartOpenRange despite the spelling of the method name.
     */
    public void setSmartOpenRage(int smartOpenRage) { this.smartOpenRange = smartOpenRage; }

    public void setSmartOpenDuration(int smartOpenDuration) { this.smartOpenDuration = smartOpenDuration; }

    public void setSmartOpenSensitivity(int smartOpenSensitivity) { this.smartOpenSensitivity = smartOpenSensitivity; }

    public void setSmartOpenNotify(int smartOpenNotify) { this.smartOpenNotify = smartOpenNotify; }

    public void setUseMagicTouch(int useMagicTouch) { this.useMagicTouch = useMagicTouch; }

    public void setMagicTouchRange(int magicTouchRange) { this.magicTouchRange = magicTouchRange; }

    public void setMagicTouchDuration(int magicTouchDuration) { this.magicTouchDuration = magicTouchDuration; }

    public void setMagicTouchSensitivity(int magicTouchSensitivity) { this.magicTouchSensitivity = magicTouchSensitivity; }

    public void setMagicTouchNotify(int magicTouchNotify) { this.magicTouchNotify = magicTouchNotify; }

    public long getDoorId() { return this.doorId; }

    public int getUseSmartOpen() { return this.useSmartOpen; }

    /**
     * Reads smartOpenRange.
     */
    public int getSmartOpenRage() { return this.smartOpenRange; }

    public int getSmartOpenDuration() { return this.smartOpenDuration; }

    public int getSmartOpenSensitivity() { return this.smartOpenSensitivity; }

    public int getSmartOpenNotify() { return this.smartOpenNotify; }

    public int getUseMagicTouch() { return this.useMagicTouch; }

    public int getMagicTouchRange() { return this.magicTouchRange; }

    public int getMagicTouchDuration() { return this.magicTouchDuration; }

    public int getMagicTouchSensitivity() { return this.magicTouchSensitivity;  }

    public int getMagicTouchNotify() { return this.magicTouchNotify; }

}
