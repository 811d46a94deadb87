/*
 * Describes changes to a registered door: the door id plus a new latitude, longitude and name.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class UpdateDoorData implements Serializable {
    private long doorId;

    /**
     * These three start as null, so a getter that returns null shows its setter was never called
     * or was given null. The door id, a primitive, reads as zero until it is set.
     */
    private String locLat = null;
    private String locLong = null;
    private String name = null;

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setLocLat(String locLat) {
        this.locLat = locLat;
    }

    public void setLocLong(String locLong) {
        this.locLong = locLong;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDoorId() {
        return doorId;
    }

    public String getLocLat() {
        return locLat;
    }

    public String getLocLong() {
        return locLong;
    }

    public String getName() {
        return name;
    }
}
