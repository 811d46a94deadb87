/*
 * Stores one history event and formats its Date for display on demand. Each getter builds a new
 * formatter with the default locale, so the text follows the device settings at the time of the
 * call.
 */
package com.quavolio.evsato.adapter;

import android.graphics.Bitmap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HistoryListItem {
    private long seqNo;
    private Bitmap profileBmp;
    private String action;
    private String userName;
    private Date eventDate;

    public HistoryListItem(long seqNo, Bitmap profileBmp, String action, String userName, Date eventDate) {
        this.seqNo = seqNo;
        this.profileBmp = profileBmp;
        this.action = action;
        this.userName = userName;
        this.eventDate = eventDate;
    }

    public long getSeqNo() {
        return this.seqNo;
    }

    public Bitmap getProfileBmp() { return this.profileBmp; }

    public String getAction() {
        return this.action;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getEventDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(eventDate);
    }

    public String getEventTime() {
        // a is the AM/PM marker and hh the 12-hour clock, so 14:05 gives PM 02:05 in an English
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("a hh:mm", Locale.getDefault());
        return sdf.format(eventDate);
    }

    public boolean isToday() {
        DateFormat sdf = SimpleDateFormat.getDateInstance();
        Date nowDate = new Date(System.currentTimeMillis());

        // Both dates pass through the same default date format, so equal strings mean the same
        // calendar day in the default time zone; the time of day is ignored.
        if(sdf.format(eventDate).equals(sdf.format(nowDate))) {
            return true;
        } else {
            return false;
        }
    }
}
