/*
 * Gson-mapped record of one action-log entry with its time text, integer action code and user
 * name; the SerializedName keys fix the JSON field names, so renaming them breaks reading stored
 * data.
 */
package com.quavolio.evsato.widget.home.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WidgetActionLogData implements Serializable {

    @SerializedName("actionTime")
    private String actionTime;

    @SerializedName("action")
    private int action;

    @SerializedName("userName")
    private String userName;

    public String getActionTime() {
        return actionTime;
    }

    public void setActionTime(String actionTime) {
        this.actionTime = actionTime;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
