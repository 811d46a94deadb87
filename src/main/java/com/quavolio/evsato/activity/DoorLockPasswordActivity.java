/*
 * Lets the user set a new numeric passcode for one door lock, either directly over BLE or through
 * a bridge via the server. The door model arrives as an intent extra. onCreate picks the route
 * from the door list data and, for bridge doors, a confirm dialog. submitPassword validates both
 * fields and then calls changePasswordByBle or changePasswordByBridge. The BLE route runs on
 * DoorLockBle callbacks that share passwordSetDone and connectionFailCount, while the bridge route
 * waits for a KService push, bound in onResume and unbound in onPause, with timeoutRunnable as the
 * fallback.
 */
package com.quavolio.evsato.activity;

import android.content.ComponentName;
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
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeOldByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

public class DoorLockPasswordActivity extends BaseActivity {

    /**
     * Shared by every click listener here, so a tap on any of them within 1000 ms of the last
     * accepted tap is ignored.
     */
    private long lastClickTime = 0;

    /**
     * Starts from the "BridgeMode" intent extra and can be overwritten by the bridge confirm
     * dialog in onCreate; submitPassword reads it to choose the route, and onBridgePushData
     * ignores pushes while it is false.
     */
    private boolean bridgeMode = false;

    /**
     * Milliseconds to wait for the bridge result push; the 30 s default is replaced in onCreate by
     * the per-door value from DoorListData.
     */
    private int bridgeWaitingTime = 30 * 1000;

    private PermissionRelatedDataModel doorModel;

    protected EditText passwordInput;

    protected EditText passwordConfirmInput;

    protected Button confirmButton;

    View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Debounce: a second tap less than 1000 ms after the last accepted one returns here
            // without acting.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            switch (v.getId()) {
                case R.id.top_menu_left_button:
                    finish();
                    break;
            }
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            switch (v.getId()) {
                case R.id.door_password_confirm_btn:
                    submitPassword();
                    break;
            }
        }
    };

    /**
     * Attached to both password fields, so any edit in either one hides the length warning and the
     * mismatch message until the next submit.
     */
    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setWarningMsgVisible(false);
            setCheckLayoutVisible(false);
        }
    };

    /**
     * Button callback for the success dialog: it closes that dialog through bindKService and then
     * finishes the activity.
     */
    View.OnClickListener finishClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            bindKService();
            finish();
        }
    };

    /**
     * Counts CONNECTION_FAIL events for one BLE attempt; it is reset to 0 before each
     * changePasswordByBle connect.
     */
    private int connectionFailCount;

    private DoorLockBle doorLockBle;

    /**
     * Set true once the passcode command has answered, or the screen is closing, so the
     * DISCONNECTED that follows the deliberate disconnect does not show a second failure dialog.
     */
    private boolean passwordSetDone;

    /**
     * Main-thread handler that holds the bridge timeout; every bridge outcome path and onDestroy
     * remove timeoutRunnable from it.
     */
    private Handler timeoutHandler = new Handler();

    /**
     * Runs only if neither a server failure nor a BRIDGE_DOOR_SET_PASSCODE_OLD push arrives within
     * bridgeWaitingTime.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            /* Bridge 전송 타임아웃 */
            showPasswordChangeResult(false, null);
            hideProgress();
        }
    };

    protected void setWarningMsgVisible(boolean visible)
    {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.door_password_warring_msg_layout);
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setCheckLayoutVisible(boolean visible)
    {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.door_password_check_layout);
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts the dialog to the main looper after 10 ms, so the dialog is shown on the UI thread
     * whichever thread calls this. A success uses the alternate dialog with the caller's button
     * callback, and a failure shows a warning with no callback.
     */
    protected void showPasswordChangeResult(boolean result, final View.OnClickListener dialogButtonCallback)
    {
        if(result) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String msg = getString(R.string.door_config_def_password_change_success);
                    showMessageDialogAlt(msg,
                            DialogType.INFORMATION, dialogButtonCallback);
                }
            }, 10);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String msg = getString(R.string.door_config_def_password_change_fail_01);
                    showMessageDialog(msg, DialogType.WARRING, null);
                }
            }, 10);
        }
    }

    /**
     * Despite its name, this only shows the generic failure warning on the main looper; the BLE
     * path calls it after the connection has failed too many times.
     */
    protected void stopSmartEvsaToService()
    {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(msg, DialogType.WARRING, null);
            }
        }, 10);
    }

    /**
     * Only closes the alternate message dialog; finishClickListener calls it before finish().
     */
    protected void bindKService()
    {
        closeMessageDialogAlt();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_password);

        // The extra must be present, because doorModel is dereferenced on the next line.
        doorModel = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId = doorModel.getDoorId();
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
        bridgeWaitingTime = DoorListData.getBridgeWaitingTime(doorModel.getDoorId());

        initViews();

        // Software-bridge doors always go straight to the BLE guide, with bridgeMode left as the
        // intent gave it. Bridge-using doors ask first: confirm sets bridgeMode true, cancel sets
        // it false and shows the BLE guide. Any other door also gets the BLE guide.
        if (DoorListData.isSoftwareBridge(doorModel.getDoorId()))
            showGuideDoorLockBleDialog(null);
        else if (DoorListData.isBridgeUsing(doorModel.getDoorId())) {
            showConfirmDialog(getString(R.string.main_alarm_bridge_mode_setting_msg), DialogType.INFORMATION,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bridgeMode = true;
                            closeConfirmDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bridgeMode = false;
                            closeConfirmDialog();
                            showGuideDoorLockBleDialog(null);
                        }
                    });
        } else
            showGuideDoorLockBleDialog(null);
    }

    private void initViews()
    {
        ImageButton leftButton = (ImageButton)findViewById(R.id.top_menu_left_button);
        leftButton.setOnClickListener(backClickListener);

        ImageButton rightButton = (ImageButton)findViewById(R.id.top_menu_right_bridge_button);
        // Visibility is set once here from the intent value, because initViews runs before the
        // bridge dialog, so a later choice in that dialog does not change this button.
        rightButton.setVisibility(bridgeMode ? View.VISIBLE : View.GONE);

        passwordInput = (EditText)findViewById(R.id.door_password_input_text);
        passwordInput.addTextChangedListener(passwordTextWatcher);

        passwordConfirmInput = (EditText)findViewById(R.id.door_password_confirm_input_text);
        passwordConfirmInput.addTextChangedListener(passwordTextWatcher);

        CheckBox passwordDisplayCheckbox = (CheckBox)findViewById(R.id.door_password_display_checkbox);
        // Checked shows the digits as plain numbers; unchecked masks them as a numeric password.
        // Both fields always switch together.
        passwordDisplayCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    passwordConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    passwordConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }

                // Keeps the cursor at the end of each field after the input type changes.
                passwordInput.setSelection(passwordInput.getText().length());
                passwordConfirmInput.setSelection(passwordConfirmInput.getText().length());
            }
        });

        confirmButton = (Button)findViewById(R.id.door_password_confirm_btn);
        confirmButton.setOnClickListener(confirmClickListener);

        setWarningMsgVisible(false);
        setCheckLayoutVisible(false);
        // Debounced with the same lastClickTime as the other listeners before submitting.
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                submitPassword();
            }
        });
    }

    /**
     * Despite its name, this checks the entered passcode, not the device. A length outside 4 to 12
     * shows the warning, for example "123" with length 3. Two different entries such as "1234" and
     * "1243" show the mismatch layout. It returns true only when both checks pass.
     */
    protected boolean handleRootDetection() {

        String passwordInputString = passwordInput.getText().toString();
        String passwordConfirmInputString = passwordConfirmInput.getText().toString();

        if(passwordInputString.length() < 4 || passwordInputString.length() > 12)
        {
            setWarningMsgVisible(true);
            return false;
        }
        else {
            if (passwordInputString.equals(passwordConfirmInputString) == false) {
                setCheckLayoutVisible(true);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns without side effects other than the warning layouts when validation fails; otherwise
     * the first field's text is sent by the route chosen through bridgeMode.
     */
    private void submitPassword() {
        if (!handleRootDetection())
            return;

        String passwordInputString = passwordInput.getText().toString();
        if (bridgeMode)
            changePasswordByBridge(passwordInputString);
        else
            changePasswordByBle(passwordInputString);
    }

    private void changePasswordByBle(String password) {
        showProgress();

        final String bleMac = doorModel.getBleMac();
        // The door's key is stored as hex and converted to bytes once, then reused for the first
        // connect and every retry.
        final byte[] eKey = Utils.hexToByteArray(doorModel.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState connectionState) {
                // Callbacks for any other lock address are ignored.
                if (!bleMac.equals(macAddress))
                    return;
                switch (connectionState) {
                    case CONNECTED:
                    case CONNECTING:
                        break;

                    // A disconnect before the passcode result counts as a failure; after
                    // onCommandResult sets passwordSetDone, it only hides the progress.
                    case DISCONNECTED:
                        hideProgress();
                        if (!passwordSetDone)
                            showPasswordChangeResult(false, null);
                        break;

                    // The passcode command is sent only after the lock reports control mode, not
                    // on plain CONNECTED.
                    case CONTROL_MODE:
                        doorLockBle.doorPasswordSet(bleMac, password);
                        break;

                    // Retries while the count stays below 3: the first and second failures
                    // reconnect, and the third falls through to default. So the initial connect
                    // plus two retries are tried before giving up.
                    case CONNECTION_FAIL:
                        connectionFailCount++;
                        if (connectionFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                            break;
                        }
                    // Reached by the third CONNECTION_FAIL and by any state not listed above; it
                    // shows the generic failure dialog.
                    default:
                        hideProgress();
                        stopSmartEvsaToService();
                }
            }

            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData doorStateData) {
            }

            @Override
            public void onCommandResult(String macAddress, CommandResult commandResult) {
                if (!bleMac.equals(macAddress))
                    return;

                // Only the DOOR_PASSWORD_SET result is handled; other command results are ignored.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_PASSWORD_SET) {
                    hideProgress();
                    // Set before disconnecting so the resulting DISCONNECTED callback does not
                    // report a failure.
                    passwordSetDone = true;
                    doorLockBle.disconnect(bleMac);

                    // Only ECommandResult.SUCCESS counts as success, and only then is the success
                    // dialog given finishClickListener.
                    boolean result = (ECommandResult) commandResult.getResult() == ECommandResult.SUCCESS;
                    showPasswordChangeResult(result, result ? finishClickListener : null);
                }
            }
        });

        // Reset before connecting so a new attempt does not inherit the state of an earlier one.
        connectionFailCount = 0;
        passwordSetDone = false;

        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * The server call only queues the command. The final result arrives later as a bridge push to
     * serviceCallback4, so the timeout is armed before the request is sent.
     */
    private void changePasswordByBridge(String password) {
        showProgress();
        timeoutHandler.postDelayed(timeoutRunnable, bridgeWaitingTime);

        long doorId = doorModel.getDoorId();
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestSetPasscodeOldByBridge(doorId, password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                hideProgress();
                showPasswordChangeResult(false, null);
            }

            @Override
            public void onSuccess(Object response) {
                // A non-SUCCESS response ends the attempt now. A SUCCESS response leaves the
                // progress and the timeout running until the push or the timeout arrives.
                if (((RequestSetPasscodeOldByBridge.Response) response).getResultType() != ResultType.SUCCESS) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    hideProgress();
                    showPasswordChangeResult(false, null);
                }
                DLog.d("requestSetPasscodeOldByBridge : " +  ResultType.SUCCESS );
            }
        });
    }

    KService keyService = null;
    /**
     * On connect it registers serviceCallback4 and asks the service to send all door action logs;
     * on disconnect it unregisters the callback.
     */
    ServiceConnection serviceConnection5 = new ServiceConnection() {
        @Override
        public void onServiceConnected(
                ComponentName className, IBinder binder) {
            keyService = ((KService.KServiceBinder) binder).getService();
            keyService.setServiceCallback(serviceCallback4);
            keyService.doorActionLogSendAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            keyService.setServiceCallback(null);
            keyService = null;
        }
    };

    IKService serviceCallback4 = new IKService() {
        @Override
        public void onPushData(PushType pushType, long messageIndex) {
            switch (pushType) {
                default:
                    break;
            }
        }

        @Override
        public void onBridgePushData(PushDataModel pushDataModel) {
            // Pushes are handled only in bridge mode, so a BLE attempt is never ended by a bridge
            // push.
            if (!bridgeMode)
                return;

            DLog.d(pushDataModel.toString());

            switch (pushDataModel.getPushType()) {
                // The push carries the bridge's result: it cancels the timeout, and only
                // BridgeControlResultType.SUCCESS leads to the success dialog with
                // finishClickListener.
                case BRIDGE_DOOR_SET_PASSCODE_OLD:
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    hideProgress();
                    boolean result = pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS;
                    showPasswordChangeResult(result, result ? finishClickListener : null);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Binding here and unbinding in onPause means bridge pushes reach this screen only while
        // it is in the foreground.
        bindKService8();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before unbinding so the service stops calling into a paused
        // activity.
        if (keyService != null) {
            keyService.setServiceCallback(null);
        }
        unbindService(serviceConnection5);
    }

    @Override
    protected void onDestroy() {
        // Removing the timeout stops a failure dialog from being posted after the activity is
        // gone.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (doorLockBle != null) {
            // Set first so the DISCONNECTED caused by this disconnect does not show a failure
            // dialog while the screen is closing.
            passwordSetDone = true;
            doorLockBle.disconnect(doorModel.getBleMac());
        }
        super.onDestroy();
    }

    private void bindKService8() {
        Intent pushIntent = new Intent(this, KService.class);
        bindService(pushIntent, serviceConnection5, BIND_AUTO_CREATE);
    }
}
