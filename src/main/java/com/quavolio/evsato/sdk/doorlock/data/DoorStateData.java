/*
 * Holds a lock's locked, opened and low-battery flags plus RSSI. It records whether any of the
 * three flags has flipped since the last isChanged call. RSSI updates never mark a change, so
 * signal strength alone does not make isChanged report true.
 */
package com.quavolio.evsato.sdk.doorlock.data;

/**
 * 도어락 상태 정보
 */
public class DoorStateData {

    private boolean locked, opened, lowBattery, changed, initial;
    private int rssi;

    /**
     * Starts locked, closed and not low on battery, with RSSI 0. The initial flag makes the first
     * isChanged call report true even when nothing has been set.
     */
    public DoorStateData() {
        this.locked = true;
        this.opened = false;
        this.lowBattery = false;
        this.rssi = 0;
        this.changed = false;
        this.initial = true;
    }

    /**
     * Reads changed without clearing it and ignores initial, unlike isChanged.
     */
    public boolean getChnaged() {
        return changed;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Consumes the flags by returning changed or the one-time initial, then clearing both. For
     * example, after setLocked(false) a call gives true and a second call gives false.
     */
    public boolean isChanged() {
        boolean result = this.changed;
        this.changed = false;
        if (this.initial) {
            result = true;
            this.initial = false;
        }
        return result;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isLowBattery() {
        return lowBattery;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setLocked(boolean locked) {
        // Marks a change only when the value differs, so repeating the current state leaves
        // changed untouched.
        if (this.locked != locked) {
            this.changed = true;
        }
        this.locked = locked;
    }

    public void setLowBattery(boolean lowBattery) {
        if (this.lowBattery != lowBattery) {
            this.changed = true;
        }
        this.lowBattery = lowBattery;
    }

    public void setOpened(boolean opened) {
        if (this.opened != opened) {
            this.changed = true;
        }
        this.opened = opened;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

}
