/*
 * Persists home-screen widget state as Gson JSON strings in preferences through PreferencesUtil.
 * Each widget's WidgetData is keyed by "appWidget" plus the widget ID, and each door's activity
 * log by "appWidgetDoorLog" plus the door ID. The two create methods replace a widget's whole
 * entry. The status and smart-mode updaters read the stored WidgetData, change one field and write
 * it back. The history list provider reads door logs through getWidgetDoorLog, so a log has to be
 * saved with updateWidgetActionLog before that list can show rows.
 */
package com.quavolio.evsato.widget.home;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.util.PreferencesUtil;
import com.quavolio.evsato.widget.home.data.WidgetData;
import com.quavolio.evsato.widget.home.data.WidgetDoorActionLogListData;
import com.quavolio.evsato.widget.home.type.WidgetDoorStatus;
import com.quavolio.evsato.widget.home.type.WidgetType;
import com.evsato.sdk.server20.model.DoorActivityLogModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WidgetDataMgt {

    /**
     * Builds a fresh WidgetData and overwrites any stored entry, so fields not set here, such as
     * the smart operation mode, read back as null afterwards; the door status always starts as
     * CLOSE.
     */
    public static void updateAppWidgetData(Context context, WidgetType widgetType, int appWidgetId, long userId, long doorId, String doorName, String backGroupImagePath) {
        WidgetData widgetData = new WidgetData();
        widgetData.setWidgetType(widgetType);
        widgetData.setUserId(userId);
        widgetData.setDoorId(doorId);
        widgetData.setDoorName(doorName);
        widgetData.setBackGroupImagePath(backGroupImagePath);
        widgetData.setWidgetDoorStatus(WidgetDoorStatus.CLOSE);

        Gson gson = new Gson();
        String json = gson.toJson(widgetData);

        PreferencesUtil.setPreferencesString(context, "appWidget" + appWidgetId, json);
    }

    /**
     * Read-modify-write of a single field; a widget with no stored entry is left without one
     * rather than created.
     */
    public static void updateAppWidgetDoorStatus(Context context, int appWidgetId, WidgetDoorStatus widgetDoorStatus) {
        WidgetData widgetData = WidgetDataMgt.getWidgetData(context, appWidgetId);

        if (widgetData == null) {
            return;
        }

        widgetData.setWidgetDoorStatus(widgetDoorStatus);

        Gson gson = new Gson();
        String json = gson.toJson(widgetData);

        PreferencesUtil.setPreferencesString(context, "appWidget" + appWidgetId, json);
    }

    /**
     * Same read-modify-write as the door status update, applied to the smart operation mode, and
     * likewise a no-op when nothing is stored.
     */
    public static void updateAppWidgetSmartOperationMode(Context context, int appWidgetId, ESmartOperationMode smartOperationMode) {
        WidgetData widgetData = WidgetDataMgt.getWidgetData(context, appWidgetId);

        if (widgetData == null) {
            return;
        }

        widgetData.setSmartOperationMode(smartOperationMode);

        Gson gson = new Gson();
        String json = gson.toJson(widgetData);

        PreferencesUtil.setPreferencesString(context, "appWidget" + appWidgetId, json);
    }

    /**
     * Like updateAppWidgetData but also stores the smart operation mode, so the complete entry is
     * written in one call.
     */
    public static void updateAppWidgetDataHistory(Context context, WidgetType widgetType, ESmartOperationMode smartOperationMode, int appWidgetId, long userId, long doorId, String doorName, String backGroupImagePath) {
        WidgetData widgetData = new WidgetData();
        widgetData.setWidgetType(widgetType);
        widgetData.setUserId(userId);
        widgetData.setDoorId(doorId);
        widgetData.setDoorName(doorName);
        widgetData.setBackGroupImagePath(backGroupImagePath);
        widgetData.setWidgetDoorStatus(WidgetDoorStatus.CLOSE);
        widgetData.setSmartOperationMode(smartOperationMode);

        Gson gson = new Gson();
        String json = gson.toJson(widgetData);

        PreferencesUtil.setPreferencesString(context, "appWidget" + appWidgetId, json);
    }

    public static WidgetData getWidgetData(Context context, int appWidgetId) {
        String widgetData = PreferencesUtil.getPreferencesString(context, "appWidget" + appWidgetId);

        // An empty stored string is reported as null, so callers must null-check the result before
        // use.
        if (widgetData.equals("")) {
            return null;
        }

        // The TypeToken gives Gson the target type; renaming a SerializedName key in WidgetData
        // stops previously stored JSON from filling that field.
        Type type = new TypeToken<WidgetData>(){}.getType();
        return new Gson().fromJson(widgetData, type);
    }

    /**
     * Returns false when the list is null or when serializing or storing throws; true means the
     * JSON was written under the door's key.
     */
    public static boolean updateWidgetActionLog(Context context, long doorId, List<DoorActivityLogModel> activityLogArray) {
        if (activityLogArray == null) {
            return false;
        }

        try {
            List<DoorActivityLogModel> logData = new ArrayList<>();
            logData.addAll(activityLogArray);
            WidgetDoorActionLogListData doorLogData = new WidgetDoorActionLogListData();
            doorLogData.setActionLogData(logData);
            // The save time is stamped here, so the update time read back later is when the log
            // was stored, not when any event happened.
            doorLogData.setUpdateTimeMillis(System.currentTimeMillis());

            String history = new Gson().toJson(doorLogData);
            PreferencesUtil.setPreferencesString(context, "appWidgetDoorLog" + doorId, history);

            return true;
        } catch (Exception ignore) { }

        return false;
    }

    public static WidgetDoorActionLogListData getWidgetDoorLog(Context context, long doorId) {
        String widgetData = PreferencesUtil.getPreferencesString(context, "appWidgetDoorLog" + doorId);

        if (widgetData.equals("")) {
            return null;
        }

        Type type = new TypeToken<WidgetDoorActionLogListData>(){}.getType();
        return new Gson().fromJson(widgetData, type);
    }

    public static void removeAppWidgetData(Context context, int appWidgetId) {
        PreferencesUtil.removePreferencesData(context, "appWidget" + appWidgetId);
    }

    /**
     * Widget IDs are looked up for the component built from the runtime class of the passed
     * context, so that class decides which widgets' entries are removed; door log entries are not
     * touched.
     */
    public static void removeAppWidgetDataAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName appWidgetMNComponentName = new ComponentName(context, context.getClass());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidgetMNComponentName);

        for (int appWidgetId : appWidgetIds) {
            PreferencesUtil.removePreferencesData(context, "appWidget" + appWidgetId);
        }
    }
}
