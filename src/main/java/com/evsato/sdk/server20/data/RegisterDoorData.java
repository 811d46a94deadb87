/*
 * Holds what is sent to register a door lock: its lock id, latitude and longitude as text, and a
 * display name. The coordinates are strings, so this class checks no numeric range, and the id
 * reads as zero until it is set.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class RegisterDoorData implements Serializable {
    private long doorLockId;
    private String locLat;
    private String locLong;
    private String name;

    public void setDoorLockId(long doorLockId) {
        this.doorLockId = doorLockId;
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

    public long getDoorLockId() {
        return doorLockId;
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
