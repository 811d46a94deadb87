/*
 * One ready-to-draw row of the large widget's history list, holding a sequence number, an optional
 * profile bitmap, already-localized action text, a user name and the event date.
 */
package com.quavolio.evsato.widget.home.list;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WidgetLargeHistoryItem implements Serializable {

    private long seqNo;
    private Bitmap profileBmp;
    private String action;
    private String userName;
    private Date eventDate;

    public WidgetLargeHistoryItem(long seqNo, Bitmap profileBmp, String action, String userName, Date eventDate) {
        this.seqNo = seqNo;
        this.profileBmp = profileBmp;
        this.action = action;
        this.userName = userName;
        this.eventDate = eventDate;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public Bitmap getProfileBmp() {
        return profileBmp;
    }

    public String getAction() {
        return action;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Both the date and time getters format eventDate directly, so it must be non-null; the date
     * getter gives "yyyy-MM-dd" and the time getter the 12-hour "a hh:mm" form.
     */
    public String getEventDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        return simpleDateFormat.format(eventDate);
    }

    public String getEventTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("a hh:mm", Locale.getDefault());

        return simpleDateFormat.format(eventDate);
    }

    /**
     * Compares the default-locale medium date strings of the event and the current moment, so it
     * is true for any event on the same calendar day in the device's time zone, whatever the hour.
     */
    public boolean isToday() {
        DateFormat dateFormat = SimpleDateFormat.getDateInstance();
        Date now = new Date(System.currentTimeMillis());
        String eventDate = dateFormat.format(this.eventDate);
        String nowDate = dateFormat.format(now);

        return eventDate.equals(nowDate);
    }
}
