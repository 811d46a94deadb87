/*
 * Runs an unlock started from the home widget over BLE, using static state shared by all calls:
 * one DoorLockBle client created on first use with doorLockCallback, the Context saved with it,
 * and a list of PendingDoorOpen records keyed by model object. widgetOpenStart records the request
 * and connects. The callback unlocks on CONTROL_MODE and reconnects after a failure or disconnect
 * until 300 seconds from the request have passed. On the unlock result it logs the unlock, updates
 * the widget and KService, then either sends the server time fetched for OTP locks or disconnects.
 * BLE events find their request by MAC with the colons removed.
 */
package com.quavolio.evsato.dooraction;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.quavolio.evsato.activity.FirstActivity;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorActionData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.sendlog.SendActionLog;
import com.quavolio.evsato.service.smartkeywe.triggerFilter.TriggerFilterService;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.DoorFunction;
import com.quavolio.evsato.util.RootTool;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetDoorStatus;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 위젯 작동
 */

public class WidgetAction {


    /**
     * Assigned only in widgetOpenStart, on its first call, and kept for all later requests.
     */
    private static DoorLockBle doorLockBle = null;
    /**
     * Saved only when the client is created; every callback uses this context, not the contexts
     * passed to later calls.
     */
    private static Context context = null;
    /**
     * Stays null until addPendingOpen creates it for the first request.
     */
    private static List<PendingDoorOpen> pendingOpens = null;
    /**
     * Called on CONTROL_MODE. It skips a missing or done record and a record 300 s or older; the
     * seconds are truncated, so 299.9 s counts as 299 and still unlocks.
     */
    private static void tryUnlock(String bleMac) {
        PendingDoorOpen pendingOpen = findPendingOpen(bleMac);
        if (pendingOpen == null)
            return;

        if (pendingOpen.isDone())
            return;

        int pastSeconds = (int) ((System.currentTimeMillis() - pendingOpen.getTimestamp())/1000);
        if (pastSeconds >= 300)
            return;

        doorLockBle.unlock(bleMac, 0);
        notifyWidgetStatus(context, pendingOpen.getModel(), WidgetDoorStatus.OPENING);
    }

    /**
     * Handles CONNECTION_FAIL and DISCONNECTED: a done record is dropped, an expired one is
     * reported CLOSE and dropped, otherwise the lock is connected again, which repeats until one
     * of the first two cases ends the loop.
     */
    private static void reconnect(String bleMac) {
        PendingDoorOpen pendingOpen = findPendingOpen(bleMac);
        if (pendingOpen == null)
            return;

        if (pendingOpen.isDone()) {
            removePendingOpen(pendingOpen.getModel());
            return;
        }

        int pastSeconds = (int) ((System.currentTimeMillis() - pendingOpen.getTimestamp())/1000);
        if (pastSeconds >= 300) {
            notifyWidgetStatus(context, pendingOpen.getModel(), WidgetDoorStatus.CLOSE);
            removePendingOpen(pendingOpen.getModel());
            return;
        }

        connectDoorLock(context, pendingOpen.getModel());
    }

    /**
     * The record is removed before disconnecting, so the resulting DISCONNECTED event finds no
     * record and reconnect returns without connecting again; the widget is not notified here.
     */
    private static void cancelOpen(String bleMac) {
        PendingDoorOpen pendingOpen = findPendingOpen(bleMac);
        if (pendingOpen == null)
            return;

        pendingOpens.remove(pendingOpen);
        doorLockBle.disconnect(bleMac);
    }

    private static void connectDoorLock(Context context, PermissionRelatedDataModel model) {
        String bleMac = model.getBleMac();
        // The model stores the key as a hex string; the BLE client takes raw bytes.
        byte[] eKey = Utils.hexToByteArray(model.getEKey());

        doorLockBle.connect(bleMac, eKey);
    }

    /**
     * Fills the record's serverTime asynchronously, with null on failure or a non-success result.
     * The record is captured here, so the result lands on it even if it was removed from the list
     * meanwhile. The unlock does not wait for this.
     */
    private static void fetchServerTime(final Context context, final String bleMac) {
        final PendingDoorOpen pendingOpen = findPendingOpen(bleMac);
        if (pendingOpen == null)
            return;

        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer20.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestServerEnv.Response response = (RequestServerEnv.Response)data;
                byte[] timeBytes = null;
                if (response.getResultType() == ResultType.SUCCESS) {
                    timeBytes = Base64.decode(response.getData().getSvrTime(), Base64.DEFAULT);
                }

                pendingOpen.setServerTime(timeBytes);
            }

            @Override
            public void onFail(String errorMsg) {
                pendingOpen.setServerTime(null);
            }
        });
    }

    private static void connectWithServerTime(Context context, final String bleMac, final byte[] eKey) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer20.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestServerEnv.Response response = (RequestServerEnv.Response)data;
                byte[] timeBytes = null;
                if (response.getResultType() == ResultType.SUCCESS) {
                    timeBytes = Base64.decode(response.getData().getSvrTime(), Base64.DEFAULT);
                }

                doorLockBle.connect(bleMac, eKey, timeBytes);
            }

            @Override
            public void onFail(String errorMsg) {
                doorLockBle.connect(bleMac, eKey);
            }
        });
    }

    /**
     * Only SUCCESS and JAMMED are logged: SUCCESS becomes UNLOCKED_WIDGET and JAMMED becomes
     * UNLOCKED_WIDGET_JAMMED. The last open time is recorded under the model's source MAC, not the
     * one used for matching.
     */
    private static void saveUnlockLog(final Context context, final PermissionRelatedDataModel model, ECommandResult result, DoorActionData doorActionData) {
        if (result != ECommandResult.SUCCESS && result != ECommandResult.JAMMED) {
            return;
        }

        final long userId = model.getUserId();
        final String userName = model.getUserName();
        // Locale.US keeps the digits ASCII regardless of the device locale.
        String actionTime = String.format(Locale.US, "/Date(%d)/", doorActionData.getActionTime());
        int actionType = (result == ECommandResult.SUCCESS) ? ActionType.UNLOCKED_WIDGET : ActionType.UNLOCKED_WIDGET_JAMMED;
        long doorId = model.getDoorId();
        String doorName = model.getDoorName();
        String bleMac = model.getBleMacSrc();
        final String langType = AppUtils.getLanguageCode(context);

        SendActionLog sendActionLog = SendActionLog.getInstance(context, userId);
        sendActionLog.saveActivityLogDB(userId, userName, actionTime, actionType, doorId, doorName, bleMac, langType);

        TriggerFilterService.setLastDoorOpenTime(bleMac);
    }

    /**
     * Matches by reference, so the same model object twice returns false while its record exists,
     * but an equal yet distinct object gets a second record. The timestamp starts the 300 s
     * window.
     */
    private static boolean addPendingOpen(PermissionRelatedDataModel model) {
        if (pendingOpens == null) {
            pendingOpens = new ArrayList<>();
        }

        for (PendingDoorOpen pendingOpen : pendingOpens) {
            if (pendingOpen.getModel() == model) return false;
        }
        PendingDoorOpen pendingOpen = new PendingDoorOpen();
        pendingOpen.setModel(model);
        pendingOpen.setTimestamp(System.currentTimeMillis());
        pendingOpen.setDone(false);
        pendingOpens.add(pendingOpen);

        return true;
    }

    private static boolean removePendingOpen(PermissionRelatedDataModel model) {
        if (pendingOpens == null)
            return false;

        for (PendingDoorOpen pendingOpen : pendingOpens) {
            if (pendingOpen.getModel() == model) {
                // Returning right after the removal keeps the for-each loop from continuing over
                // the changed list.
                pendingOpens.remove(pendingOpen);
                return true;
            }
        }

        return false;
    }

    /**
     * Both sides have their colons stripped, so "AA:BB" matches "AABB"; the match is
     * case-sensitive and returns the first hit.
     */
    private static PendingDoorOpen findPendingOpen(String bleMac) {
        if (pendingOpens == null)
            return null;

        bleMac = bleMac.replace(":", "");
        for (PendingDoorOpen pendingOpen : pendingOpens) {
            if (pendingOpen.getModel().getBleMac().replace(":","").equals(bleMac)) {
                return pendingOpen;
            }
        }

        return null;
    }

    /**
     * Each status change goes to both the widget receiver and KService.
     */
    private static void notifyWidgetStatus(Context context, PermissionRelatedDataModel model, WidgetDoorStatus status) {
        broadcastDoorStatus(context, model.getDoorId(), status);
        notifyKService(context, model, status);
    }

    /**
     * An explicit broadcast to HomeWidgetReceiver, with the enums sent as their getValue form.
     */
    private static void broadcastDoorStatus(Context context, long doorId, WidgetDoorStatus widgetDoorStatus) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_DOOR_STATUS));
        intent.putExtra("doorId", doorId);
        intent.putExtra("widgetDoorStatus", WidgetDoorStatus.getValue(widgetDoorStatus));
        context.sendBroadcast(intent);
    }

    /**
     * OPEN maps to "opened", OPENING to "openAction", and every other status, CLOSE included, to
     * "locked".
     */
    private static void notifyKService(Context context, PermissionRelatedDataModel model, WidgetDoorStatus status) {
        String action;
        switch (status) {
            case OPEN:
                action = "opened";
                break;
            case OPENING:
                action = "openAction";
                break;
            default:
                action = "locked";
                break;
        }
        Intent intent = new Intent(context, KService.class);
        intent.setAction("notifyWidgetAction");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", action);
        intent.putExtra("doorId", model.getDoorId());

        // From Android 8 on, a service started while the app is in the background must go through
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else context.startService(intent);
    }

    public static void widgetOpenStart(Context context, PermissionRelatedDataModel model) {
        // On a rooted device no record or BLE session is created; the app's first activity opens
        // instead.
        if (RootTool.isRooted()) {
            // 루팅 단말에서 열기 기능은 미동작
            Intent intent = new Intent(context, FirstActivity.class);
            context.startActivity(intent);

            return;
        }
        // A repeat tap for the same model object is ignored while its request is pending.
        if (!addPendingOpen(model)) return;

        boolean isServiceConnected = doorLockBle != null;
        if (!isServiceConnected) {
            WidgetAction.context = context;
            doorLockBle = new DoorLockBle(context, doorLockCallback);
        }

        connectDoorLock(context, model);
    }

    public static void widgetOpenCancel(PermissionRelatedDataModel model) {
        if (doorLockBle == null)
            return;

        cancelOpen(model.getBleMac());
    }

    /**
     * Every event looks up its request by MAC; events for MACs with no record only reach the
     * state-specific branches below.
     */
    private static IDoorLockCallback doorLockCallback = new IDoorLockCallback() {
        @Override
        public void onConnectionStateChange(String bleMac, EConnectionState connectionState) {
            PendingDoorOpen pendingOpen = findPendingOpen(bleMac);

            switch (connectionState) {
                case CONNECTED:
                    if (pendingOpen != null) {
                        // OTP locks start the server-time fetch on connect; the value is used only
                        // if it arrives before the unlock result or a later door-state event.
                        boolean isUseOtp = DoorFunction.isUseOtp(pendingOpen.getModel().getDoorLockModel());
                        if (isUseOtp) {
                            fetchServerTime(context, bleMac);
                        }
                    }
                    break;

                case CONNECTING:
                    break;

                case CONNECTION_FAIL:
                case DISCONNECTED:
                    // The normal disconnect after a finished unlock also comes here, and reconnect
                    // then drops the done record.
                    reconnect(bleMac);
                    break;

                case CONTROL_MODE:
                    tryUnlock(bleMac);
                    break;

                default:
                    // Any other connection state ends the request: the widget shows CLOSE and the
                    // record is dropped.
                    if (pendingOpen == null)
                        return;

                    notifyWidgetStatus(context, pendingOpen.getModel(), WidgetDoorStatus.CLOSE);
                    removePendingOpen(pendingOpen.getModel());
                    break;
            }
        }

        @Override
        public void onReceiveDoorState(String bleMac, DoorStateData doorStateData) {
            PendingDoorOpen pendingOpen = findPendingOpen(bleMac);
            if (pendingOpen == null)
                return;

            // A door state that arrives before any unlock result marks the record done and reports
            // CLOSE; after that tryUnlock skips it and the next disconnect drops it.
            if (!pendingOpen.isDone()) {
                pendingOpen.setDone(true);
                notifyWidgetStatus(context, pendingOpen.getModel(), WidgetDoorStatus.CLOSE);
            } else {
                // For a done record, a pending server time is sent once and then cleared so that
                // later state events don't resend it.
                if (pendingOpen.getServerTime() != null) {
                    doorLockBle.dateTimeSet(bleMac, pendingOpen.getServerTime());
                    pendingOpen.setServerTime(null);
                    DLog.d("Widget DateTime set send ");
                }
            }
        }

        @Override
        public void onCommandResult(String bleMac, CommandResult result) {
            EDoorCommand doorCommand = result.getDoorCommand();
            ECommandResult ecResult = (ECommandResult) result.getResult();
            DLog.d(doorCommand + " result = " + ecResult);

            switch (doorCommand) {
                case DOOR_DATE_TIME_SET:
                    // The date-time step ends the session whatever its result.
                    doorLockBle.disconnect(bleMac);
                    break;

                case DOOR_UNLOCK:
                    PendingDoorOpen pendingOpen = findPendingOpen(bleMac);
                    // With no record, for example after a cancel, the session is simply closed.
                    if (pendingOpen == null) {
                        doorLockBle.disconnect(bleMac);
                        return;
                    }

                    // Marking done first makes the following disconnect drop the record instead of
                    // reconnecting.
                    pendingOpen.setDone(true);

                    saveUnlockLog(context, pendingOpen.getModel(), ecResult, (DoorActionData) result.getData());

                    // Only SUCCESS shows OPEN; JAMMED shows CLOSE even though it was logged as an
                    // unlock.
                    WidgetDoorStatus doorStatus = (ecResult == ECommandResult.SUCCESS) ? WidgetDoorStatus.OPEN : WidgetDoorStatus.CLOSE;
                    notifyWidgetStatus(context, pendingOpen.getModel(), doorStatus);

                    // A pending server time is sent instead of disconnecting, and the
                    // DOOR_DATE_TIME_SET result then disconnects; clearing it stops
                    // onReceiveDoorState from sending it again.
                    if (pendingOpen.getServerTime() != null) {
                        doorLockBle.dateTimeSet(bleMac, pendingOpen.getServerTime());
                        pendingOpen.setServerTime(null);
                    } else {
                        doorLockBle.disconnect(bleMac);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * One widget request: the model object as its key, the start time in epoch milliseconds,
     * whether the unlock has finished, and an optional server time to send before disconnecting.
     */
    private static class PendingDoorOpen {
        private PermissionRelatedDataModel model;
        private long timestamp;
        private boolean done;

        private byte[] serverTime;

        public PermissionRelatedDataModel getModel() {
            return model;
        }

        public void setModel(PermissionRelatedDataModel model) {
            this.model = model;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        public byte[] getServerTime() {
            return serverTime;
        }

        public void setServerTime(byte[] serverTime) {
            this.serverTime = serverTime;
        }
    }
}
