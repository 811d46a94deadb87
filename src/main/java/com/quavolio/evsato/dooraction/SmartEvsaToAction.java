/*
 * Runs an automatic BLE unlock or one-touch for each door registered through the start methods,
 * keeping one entry per door in a static list that every callback finds by MAC. A start adds the
 * entry and connects. On CONNECTED the code asks the server for the door's last action time and,
 * for OTP locks, the server time. On CONTROL_MODE it turns on RSSI reporting, and each state
 * report is checked against the door's RSSI threshold and a two-minute block before an unlock or
 * one-touch is sent. The command result is written to the activity log and shown as a
 * notification, followed by an optional clock set and a disconnect. A disconnect then removes the
 * entry or reconnects, depending on whether a usable state was ever seen.
 */
package com.quavolio.evsato.dooraction;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.FirstActivity;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.data.smart.SmartEvsaToData;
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
import com.quavolio.evsato.service.notification.NotificationMsg;
import com.quavolio.evsato.service.sendlog.SendActionLog;
import com.quavolio.evsato.service.smartkeywe.data.SmartEvsaToInfo;
import com.quavolio.evsato.service.smartkeywe.triggerFilter.TriggerFilterService;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.DoorFunction;
import com.quavolio.evsato.util.LogFile;
import com.quavolio.evsato.util.RootTool;
import com.quavolio.evsato.widget.home.EvsaToWidgetLarge;
import com.quavolio.evsato.widget.home.EvsaToWidgetSmall;
import com.quavolio.evsato.widget.home.WidgetDataMgt;
import com.quavolio.evsato.widget.home.data.WidgetData;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetDoorStatus;
import com.quavolio.evsato.widget.home.type.WidgetType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.PutDebugMessage;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drives the automatic unlock and one-touch flow over BLE for doors registered through
 * smartEvsaToStart. All state is static: one DoorLockBle, one callback and one list of per-door
 * entries. Every callback finds its entry by MAC.
 */
public class SmartEvsaToAction {

    /**
     * Holds the state of one registration: the server model and settings, plus flags that the BLE
     * callbacks change as the session moves on. addActionDoor and addTestActionDoor build each
     * entry with stop, checkFlag and unlockSent false and lastActionTime -1.
     */
    private static class SmartEvsaToActionDoor {

        /**
         * Set true just before unlock or one-touch is sent. After that, processDoorState ignores
         * reports of an unlocked or open door instead of disconnecting, so the session stays up
         * while the command result is pending.
         */
        private boolean unlockSent;
        /**
         * Epoch milliseconds at which the entry was added to actionDoorList.
         */
        private long registerTime;
        /**
         * Server record for the door. It supplies the MAC, the hex key, the door id and name and
         * the user id used for connecting, logging, notifications and debug messages.
         */
        private PermissionRelatedDataModel model;
        /**
         * Per-door settings read here: the operation mode, the openRssi threshold, openTime for
         * unlock and waitTime for one-touch.
         */
        private SmartEvsaToData data;
        /**
         * Set true when the unlock or one-touch result arrives. From then on handleControlMode,
         * onDoorStateReceived and handleReconnect tear the session down instead of going on, and
         * stopActionDoor skips the cancel notice.
         */
        private boolean stop;
        /**
         * Epoch milliseconds of the latest known action on this door, or -1 when none is known. It
         * is the input to isLastActionTimeStop2.
         */
        private long lastActionTime;
        /**
         * Becomes true on the first state report with a negative RSSI. On DISCONNECTED it decides
         * between removing the entry (true) and reconnecting (false).
         */
        private boolean checkFlag;
        /**
         * Raw bytes Base64-decoded from the server environment reply. When non-null at
         * command-result time, they are sent with dateTimeSet before the disconnect and then
         * cleared.
         */
        private byte[] serverTime;
        /**
         * True only for entries made by smartEvsaToStartTestMode. Such entries skip the
         * last-action lookup, are ignored by smartEvsaToCancel and make isSmartEvsaToActive return
         * false.
         */
        private boolean testMode;

        public PermissionRelatedDataModel getModel() {
            return model;
        }

        public void setModel(PermissionRelatedDataModel model) {
            this.model = model;
        }

        public SmartEvsaToData getData() {
            return data;
        }

        public void setData(SmartEvsaToData data) {
            this.data = data;
        }

        public long getRegisterTime() {
            return registerTime;
        }

        public void setRegisterTime(long registerTime) {
            this.registerTime = registerTime;
        }

        boolean isUnlockSent() {
            return unlockSent;
        }

        void setUnlockSent(boolean unlockSent) {
            this.unlockSent = unlockSent;
        }

        public boolean isStop() {
            return stop;
        }

        public void setStop(boolean stop) {
            this.stop = stop;
        }

        long getLastActionTime() {
            return lastActionTime;
        }

        void setLastActionTime(long lastActionTime) {
            this.lastActionTime = lastActionTime;
        }

        /**
         * True when a last action time is known and lies less than 120 seconds from now in either
         * direction. Because of Math.abs, a time slightly in the future also blocks. For example,
         * 90 s ago gives diff 90 and returns true, 130 s ago gives false, 30 s ahead gives diff
         * -30, abs 30 and returns true, and -1 always gives false. The seconds are truncated
         * toward zero by the long division before the int cast.
         */
        boolean isLastActionTimeStop2() {
            boolean lastActionTimeStop = false;
            if (lastActionTime != -1) {
                int diff = (int) ((System.currentTimeMillis() - lastActionTime) / 1000);
                if (Math.abs(diff) < 120) {
                    lastActionTimeStop = true;
                }
            }
            return lastActionTimeStop;
        }

        boolean getCheckFlag() {
            return checkFlag;
        }

        void setCheckFlag(boolean checkFlag) {
            this.checkFlag = checkFlag;
        }

        byte[] getServerTime() {
            return serverTime;
        }

        void setServerTime(byte[] serverTime) {
            this.serverTime = serverTime;
        }

        boolean isTestMode() {
            return testMode;
        }

        void setTestMode(boolean testMode) {
            this.testMode = testMode;
        }
    }

    /**
     * Set by smartEvsaToStart, smartEvsaToStartTestMode and setOtherLastActionTime. The callbacks
     * and log calls all read it, so one of those methods must have run before any BLE callback
     * arrives.
     */
    private static Context context;

    /**
     * Created once on the first start and bound to doorLockCallback, then shared by every door.
     * Both cancel methods return at once while it is still null.
     */
    private static DoorLockBle doorLockBle;

    /**
     * Normal adds keep at most one entry per door id. Lookups go by MAC through findActionDoor,
     * and entries leave the list through the callbacks, stopActionDoor or a repeated add.
     */
    private static List<SmartEvsaToActionDoor> actionDoorList = new ArrayList<>();

    // Create BleCallback and Instance
    private static IDoorLockCallback doorLockCallback = new IDoorLockCallback() {
        // A null entry is checked in the CONNECTED, DISCONNECTED and default branches.
        @Override
        public void onConnectionStateChange(String bleMac, EConnectionState eConnectionState) {
            // The entry is looked up before the switch. CONNECTING does not use it, and the
            // CONNECTION_FAIL and CONTROL_MODE handlers look it up again themselves.
            SmartEvsaToActionDoor smartEvsaToActionDoor = findActionDoor(bleMac);
            String deviceMac = bleMac.replace(":","");
            LogFile.saveLog(context,deviceMac, " eConnectionState = " + eConnectionState);
            DLog.d(" eConnectionState = " + eConnectionState);
            switch (eConnectionState) {
                case CONNECTING :
                    break;
                case CONNECTED :
                    // A link for a door that is no longer in the list, for example one cancelled
                    // while connecting, is dropped at once so it does not stay open.
                    if (smartEvsaToActionDoor == null) {
                        LogFile.saveLog(context, deviceMac, "smartEvsaToActionDoor = null");
                        doorLockBle.disconnect(bleMac);
                        return;
                    }
                    // Test mode forces -1 so the two-minute block can never apply. Otherwise the
                    // server is asked only when no time is known yet, which means a value already
                    // given by setOtherLastActionTime is kept. The request is asynchronous, so the
                    // field stays -1 until its reply arrives.
                    if (smartEvsaToActionDoor.isTestMode()) {
                        smartEvsaToActionDoor.setLastActionTime(-1);
                    } else {
                        if (smartEvsaToActionDoor.getLastActionTime() == -1) {
                            checkRequestLastActionTime(context, bleMac);
                        }
                    }

                    // Server time is fetched only for lock models that use OTP. The reply fills
                    // serverTime later, and it is consumed after the command result.
                    if (DoorFunction.isUseOtp(smartEvsaToActionDoor.getModel().getDoorLockModel())) {
                        checkServerEnv(context, bleMac);
                    }
                    break;
                case DISCONNECTED:
                    if (smartEvsaToActionDoor == null) {
                        LogFile.saveLog(context,deviceMac, "smartEvsaToActionDoor = null ");
                        DLog.e("smartEvsaToActionDoor = null ");
                        return;
                    }
                    // True means the lock sent a usable state report during this link, so the
                    // disconnect ends the session. False means the link dropped before any
                    // reading, so handleReconnect retries unless the entry is stopped.
                    if (smartEvsaToActionDoor.getCheckFlag()) {
                        LogFile.saveLog(context,deviceMac, "smartEvsaToActionDoor remove");
                        DLog.v("smartEvsaToActionDoor remove");
                        actionDoorList.remove(smartEvsaToActionDoor);
                    } else {
                        LogFile.saveLog(context,deviceMac, "smartEvsaToActionCheckFlag = false");
                        DLog.e("smartEvsaToActionCheckFlag = false");
                        handleReconnect(bleMac);
                    }
                    break;
                case CONNECTION_FAIL:
                    // A failed connection goes through the same path as an early disconnect: the
                    // entry is removed if stopped, otherwise the door is connected again.
                    handleReconnect(bleMac);
                    break;
                case CONTROL_MODE:
                    // Control mode is the point at which RSSI reporting is switched on, which
                    // starts the state reports that drive processDoorState.
                    handleControlMode(bleMac);
                    break;
                default:
                    // Any state not listed above ends the session for that door: the entry is
                    // removed and no reconnect is attempted.
                    if (smartEvsaToActionDoor == null) {
                        LogFile.saveLog(context, deviceMac, "smartEvsaToActionDoor = null");
                        return;
                    }
                    LogFile.saveLog(context, deviceMac, "smartEvsaToActionDoor remove");
                    DLog.v("smartEvsaToActionDoor remove");
                    actionDoorList.remove(smartEvsaToActionDoor);
                    break;
            }
        }

        // State reports are handled outside the callback object so that onDoorStateReceived and
        // processDoorState can share the teardown logic.
        @Override
        public void onReceiveDoorState(String bleMac, DoorStateData doorStateData) {
            onDoorStateReceived(bleMac, doorStateData);
        }

        @Override
        public void onCommandResult(String bleMac, CommandResult commandResult) {
            // A result for a door that is no longer tracked only disconnects the link.
            SmartEvsaToActionDoor smartEvsaToActionDoor = findActionDoor(bleMac);
            if (smartEvsaToActionDoor == null) {
                doorLockBle.disconnect(bleMac);
                return;
            }

            EDoorCommand doorCommand = commandResult.getDoorCommand();
            // The result is cast to ECommandResult, and both handlers compare it against SUCCESS
            // and JAMMED.
            ECommandResult result = (ECommandResult) commandResult.getResult();
            DLog.d(doorCommand + " result = " + result);

            switch (doorCommand) {
                // This is the last step after an unlock or one-touch when a server time was held.
                // Whatever the result, it is logged and the link is closed.
                case DOOR_DATE_TIME_SET:
                    String deviceMac = bleMac.replace(":","");
                    String message = doorCommand + " result = " + result;
                    LogFile.saveLog(context, deviceMac, message);
                    doorLockBle.disconnect(bleMac);
                    break;
                case DOOR_UNLOCK:
                    // Stop is set before the result is handled so that any later state or
                    // connection callback for this door tears down instead of sending another
                    // command.
                    smartEvsaToActionDoor.setStop(true);
                    handleUnlockResult(context, smartEvsaToActionDoor, result, (DoorActionData) commandResult.getData());
                    // With a server time in hand, the clock set replaces the disconnect and the
                    // bytes are cleared so they are sent only once. The disconnect then happens in
                    // the DOOR_DATE_TIME_SET branch. Commands not listed in this switch are
                    // ignored.
                    if (smartEvsaToActionDoor.getServerTime() != null) {
                        doorLockBle.dateTimeSet(bleMac, smartEvsaToActionDoor.getServerTime());
                        smartEvsaToActionDoor.setServerTime((byte[]) null);
                    } else {
                        doorLockBle.disconnect(bleMac);
                    }
                    break;
                case DOOR_ONE_TOUCH:
                    smartEvsaToActionDoor.setStop(true);
                    handleOneTouchResult(context, smartEvsaToActionDoor, result, (DoorActionData) commandResult.getData());
                    if (smartEvsaToActionDoor.getServerTime() != null) {
                        doorLockBle.dateTimeSet(bleMac, smartEvsaToActionDoor.getServerTime());
                        smartEvsaToActionDoor.setServerTime((byte[]) null);
                    } else {
                        doorLockBle.disconnect(bleMac);
                    }
                    break;
            }
        }
    };

    // Control mode: disconnect if stopped, otherwise enable remote RSSI
    private static void handleControlMode(String bleMac) {
        SmartEvsaToActionDoor smartEvsaToActionDoor = findActionDoor(bleMac);
        if (smartEvsaToActionDoor == null) {
            return;
        }

        // A stopped entry is removed and disconnected, and the reason is sent to the server as a
        // debug message. A running one gets RSSI reporting switched on so that state reports start
        // to arrive.
        if (smartEvsaToActionDoor.isStop()) {
            actionDoorList.remove(smartEvsaToActionDoor);
            doorLockBle.disconnect(bleMac);

            String message = "SmartEvsaToAction  DoorId:" + smartEvsaToActionDoor.getModel().getDoorId() +
                    " OperationMode:" + smartEvsaToActionDoor.getData().getOperationMode() +
                    " Stop:" + smartEvsaToActionDoor.isStop();
            putDebugMessage(context, smartEvsaToActionDoor.getModel().getUserId(), message);
            Log.v("Constraints", message);
            String deviceMac = bleMac.replace(":","");
            LogFile.saveLog(context,deviceMac, message);
        } else {
            doorLockBle.setRemoteRssiActivation(bleMac, true);
        }
    }

    // Collect Door Status
    private static void onDoorStateReceived(String bleMac, DoorStateData doorStateData) {
        String updateDoorState = "doorStateData locked=" + doorStateData.isLocked() +
                " opened=" + doorStateData.isOpened() + " lowBattery=" + doorStateData.isLowBattery() +
                " rssi=" + doorStateData.getRssi();
        Log.v("Constraints", updateDoorState);
        String deviceMac = bleMac.replace(":","");
        LogFile.saveLog(context, deviceMac, "smartEvsaToActionProcess " + updateDoorState);

        // BLE RSSI is given in negative dBm, so a value of zero or more is treated as no reading.
        // It returns before the entry is touched, which leaves checkFlag unchanged. For example,
        // rssi 0 is skipped and rssi -60 goes on.
        if (doorStateData.getRssi() >= 0) {
            LogFile.saveLog(context, deviceMac, "smartEvsaToActionProcess doorStateData.getRssi() = 0 skip");
            return;
        }

        SmartEvsaToActionDoor smartEvsaToActionDoor = findActionDoor(bleMac);
        if (smartEvsaToActionDoor == null) {
            LogFile.saveLog(context, deviceMac, "smartEvsaToActionProcess smartEvsaToActionDoor = null");
            return;
        } else {
            // The first valid reading marks the session as having reached the door, so a later
            // DISCONNECTED removes the entry instead of reconnecting.
            smartEvsaToActionDoor.setCheckFlag(true);
            if (smartEvsaToActionDoor.isStop()) {
                // For a stopped entry, RSSI reporting is turned off and the link closed. The entry
                // itself stays until the DISCONNECTED callback removes it, because checkFlag is
                // now true.
                doorLockBle.setRemoteRssiActivation(bleMac, false);
                doorLockBle.disconnect(bleMac);
                String message = "SmartEvsaToAction  DoorId:" + smartEvsaToActionDoor.getModel().getDoorId() +
                        " OperationMode:" + smartEvsaToActionDoor.getData().getOperationMode() +
                        " Stop:" + smartEvsaToActionDoor.isStop();
                putDebugMessage(context, smartEvsaToActionDoor.getModel().getUserId(), message);
                Log.v("Constraints", message);

                LogFile.saveLog(context, deviceMac, "STOP " + message);
            } else {
                processDoorState(bleMac, doorStateData, smartEvsaToActionDoor);
            }
        }
    }

    // 문 상태 처리
    private static void processDoorState(String bleMac, DoorStateData doorStateData, SmartEvsaToActionDoor smartEvsaToActionDoor) {
        String deviceMac = bleMac.replace(":","");
        // Signal strength works as a distance check. With openRssi -70, a reading of -80 is below
        // the threshold and returns, leaving the link and RSSI reporting on so later reports retry
        // as the phone comes closer. A reading of -65 goes on to the action checks.
        int openRssi = smartEvsaToActionDoor.getData().getOpenRssi();
        LogFile.saveLog(context, deviceMac, "smartEvsaToAction oepnRssi = " + openRssi
                + " remoteRssi = " + doorStateData.getRssi());
        if (doorStateData.getRssi() < openRssi) {
            LogFile.saveLog(context, deviceMac, "smartEvsaToAction doorStateData.getRssi() < openRssi ");
            return;
        }

        // 현재 시간 체크 2분 이내 도어락에 액션이력이 있는지 체크
        if (smartEvsaToActionDoor.isLastActionTimeStop2()) {
            // An action on this door less than two minutes ago blocks the command. RSSI reporting
            // is stopped and the link closed, and the later DISCONNECTED removes the entry because
            // checkFlag is already true.
            doorLockBle.setRemoteRssiActivation(bleMac, false);
            doorLockBle.disconnect(bleMac);

            String message = "SmartEvsaToAction  DoorId:" + smartEvsaToActionDoor.getModel().getDoorId() +
                    " OperationMode:" + smartEvsaToActionDoor.getData().getOperationMode() +
                    " lastActionTimeStop:" + smartEvsaToActionDoor.isLastActionTimeStop2();
            putDebugMessage(context, smartEvsaToActionDoor.getModel().getUserId(), message);
            Log.v("Constraints", message);
            LogFile.saveLog(context, deviceMac, "STOP " + message + " LastActionTime : "+  SimpleDateFormat.getDateTimeInstance().format(smartEvsaToActionDoor.getLastActionTime()));
        } else {
            // Unlock or One touch
            if (doorStateData.isLocked() && !doorStateData.isOpened()) {
                // Only a locked, closed door gets a command. unlockSent is set and RSSI reporting
                // turned off before sending, so no later report in this session can trigger a
                // second command.
                smartEvsaToActionDoor.setUnlockSent(true);
                doorLockBle.setRemoteRssiActivation(bleMac, false);

                // SMART_OPEN sends unlock with openTime. Every other operation mode sends oneTouch
                // with waitTime, and both values are passed to doorLockBle unchanged.
                if (smartEvsaToActionDoor.getData().getOperationMode() == ESmartOperationMode.SMART_OPEN) {
                    int openTime = smartEvsaToActionDoor.getData().getOpenTime();
                    DLog.v(" unlockAction openTime = " + openTime );
                    LogFile.saveLog(context, deviceMac, "unlockAction openTime = " + openTime ); //로컬 로그 저장
                    doorLockBle.unlock(bleMac, openTime);
                } else {
                    int waitTime = smartEvsaToActionDoor.getData().getWaitTime();
                    DLog.v(" oneTouchAction waitTime = " + waitTime );
                    LogFile.saveLog(context, deviceMac, "oneTouchAction waitTime = " + waitTime ); //로컬 로그 저장
                    doorLockBle.oneTouch(bleMac, waitTime);
                }
            } else {
                // If the door is already unlocked or open and nothing was sent, the session ends
                // with a debug message. Once a command is out, such a report is ignored while the
                // result is awaited.
                if (!smartEvsaToActionDoor.isUnlockSent()) {
                    doorLockBle.setRemoteRssiActivation(bleMac, false);
                    doorLockBle.disconnect(bleMac);

                    String message = "SmartEvsaToAction  DoorId:" + smartEvsaToActionDoor.getModel().getDoorId() +
                            " OperationMode:" + smartEvsaToActionDoor.getData().getOperationMode() +
                            " Locked:" + doorStateData.isLocked() + " Opened:" + doorStateData.isOpened();
                    putDebugMessage(context, smartEvsaToActionDoor.getModel().getUserId(), message);
                    Log.v("Constraints", message);
                    LogFile.saveLog(context, deviceMac, "STOP " + message);
                }
            }
        }
    }

    // 연결 끊김 또는 연결 실패 후 재접속
    private static void handleReconnect(String bleMac) {
        String deviceMac = bleMac.replace(":", "");
        // Shared by CONNECTION_FAIL and by a DISCONNECTED that came before any valid state report.
        SmartEvsaToActionDoor smartEvsaToActionDoor = findActionDoor(bleMac);
        if (smartEvsaToActionDoor == null) {
            LogFile.saveLog(context, deviceMac, "reConnectProcess smartEvsaToActionDoor == null");
            return;
        }

        // A stopped entry is dropped without reconnecting. Otherwise connectDoor runs again with
        // the same model, and the entry keeps its flags, including a lastActionTime already
        // fetched.
        if (smartEvsaToActionDoor.isStop()) {
            actionDoorList.remove(smartEvsaToActionDoor);
            LogFile.saveLog(context, deviceMac, "reConnectProcess smartEvsaToActionDoor.isStop() = " + smartEvsaToActionDoor.isStop()
                    + " isLastActionTimeStop() = " + smartEvsaToActionDoor.isLastActionTimeStop2() + " LastActionTime : " + SimpleDateFormat.getDateTimeInstance().format(smartEvsaToActionDoor.getLastActionTime()));
        } else {
            PermissionRelatedDataModel relatedDataModel = smartEvsaToActionDoor.getModel();
            DLog.v("reConnectProcess deviceMac = " + relatedDataModel.getBleMac());
            LogFile.saveLog(context, deviceMac, "reConnectProcess doorConnection = " + relatedDataModel.getBleMac());
            connectDoor(context, smartEvsaToActionDoor.getModel());
        }
    }

    // Stop Action Door
    private static void stopActionDoor(SmartEvsaToActionDoor smartEvsaToActionDoor, String bleMac) {
        // The cancel notice is shown only when the flow is still running and not inside the
        // two-minute block. In every case the entry is removed and the link closed.
        if (!smartEvsaToActionDoor.isStop()) {
            if (!smartEvsaToActionDoor.isLastActionTimeStop2()) {
                showCancelMessage(smartEvsaToActionDoor);
            }
        }

        actionDoorList.remove(smartEvsaToActionDoor);
        doorLockBle.disconnect(bleMac);
    }

    /**
     * MAGIC_TOUCH uses the magic-touch text and message type 304, and any other mode uses the
     * smart-open text and 204. The message reads as "[time]'door name' text", stamped with the
     * current time.
     */
    private static void showCancelMessage(SmartEvsaToActionDoor smartEvsaToActionDoor) {
        String timeString = AppUtils.convertTimeString(System.currentTimeMillis());
        String contentString = context.getString(R.string.smart_evsato_process_smart_open_msg2);
        int msgType = 204;
        if (smartEvsaToActionDoor.getData().getOperationMode() == ESmartOperationMode.MAGIC_TOUCH) {
            contentString = context.getString(R.string.smart_evsato_process_magic_touch_msg2);
            msgType = 304;
        }

        String contentMsg = String.format("[%s]'%s' %s", timeString, smartEvsaToActionDoor.getModel().getDoorName(), contentString);
        SmartEvsaToInfo item = new SmartEvsaToInfo();
        item.setMessageTime(System.currentTimeMillis());
        item.setMessage(contentMsg);
        NotificationMsg.getInstance(context).viewMsg(msgType, item);

        String deviceMac = smartEvsaToActionDoor.getModel().getBleMac().replace(":","");
        LogFile.saveLog(context,deviceMac, "cancelMessageView " + contentMsg);
    }


    // Door Connect
    private static void connectDoor(Context context, PermissionRelatedDataModel relatedDataModel) {
        // The key is stored as a hex string and decoded to bytes before connecting. The outcome of
        // the connect comes back through doorLockCallback as connection-state changes.
        String bleMac = relatedDataModel.getBleMac();
        byte[] eKey = Utils.hexToByteArray(relatedDataModel.getEKey());
        String deviceMac = bleMac.replace(":","");
        LogFile.saveLog(context,deviceMac, "doorConnection door = " + relatedDataModel.getDoorName());
        doorLockBle.connect(bleMac, eKey);
    }

    // Refresh Access Token
    private static void refreshAccessToken2(Context context) {
        // Asks the shared ApiServer20 instance for this app type to refresh its access token.
        ApiServer20 api2 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        api2.refreshAccessToken();
    }

    // Get the final door access time
    private static void checkRequestLastActionTime(Context context, String bleMac) {
        // The entry is resolved once, before the request. The reply writes into this object, so it
        // lands there even if the entry was removed from the list in between.
        SmartEvsaToActionDoor smartEvsaToActionDoor = findActionDoor(bleMac);
        if (smartEvsaToActionDoor == null) {
            return;
        }

        long doorId = smartEvsaToActionDoor.getModel().getDoorId();

        ApiServer20 api2 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        api2.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());

        api2.requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                // Any reply other than SUCCESS, and any failure, leaves -1, which means the
                // two-minute block does not apply.
                long lastActionTime = -1;
                RequestDoorInfo.Response res = (RequestDoorInfo.Response) result;
                String deviceMac = bleMac.replace(":","");
                if (res.getResultType() == ResultType.SUCCESS) {
                    // The server value is stored as is, in epoch milliseconds, and read later by
                    // isLastActionTimeStop2.
                    lastActionTime = res.getData().getLastActionTimeLong();
                    DLog.d("lastActionTime time = " + SimpleDateFormat.getDateTimeInstance().format(lastActionTime));
                    LogFile.saveLog(context,deviceMac, "lastActionTime time = " + SimpleDateFormat.getDateTimeInstance().format(lastActionTime));
                }
                smartEvsaToActionDoor.setLastActionTime(lastActionTime);
            }

            @Override
            public void onFail(String failMessage) {
                String deviceMac = bleMac.replace(":", "");
                LogFile.saveLog(context, deviceMac, "lastActionTime check fail = " + failMessage);
                smartEvsaToActionDoor.setLastActionTime(-1);
            }
        });
    }

    // Server Check
    private static void checkServerEnv(Context context, String bleMac) {
        // Called on CONNECTED only for OTP lock models. As with the last-action request, the reply
        // writes into the entry captured here.
        SmartEvsaToActionDoor smartEvsaToActionDoor = findActionDoor(bleMac);
        if (smartEvsaToActionDoor == null) {
            return;
        }

        ApiServer20 api2 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        api2.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());

        api2.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                // A SUCCESS reply gives Base64 text that is decoded into raw bytes. Any other
                // reply stores null, so no clock set follows the command.
                byte[] serverTime = null;
                RequestServerEnv.Response res = (RequestServerEnv.Response) result;
                String deviceMac = bleMac.replace(":", "");

                if (res.getResultType() == ResultType.SUCCESS) {
                    serverTime = Base64.decode(res.getData().getSvrTime(), Base64.DEFAULT);
                    LogFile.saveLog(context, deviceMac, "serverEnvCheck time = "
                            + AppUtils.byteArrayToHexString(serverTime));
                }

                smartEvsaToActionDoor.setServerTime(serverTime);
            }

            @Override
            public void onFail(String failMessage) {
                String deviceMac = bleMac.replace(":", "");
                LogFile.saveLog(context, deviceMac, "serverEnvCheck fail = " + failMessage);
                // A failed request clears the time, so the command result is followed directly by
                // a disconnect.
                smartEvsaToActionDoor.setServerTime((byte[]) null);
            }
        });
    }

    /**
     * Connects whatever the server answers: with the decoded time on a SUCCESS reply, with a null
     * time on any other reply, and with the two-argument connect when the request fails.
     */
    private static void checkServerEnvAndConnect(Context context, String bleMac, byte[] eKey) {
        ApiServer20 api2 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        api2.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());

        api2.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                byte[] serverTime = null;
                RequestServerEnv.Response res = (RequestServerEnv.Response) result;
                String deviceMac = bleMac.replace(":", "");

                if (res.getResultType() == ResultType.SUCCESS) {
                    serverTime = Base64.decode(res.getData().getSvrTime(), Base64.DEFAULT);
                    LogFile.saveLog(context, deviceMac, "serverEnvCheckConnect time = "
                            + AppUtils.byteArrayToHexString(serverTime));
                }

                LogFile.saveLog(context, deviceMac, "serverEnvCheckConnect connect ");
                doorLockBle.connect(bleMac, eKey, serverTime);
            }

            @Override
            public void onFail(String failMessage) {
                String deviceMac = bleMac.replace(":", "");
                LogFile.saveLog(context, deviceMac, "serverEnvCheckConnect connect fail = " + failMessage);
                doorLockBle.connect(bleMac, eKey);
            }
        });
    }

    // Unlock Result
    private static void handleUnlockResult(Context context, SmartEvsaToActionDoor smartEvsaToActionDoor, ECommandResult result, DoorActionData doorActionData) {
        // SUCCESS and JAMMED both count as an action: they are written to the activity log
        // database and recorded with TriggerFilterService. Only SUCCESS also raises the
        // notification.
        LogFile.saveLog(context, smartEvsaToActionDoor.getModel().getBleMacSrc(), "doorUnLockProcess result = " + result);

                if (result == ECommandResult.SUCCESS || result == ECommandResult.JAMMED) {
                    PermissionRelatedDataModel relatedDataModel = smartEvsaToActionDoor.getModel();
                    long userId = relatedDataModel.getUserId();
                    String userName = relatedDataModel.getUserName();
                    // The lock's action time in milliseconds is wrapped as "/Date(n)/". For
                    // example, 1000 becomes "/Date(1000)/". Locale.US keeps the digits ASCII on
                    // any device locale.
                    String actionTime = String.format(Locale.US, "/Date(%d)/", doorActionData.getActionTime());
                    // The action type tells a clean unlock from a jammed one: SUCCESS gives
                    // UNLOCKED_SMART_OPEN and JAMMED gives UNLOCKED_SMART_OPEN_JAMMED.
                    int eActionType = result == ECommandResult.SUCCESS ? ActionType.UNLOCKED_SMART_OPEN : ActionType.UNLOCKED_SMART_OPEN_JAMMED;
                    long doorId = relatedDataModel.getDoorId();
                    String doorName = relatedDataModel.getDoorName();
                    String bleMacSrc = relatedDataModel.getBleMacSrc();
                    String cultureCode = AppUtils.getLanguageCode(context);

                    SendActionLog sendActionLog = SendActionLog.getInstance(context, userId);
                    sendActionLog.saveActivityLogDB(userId, userName, actionTime, eActionType, doorId, doorName, bleMacSrc, cultureCode);
                    LogFile.saveLog(context, smartEvsaToActionDoor.getModel().getBleMacSrc(), "doorUnLockProcess saveActivityLogDB "
                            + userId + " " + userName + " " + actionTime + " " + eActionType + " " + doorId + " " + doorName + " " + bleMacSrc + " " + cultureCode);

                    // The open time is recorded under the unformatted MAC from getBleMacSrc.
                    TriggerFilterService.setLastDoorOpenTime(bleMacSrc);
                }

                if (result == ECommandResult.SUCCESS) {
                    // The notification uses the lock's action time, not the phone's clock, both in
                    // its text and as the message time. It is sent with message type 202.
                    String timeString = AppUtils.convertTimeString(doorActionData.getActionTime());
                    String contentString = SmartEvsaToAction.context.getString(R.string.smart_evsato_process_smart_open_msg1);
                    String contentMsg = String.format("[%s]'%s' %s", timeString, smartEvsaToActionDoor.getModel().getDoorName(), contentString);
                    SmartEvsaToInfo item = new SmartEvsaToInfo();
                    item.setMessageTime(doorActionData.getActionTime());
                    item.setMessage(contentMsg);
                    NotificationMsg.getInstance(SmartEvsaToAction.context).viewMsg(202, item);

                    LogFile.saveLog(context, smartEvsaToActionDoor.getModel().getBleMacSrc(), "doorUnLockProcess Notify ");
                }
    }

    // OneTouch Result
    private static void handleOneTouchResult(Context context, SmartEvsaToActionDoor smartEvsaToActionDoor, ECommandResult result, DoorActionData doorActionData) {
        // Same steps as handleUnlockResult, except that SUCCESS and JAMMED both log
        // UNLOCKED_MAGIC_TOUCH and the success notice uses the magic-touch text with type 302.
        LogFile.saveLog(context, smartEvsaToActionDoor.getModel().getBleMacSrc(), "doorUnLockProcess result = " + result);

                if (result == ECommandResult.SUCCESS || result == ECommandResult.JAMMED) {
                    PermissionRelatedDataModel relatedDataModel = smartEvsaToActionDoor.getModel();
                    long userId = relatedDataModel.getUserId();
                    String userName = relatedDataModel.getUserName();
                    String actionTime = String.format(Locale.US, "/Date(%d)/", doorActionData.getActionTime());
                    int eActionType = ActionType.UNLOCKED_MAGIC_TOUCH;
                    long doorId = relatedDataModel.getDoorId();
                    String doorName = relatedDataModel.getDoorName();
                    String bleMacSrc = relatedDataModel.getBleMacSrc();
                    String cultureCode = AppUtils.getLanguageCode(context);

                    SendActionLog sendActionLog = SendActionLog.getInstance(context, userId);
                    sendActionLog.saveActivityLogDB(userId, userName, actionTime, eActionType, doorId, doorName, bleMacSrc, cultureCode);
                    LogFile.saveLog(context, smartEvsaToActionDoor.getModel().getBleMacSrc(), "doorOneTouchProcess saveActivityLogDB "
                            + userId + " " + userName + " " + actionTime + " " + eActionType + " " + doorId + " " + doorName + " " + bleMacSrc + " " + cultureCode);

                    TriggerFilterService.setLastDoorOpenTime(bleMacSrc);
                }

                if (result == ECommandResult.SUCCESS) {
                    String timeString = AppUtils.convertTimeString(doorActionData.getActionTime());
                    String contentString = SmartEvsaToAction.context.getResources().getString(R.string.smart_evsato_process_magic_touch_msg1);
                    String contentMsg = String.format("[%s]'%s' %s", timeString, smartEvsaToActionDoor.getModel().getDoorName(), contentString);
                    SmartEvsaToInfo item = new SmartEvsaToInfo();
                    item.setMessageTime(doorActionData.getActionTime());
                    item.setMessage(contentMsg);
                    NotificationMsg.getInstance(SmartEvsaToAction.context).viewMsg(302, item);

                    LogFile.saveLog(context, smartEvsaToActionDoor.getModel().getBleMac(), "doorOneTouchProcess Notify ");
                }
    }

    // Door List Add
    private static boolean addActionDoor(PermissionRelatedDataModel model, SmartEvsaToData data) {
        // A door id already in the list means a second start for a running door. That entry is
        // removed and its link closed, and false stops smartEvsaToStart, so a repeated start
        // cancels the flow without the cancel notice. The loop returns right after the remove, so
        // iteration never resumes on the changed list.
        if (actionDoorList == null) {
            actionDoorList = new ArrayList<>();
        }

        for (SmartEvsaToActionDoor smartEvsaToActionDoor : actionDoorList) {
            if (smartEvsaToActionDoor.getModel().getDoorId() == model.getDoorId()) {
                actionDoorList.remove(smartEvsaToActionDoor);
                doorLockBle.disconnect(model.getBleMac());
                LogFile.saveLog(context, model.getBleMacSrc(), "SmartEvsaToActionDoor addSmartEvsaToActionDoor false");
                return false;
            }
        }

        // A new entry starts with every flag cleared and lastActionTime -1, which lets CONNECTED
        // fetch the time from the server.
        SmartEvsaToActionDoor smartEvsaToActionDoor = new SmartEvsaToActionDoor();
        smartEvsaToActionDoor.setModel(model);
        smartEvsaToActionDoor.setData(data);
        smartEvsaToActionDoor.setRegisterTime(System.currentTimeMillis());
        smartEvsaToActionDoor.setStop(false);
        smartEvsaToActionDoor.setCheckFlag(false);
        smartEvsaToActionDoor.setLastActionTime(-1);
        smartEvsaToActionDoor.setUnlockSent(false);
        smartEvsaToActionDoor.setTestMode(false);

        actionDoorList.add(smartEvsaToActionDoor);

        LogFile.saveLog(context, model.getBleMacSrc(), "SmartEvsaToActionDoor addSmartEvsaToActionDoor add count = " + actionDoorList.size());
        return true;
    }

    // Door List Add - Test Mode
    private static boolean addTestActionDoor(PermissionRelatedDataModel model, SmartEvsaToData data) {
        // Unlike addActionDoor, an existing entry with the same door id is replaced without
        // disconnecting, and the method always returns true. The break right after the remove ends
        // iteration over the changed list.
        if (actionDoorList == null) {
            actionDoorList = new ArrayList<>();
        }

        for (SmartEvsaToActionDoor smartEvsaToActionDoorTestMode : actionDoorList) {
            if (smartEvsaToActionDoorTestMode.getModel().getDoorId() == model.getDoorId()) {
                actionDoorList.remove(smartEvsaToActionDoorTestMode);
                LogFile.saveLog(context, model.getBleMacSrc(), "SmartEvsaToActionDoor addSmartEvsaToActionDoorTestMode false");
                break;
            }
        }

        SmartEvsaToActionDoor smartEvsaToActionDoorTestMode = new SmartEvsaToActionDoor();
        smartEvsaToActionDoorTestMode.setModel(model);
        smartEvsaToActionDoorTestMode.setData(data);
        smartEvsaToActionDoorTestMode.setRegisterTime(System.currentTimeMillis());
        smartEvsaToActionDoorTestMode.setStop(false);
        smartEvsaToActionDoorTestMode.setCheckFlag(false);
        smartEvsaToActionDoorTestMode.setLastActionTime(-1);
        smartEvsaToActionDoorTestMode.setUnlockSent(false);
        smartEvsaToActionDoorTestMode.setTestMode(true);

        actionDoorList.add(smartEvsaToActionDoorTestMode);

        LogFile.saveLog(context, model.getBleMacSrc(), "SmartEvsaToActionDoor addSmartEvsaToActionDoorTestMode add count = " + actionDoorList.size());
        return true;
    }

    // Door List Remove
    private static boolean removeActionDoor(PermissionRelatedDataModel model) {
        // An entry matches only if it holds the very same model object (==), not just an equal
        // door id.
        if (actionDoorList == null) {
            return false;
        }

        for (SmartEvsaToActionDoor smartEvsaToActionDoor : actionDoorList) {
            if (smartEvsaToActionDoor.getModel() == model) {
                actionDoorList.remove(smartEvsaToActionDoor);
                return false;
            }
        }
        return false;
    }

    // Find Door
    private static SmartEvsaToActionDoor findActionDoor(String bleMac) {
        // A null MAC returns null before anything is logged.
        if (bleMac == null) {
            return null;
        }

        String deviceMac = bleMac.replace(":","");

        if (actionDoorList == null) {
            LogFile.saveLog(context,deviceMac, "smartEvsaToActionDoorList = null");
            return null;
        }

        if (actionDoorList.size() <= 0) {
            LogFile.saveLog(context, deviceMac, "smartEvsaToActionDoorList.size() = " + actionDoorList.size());
            return null;
        }

        // Colons are removed on both sides before comparing. For example, a callback MAC
        // "AA:BB:CC:DD:EE:FF" matches a stored "AABBCCDDEEFF". Entries with a null MAC are logged
        // and skipped, and the first match wins.
        String macKey = bleMac.replace(":", "");
        for (SmartEvsaToActionDoor smartEvsaToActionDoor : actionDoorList) {
            if (smartEvsaToActionDoor.getModel().getBleMac() == null) {
                LogFile.saveLog(context, deviceMac,"smartEvsaToActionDoor.getDoor().getBleMac() = null");
            } else if (smartEvsaToActionDoor.getModel().getBleMac().replace(":", "").equals(macKey)) {
                return smartEvsaToActionDoor;
            }
        }

        return null;
    }

    // Widget Status Change
    private static void updateWidgets(Context context, long doorId, WidgetDoorStatus widgetDoorStatus) {
        // WidgetUpdate Immediately
        if (hasSmallWidget(context, doorId)) {
            // Each widget size gets a broadcast only if a widget of that size is set up for this
            // door id. The large widget is sent mode NONE.
            sendSmallWidgetUpdate(context, WidgetActionType.UPDATE_DOOR_STATUS, doorId, widgetDoorStatus);
        }
        if (hasLargeWidget(context, doorId)) {
            sendLargeWidgetUpdate(context, WidgetActionType.UPDATE_DOOR_STATUS, doorId, widgetDoorStatus, ESmartOperationMode.NONE);
        }
        // Widget update after a delay
        if (widgetDoorStatus == WidgetDoorStatus.OPEN) {
            // An OPEN status schedules a CLOSE update for seven seconds later, so the widget drops
            // back to closed on its own.
            sendDelayedWidgetUpdate(context, doorId, WidgetDoorStatus.CLOSE);
        }
    }

    // Widget Info (small) send
    private static void sendSmallWidgetUpdate(Context context, WidgetActionType widgetActionType, long doorId, WidgetDoorStatus widgetDoorStatus) {
        // The enum values are sent as ints through getValue, under the extras "action", "doorId"
        // and "doorStatus", to EvsaToWidgetSmall with the standard app-widget update action.
        Intent intent = new Intent(context, EvsaToWidgetSmall.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        intent.putExtra("action", WidgetActionType.getValue(widgetActionType));
        intent.putExtra("doorId", doorId);
        intent.putExtra("doorStatus", WidgetDoorStatus.getValue(widgetDoorStatus));
        context.sendBroadcast(intent);
    }

    // Widget Info (large) send
    private static void sendLargeWidgetUpdate(Context context, WidgetActionType widgetActionType, long doorId, WidgetDoorStatus widgetDoorStatus, ESmartOperationMode smartOperationMode) {
        // Same extras as the small widget plus "smartOperationMode", sent to EvsaToWidgetLarge.
        Intent intent = new Intent(context, EvsaToWidgetLarge.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        intent.putExtra("action", WidgetActionType.getValue(widgetActionType));
        intent.putExtra("doorId", doorId);
        intent.putExtra("doorStatus", WidgetDoorStatus.getValue(widgetDoorStatus));
        intent.putExtra("smartOperationMode", ESmartOperationMode.getValue(smartOperationMode));
        context.sendBroadcast(intent);
    }

    // Widget Delay Time Information Send
    private static void sendDelayedWidgetUpdate(Context context, long doorId, WidgetDoorStatus widgetDoorStatus) {
        // Nothing is scheduled when this door has no widget of either size.
        if (!hasSmallWidget(context, doorId) && !hasLargeWidget(context, doorId)) {
            return;
        }

        int delayMillis = 7000;
        // The delay runs on the main looper. After 7000 ms the status goes to HomeWidgetReceiver
        // with action "widgetAction" instead of to the widget providers directly.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, HomeWidgetReceiver.class);
                intent.setAction("widgetAction");
                intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_DOOR_STATUS));
                intent.putExtra("doorId", doorId);
                intent.putExtra("widgetDoorStatus", WidgetDoorStatus.getValue(widgetDoorStatus));
                context.sendBroadcast(intent);
                DLog.d(String.format(Locale.getDefault(), "[Alarm] doorId = %d, doorStatus = %s, delayMillis = %d, currentTime = %s,  registerTime = %s ", doorId, widgetDoorStatus, delayMillis,
                        SimpleDateFormat.getDateTimeInstance().format(System.currentTimeMillis()), SimpleDateFormat.getDateTimeInstance().format(System.currentTimeMillis() + delayMillis)));
            }
        }, delayMillis);
    }

    /**
     * Scans every small-widget id that AppWidgetManager holds for EvsaToWidgetSmall, and returns
     * true on the first whose stored WidgetData has this door id and type SMALL. Ids with no
     * stored data are skipped.
     */
    private static boolean hasSmallWidget(Context context, long doorId) {
        boolean hasSmallWidget = false;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, EvsaToWidgetSmall.class);
        int[] appWidgets = appWidgetManager.getAppWidgetIds(componentName);
        DLog.d("appWidgets = " + appWidgets.length);

        for (int appWidgetId : appWidgets) {
            WidgetData widgetData = WidgetDataMgt.getWidgetData(context, appWidgetId);
            if (widgetData != null && widgetData.getDoorId() == doorId && widgetData.getWidgetType() == WidgetType.SMALL) {
                DLog.d("appWidgetId = " + appWidgetId + " appWidgetType = " + widgetData.getWidgetType());
                hasSmallWidget = true;
                break;
            }
        }

        return hasSmallWidget;
    }

    /**
     * Same scan as hasSmallWidget, over EvsaToWidgetLarge ids with type LARGE.
     */
    private static boolean hasLargeWidget(Context context, long doorId) {
        boolean hasLargeWidget = false;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, EvsaToWidgetLarge.class);
        int[] appWidgets = appWidgetManager.getAppWidgetIds(componentName);
        DLog.d("appWidgets = " + appWidgets.length);

        for (int appWidgetId : appWidgets) {
            WidgetData widgetData = WidgetDataMgt.getWidgetData(context, appWidgetId);
            if (widgetData != null && widgetData.getDoorId() == doorId && widgetData.getWidgetType() == WidgetType.LARGE) {
                DLog.d("appWidgetId = " + appWidgetId + " appWidgetType = " + widgetData.getWidgetType());
                hasLargeWidget = true;
                break;
            }
        }

        return hasLargeWidget;
    }

    // SmartEvsaTo Start
    public static void smartEvsaToStart(Context context, PermissionRelatedDataModel relatedDataModel, SmartEvsaToData smartEvsaToData) {
        // Order matters here. A rooted device opens FirstActivity and returns before any state is
        // touched. context is stored before addActionDoor because that method logs with it. The
        // BLE object is created only once, and the connect comes last.
        if (relatedDataModel == null) {
            return;
        }

        // Root Check
        if (RootTool.isRooted()) {
            Intent intent = new Intent(context, FirstActivity.class);
            context.startActivity(intent);
            return;
        }

        SmartEvsaToAction.context = context;

        // False here means the door was already running, and addActionDoor has just stopped it.
        if (!addActionDoor(relatedDataModel, smartEvsaToData)) {
            LogFile.saveLog(SmartEvsaToAction.context, relatedDataModel.getBleMacSrc(), "smartEvsaToStart add = false");
            return;
        }

        // Create BLE Object
        if (doorLockBle == null) {
            doorLockBle = new DoorLockBle(context, doorLockCallback);
            LogFile.saveLog(SmartEvsaToAction.context, relatedDataModel.getBleMacSrc(), "doorLockBle Object create");
        }

        connectDoor(context, relatedDataModel);
    }

    // SmartEvsaTo Cancel
    public static void smartEvsaToCancel(PermissionRelatedDataModel relatedDataModel) {
        // Nothing can be running before the BLE object exists, so the method returns early then.
        // Test-mode entries are left alone here, and any other entry goes to stopActionDoor.
        if (doorLockBle == null || relatedDataModel == null) {
            return;
        }

        String bleMac = relatedDataModel.getBleMac();
        String deviceMac = relatedDataModel.getBleMac().replace(":","");

        SmartEvsaToActionDoor smartEvsaToActionDoor = findActionDoor(bleMac);
        if (smartEvsaToActionDoor == null) {
            LogFile.saveLog(context, deviceMac, "smartEvsaToCancel smartEvsaToActionDoor == null");
            return;
        }

        if (smartEvsaToActionDoor.isTestMode()) {
            LogFile.saveLog(context, deviceMac, "smartEvsaToCancel testMode == true ");
            return;
        }

        stopActionDoor(smartEvsaToActionDoor, bleMac);
    }

    // SmartEvsaTo Start - TestMode
    public static void smartEvsaToStartTestMode(Context context, PermissionRelatedDataModel relatedDataModel, SmartEvsaToData smartEvsaToData) {
        // Same order as smartEvsaToStart, but addTestActionDoor always returns true. A repeated
        // test start therefore replaces the entry and connects again instead of cancelling.
        if (relatedDataModel == null) {
            return;
        }

        // Root Check
        if (RootTool.isRooted()) {
            Intent intent = new Intent(context, FirstActivity.class);
            context.startActivity(intent);
            return;
        }

        SmartEvsaToAction.context = context;

        if (!addTestActionDoor(relatedDataModel, smartEvsaToData)) {
            LogFile.saveLog(SmartEvsaToAction.context, relatedDataModel.getBleMacSrc(), "smartEvsaToStartTestMode add = false");
            return;
        }

        // Create BLE Object
        if (doorLockBle == null) {
            doorLockBle = new DoorLockBle(context, doorLockCallback);
            LogFile.saveLog(SmartEvsaToAction.context, relatedDataModel.getBleMacSrc(), "doorLockBle Object create");
        }

        connectDoor(context, relatedDataModel);
    }

    // SmartEvsaTo Cancel - TestMode
    public static void smartEvsaToCancelTestMode(PermissionRelatedDataModel relatedDataModel) {
        // Unlike smartEvsaToCancel, there is no test-mode check, so any entry for this MAC is
        // stopped.
        if (doorLockBle == null || relatedDataModel == null) {
            return;
        }

        String bleMac = relatedDataModel.getBleMac();
        String deviceMac = relatedDataModel.getBleMac().replace(":","");

        SmartEvsaToActionDoor smartEvsaToActionDoor = findActionDoor(bleMac);
        if (smartEvsaToActionDoor == null) {
            LogFile.saveLog(context, deviceMac, "smartEvsaToCancelTestMode smartEvsaToActionDoor == null");
            return;
        }

        stopActionDoor(smartEvsaToActionDoor, bleMac);
    }

    // 다른도어와 차단 시간 체크
    public static void setOtherLastActionTime(Context context, String doorMac, long lastActionTime) {
        // Storing the time makes the two-minute check in processDoorState block this door. Because
        // CONNECTED queries the server only while the value is -1, a time set before connecting
        // also stands in place of that query.
        SmartEvsaToAction.context = context;

        SmartEvsaToActionDoor smartEvsaToActionDoor = findActionDoor(doorMac);
        if (smartEvsaToActionDoor == null) {
            return;
        }

        smartEvsaToActionDoor.setLastActionTime(lastActionTime);

        String deviceMac = smartEvsaToActionDoor.getModel().getBleMacSrc().replace(":","");
        LogFile.saveLog(SmartEvsaToAction.context, deviceMac, "lastActionTime = "+ SimpleDateFormat.getDateTimeInstance().format(lastActionTime));
        DLog.d("doorName = " + smartEvsaToActionDoor.getModel().getDoorName() + "ble = " + smartEvsaToActionDoor.getModel().getBleMac() + "lastActionTime = "+ SimpleDateFormat.getDateTimeInstance().format(lastActionTime));
    }

    // Door List Empty Check
    public static boolean isSmartEvsaToActive() {
        // Active means the list is non-empty and holds no test-mode entry. For example, [normal]
        // gives true, [normal, test] gives false and [] gives false.
        if (actionDoorList == null) {
            return false;
        }

        boolean smartEvsaToActive = actionDoorList.size() > 0 ? true : false;
        for (SmartEvsaToActionDoor smartEvsaToActionDoor : actionDoorList) {
            if (smartEvsaToActionDoor.isTestMode()) {
                smartEvsaToActive = false;
                break;
            }
        }
        return smartEvsaToActive;
    }

    // Send Logs
    public static void putDebugMessage(Context context, long userId, String message) {
        // Fire-and-forget: the message goes to the server asynchronously, and the result or
        // failure is only written to the debug log. The first two arguments are passed as 0.
        ApiServer20 api2 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        api2.putDebugMessage(0, 0, userId, message, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                PutDebugMessage.Response res = (PutDebugMessage.Response) result;
                DLog.d("putDebugMessage result = " + res.getResultType());
            }

            @Override
            public void onFail(String failMessage) {
                DLog.d("putDebugMessage fail = " + failMessage);
            }
        });
    }

}
