/*
 * Collects a new one-time passcode twice, checks it, and sets it on a door lock either directly
 * over BLE or through a server request whose outcome arrives later as a bridge push from KService.
 * onCreate reads the door, the bridge flag and the waiting time, then shows the BLE guide or, for
 * a bridge door, asks the user whether to use bridge mode. onConfirm validates the input with
 * handleRootDetection and picks the path by bridgeMode. The BLE path retries failed connections
 * and reports when the set command answers. The bridge path arms a timeout of bridgeWaitingTime ms
 * that is cancelled by a server failure or the matching push.
 */
package com.quavolio.evsato.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.IKService;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.push.data.BridgeControlResultType;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.push.data.PushType;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestSet1TimePasscodeByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

public class DoorLockOnetimePassCodeActivity extends BaseActivity {

    private PermissionRelatedDataModel doorData;

    private DoorLockBle doorLockBle;
    /**
     * Incremented on each CONNECTION_FAIL; while below 3 the connection is retried, and reaching 3
     * ends the attempt with a failure dialog.
     */
    private int connectFailCount;
    /**
     * Set true once the set command answers, or on destroy, so the disconnect that follows is not
     * reported as a failure.
     */
    private boolean commandDone;

    protected EditText inputText;
    protected EditText confirmInputText;
    protected Button confirmButton;

    private long lastClickTime = 0;

    /**
     * Starts from the "BridgeMode" extra and can be changed by the user's answer in onCreate. It
     * decides which path onConfirm takes and whether bridge pushes are handled.
     */
    private boolean bridgeMode = false;
    /**
     * Milliseconds before a bridge request is treated as failed; the 30000 default is replaced in
     * onCreate by the per-door value from DoorListData.
     */
    private int bridgeWaitingTime = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_onetime_passcode);

        doorData = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        // doorData is dereferenced immediately, so the "CurrentDoor" extra is required.
        currentDoorId = doorData.getDoorId();
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
        bridgeWaitingTime = DoorListData.getBridgeWaitingTime(doorData.getDoorId());

        // Views must exist before the dialogs below, whose answers toggle the bridge button's
        // visibility.
        initViews();

        // bridge check!!
        if(DoorListData.isSoftwareBridge(doorData.getDoorId())) {
            showGuideDoorLockBleDialog(null);
        } else if(DoorListData.isBridgeUsing(doorData.getDoorId())) {

            // Confirming turns bridge mode on and shows the bridge button; the other choice turns
            // it off, hides the button and falls back to the BLE guide.
            showConfirmDialog(getString(R.string.main_alarm_bridge_mode_setting_msg), DialogType.INFORMATION, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bridgeMode = true;
                    ((ImageButton) findViewById(R.id.top_menu_right_bridge_button)).setVisibility(View.VISIBLE);
                    closeConfirmDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bridgeMode = false;
                    ((ImageButton) findViewById(R.id.top_menu_right_bridge_button)).setVisibility(View.GONE);
                    closeConfirmDialog();
                    showGuideDoorLockBleDialog(null);
                }
            });

        } else {
            showGuideDoorLockBleDialog(null);
        }
    }

    private void initViews() {
        // Left Menu
        ((ImageButton) findViewById(R.id.top_menu_left_button)).setOnClickListener(leftButtonListener);
        ((ImageButton) findViewById(R.id.top_menu_right_bridge_button)).setVisibility(bridgeMode ? View.VISIBLE : View.GONE);

        // 신규 비밀번호 입력
        inputText = (EditText) findViewById(R.id.door_onetime_input_text);
        inputText.addTextChangedListener(textWatcher);

        // 신규 비밀번호 확인 입력
        confirmInputText = (EditText) findViewById(R.id.door_onetime_confirm_input_text);
        confirmInputText.addTextChangedListener(textWatcher);

        // 비밀번호 표시CheckBox
        CheckBox displayCheckBox = (CheckBox) findViewById(R.id.door_onetime_display_checkbox);
        // Checked shows the digits; unchecked masks them as a numeric password. Both fields then
        // put their cursor back at the end of the existing text.
        displayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    confirmInputText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    inputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    confirmInputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
                inputText.setSelection(inputText.getText().length());
                confirmInputText.setSelection(confirmInputText.getText().length());
            }
        });

        // Set Button
        confirmButton = (Button) findViewById(R.id.door_onetime_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same 1000 ms debounce as the other buttons, all sharing lastClickTime.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                onConfirm();
            }
        });

        // Both messages start hidden. The text watcher hides them again on every edit, so they
        // only reflect the latest confirm attempt.
        setWarningMsgVisible(false);
        setCheckLayoutVisible(false);
    }

    View.OnClickListener leftButtonListener = new View.OnClickListener() {
        public void onClick(View v) {

            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int id = v.getId();
            if (id == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.door_onetime_confirm_btn) {
                onConfirm();
            }
        }
    };

    private void onConfirm() {
        // Here handleRootDetection is the passcode validation; false means a warning is already
        // showing and nothing is sent.
        boolean result = handleRootDetection();
        if(result == false)
            return;

        if(bridgeMode) {
            // Only the first field's text is sent; validation has already ensured it equals the
            // confirmation.
            requestPasscodeByBridge(inputText.getText().toString());
        } else {
            connectAndSetPasscode(inputText.getText().toString());
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
        }

        public void onTextChanged(CharSequence s, int start, int before, int count){
        }

        public void afterTextChanged(Editable s){
            //입력이 끝났을 때
            setWarningMsgVisible(false);
            setCheckLayoutVisible(false);
        }
    };

    /**
     * The length check runs before the match check, so at most one message appears per attempt.
     * For example, "123" (length 3) shows the length warning, while "1234" against "1243" passes
     * the length check and shows the mismatch layout. Empty input fails the length check.
     */
    protected boolean handleRootDetection() {

        String newPassword = inputText.getText().toString();
        String confirmNewPassword = confirmInputText.getText().toString();

        // 비밀번호 자리수 경고 메세지
        if (newPassword.length() < 4 || newPassword.length() > 12) {
            // The accepted length is 4 to 12 characters inclusive.
            setWarningMsgVisible(true);
            return false;
        }

        if(newPassword.equals(confirmNewPassword) == false) {
            setCheckLayoutVisible(true);
            return false;
        }

        return true;
    }

    private void setWarningMsgVisible(boolean visible) {
        View view = (RelativeLayout) findViewById(R.id.door_onetime_warring_msg_layout);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setCheckLayoutVisible(boolean visible) {
        View view = findViewById(R.id.door_onetime_check_layout);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each branch posts to the main looper after 10 ms, so the method may be called from any
     * thread. Only the success dialog gets closeListener; the failure dialog gets null.
     */
    protected void showResult(final boolean success, final View.OnClickListener closeListener) {

        if (success) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMessageDialogAlt(getString(R.string.door_config_def_onetime_msg), DialogType.INFORMATION, closeListener);
                }
            }, 10);

        } else {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog(getString(R.string.door_config_def_onetime_msg_04), DialogType.WARRING, null);
                }
            }, 10);
        }
    }

    /**
     * Shows only the change-failure warning, posted the same way as showResult; the BLE path uses
     * it for connection failures.
     */
    protected void stopSmartEvsaToService() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessageDialog(getString(R.string.door_config_def_password_change_fail), DialogType.WARRING, null);
            }
        }, 10);
    }

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Closes the success dialog before the activity finishes.
            bindKService();
            finish();
        }
    };

    protected void bindKService() {
        // Only closes the alternate dialog opened by showResult's success branch.
        closeMessageDialogAlt();
    }

    private void connectAndSetPasscode(final String passcode) {

        showProgress();

        final String bleMac = doorData.getBleMac();
        // The door's eKey hex string is converted to bytes for the setting-mode connection.
        final byte[] eKeyBytes = Utils.hexToByteArray(doorData.getEKey());

        // A new DoorLockBle is built on every confirm. Its callbacks ignore events from any
        // address other than this door's BLE MAC.
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String deviceAddress, EConnectionState state) {
                if(!bleMac.equals(deviceAddress)) return;
                switch (state) {
                    case CONNECTED: break;
                    // A disconnect counts as failure only when no command result has arrived;
                    // after a result, commandDone is true, so the requested disconnect stays
                    // silent.
                    case DISCONNECTED:
                        hideProgress();
                        if(!commandDone) {
                            hideProgress();
                            stopSmartEvsaToService();
                        }
                        break;
                    case CONNECTING: break;
                    // The passcode is sent only once the lock reaches CONTROL_MODE.
                    case CONTROL_MODE:
                        doorLockBle.onetimePasswordSet(bleMac, passcode);
                        break;
                    case CONNECTION_FAIL:
                        connectFailCount++;
                        if(connectFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKeyBytes);
                        } else {
                            hideProgress();
                            stopSmartEvsaToService();
                        }
                        break;
                    // Any state not listed above is treated as a failure.
                    default:
                        hideProgress();
                        stopSmartEvsaToService();
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String deviceAddress, DoorStateData doorStateData) {
            }

            @Override
            public void onCommandResult(String deviceAddress, CommandResult result) {
                if(!bleMac.equals(deviceAddress)) return;
                // Only the passcode-set result is handled. commandDone becomes true before
                // disconnect, so the resulting DISCONNECTED event is not shown as a failure.
                if(result.getDoorCommand() == EDoorCommand.DOOR_ONETIME_PASSWORD_SET) {
                    hideProgress();
                    commandDone = true;
                    doorLockBle.disconnect(bleMac);
                    ECommandResult commandResult = (ECommandResult)result.getResult();
                    boolean bResult = commandResult == ECommandResult.SUCCESS;
                    showResult(bResult , bResult ? closeListener : null);
                }
            }
        });

        // Reset before connecting, so a disconnect before the result arrives counts as a failure.
        commandDone = false;
        doorLockBle.connectSettingMode(bleMac, eKeyBytes);
    }

    /**
     * Timeout for the bridge path. It shows the failure and hides progress unless it is removed
     * first by a server failure, the matching push, or onDestroy.
     */
    private Handler handler = new Handler();
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showResult(false, null);
            hideProgress();
        }
    };

    private void requestPasscodeByBridge(String passcode) {
        showProgress();

        // The timeout is armed before the request. With a waiting time of 30000, no push within 30
        // s means failure is shown.
        handler.postDelayed(timeoutRunnable, bridgeWaitingTime);

        long doorId = doorData.getDoorId();
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestSet1TimePasscodeByBridge(doorId, passcode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestSet1TimePasscodeByBridge.Response response = (RequestSet1TimePasscodeByBridge.Response)object;
                // A SUCCESS response leaves the timeout running; the real outcome arrives later as
                // a BRIDGE_DOOR_SET_1_TIME_PASSCODE push.
                if(response.getResultType() != ResultType.SUCCESS) {
                    handler.removeCallbacks(timeoutRunnable);
                    hideProgress();
                    showResult(false , null);
                }

                DLog.d("requestSet1TimePasscodeByBridge : " + ResultType.SUCCESS);
            }

            @Override
            public void onFail(String message) {
                handler.removeCallbacks(timeoutRunnable);
                hideProgress();
                showResult(false , null);
            }
        });
    }

    KService keService = null;
    ServiceConnection serviceConnection4 = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Once bound, the activity registers its callback to receive pushes and asks the
            // service to send its door action logs.
            keService = ((KService.KServiceBinder) service).getService();
            keService.setServiceCallback(keServiceCallback);
            keService.doorActionLogSendAll();
        }

        public void onServiceDisconnected(ComponentName className) {
            keService.setServiceCallback(null);
            keService = null;
        }
    };

    IKService keServiceCallback = new IKService() {
        @Override
        public void onPushData(PushType pushType, long doorId) {
            switch (pushType) {
                default: break;
            }
        }

        @Override
        public void onBridgePushData(PushDataModel model) {

            // Pushes are ignored outside bridge mode, so a BLE-path session does not react to
            // bridge results.
            if(bridgeMode == false)
                return;

            DLog.d(model.toString());
            switch (model.getPushType()) {
                case BRIDGE_DOOR_SET_1_TIME_PASSCODE:
                    handler.removeCallbacks(timeoutRunnable);
                    hideProgress();
                    {
                        // Success requires both a SUCCESS bridge control result and isSucceed()
                        // returning true.
                        boolean success = model.getBridgeControlResultType() == BridgeControlResultType.SUCCESS;
                        if (success)
                            success = model.isSucceed();
                        showResult(success, success ? closeListener : null);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Binds on every resume, paired with the unbind in onPause.
        bindKService7();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (keService != null) {
            // The callback is cleared before unbinding, so no pushes reach the paused activity.
            keService.setServiceCallback(null);
        }
        unbindService(serviceConnection4);
    }

    @Override
    protected void onDestroy() {
        // Removes the timeout so it cannot show a dialog after destroy.
        handler.removeCallbacks(timeoutRunnable);
        if (doorLockBle != null) {
            // Set before disconnecting, so the teardown disconnect does not show the failure
            // dialog.
            commandDone = true;
            doorLockBle.disconnect(doorData.getBleMac());
        }
        super.onDestroy();
    }

    private void bindKService7() {
        Intent service = new Intent(this, KService.class);
        bindService(service, serviceConnection4, Context.BIND_AUTO_CREATE);
    }

}
