/*
 * Plain holder that pairs a door state snapshot with an action time and a one-byte duration.
 * Fields stay 0 or null until their setters run.
 */
package com.quavolio.evsato.sdk.doorlock.data;

/**
 * 조회한 문 정보 내 시간 정보
 */
public class DoorActionData {

    private long actionTime;
    private DoorStateData doorStateData;
    /**
     * Kept as a byte, so it spans only -128 to 127.
     */
    private byte duration;

    public long getActionTime() {
        return actionTime;
    }

    public DoorStateData getDoorStateData() {
        return doorStateData;
    }

    public byte getDuration() {
        return duration;
    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }

    public void setDoorStateData(DoorStateData doorStateData) {
        this.doorStateData = doorStateData;
    }

    public void setDuration(byte duration) {
        this.duration = duration;
    }

}
