/*
 * Keeps a local SQLite queue of door action logs and uploads it to the server one row at a time.
 * saveActivityLogDB stores a row and starts activityLogSelectAndSend, which reads one row, maps
 * its action code and sends it to the user or temporary-key endpoint. The server callback goes to
 * handleSendResult, which deletes the row on success and, one second later, reads the next row.
 * The queue drains as a chain of calls until select finds nothing. lastIdx and deleteIdx hold the
 * row in flight and the last handled row, and context and userId are static values shared by every
 * caller of getInstance.
 */
package com.quavolio.evsato.service.sendlog;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.dooraction.SmartEvsaToAction;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.service.sendlog.sqlite.ActivityLogDBHelper;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.LogFile;
import com.quavolio.evsato.widget.home.EvsaToWidgetLarge;
import com.quavolio.evsato.widget.home.WidgetDataMgt;
import com.quavolio.evsato.widget.home.data.WidgetData;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLogForTmpDoorKey;
import com.evsato.sdk.server20.data.PutDoorActivityLogData;
import com.evsato.sdk.server20.data.PutDoorActivityLogForTmpDoorKeyData;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;

import org.json.JSONObject;

public class SendActionLog {

    /**
     * lastIdx is the idx of the row now being sent, and deleteIdx is the one handed to the last
     * result; -1 means none. After a failed send both go back to -1, so the same row is picked
     * again.
     */
    private int deleteIdx = -1, lastIdx = -1;
    /**
     * Static, so each getInstance call replaces the context and account id that every later send
     * and log uses.
     */
    private static Context context;
    private ActivityLogDBHelper dbHelper;
    private static SendActionLog instance;
    private static long userId;

    private SendActionLog(Context context, long userId) {
        SendActionLog.context = context;
        SendActionLog.userId = userId;
        initDbHelper(context);
    }

    /**
     * The first call builds the instance and its DB helper. Later calls only overwrite context and
     * userId, so the helper stays bound to the first context.
     */
    public static SendActionLog getInstance(Context context, long userId) {
        if (instance == null) {
            instance = new SendActionLog(context, userId);
        } else {
            SendActionLog.context = context;
            SendActionLog.userId = userId;
        }
        return instance;
    }

    private void initDbHelper(Context context) {
        if (dbHelper == null) {
            dbHelper = ActivityLogDBHelper.getInstance(context);
        }
    }

    /**
     * An insert failure is only recorded as a debug message. The log line and the send pass still
     * run afterwards, so rows queued earlier are still uploaded.
     */
    public void saveActivityLogDB(long userId, String userName, String actTime, int action, long doorId,
                           String doorName, String btMac, String language) {
        try {
            dbHelper.insert(userId, userName, actTime, action, doorId, doorName, btMac, language);
        } catch (Exception e) {
            SmartEvsaToAction.putDebugMessage(context, SendActionLog.userId, "Insert Fail " + userId + " " +
                    userName + " " + actTime + " " + action + " " + doorName + " " + btMac + " " + language);
        }
        String printMsg = String.format(Locale.getDefault(),
                "SendActionLog : [insert] userId = %d actTime = %s action = %d doorId = %d doorName = %s btMac = %s language = %s",
                userId, actTime, action, doorId, doorName, btMac, language);
        DLog.d(printMsg);
        LogFile.saveLog(context, btMac, printMsg);
        activityLogSelectAndSend();
    }

    /**
     * DB에 저장된 액션로그를 조회하여 서버로 전송
     */
    public void activityLogSelectAndSend() {

        try {
            JSONObject json = dbHelper.select();
            // A row of another account waits for that account; this account's rows go past it.
            if (json != null && json.getLong("userId") != -1 && json.getLong("userId") != SendActionLog.userId) {
                json = dbHelper.select(SendActionLog.userId);
            }
            // Null means no row is queued for this account, which ends the chain of sends.
            if (json == null) {
                return;
            }

            long userId = 0;
            String userName = "";
            String actTime = "";
            String doorName = "";
            String btMac = "";
            String language = "";
            long doorId = 0;
            int action = 0;
            int idx = json.getInt("idx");

            // A row whose send is still waiting for its result is not sent twice. For example,
            // saveActivityLogDB may run again before the callback for row 5 arrives, and select
            // then returns row 5 again.
            if (lastIdx == idx) {
                SmartEvsaToAction.putDebugMessage(context, SendActionLog.userId, "activityLogSelectAndSend mLastIdx == idx :" + idx);
                return;
            } else {
                lastIdx = json.getInt("idx");
            }

            userId = json.getLong("userId");
            userName = json.getString("userName");
            actTime = json.getString("actTime");
            action = json.getInt("action");
            doorId = json.getInt("doorId");
            doorName = json.getString("doorName");
            btMac = json.getString("mtMac");
            language = json.getString("language");

            // Only codes 201 and 301 are rewritten to the jammed action types before sending; any
            // other stored code is sent as it is. The DB row keeps its stored code, so a resend
            // maps it again.
            switch (action) {
                case 201: //SMART OPEN
                    action = ActionType.UNLOCKED_SMART_OPEN_JAMMED;
                    break;
                case 301: //WIDGET OPEN
                    action = ActionType.UNLOCKED_WIDGET_JAMMED;
                    break;
            }

            // A row equal to the last one handled by handleSendResult is not sent again. After a
            // failure deleteIdx is -1, so a retry of that row passes this check.
            if (lastIdx == deleteIdx) {
                SmartEvsaToAction.putDebugMessage(context, SendActionLog.userId, "activityLogSelectAndSend mLastIdx == mDeleteIdx : " + lastIdx);
                return;
            }

            // A userId of -1 marks a temporary door key row, which is sent to the temporary-key
            // endpoint with userName as the key name. Other rows are sent only when they belong to
            // the current account.
            if (userId == -1) {
                sendTmpDoorKeyActivityLog(actTime, action, userName, doorId, doorName, btMac);

                String printMsg = String.format(Locale.getDefault(),
                        "SendActionLog : [putActivityLog] lastIdx = %d userId = %d actTime = %s action = %d doorId = %d doorName = %s btMac = %s language = %s",
                        lastIdx, userId, actTime, action, doorId, doorName, btMac, language);
                DLog.d(printMsg);
                LogFile.saveLog(context, btMac, printMsg);
            } else {
                if (SendActionLog.userId == userId) {
                    sendDoorActivityLog(actTime, action, userName, doorId, doorName, btMac);

                    String printMsg = String.format(Locale.getDefault(),
                            "SendActionLog : [putActivityLog] lastIdx = %d userId = %d actTime = %s action = %d doorId = %d doorName = %s btMac = %s language = %s",
                            lastIdx, userId, actTime, action, doorId, doorName, btMac, language);
                    DLog.d(printMsg);
                    LogFile.saveLog(context, btMac, printMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDoorActivityLog(String actTime, int action, String userName, long doorId, String doorName, String btMac) {
        PutDoorActivityLogData data = new PutDoorActivityLogData();
        data.setActTime(actTime);
        data.setAction(action);
        data.setUserName(userName);
        data.setDoorId(doorId);
        data.setDoorName(doorName);
        data.setBtMac(btMac);

        putDoorActivityLog(data);
    }

    private void sendTmpDoorKeyActivityLog(String actTime, int action, String tmpDoorKeyName, long doorId, String doorName, String btMac) {
        PutDoorActivityLogForTmpDoorKeyData data = new PutDoorActivityLogForTmpDoorKeyData();
        data.setActTime(actTime);
        data.setAction(action);
        data.setTmpDoorKeyName(tmpDoorKeyName);
        data.setDoorId(doorId);
        data.setDoorName(doorName);
        data.setBtMac(btMac);

        putDoorActivityLogForTmpDoorKey(data);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the caller must run on a thread that
     * has one. The next pass starts after 1000 ms.
     */
    private void scheduleActivityLogSend() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activityLogSelectAndSend();
            }
        }, 1000);
    }

    /**
     * Success deletes row lastIdx and keeps its idx, while a failure or a failed delete sets
     * lastIdx to -1. Either way deleteIdx takes lastIdx and the next pass is queued. For example,
     * a sent row 5 gives deleteIdx 5 and the next select moves on to the next queued row. A failed
     * row 5 gives -1, and row 5 is read and sent again.
     */
    private void handleSendResult(boolean success) {
        if (success) {
            try {
                dbHelper.delete(lastIdx);
            } catch (Exception e) {
                SmartEvsaToAction.putDebugMessage(context, UserData.getUserModel(context).getUserId(), "resultActivityLog delete fail mLastIdx :" + lastIdx);
                lastIdx = -1;
            }
        } else {
            SmartEvsaToAction.putDebugMessage(context, UserData.getUserModel(context).getUserId(), "resultActivityLog mLastIdx :" + lastIdx);
            lastIdx = -1;
        }

        DLog.d(String.format(Locale.getDefault(), "SendActionLog : [delete] lastIdx = %d ,mDeleteIdx = %d", lastIdx, deleteIdx));

        // Copied after the debug print, so the print shows the previous deleteIdx next to the new
        // lastIdx.
        deleteIdx = lastIdx;
        scheduleActivityLogSend();
    }

    private void closeDbHelper() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * doorId is read before the async call so the success branch can pass it to the widget
     * broadcast. The server log-file flag is refreshed from AppInfo on each send.
     */
    private void putDoorActivityLog(PutDoorActivityLogData data) {
        long doorId = data.getDoorId();
        ApiServer20 apiServer20 = ApiServer20.getInstance(SendActionLog.context, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(SendActionLog.context).isSaveLogFile());
        apiServer20.putDoorActivityLog(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object responseObj) {
                PutDoorActivityLog.Response response = (PutDoorActivityLog.Response) responseObj;
                String printMsg = "SendActionLog : [putDoorActivityLog] result = " + response.getResultType();
                DLog.d(printMsg);
                LogFile.saveLog(context, data.getBtMac(), printMsg);

                // The widget refresh runs after handleSendResult, and only on SUCCESS. Any other
                // result type is treated like a network failure.
                if (response.getResultType() == ResultType.SUCCESS) {
                    handleSendResult(true);
                    sendLogUpdateBroadcast(doorId);
                } else {
                    handleSendResult(false);
                }
            }

            @Override
            public void onFail(String failMsg) {
                String printMsg = "SendActionLog : [putDoorActivityLog] failMsg = " + failMsg;
                DLog.d(printMsg);
                LogFile.saveLog(context, data.getBtMac(), printMsg);
                handleSendResult(false);
            }
        });
    }

    /**
     * Same flow as putDoorActivityLog, but for temporary-key rows, and the result is written only
     * to the log file, not to DLog.
     */
    private void putDoorActivityLogForTmpDoorKey(PutDoorActivityLogForTmpDoorKeyData data) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer20.putDoorActivityLogForTmpDoorKey(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object responseObj) {
                PutDoorActivityLogForTmpDoorKey.Response response = (PutDoorActivityLogForTmpDoorKey.Response) responseObj;
                String printMsg = "SendActionLog : [putDoorActivityLogForTmpDoorKey] result = " + response.getResultType();
                LogFile.saveLog(context, data.getBtMac(), printMsg);

                if (response.getResultType() == ResultType.SUCCESS) {
                    handleSendResult(true);
                    sendLogUpdateBroadcast(data.getDoorId());
                } else {
                    handleSendResult(false);
                }
            }

            @Override
            public void onFail(String failMsg) {
                String printMsg = "SendActionLog : [putDoorActivityLogForTmpDoorKey] failMsg = " + failMsg;
                LogFile.saveLog(context, data.getBtMac(), printMsg);
                handleSendResult(false);
            }
        });
    }

    /**
     * HomeWidgetReceiver is a manifest receiver, so the broadcast names it. It is sent only when a
     * large widget shows this door.
     */
    private void sendLogUpdateBroadcast(long doorId) {
        if (!hasLargeWidgetForDoor(doorId)) {
            return;
        }

        // The extras pass the log-update action value and the door id whose log was just uploaded.
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.ACTION_LOG_UPDATE));
        intent.putExtra("doorId", doorId);
        context.sendBroadcast(intent);
    }

    /**
     * Walks every widget id of the EvsaToWidgetLarge provider and skips ids with no stored
     * WidgetData. It returns true at the first widget whose door id matches and whose type is
     * LARGE. With no placed widgets the array is empty and the result is false.
     */
    private boolean hasLargeWidgetForDoor(long doorId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, EvsaToWidgetLarge.class);
        int[] appWidgets = appWidgetManager.getAppWidgetIds(componentName);

        DLog.d("appWidgets = " + appWidgets.length);

        for (int appWidgetId : appWidgets) {
            WidgetData widgetData = WidgetDataMgt.getWidgetData(context, appWidgetId);
            if (widgetData == null) {
                continue;
            }

            if (widgetData.getDoorId() == doorId && widgetData.getWidgetType() == WidgetType.LARGE) {
                DLog.d("appWidgetId = " + appWidgetId + " appWidgetType = " + widgetData.getWidgetType());
                return true;
            }
        }
        return false;
    }
}
