/*
 * JSON shape for one door's stored activity log: the list of log models plus the milliseconds when
 * WidgetDataMgt.updateWidgetActionLog saved it, which the history list provider reads back. The
 * formatting methods render that save time in the default locale, so a save at 09:30 gives "AM
 * 09:30" from getUpdateTime in English.
 */
package com.quavolio.evsato.widget.home.data;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.DoorActivityLogModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class WidgetDoorActionLogListData implements Serializable {

    @SerializedName("actionLogData")
    List<DoorActivityLogModel> actionLogData;

    @SerializedName("updateTimeMillis")
    long updateTimeMillis;

    public long getUpdateTimeMillis() {
        return updateTimeMillis;
    }

    public void setUpdateTimeMillis(long updateTimeMillis) { this.updateTimeMillis = updateTimeMillis; }

    public List<DoorActivityLogModel> getActionLogData() {
        return actionLogData;
    }

    public void setActionLogData(List<DoorActivityLogModel> actionLogData) {
        this.actionLogData = actionLogData;
    }

    public String getUpdateDateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm", Locale.getDefault());
        return simpleDateFormat.format(updateTimeMillis);
    }

    public String getUpdateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("a hh:mm", Locale.getDefault());
        return simpleDateFormat.format(updateTimeMillis);
    }
}
