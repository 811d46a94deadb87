/*
 * Carries the lock's device settings: double authentication, relock time, restore lock, volume and
 * a seven-step volume flag. DoorLockBle.doorDeviceInfoSet takes an instance to send them. Enum
 * fields stay null until set, and the int stays 0.
 */
package com.quavolio.evsato.sdk.doorlock.data;

import com.quavolio.evsato.sdk.doorlock.type.EDeviceAuthentication;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceRestoreLock;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;

/**
 * 도어락 장치 정보
 */
public class DoorDeviceInfoData {

    private EDeviceAuthentication doubleAuthentication;
    /**
     * Plain int with no range check here; whatever the setter receives is kept as is.
     */
    private int reLockTime;
    private EDeviceRestoreLock restoreLock;
    private EDeviceVolume volume;
    /**
     * Starts false explicitly, and only setVolume7Step changes it.
     */
    private boolean volume7Step = false;

    public EDeviceAuthentication getDoubleAuthentication() {
        return doubleAuthentication;
    }

    public int getReLockTime() {
        return reLockTime;
    }

    /**
     * The getter and setter for restoreLock both carry the doubled "Lock" in their names, so
     * callers must use that spelling.
     */
    public EDeviceRestoreLock getRestoreLockLock() {
        return restoreLock;
    }

    public EDeviceVolume getVolume() {
        return volume;
    }

    public boolean isVolume7Step() {
        return volume7Step;
    }

    public void setDoubleAuthentication(EDeviceAuthentication authenticationStatus) {
        this.doubleAuthentication = authenticationStatus;
    }

    public void setReLockTime(int dataReLockTime) {
        this.reLockTime = dataReLockTime;
    }

    public void setRestoreLockLock(EDeviceRestoreLock restoreLockStatus) {
        this.restoreLock = restoreLockStatus;
    }

    public void setVolume(EDeviceVolume volumeStatus) {
        this.volume = volumeStatus;
    }

    public void setVolume7Step(boolean volume7Step) {
        this.volume7Step = volume7Step;
    }

}
