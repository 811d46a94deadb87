/*
 * Serializable record linking a user id to a notice id with a registration date string, filled by
 * Gson from JSON keys of the same names. Both ids are long and default to 0 when the keys are
 * absent.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NoticeCheckModel implements Serializable {
    @SerializedName("userId")
    private long userId;

    @SerializedName("noticeId")
    private long noticeId;

    @SerializedName("regDate")
    private String regDate;

    public void setUserId(long userId) { this.userId = userId; }

    public void setNoticeId(long noticeId) { this.noticeId = noticeId; }

    public void setRegDate(String regDate) { this.regDate = regDate; }

    public long getUserId() { return this.userId;  }

    public long getNoticeId() { return this.noticeId; }

    public String getRegDate() { return this.regDate; }

}
