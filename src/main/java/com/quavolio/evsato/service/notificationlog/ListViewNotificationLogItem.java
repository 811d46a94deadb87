/*
 * Holds one notification log entry for display and formats its timestamp relative to the current
 * day.
 */
package com.quavolio.evsato.service.notificationlog;

import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ListViewNotificationLogItem {
    private int idx;
    private Drawable icon;
    private String title;
    private String message;
    private Long actionTime;

    public void setIdx(int idx) { this.idx = idx; }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public void setTitleStr (String title) {this.title = title; }
    public void setMessageStr (String message) {this.message = message; }
    public void setActionTime (Long actionTime) {this.actionTime = actionTime; }

    public int getIdx() { return this.idx; }
    public Drawable getIcon () {return  this.icon;}
    public String getTitle () {return  this.title;}
    public String getMessage () {return  this.message;}
    /**
     * Unboxes the stored Long, so actionTime must be set before this is called.
     */
    public long getActionTime () {return  this.actionTime;}

    // Shows only the time for today's entries, otherwise date and time
    public String getActionTimeStr () {

        // Both timestamps go through the same yyyyMMdd pattern in the default time zone, so the
        // strings match only when the entry falls on the current calendar day. An entry from
        // earlier today prints as a 12-hour time such as 09:05 AM, while one from yesterday gets
        // its date on a line above that time.
        SimpleDateFormat formatDay = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());

        if(formatDay.format(actionTime).equals(formatDay.format(date))){
            return new SimpleDateFormat("hh:mm a").format(this.actionTime);
        }else{
            return new SimpleDateFormat("yyyy-MM-dd\nhh:mm a").format(this.actionTime);
        }
    }
}
