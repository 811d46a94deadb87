/*
 * Serializable notice with an id, title, body text and registration date, filled by Gson from JSON
 * keys of the same names. The date stays a raw string, unlike the time fields that DoorModel and
 * DoorActivityLogModel convert into numbers or Dates.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NoticeModel implements Serializable {
    @SerializedName("noticeId")
    private long noticeId;

    @SerializedName("title")
    private String title;

    @SerializedName("notice")
    private String notice;

    @SerializedName("regDate")
    private String regDate;

    public void setNoticeId(long noticeId) { this.noticeId = noticeId; }

    public void setTitle(String title) { this.title = title; }

    public void setNotice(String notice) { this.notice = notice; }

    public void setRegDate(String regDate) { this.regDate = regDate; }

    public long getNoticeId() { return this.noticeId; }

    public String getTitle() { return this.title;  }

    public String getNotice() { return this.notice; }

    public String getRegDate() { return this.regDate; }

}
