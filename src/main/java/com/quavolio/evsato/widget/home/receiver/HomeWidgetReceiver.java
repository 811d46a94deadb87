/*
 * Turns widget broadcasts into door actions and widget refreshes. onReceive accepts only the
 * "widgetAction" action and hands the intent to handleWidgetAction, which reads an integer action
 * code, a door id and an optional status from the extras and branches on the code. Every widget
 * update leaves as an explicit ACTION_APPWIDGET_UPDATE broadcast to the small or large widget
 * provider class, and each helper first checks through AppWidgetManager and WidgetDataMgt that a
 * widget of that size exists or is bound to the door. Opening and cancelling need the door in the
 * static DoorListData cache, so a missing door makes a server permission refresh replace the cache
 * first. Opening is then gated by network, temp-user key and time or guest rules, and an OPEN
 * status schedules a CLOSE update 7 seconds later.
 */
package com.quavolio.evsato.widget.home.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.data.smart.SmartEvsaToData;
import com.quavolio.evsato.dooraction.WidgetAction;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.notification.NotificationMsg;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.widget.home.EvsaToWidgetLarge;
import com.quavolio.evsato.widget.home.EvsaToWidgetSmall;
import com.quavolio.evsato.widget.home.WidgetDataMgt;
import com.quavolio.evsato.widget.home.data.WidgetData;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetDoorStatus;
import com.quavolio.evsato.widget.home.type.WidgetType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance fields. Everything it reads or changes lives in DoorListData, AppInfo,
 * WidgetDataMgt or the server, so nothing carries over between broadcasts except through those
 * stores.
 */
public class HomeWidgetReceiver extends BroadcastReceiver
{
    /**
     * Matched in onReceive, and also used as the action of the synthetic intent built by
     * updateDoorStatusDelayed.
     */
    public static final String HOME_WIDGET_ACTION = "widgetAction";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A broadcast without an intent or action does nothing. A non-null action other than
        // HOME_WIDGET_ACTION also falls through without effect.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(HOME_WIDGET_ACTION)) {
            handleWidgetAction(context, intent);
        }
    }

    /**
     * Reads three extras. "action" is required, and -1 means it is absent, so the broadcast is
     * ignored. "doorId" defaults to -1 and is passed on unchanged, so lookups find no door and no
     * bound widget. "widgetDoorStatus" is read only by the UPDATE_DOOR_STATUS branch. The delayed
     * status runnable also calls this method directly, skipping onReceive.
     */
    private void handleWidgetAction(Context context, Intent intent)
    {
        int intActionType = intent.getIntExtra("action", -1);
        if (intActionType == -1) {
            return;
        }

        WidgetActionType actionType = WidgetActionType.getType(intActionType);
        long doorId = intent.getLongExtra("doorId", -1);

        int intStatus = intent.getIntExtra("widgetDoorStatus", -1);

        // Action types without a case here, such as ACTION_LOG_WAIT, are ignored when they arrive
        // from outside. This receiver only ever sends them to the widgets.
        switch (actionType) {
            case DOOR_WIDGET_OPEN:
                // A door missing from the cached list triggers an asynchronous permission refresh
                // first. The open then goes ahead only if the server call succeeds and the new
                // list holds the door.
                if (DoorListData.getDoorInfo(doorId) == null) {
                    refreshPermissionsAndOpen(context, doorId);
                } else {
                    tryOpenDoor(context, doorId);
                }
                break;

            case DOOR_WIDGET_OPEN_CANCEL:
                if (DoorListData.getDoorInfo(doorId) == null) {
                    refreshPermissionsAndClose(context, doorId);
                } else {
                    cancelWidgetOpening(context, doorId);
                }
                // CLOSE is pushed at once on both branches. On the refresh branch,
                // cancelWidgetOpening sends CLOSE again once the server replies, as long as the
                // door is then found.
                updateDoorStatus(context, doorId, WidgetDoorStatus.CLOSE);
                break;

            case UPDATE_DOOR_STATUS:
                // A missing status extra ends handling here, before any broadcast is sent.
                if (intStatus == -1) { return; }
                WidgetDoorStatus status = WidgetDoorStatus.getType(intStatus);
                updateDoorStatus(context, doorId, status);
                break;

            case ACTION_LOG_CALL:
                // The large widget is first told to show its waiting state. The fetch that follows
                // replaces it with ACTION_LOG_UPDATE when it succeeds. With no large widget bound
                // to the door, neither step does anything.
                sendActionLogWait(context, doorId);
                refreshActivityLog(context, doorId);
                break;

            case ACTION_LOG_UPDATE:
                refreshActivityLog(context, doorId);
                break;

            case ACTION_LOG_UPDATE_ALL:
                // Forwarded unchanged, and only to the large provider; small widgets never receive
                // this action.
                if (hasLargeWidgetForDoor(context, doorId)) {
                    sendLargeWidgetBroadcast(context, actionType, doorId, WidgetDoorStatus.CLOSE, ESmartOperationMode.NONE);
                }
                break;

            case CLEAR_DATA:
                // Small widgets are cleared only when bound to this door, while the large provider
                // is told whenever any large widget exists.
                clearDoorData(context, doorId);
                break;

            case CLEAR_DATA_LARGE:
                // Rewritten to CLEAR_DATA and sent only to the large provider, and only when a
                // large widget is bound to this door.
                if (hasLargeWidgetForDoor(context, doorId)) {
                    sendLargeWidgetBroadcast(context, WidgetActionType.CLEAR_DATA, doorId, WidgetDoorStatus.CLOSE, ESmartOperationMode.NONE);
                }
                break;

            case CLEAR_ALL_DATA:
                clearAllData(context);
                break;

            case UPDATE_SMART_OPERATION_MODE:
                widgetActionSmartOperationModeUpdate(context);
                break;
        }
    }


    /**
     * Walks every door in the cached list and sends each door's large widgets a smart operation
     * mode. A door gets its stored mode when its smart data exists and smart open is on, otherwise
     * NONE. For example, door 12 with smart open on gets its saved mode, and door 13 with no
     * stored data gets NONE. A null list sends nothing.
     */
    public void widgetActionSmartOperationModeUpdate(Context context) {

        List<PermissionRelatedDataModel> list = DoorListData.getList();
        if (list == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            PermissionRelatedDataModel info = list.get(i);
            SmartEvsaToData data = AppInfo.getInstance(context).getSmartEvsaToData(info.getDoorId());

            if (data != null && data.getSmartOpen()) {
                sendSmartOperationModeUpdate(context, info.getDoorId(), data.getOperationMode());
            } else {
                sendSmartOperationModeUpdate(context, info.getDoorId(), ESmartOperationMode.NONE);
            }
        }
    }

    /**
     * Asynchronous. A SUCCESS response replaces the whole cached door list, and tryOpenDoor then
     * re-reads it. If the new list still lacks the door, canOpenDoor sends CLEAR_DATA to that
     * door's widgets. Any other result, or onFail, leaves the widgets as they are.
     */
    private void refreshPermissionsAndOpen(final Context context, final long doorId)
    {
        ApiServer20 api = ApiServer20.getInstance(context, KAppInfo.getAppType());
        // The log-file flag from AppInfo is applied to the shared API instance before each
        // request, so a changed setting takes effect on the next call.
        api.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        api.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    DoorListData.setList(context, response.getData());
                    tryOpenDoor(context, doorId);
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Same refresh as the open path but ends in cancelWidgetOpening. If the door is still missing
     * after the refresh, that method returns without sending anything.
     */
    private void refreshPermissionsAndClose(final Context context, final long doorId)
    {
        ApiServer20 api = ApiServer20.getInstance(context, KAppInfo.getAppType());
        api.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        api.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    DoorListData.setList(context, response.getData());
                    cancelWidgetOpening(context, doorId);
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    private void tryOpenDoor(Context context, long doorId)
    {
        // The open is started only when every check passes. Temp users are never opened from here:
        // canOpenDoor returns false for them and the open happens later in requestTempDoorKey's
        // callback.
        if (canOpenDoor(context, doorId)) {
            startWidgetOpening(context, doorId);
        }
    }

    /**
     * Checks run in a fixed order, and the first failure returns false. First, a missing door
     * sends CLEAR_DATA to its widgets. Next, an inactive network stops everything, including any
     * temp-key request. Then a temp user starts the key request. Last comes isWithinPermittedTime.
     * Because of this order, temp users never go through the auto-time or guest period checks
     * here.
     */
    private boolean canOpenDoor(Context context, long doorId) {
        PermissionRelatedDataModel info = DoorListData.getDoorInfo(doorId);
        if (info == null) {
            sendActionUpdate(context, WidgetActionType.CLEAR_DATA, doorId);
            return false;
        }

        if (!AppUtils.isNetworkActivate(context)) {
            return false;
        }

        if (isTempUser(info)) {
            requestTempDoorKey(context, info);
            return false;
        }

        if (!isWithinPermittedTime(context, info)) {
            return false;
        }

        return true;
    }

    /**
     * Re-reads the door model because callers pass only the id. OPENING is pushed before
     * WidgetAction starts, so the widgets show progress while the open runs.
     */
    private void startWidgetOpening(Context context, long doorId) {
        PermissionRelatedDataModel info = DoorListData.getDoorInfo(doorId);
        if (info == null) {
            return;
        }

        updateDoorStatus(context, doorId, WidgetDoorStatus.OPENING);
        WidgetAction.widgetOpenStart(context, info);
    }

    /**
     * Pushes CLOSE before asking WidgetAction to cancel. A door not in the cache returns silently,
     * so no status is sent from here.
     */
    private void cancelWidgetOpening(Context context, long doorId)
    {
        PermissionRelatedDataModel info = DoorListData.getDoorInfo(doorId);
        if (info == null) {
            return;
        }

        updateDoorStatus(context, doorId, WidgetDoorStatus.CLOSE);
        WidgetAction.widgetOpenCancel(info);
    }

    /**
     * Skips scheduling when no widget of either size is bound to the door. Otherwise it posts to
     * the main looper a runnable that, after 7000 ms, routes a synthetic UPDATE_DOOR_STATUS intent
     * through handleWidgetAction. The status therefore goes to whichever widgets are bound at that
     * moment. Posts are never cancelled, so two OPEN updates 2 s apart schedule two CLOSE updates,
     * 7 s after each.
     */
    private void updateDoorStatusDelayed(final Context context, final long doorId, final WidgetDoorStatus status)
    {
        if (!hasSmallWidgetForDoor(context, doorId) && !hasLargeWidgetForDoor(context, doorId)) {
            return;
        }

        final int delayMillis = 7000;
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                Intent intent = new Intent(HOME_WIDGET_ACTION);
                intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_DOOR_STATUS));
                intent.putExtra("doorId", doorId);
                intent.putExtra("widgetDoorStatus", WidgetDoorStatus.getValue(status));
                // Called directly rather than broadcast, so the intent needs no component and
                // never passes through onReceive.
                handleWidgetAction(context, intent);

                String startTimeStr = SimpleDateFormat.getDateTimeInstance().format(System.currentTimeMillis());
                String endTimeStr = SimpleDateFormat.getDateTimeInstance().format(System.currentTimeMillis() + (long) delayMillis);

                String.format(Locale.getDefault(),
                        "[Alarm] doorId = %d, doorStatus = %s, delayMillis = %d, currentTime = %s,  registerTime = %s ",
                        doorId, status, delayMillis, startTimeStr, endTimeStr);
            }
        };
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Small and large widgets are checked and updated separately, and large widgets always get
     * mode NONE with a status change. Only OPEN schedules a follow-up. For example, OPEN for door
     * 5 with only a small widget sends OPEN now and CLOSE 7 s later. CLOSE schedules nothing
     * further, so the chain stops.
     */
    private void updateDoorStatus(Context context, long doorId, WidgetDoorStatus status)
    {
        if (hasSmallWidgetForDoor(context, doorId)) {
            sendSmallWidgetBroadcast(context, WidgetActionType.UPDATE_DOOR_STATUS, doorId, status);
        }

        if (hasLargeWidgetForDoor(context, doorId)) {
            sendLargeWidgetBroadcast(context, WidgetActionType.UPDATE_DOOR_STATUS, doorId, status, ESmartOperationMode.NONE);
        }

        if (status == WidgetDoorStatus.OPEN) {
            updateDoorStatusDelayed(context, doorId, WidgetDoorStatus.CLOSE);
        }
    }


    /**
     * Only large widgets carry a smart operation mode. CLOSE fills the status extra, which the
     * update broadcast requires.
     */
    private void sendSmartOperationModeUpdate(Context context, long doorId, ESmartOperationMode mode) {

        if (hasLargeWidgetForDoor(context, doorId)) {
            sendLargeWidgetBroadcast(context, WidgetActionType.UPDATE_SMART_OPERATION_MODE, doorId, WidgetDoorStatus.CLOSE, mode);
        }
    }


    /**
     * Sends the same action, with status CLOSE, to each widget size that is bound to the door.
     */
    private void sendActionUpdate(Context context, WidgetActionType type, long doorId)
    {
        if (hasSmallWidgetForDoor(context, doorId)) {
            sendSmallWidgetBroadcast(context, type, doorId, WidgetDoorStatus.CLOSE);
        }
        if (hasLargeWidgetForDoor(context, doorId)) {
            sendLargeWidgetBroadcast(context, type, doorId, WidgetDoorStatus.CLOSE, ESmartOperationMode.NONE);
        }
    }

    /**
     * The small check needs a widget bound to this door, while the large check only needs any
     * large widget to exist. The door id still travels in the extras.
     */
    private void clearDoorData(Context context, long boundDoorId) {
        if (hasSmallWidgetForDoor(context, boundDoorId)) {
            sendSmallWidgetBroadcast(context, WidgetActionType.CLEAR_DATA, boundDoorId, WidgetDoorStatus.CLOSE);
        }

        if (hasLargeWidgets(context)) {
            sendLargeWidgetBroadcast(context, WidgetActionType.CLEAR_DATA, boundDoorId, WidgetDoorStatus.CLOSE, ESmartOperationMode.NONE);
        }
    }

    /**
     * Uses door id -1 because the action covers every widget. sendBroadcast returns before the
     * providers handle the intent, so the stored data may already be removed by the line below
     * when they run.
     */
    private void clearAllData(final Context context)
    {
        if (hasSmallWidgets(context)) {
            sendSmallWidgetBroadcast(context, WidgetActionType.CLEAR_ALL_DATA, -1, WidgetDoorStatus.CLOSE);
        }

        if (hasLargeWidgets(context)) {
            sendLargeWidgetBroadcast(context, WidgetActionType.CLEAR_ALL_DATA, -1, WidgetDoorStatus.CLOSE, ESmartOperationMode.NONE);
        }

        WidgetDataMgt.removeAppWidgetDataAll(context);
    }

    /**
     * Tells only this door's large widgets to show the waiting state before the log request.
     */
    private void sendActionLogWait(Context context, long doorId) {
        if (hasLargeWidgetForDoor(context, doorId)) {
            sendLargeWidgetBroadcast(context, WidgetActionType.ACTION_LOG_WAIT, doorId, WidgetDoorStatus.CLOSE, ESmartOperationMode.NONE);
        }
    }

    /**
     * Returns before any network call when no large widget is bound to the door. The request asks
     * for at most 10 entries in the range AppUtils builds from the offsets -90 and 0. On SUCCESS
     * the log is stored through WidgetDataMgt first, and ACTION_LOG_UPDATE then goes to both sizes
     * so the widgets read the new log.
     */
    private void refreshActivityLog(final Context context, final long doorId)
    {
        if (!hasLargeWidgetForDoor(context, doorId)) {
            return;
        }

        String startTime = AppUtils.getStartTime(-90);
        String endTime = AppUtils.getEndTime(0);
        RequestDoorActivityLogData rdata = new RequestDoorActivityLogData();
        rdata.setDoorId(doorId);
        rdata.setQueryCount(10);
        rdata.setStartTime(startTime);
        rdata.setEndTime(endTime);

        ApiServer20 api = ApiServer20.getInstance(context, KAppInfo.getAppType());
        api.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        api.requestDoorActivityLog(rdata, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorActivityLog.Response response = (RequestDoorActivityLog.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    WidgetDataMgt.updateWidgetActionLog(context, doorId, response.getData());
                    sendActionUpdate(context, WidgetActionType.ACTION_LOG_UPDATE, doorId);
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * An explicit intent to the small provider class with the standard update action. The status
     * key here is "doorStatus", unlike the "widgetDoorStatus" key this receiver reads, and no app
     * widget ids are attached.
     */
    private void sendSmallWidgetBroadcast(Context context, WidgetActionType type, long boundDoorId, WidgetDoorStatus status)
    {
        Intent intent = new Intent(context, EvsaToWidgetSmall.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra("action", WidgetActionType.getValue(type));
        intent.putExtra("doorId", boundDoorId);
        intent.putExtra("doorStatus", WidgetDoorStatus.getValue(status));
        context.sendBroadcast(intent);
    }

    /**
     * Same as the small broadcast plus the "smartOperationMode" extra, which the callers set to
     * NONE except for smart-mode updates.
     */
    private void sendLargeWidgetBroadcast(Context context, WidgetActionType type, long doorId, WidgetDoorStatus status, ESmartOperationMode smartOperationMode)
    {
        Intent intent = new Intent(context, EvsaToWidgetLarge.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra("action", WidgetActionType.getValue(type));
        intent.putExtra("doorId", doorId);
        intent.putExtra("doorStatus", WidgetDoorStatus.getValue(status));
        intent.putExtra("smartOperationMode", ESmartOperationMode.getValue(smartOperationMode));
        context.sendBroadcast(intent);
    }

    /**
     * True when any small widget instance exists, whatever door it shows.
     */
    private boolean hasSmallWidgets(Context context)
    {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, EvsaToWidgetSmall.class));
        return widgetIds.length > 0;
    }

    /**
     * Scans every small widget id and matches the stored WidgetData on door id and SMALL type.
     * Widgets with no stored data never match, and the loop stops at the first match.
     */
    private boolean hasSmallWidgetForDoor(Context context, long doorId)
    {
        boolean hasWidget = false;
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, EvsaToWidgetSmall.class));
        for (int widgetId : widgetIds) {
            WidgetData data = WidgetDataMgt.getWidgetData(context, widgetId);
            if (data != null
                    && data.getDoorId() == doorId
                    && data.getWidgetType() == WidgetType.SMALL) {
                hasWidget = true;
                break;
            }
        }
        return hasWidget;
    }

    private boolean hasLargeWidgets(Context context)
    {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // True when any large widget instance exists, whatever door it shows.
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, EvsaToWidgetLarge.class));
        return widgetIds.length > 0;
    }

    /**
     * Same scan as the small version, against the large provider's ids and the LARGE type.
     */
    private boolean hasLargeWidgetForDoor(Context context, long boundDoorId)
    {
        boolean hasWidget = false;
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, EvsaToWidgetLarge.class));
        for (int widgetId : widgetIds) {
            WidgetData data = WidgetDataMgt.getWidgetData(context, widgetId);
            if (data != null
                    && data.getDoorId() == boundDoorId
                    && data.getWidgetType() == WidgetType.LARGE) {
                hasWidget = true;
                break;
            }
        }
        return hasWidget;
    }

    /**
     * Automatic time switched off (value 0) rejects at once. If the setting is absent, the
     * exception is only printed and the checks go on as if it were on. A null model or a
     * permission stop value of 1 rejects. All other user types pass after those checks, and guests
     * must also pass the date, time and weekday checks.
     */
    private boolean isWithinPermittedTime(Context context, PermissionRelatedDataModel info)
    {
        // Only allowed while automatic time is enabled
        try {
            ContentResolver cr =  context.getContentResolver();
            int isAutoTime = android.provider.Settings.System.getInt(cr, android.provider.Settings.System.AUTO_TIME);
            int isAutoTimeZone = android.provider.Settings.System.getInt(cr, android.provider.Settings.System.AUTO_TIME_ZONE);

            if (isAutoTime == 0) {
                return false;
            }

        } catch (Settings.SettingNotFoundException e){
            e.printStackTrace();
        }

        if (info == null) { return false; }

        // 3. 계정 정지된 상태인지 체크
        if (info.getPermStop() == 1) { return false; }

        // 4. 게스트 사용자일 경우에 한정
        if (info.getUserType() == UserType.getValue(UserType.GUEST)) {

            String periodFrom = AppUtils.getRestrictDate(info.getPeriodFr(), "yyyyMMdd");
            String periodTo = AppUtils.getRestrictDate(info.getPeriodTo(), "yyyyMMdd");
            String allowTimeFrom = AppUtils.getRestrictAllowedTimeStart(info.getAllowedTime());
            String allowTimeTo = AppUtils.getRestrictAllowedTimeEnd(info.getAllowedTime());
            String allowedDays = info.getAccessWeek();

            String currentDate = AppUtils.getRestrictDate(System.currentTimeMillis(), "yyyyMMdd");
            String currentTime = AppUtils.getRestrictTime(System.currentTimeMillis(), "HHmm");
            int nowDayOfWeek = AppUtils.getDayOfWeek();

            // Dates (yyyyMMdd) and times (HHmm) are compared as integers. Any non-numeric string
            // makes Integer.valueOf throw NumberFormatException, and nothing in this method
            // catches it.
            int periodFromVal = Integer.valueOf(periodFrom);
            int periodToVal = Integer.valueOf(periodTo);
            int allowTimeFromVal = Integer.valueOf(allowTimeFrom);
            int allowTimeToVal = Integer.valueOf(allowTimeTo);
            int currentDateVal = Integer.valueOf(currentDate);
            int currentTimeVal = Integer.valueOf(currentTime);

            // 5. 기간 체크
            if (currentDateVal < periodFromVal) { return false; }
            // Both period bounds are inclusive: only a date strictly before the start or strictly
            // after the end rejects.
            if (currentDateVal > periodToVal) { return false; }

            // 6. 시간 체크
            if (currentTimeVal < allowTimeFromVal) { return false; }
            // Also inclusive. With an allowed window of 0900 to 1800, a current time of 1800
            // passes and 1830 rejects because 1830 > 1800.
            if (currentTimeVal > allowTimeToVal) { return false; }

            // 7. 요일 체크
            String nowDayOfWeekVal = allowedDays.substring(nowDayOfWeek - 1, nowDayOfWeek);
            // The weekday number is 1-based, so day 3 reads the character at index 2 of the
            // access-week string. Only the character "1" allows access.
            if (!nowDayOfWeekVal.equals("1")) { return false; }
        }

        return true;
    }

    /**
     * Maps the raw integer user type to UserType and compares it with TEMP_USER.
     */
    private boolean isTempUser(PermissionRelatedDataModel info)
    {
        return UserType.getType(info.getUserType()) == UserType.TEMP_USER;
    }

    /**
     * Sends the stored auth code to the server. On SUCCESS it pushes OPENING, starts the open with
     * the cached model and then saves the returned temp key, in that order. On any other result
     * the door's widgets get CLEAR_DATA and the use-ended notification is shown. onFail does
     * nothing, so the widgets keep their last state.
     */
    private void requestTempDoorKey(final Context context, final PermissionRelatedDataModel info)
    {
        String authCode = info.getTempUserAuthCode();
        ApiServer20 api = ApiServer20.getInstance(context, KAppInfo.getAppType());
        api.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        api.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20(){
            @Override
            public void onSuccess(Object object) {
                RequestTmpDoorKeyByAuthCode.Response response = (RequestTmpDoorKeyByAuthCode.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    updateDoorStatus(context, info.getDoorId(), WidgetDoorStatus.OPENING);
                    WidgetAction.widgetOpenStart(context, info);
                    TmpDoorKeyModel tempKey = response.getData();
                    DoorListData.setTempDoor(context, tempKey);
                }
                else {
                    sendActionUpdate(context, WidgetActionType.CLEAR_DATA, info.getDoorId());
                    showTempUserDoorUseEnd(context);
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Removes the door from the cache and clears the stored temp auth code. It then tells the
     * service that the widget is destroyed when no doors remain, or to reload when some do.
     */
    private void removeTempDoor(final Context context, PermissionRelatedDataModel info)
    {
        DoorListData.removeDoor(context, info.getDoorId());

        // clear temp user auth code
        AppInfo.getInstance(context).setTempUserAuthCode("");

        if (DoorListData.isEmpty()) {
            notifyServiceWidgetDestroyed(context);
        } else {
            notifyServiceWidgetReload(context);
        }
    }

    /**
     * Shows the use-ended string resource through NotificationMsg, passing 600 as given.
     */
    public void showTempUserDoorUseEnd(Context context)
    {
        String msg = context.getString(R.string.temp_user_door_use_end);
        NotificationMsg.getInstance(context).viewMsg(600, msg);
    }

    /**
     * peekService returns a binder only when the service is already running and bound, and it does
     * not start it. With no binder, no notification is sent.
     */
    private void notifyServiceWidgetDestroyed(final Context context)
    {
        Intent intent = new Intent(context, KService.class);
        KService.KServiceBinder binder = (KService.KServiceBinder) peekService(context, intent);
        if (binder != null) {
            binder.getService().evsaToNotifyWidgetDestroy();
        }
    }

    /**
     * The reload intent, with the "reload" action extra, is handed straight to the service method
     * rather than broadcast. As with the destroy notice, nothing happens when the service is not
     * already bound.
     */
    private void notifyServiceWidgetReload(final Context context)
    {
        Intent intent = new Intent(context, KService.class);
        KService.KServiceBinder binder = (KService.KServiceBinder) peekService(context, intent);
        if (binder != null) {
            Intent regiIntent = new Intent("notifyWidgetAction");
            regiIntent.putExtra("action", "reload");
            binder.getService().evsaToNotifyWidgetProcess(regiIntent);
        }
    }
}
