/*
 * Per-widget state that WidgetDataMgt serializes with Gson under a single preferences key: widget
 * type, user and door IDs, door name, background image path, door status and smart operation mode,
 * plus a log list and a save time. The two formatting methods turn updateTimeMillis into display
 * text using the device's default locale and time zone.
 */
package com.quavolio.evsato.widget.home.data;

import com.google.gson.annotations.SerializedName;
import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.widget.home.type.WidgetDoorStatus;
import com.quavolio.evsato.widget.home.type.WidgetType;
import com.evsato.sdk.server20.model.DoorActivityLogModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class WidgetData implements Serializable {

    /**
     * This JSON key starts with a capital letter, unlike the others; stored entries use this exact
     * key, so changing it loses the widget type when old entries are read.
     */
    @SerializedName("WidgetType")
    private WidgetType widgetType;

    @SerializedName("userId")
    private long userId;

    @SerializedName("doorId")
    private long doorId;

    @SerializedName("doorName")
    private String doorName;

    @SerializedName("widgetDoorStatus")
    private WidgetDoorStatus widgetDoorStatus;

    @SerializedName("backGroupImagePath")
    private String backGroupImagePath;

    @SerializedName("actionLogData")
    private List<DoorActivityLogModel> actionLogData;

    @SerializedName("smartOperationMode")
    private ESmartOperationMode smartOperationMode;

    /**
     * Package-private, yet Gson still maps it through its SerializedName; a value of zero formats
     * as the epoch instant.
     */
    @SerializedName("updateTimeMillis")
    long updateTimeMillis;

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(WidgetType widgetType) {
        this.widgetType = widgetType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getDoorId() {
        return doorId;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public WidgetDoorStatus getWidgetDoorStatus() {
        return widgetDoorStatus;
    }

    public void setWidgetDoorStatus(WidgetDoorStatus widgetDoorStatus) {
        this.widgetDoorStatus = widgetDoorStatus;
    }

    public String getBackGroupImagePath() {
        return backGroupImagePath;
    }

    public void setBackGroupImagePath(String backGroupImagePath) {
        this.backGroupImagePath = backGroupImagePath;
    }

    public List<DoorActivityLogModel> getActionLogData() {
        return actionLogData;
    }

    public void setActionLogData(List<DoorActivityLogModel> actionLogData) {
        this.actionLogData = actionLogData;
    }

    public ESmartOperationMode getSmartOperationMode() {
        return smartOperationMode;
    }

    public void setSmartOperationMode(ESmartOperationMode smartOperationMode) {
        this.smartOperationMode = smartOperationMode;
    }

    public long getUpdateTimeMillis() {
        return updateTimeMillis;
    }

    public void setUpdateTimeMillis(long updateTimeMillis) { this.updateTimeMillis = updateTimeMillis; }

    /**
     * SimpleDateFormat.format accepts the boxed long as milliseconds; "a hh:mm" gives a 12-hour
     * clock with the AM/PM marker first, so 13:05 prints as "PM 01:05" in an English locale.
     */
    public String getUpdateDateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm", Locale.getDefault());
        return simpleDateFormat.format(updateTimeMillis);
    }

    public String getUpdateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("a hh:mm", Locale.getDefault());
        return simpleDateFormat.format(updateTimeMillis);
    }
}
