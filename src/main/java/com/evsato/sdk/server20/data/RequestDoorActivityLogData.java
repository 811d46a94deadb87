/*
 * Describes a query for a door's activity log: the door id, how many entries to fetch, and an
 * optional start time, end time and seqNumTo bound.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class RequestDoorActivityLogData implements Serializable {
    private long doorId;
    private int queryCount;

    /**
     * The optional bounds start as null, and seqNumTo is a boxed Long. So a getter that returns
     * null shows the bound was never set. doorId and queryCount, being primitives, read as zero
     * when unset.
     */
    private String startTime = null;
    private String endTime = null;
    private Long seqNumTo = null;

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setQueryCount(int queryCount) {
        this.queryCount = queryCount;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setSeqNumTo(Long seqNumTo) {
        this.seqNumTo = seqNumTo;
    }

    public long getDoorId() {
        return doorId;
    }

    public int getQueryCount() {
        return queryCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Long getSeqNumTo() {
        return seqNumTo;
    }
}
