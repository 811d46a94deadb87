/*
 * Lets the user enter and confirm a new master passcode for one door lock, then writes it either
 * directly over Bluetooth or through a bridge via the server. The two text watchers and
 * stopSmartEvsaToService check the input, and the confirm button then picks a path from
 * bridgeMode. The Bluetooth path drives DoorLockBle through connect, control mode, the set command
 * and disconnect. It uses passcodeSetDone so that the final disconnect is not reported as a
 * failure. The bridge path sends a server request, arms timeoutRunnable and waits for a push from
 * KService, which is bound only between onResume and onPause. Results and failures are shown in
 * dialogs posted to the main looper.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankPassCodeData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.IKService;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.push.data.BridgeControlResultType;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.push.data.PushType;
import com.quavolio.evsato.util.AppUtils;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;

public class DoorLockConfigMasterPassCodeActivity extends BaseActivity {

    protected ImageView topMenuBackgroundImg;
    protected ImageButton topMenuLeftButton;
    protected EditText passcodeInput;
    protected EditText passcodeConfirmInput;
    protected RelativeLayout warningMsgLayout;
    protected RelativeLayout passcodeCheckLayout;
    protected ImageButton passcodeDeleteButton;
    protected ImageButton confirmDeleteButton;
    protected Button confirmButton;

    private PermissionRelatedDataModel currentDoor;
    /**
     * Milliseconds to wait for a bridge push before timeoutRunnable reports failure; onCreate
     * replaces the 30000 default with the per-door value from DoorListData.
     */
    private int bridgeWaitingTime = 30000;

    // Click 중복 방지 처리를 위한 변수
    private long lastClickTime = 0;

    // bridge mode 여부
    private boolean bridgeMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_master_password);

        // The CurrentDoor extra is required: if it is missing, getSerializableExtra returns null
        // and the next line throws.
        currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId = currentDoor.getDoorId();
        // The BridgeMode extra is only a starting value; the bridge dialog below can overwrite it.
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);

        bridgeWaitingTime = DoorListData.getBridgeWaitingTime(currentDoor.getDoorId());

        // bindViews runs before the bridge question is answered, so the visibility of the
        // right-hand bridge button follows only the BridgeMode extra.
        bindViews();

        AppUtils.setTopMenuBackground(this, currentDoor.getDoorBgUrl(), topMenuBackgroundImg);

        // A software bridge goes straight to the Bluetooth guide and leaves bridgeMode unchanged.
        // A door using a bridge asks the user: confirming selects the bridge path, and the other
        // button selects Bluetooth and shows the guide. Any other door shows the Bluetooth guide.
        if(DoorListData.isSoftwareBridge(currentDoor.getDoorId())){
            showGuideDoorLockBleDialog(null);
        }
        else {
            if(DoorListData.isBridgeUsing(currentDoor.getDoorId())){
                showConfirmDialog(getString(R.string.main_alarm_bridge_mode_setting_msg), DialogType.INFORMATION, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bridgeMode = true;
                        closeConfirmDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        bridgeMode = false;
                        closeConfirmDialog();
                        showGuideDoorLockBleDialog(null);
                    }
                });
            }else {
                showGuideDoorLockBleDialog(null);
            }
        }

    }

    // 클릭 버튼 초기화 & 리스너 설정
    private void bindViews() {

        topMenuBackgroundImg = findViewById(R.id.top_menu_background_img);

        topMenuLeftButton = findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // lastClickTime is shared by every debounced listener, so a tap within 1000 ms of
                // any earlier accepted tap is dropped. For example, back accepted at 5000 ms makes
                // a confirm tap at 5600 ms do nothing.
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                finish();
            }
        });

        ImageButton topMenuRightButton = findViewById(R.id.top_menu_right_bridge_button);
        if(bridgeMode == true){
            topMenuRightButton.setVisibility(View.VISIBLE);
        }else{
            topMenuRightButton.setVisibility(View.GONE);
        }

        passcodeInput = findViewById(R.id.door_master_password_input_text);
        passcodeInput.addTextChangedListener(passcodeTextWatcher);

        passcodeConfirmInput = findViewById(R.id.door_master_password_confirm_input_text);
        passcodeConfirmInput.addTextChangedListener(confirmTextWatcher);

        CheckBox passcodeCheckbox = findViewById(R.id.door_master_password_display_checkbox);
        passcodeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the digits show as plain text; when unchecked, the numeric
                // password variation masks them.
                if (isChecked) {
                    passcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    passcodeConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    passcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    passcodeConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }

                // Puts each cursor at the end of its text after the type change, so further typing
                // appends.
                passcodeInput.setSelection(passcodeInput.getText().length());
                passcodeConfirmInput.setSelection(passcodeConfirmInput.getText().length());
            }
        });

        passcodeDeleteButton = findViewById(R.id.door_master_password_input_delete_btn);
        passcodeDeleteButton.setOnClickListener(passcodeClearListener);
        // The delete buttons start hidden and are shown by the text watchers once their field has
        // text; INVISIBLE keeps their layout space.
        passcodeDeleteButton.setVisibility(View.INVISIBLE);

        confirmDeleteButton = findViewById(R.id.door_master_confirm_password_input_delete_btn);
        confirmDeleteButton.setOnClickListener(confirmClearListener);
        confirmDeleteButton.setVisibility(View.INVISIBLE);

        // The mismatch warning and the length hint both start hidden; only the watchers and
        // validation show them.
        warningMsgLayout = findViewById(R.id.door_master_password_warring_msg_layout);
        warningMsgLayout.setVisibility(View.GONE);

        passcodeCheckLayout = findViewById(R.id.door_master_password_check_layout);
        passcodeCheckLayout.setVisibility(View.GONE);

        confirmButton = findViewById(R.id.door_config_master_password_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Only a passcode that matches its confirmation and has at least four characters
                // reaches either setter, and bridgeMode at tap time chooses the path.
                if (stopSmartEvsaToService()) {
                    if(bridgeMode == true){
                        setPasscodeViaBridge();
                    }else {
                        setPasscodeViaBle();
                    }
                }
            }
        });
    }

    // Passcode 입력시 입력값 유효성 체크
    TextWatcher passcodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {

            // Any edit clears the earlier validation messages before the length is checked again.
            warningMsgLayout.setVisibility(View.GONE);
            passcodeCheckLayout.setVisibility(View.GONE);

            if(s.length() > 0) {
                passcodeDeleteButton.setVisibility(View.VISIBLE);

                // A field of 1 to 3 characters shows passcodeCheckLayout, 4 or more hide it, and
                // an empty field shows neither.
                if(passcodeInput.getText().toString().length() < 4)
                {
                    passcodeCheckLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    passcodeCheckLayout.setVisibility(View.GONE);
                }
            }
            else {
                passcodeDeleteButton.setVisibility(View.INVISIBLE);
            }

        }
    };

    // Input Confirm Check
    protected boolean handleRootDetection() {

        String passcode = passcodeInput.getText().toString();
        String passcodeConfirm = passcodeConfirmInput.getText().toString();

        // Returns true only when the passcode is non-empty and equals the confirmation exactly;
        // for example, "1234" against "12345" returns false.
        if (passcode.equals(""))
            return false;

        if (!passcode.equals(passcodeConfirm))
            return  false;

        return true;
    }

    // 입력값 유효성 체크
    protected boolean stopSmartEvsaToService() {

        // An empty or mismatched input and a too-short input end the same way: the warning is
        // shown, the length hint is hidden, and false stops the confirm click.
        if (!handleRootDetection()) {

            warningMsgLayout.setVisibility(View.VISIBLE);
            passcodeCheckLayout.setVisibility(View.GONE);

            return false;
        }

        // Length is checked only after the fields agree; for example, "123" in both fields passes
        // the match check but fails here.
        if(passcodeInput.getText().toString().length() < 4)
        {
            warningMsgLayout.setVisibility(View.VISIBLE);
            passcodeCheckLayout.setVisibility(View.GONE);

            return false;
        }

        return true;
    }

    protected void showSuccessDialog(View.OnClickListener listener) {

        // Posting to the main looper with no delay lets a caller on any thread show the dialog on
        // the UI thread; the three failure dialogs below use the same pattern.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_master_password_change_success_msg);
                // The listener is attached to the dialog button; both success paths pass
                // closeListener, which closes the dialog and finishes the activity.
                showMessageDialogAlt(msg, DialogType.INFORMATION, listener);
            }
        }, 0);
    }

    protected void showOverlapBankFailDialog(String bankNumber) {

        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String label = getString(R.string.door_config_banks_mgt_item);

                // The message gets the bank label and the two-digit bank number, for example "03".
                String msg = String.format(
                        getString(R.string.door_config_banks_mgt_item_passcode_change_fail_msg_01),
                        label, bankNumber
                );

                showMessageDialogAlt(msg, DialogType.WARRING, null);
            }
        }, 0);
    }

    /**
     * Shows the generic master passcode change failure. Every failure path ends here except the
     * overlap result and the two Bluetooth connection cases that use
     * showDefaultPasswordFailDialog.
     */
    protected void bindKService() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_master_password_change_fail_msg);
                showMessageDialogAlt(msg, DialogType.WARRING, null);
            }
        }, 0);
    }

    /**
     * Used when the Bluetooth connection fails three times or reaches an unhandled state; unlike
     * the other dialogs, it uses showMessageDialog.
     */
    protected void showDefaultPasswordFailDialog() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(msg, DialogType.WARRING, null);
            }
        }, 0);
    };

    // Click 중복 방지 처리
    View.OnClickListener passcodeClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000L){ return; }
            lastClickTime = SystemClock.elapsedRealtime();

            // Clearing the text fires passcodeTextWatcher, which hides this button again and
            // clears any messages.
            passcodeInput.setText("");
            passcodeInput.selectAll();
            passcodeInput.requestFocus();
        }
    };

    // Click 중복 방지 처리
    View.OnClickListener confirmClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(SystemClock.elapsedRealtime() - lastClickTime < 1000L){return;}
            lastClickTime = SystemClock.elapsedRealtime();

            // Clearing the text fires confirmTextWatcher, which hides this button again.
            passcodeConfirmInput.setText("");
            passcodeConfirmInput.selectAll();
            passcodeConfirmInput.requestFocus();
        }
    };

    // Confirm Passcode 유효성 체크
    TextWatcher confirmTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {

            // Only clears messages and toggles the delete button; the length hint depends on
            // passcodeInput alone.
            warningMsgLayout.setVisibility(View.GONE);
            passcodeCheckLayout.setVisibility(View.GONE);

            if(s.length() > 0) {
                confirmDeleteButton.setVisibility(View.VISIBLE);
            }
            else {
                confirmDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Set when the lock answers the set command or when the activity is destroyed, so the
     * disconnect that follows is not reported as a failure.
     */
    private boolean passcodeSetDone;
    /**
     * Counts failed connection attempts in the current Bluetooth session; it is reset before each
     * connect.
     */
    private int connectionFailCount;

    private DoorLockBle doorLockBle;
    private void setPasscodeViaBle() {

        // Every outcome below that ends the session hides this progress indicator; the retry and
        // control-mode steps leave it showing.
        showProgress();

        String bleMac = currentDoor.getBleMac();
        // eKey arrives as a hex string and is converted to bytes, because connectSettingMode takes
        // bytes.
        byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());
        String passcode = passcodeInput.getText().toString();

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String address, EConnectionState state) {
                // Events for any other address are ignored, so only this door's BLE MAC drives the
                // flow.
                if (!bleMac.equals(address))
                    return;

                switch (state) {
                    case DISCONNECTED:
                        hideProgress();
                        // A disconnect before the command result shows the failure dialog; after
                        // the result, passcodeSetDone suppresses it.
                        if (!passcodeSetDone)
                            bindKService();
                        break;

                    case CONNECTING:
                    case CONNECTED:
                        break;

                    case CONTROL_MODE:
                        // The set command is sent only once the connection reaches control mode,
                        // using the passcode read when confirm was tapped.
                        doorLockBle.masterPasscodeSet(bleMac, passcode);
                        break;

                    case CONNECTION_FAIL:
                        // Retries while the count stays below 3: the first and second failures
                        // reconnect, and the third shows the failure dialog, so at most three
                        // attempts are made.
                        ++connectionFailCount;
                        if (connectionFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        }else {
                            hideProgress();
                            showDefaultPasswordFailDialog();
                        }
                        break;

                    // Any other state is treated as a failure.
                    default:
                        hideProgress();
                        showDefaultPasswordFailDialog();
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String address, DoorStateData data) {

            }

            @Override
            public void onCommandResult(String address, CommandResult result) {
                if (!bleMac.equals(address))
                    return;

                EDoorCommand doorCommand = result.getDoorCommand();

                // Only the master passcode set result is handled; results of other commands are
                // ignored.
                if(doorCommand == EDoorCommand.DOOR_BANK_MASTER_PASSCODE_SET){

                    hideProgress();

                    // The flag is set before disconnecting, so the DISCONNECTED event that follows
                    // does not also show the failure dialog.
                    passcodeSetDone = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult commandResult = (ECommandResult) result.getResult();

                    switch (commandResult) {

                        case SUCCESS: showSuccessDialog(closeListener); break;

                        case OVERLAP:
                        {
                            DoorBankPassCodeData dbp = (DoorBankPassCodeData) result.getData();

                            // OVERLAP carries the clashing bank number, padded to two digits; for
                            // example, 3 becomes "03".
                            String bankNumberText = String.format(
                                    Locale.getDefault(),
                                    "%02d",
                                    dbp.getBankNumberOverlap());

                            showOverlapBankFailDialog(bankNumberText);
                            break;
                        }

                        // Any other result shows the generic failure dialog.
                        default:
                            bindKService();
                            break;
                    }
                }
            }
        });

        // The counters are reset after the callback is built but before connectSettingMode starts
        // the session.
        connectionFailCount = 0;
        passcodeSetDone = false;

        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Debounced like the other buttons; closes the success dialog and finishes the activity.
     */
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000L){return;}
            lastClickTime = SystemClock.elapsedRealtime();

            closeMessageDialogAlt();
            finish();
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so timeoutRunnable runs on the
     * UI thread.
     */
    private Handler handler = new Handler();
    // bridge 응답 대기 시간 초과시 실패 처리
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {

            // Runs only if neither a failed response nor a bridge push cancelled it within
            // bridgeWaitingTime.
            bindKService();
            hideProgress();
        }
    };

    private void setPasscodeViaBridge() {

        showProgress();
        // The timeout is armed before the request, so it also covers a server call that never
        // answers.
        handler.postDelayed(timeoutRunnable, bridgeWaitingTime);

        long doorId = currentDoor.getDoorId();
        String passcode = passcodeInput.getText().toString();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppType.EVSATO_ORG);
        apiServer20.requestSetPasscodeByBridge(doorId, 0, passcode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {

                RequestSetPasscodeByBridge.Response result = (RequestSetPasscodeByBridge.Response) response;

                ResultType resultType = result.getResultType();

                // On SUCCESS nothing happens here: the timeout stays armed, and the outcome is
                // settled by the bridge push in onBridgePushData or by timeoutRunnable.
                if (resultType != ResultType.SUCCESS) {
                    handler.removeCallbacks(timeoutRunnable);
                    hideProgress();
                    bindKService();
                }
            }

            @Override
            public void onFail(String errorString) {
                // When the call fails, the timeout is cancelled so the failure dialog is shown
                // only once.
                handler.removeCallbacks(timeoutRunnable);
                hideProgress();
                bindKService();
            }
        });
    }

    KService kService = null;
    ServiceConnection serviceConnection3 = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Registers serviceCallback3 on the bound service, then asks the service to send all
            // door action logs.
            kService = ((KService.KServiceBinder) service).getService();
            kService.setServiceCallback(serviceCallback3);

            kService.doorActionLogSendAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Clears the callback before dropping the reference to the service.
            kService.setServiceCallback(null);
            kService = null;
        }
    };
    IKService serviceCallback3 = new IKService() {
        @Override
        public void onPushData(PushType type, long value) {

            // No push type is handled here; every value falls through to default.
            switch (type) {

                default:
                    break;
            }
        }

        @Override
        public void onBridgePushData(PushDataModel pushDataModel) {

            // Bridge pushes are acted on only when this screen chose the bridge path.
            if(bridgeMode != true)
            {
                return;
            }

            switch (pushDataModel.getPushType()) {
                case BRIDGE_DOOR_BANK_SET_PASSCODE: {

                    handler.removeCallbacks(timeoutRunnable);
                    hideProgress();

                    // Success needs both a SUCCESS bridge control result and isSucceed(); for
                    // example, a SUCCESS result with isSucceed() false still shows the failure
                    // dialog.
                    boolean isSuccessResult = pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS ?
                            true : false;
                    boolean isSuccessDoor = isSuccessResult == true ? pushDataModel.isSucceed() : false;

                    if(isSuccessDoor)
                    {
                        showSuccessDialog(closeListener);
                    }else{
                        bindKService();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The service is bound on each resume and unbound on pause, so bridge pushes reach this
        // screen only while it is in the foreground. If a result arrives while the screen is
        // paused, the pending timeout reports failure.
        bindKService6();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (kService != null) {
            kService.setServiceCallback(null);
        }
        // Unbinds after clearing the callback, which is paired with the bind in onResume.
        unbindService(serviceConnection3);
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending bridge timeout so it cannot show a dialog after the activity is
        // destroyed.
        handler.removeCallbacks(timeoutRunnable);
        if (doorLockBle != null) {
            // Marks the session done so the disconnect below does not trigger the failure dialog.
            passcodeSetDone = true;
            doorLockBle.disconnect(currentDoor.getBleMac());
        }
        super.onDestroy();
    }

    private void bindKService6() {
        // BIND_AUTO_CREATE creates KService if it is not running, and serviceConnection3 receives
        // the binder.
        bindService(new Intent(this, KService.class), serviceConnection3, Context.BIND_AUTO_CREATE);
    }
}
