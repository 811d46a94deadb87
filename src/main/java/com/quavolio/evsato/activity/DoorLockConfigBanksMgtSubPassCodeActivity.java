/*
 * Lets the user enter and confirm a numeric passcode for one bank of a door lock, then writes it
 * either directly over Bluetooth or through a bridge by way of a server request. The confirm
 * button checks both fields and then chooses the path from the BridgeMode extra. On the Bluetooth
 * path, DoorLockBle connects in setting mode, sends the bank passcode once control mode is
 * reached, and reports the result through its callback. On the bridge path, a server request
 * starts a timeout, and the final outcome arrives as a push through the KService callback, which
 * is bound in onResume and released in onPause. On success, okListener returns RESULT_OK with the
 * launching action and the bank number, and one shared lastClickTime debounces every button.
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
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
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
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;

public class DoorLockConfigBanksMgtSubPassCodeActivity extends BaseActivity {

    private PermissionRelatedDataModel doorModel;
    private DoorLockBle doorLockBle;
    /**
     * Counts CONNECTION_FAIL events for the current Bluetooth attempt. startBleSetPassCode resets
     * it to zero before connecting.
     */
    private int connectFailCount;
    /**
     * Set true once the lock has answered the set command, or when the screen is destroyed. The
     * DISCONNECTED event that follows our own disconnect call then shows no failure dialog.
     */
    private boolean commandDone;

    protected ImageView topMenuBackgroundImg;
    protected TextView topMenuTitle;
    protected ImageButton topMenuLeftButton;
    protected EditText passCodeInput;
    protected EditText passCodeConfirmInput;
    protected RelativeLayout passCodeWarningLayout;
    protected RelativeLayout passCodeCheckLayout;
    protected ImageButton passCodeClearButton;
    protected ImageButton confirmClearButton;
    protected Button confirmButton;

    private int bankNumber;
    private String action;
    /**
     * Milliseconds before timeoutRunnable reports a bridge failure. onCreate replaces the 30000
     * default with the value DoorListData holds for this door.
     */
    private int bridgeWaitingTime = 30000;
    /**
     * Shared by every click listener on this screen. A tap on any of them within 1000 ms of the
     * last accepted tap is ignored.
     */
    private long lastClickTime = 0;

    /**
     * Read from the BridgeMode extra. It picks the bridge or Bluetooth path on confirm and gates
     * the handling of bridge pushes.
     */
    private boolean bridgeMode = false;

    /**
     * On every edit, clears both messages and shows the clear button only when there is text. It
     * shows the check message while the length is outside 4 to 10.
     */
    TextWatcher passCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            passCodeWarningLayout.setVisibility(View.GONE);
            passCodeCheckLayout.setVisibility(View.GONE);
            if (s.length() > 0) {
                passCodeClearButton.setVisibility(View.VISIBLE);
                // For example, "123" (3) or "12345678901" (11) shows the check message, while
                // "1234" hides it.
                if (s.length() < 4 || s.length() > 10) {
                    passCodeCheckLayout.setVisibility(View.VISIBLE);
                } else {
                    passCodeCheckLayout.setVisibility(View.GONE);
                }
            } else passCodeClearButton.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Unlike passCodeWatcher, this applies no length check; it only clears the messages and
     * toggles its own clear button.
     */
    TextWatcher confirmWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            passCodeWarningLayout.setVisibility(View.GONE);
            passCodeCheckLayout.setVisibility(View.GONE);
            if (s.length() > 0) {
                confirmClearButton.setVisibility(View.VISIBLE);
            } else confirmClearButton.setVisibility(View.INVISIBLE);
        }
    };

    View.OnClickListener clearPassCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debounce against the shared lastClickTime, so a tap on another button just before
            // also blocks this one.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            passCodeInput.setText("");
            passCodeInput.selectAll();
            passCodeInput.requestFocus();
        }
    };

    View.OnClickListener clearConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            passCodeConfirmInput.setText("");
            passCodeConfirmInput.selectAll();
            passCodeConfirmInput.requestFocus();
        }
    };

    /**
     * Handed to the success dialog. The action is copied from the launching intent so the caller
     * can match the result to its request.
     */
    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Closes the success dialog before the activity finishes.
            closeMessageDialogAlt();
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra("BankNumber", bankNumber);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_banks_mgt_pass_code);
        // The CurrentDoor extra must be present, because its door id is read on the next line and
        // its fields are used throughout.
        doorModel = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId = doorModel.getDoorId();

        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
        // Overrides the 30000 ms default with the per-door bridge waiting time.
        bridgeWaitingTime = DoorListData.getBridgeWaitingTime(doorModel.getDoorId());
        action = getIntent().getAction();
        // Defaults to -1 when the extra is absent. It is read before initViews because initViews
        // uses it for the title.
        bankNumber = getIntent().getIntExtra("BankNumber", -1);
        // Must run before setTopMenuBackground, which needs topMenuBackgroundImg found here.
        initViews();
        AppUtils.setTopMenuBackground(this, doorModel.getDoorBgUrl(), topMenuBackgroundImg);
    }

    private void initViews() {
        topMenuTitle = (TextView) findViewById(R.id.top_menu_title);
        topMenuBackgroundImg = (ImageView) findViewById(R.id.top_menu_background_img);

        (findViewById(R.id.top_menu_right_bridge_button)).setVisibility(View.GONE);
        topMenuLeftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                finish();
            }
        });
        // Each field gets its own watcher; only the first field gets the 4 to 10 length hint.
        passCodeInput = (EditText) findViewById(R.id.door_config_bank_pass_code_input_text);
        ((EditText) passCodeInput).addTextChangedListener(passCodeWatcher);

        passCodeConfirmInput = (EditText) findViewById(R.id.door_config_bank_pass_code_input_confirm_text);
        ((EditText) passCodeConfirmInput).addTextChangedListener(confirmWatcher);

        // Checked shows the digits as plain numbers; unchecked masks both fields as numeric
        // passwords.
        CheckBox checkBox = (CheckBox) findViewById(R.id.door_config_bank_pass_code_display_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    passCodeConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    passCodeInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD |  InputType.TYPE_CLASS_NUMBER);
                    passCodeConfirmInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD |  InputType.TYPE_CLASS_NUMBER);
                }
                // Keeps the cursor at the end of each field after its input type changes.
                passCodeInput.setSelection(passCodeInput.getText().length());
                passCodeConfirmInput.setSelection(passCodeConfirmInput.getText().length());
            }
        });

        passCodeClearButton = (ImageButton) findViewById(R.id.door_config_bank_pass_code_input_del_btn);
        passCodeClearButton.setOnClickListener(clearPassCodeListener);
        // Both clear buttons start invisible; the watchers show them once their field has text.
        passCodeClearButton.setVisibility(View.INVISIBLE);

        confirmClearButton = (ImageButton) findViewById(R.id.door_config_bank_pass_code_input_confirm_del_btn);
        confirmClearButton.setOnClickListener(clearConfirmListener);
        confirmClearButton.setVisibility(View.INVISIBLE);

        passCodeWarningLayout = (RelativeLayout) findViewById(R.id.door_config_bank_password_warring_msg_layout);
        passCodeWarningLayout.setVisibility(View.GONE);

        passCodeCheckLayout = (RelativeLayout) findViewById(R.id.door_config_bank_password_check_msg_layout);
        passCodeCheckLayout.setVisibility(View.GONE);

        confirmButton = (Button) findViewById(R.id.door_config_mgt_bank_password_confirm_btn);

        // Needs topMenuTitle, found above, and bankNumber, set in onCreate before initViews.
        showBankTitle(bankNumber);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Nothing is sent unless both fields match and the passcode has at least four
                // digits; otherwise the warning message shows instead.
                if (isPassCodeLengthValid()) {
                    if (bridgeMode) {
                        // The bridge path reads the passcode here; the Bluetooth path reads it
                        // inside startBleSetPassCode.
                        String passCode = passCodeInput.getText().toString();
                        requestSetPassCodeByBridge(bankNumber, passCode);
                    } else {
                        startBleSetPassCode();
                    }
                }
            }
        });
    }

    /**
     * True only when the first field is non-empty and both fields are equal. For example, "1234"
     * and "1234" gives true, "1234" and "1243" gives false, and two empty fields give false.
     */
    protected boolean isInputValid() {
        String s1 = passCodeInput.getText().toString();
        String s2 = passCodeConfirmInput.getText().toString();

        if (!s1.equals("") && s1.equals(s2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the warning message and returns false on a mismatch or on fewer than four digits. For
     * example, "123" and "123" passes isInputValid but fails here. Only the minimum is checked;
     * the ten-digit upper bound appears only as the watcher's hint.
     */
    protected boolean isPassCodeLengthValid() {
        if (isInputValid()) {
            String s1 = passCodeInput.getText().toString();
            if (s1.length() < 4) {
                passCodeWarningLayout.setVisibility(View.VISIBLE);
                passCodeCheckLayout.setVisibility(View.GONE);
                return false;
            } else {
                return true;
            }
        } else {
            passCodeWarningLayout.setVisibility(View.VISIBLE);
            passCodeCheckLayout.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Pads the bank number to two digits, so 3 becomes "03" and 12 stays "12". The title resource
     * receives the bank label and then that padded number.
     */
    protected void showBankTitle(int bankNumber) {
        String bankItem = getString(R.string.door_config_banks_mgt_item);
        String bankNum = String.format(Locale.getDefault(), "%02d", bankNumber);
        String title = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode), bankItem, bankNum);
        topMenuTitle.setText(title);
    }

    /**
     * Posts with zero delay to the main looper, so the dialog is built on the main thread
     * whichever thread the caller is on.
     */
    protected void showChangeSuccessDialog(String bankNumber, View.OnClickListener onClickLIsteiner) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String bankItem = getString(R.string.door_config_banks_mgt_item);
                String msg1 = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode_change_success_msg), bankItem, bankNumber);
                showMessageDialogAlt(msg1, DialogType.INFORMATION, onClickLIsteiner);
            }
        }, 0);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     * timeoutRunnable fires after bridgeWaitingTime unless a server failure or a bridge push
     * removes it first, then reports failure and hides progress.
     */
    private Handler timeoutHandler = new Handler();
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            String bankNum = String.format(Locale.getDefault(), "%02d", bankNumber);
            showFailDialog2(bankNum);
            hideProgress();
        }
    };

    /**
     * Used for the OVERLAP result, with the overlapping bank number taken from the lock's reply.
     */
    protected void showFailDialog1(String bankNumber) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String bankItem = getString(R.string.door_config_banks_mgt_item);
                String msg1 = String.format(getString(R.string.door_config_banks_mgt_item_passcode_change_fail_msg_01), bankItem, bankNumber);
                showMessageDialogAlt(msg1, DialogType.WARRING, null);
            }
        }, 0);
    }

    /**
     * The general failure message, used for timeout, disconnect before a result, server errors and
     * failed pushes.
     */
    protected void showFailDialog2(String bankNumber) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String bankItem = getString(R.string.door_config_banks_mgt_item);
                String msg1 = String.format(getString(R.string.door_config_banks_mgt_item_passcode_change_fail_msg_02), bankItem, bankNumber);
                showMessageDialogAlt(msg1, DialogType.WARRING, null);
            }
        }, 0);
    }

    /**
     * Shown when the Bluetooth connection itself fails. It uses showMessageDialog rather than the
     * Alt variant the other dialogs use.
     */
    protected void showDefaultPasswordFailDialog() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg1 = getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(msg1, DialogType.WARRING, null);
            }
        }, 0);
    }

    /**
     * Each tap builds a new DoorLockBle with its own callback. bleMac, eKey and passCode are
     * captured once here for all later retries.
     */
    private void startBleSetPassCode() {
        showProgress();
        final String bleMac = doorModel.getBleMac();
        // The door's key is stored as hex and decoded to bytes for the setting-mode connection.
        final byte[] eKey = Utils.hexToByteArray(doorModel.getEKey());
        final String passCode = passCodeInput.getText().toString();
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String mac, EConnectionState state) {
                // Events for any other lock are ignored.
                if (!bleMac.equals(mac)) return;
                switch (state) {
                    case CONNECTED:
                    case CONNECTING:
                        break;
                    // The set command is sent only after the lock reaches control mode, not on
                    // plain CONNECTED.
                    case CONTROL_MODE:
                        doorLockBle.bankPasscodeSet(bleMac, bankNumber, passCode);
                        break;
                    // After a result has arrived, commandDone is true, so this disconnect stays
                    // silent. A drop before any result is reported as a failure.
                    case DISCONNECTED:
                        hideProgress();
                        if (!commandDone) {
                            String bankNum = String.format(Locale.getDefault(), "%02d", bankNumber);
                            showFailDialog2(bankNum);
                        }
                        break;
                    // The pre-increment gives counts 1 and 2 a retry and stops at 3, so the third
                    // failed connection shows the dialog.
                    case CONNECTION_FAIL:
                        // retry the connection up to three times
                        if (++connectFailCount < 3)
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        else {
                            hideProgress();
                            showDefaultPasswordFailDialog();
                        }
                        break;
                    // Any other state ends the attempt with the connection failure dialog.
                    default:
                        hideProgress();
                        showDefaultPasswordFailDialog();
                        break;
                }
            }

            @Override
            public void onCommandResult(String mac, CommandResult cr) {
                if (!bleMac.equals(mac)) return;
                switch (cr.getDoorCommand()) {
                    case DOOR_BANK_PASSCODE_SET:
                        hideProgress();
                        // commandDone must be set before disconnect, so the DISCONNECTED callback
                        // it triggers shows no second dialog.
                        commandDone = true;
                        doorLockBle.disconnect(bleMac);
                        ECommandResult r = (ECommandResult) cr.getResult();
                        DoorBankPassCodeData data = (DoorBankPassCodeData) cr.getData();
                        // The bank numbers come from the lock's reply, not from the local
                        // bankNumber field.
                        String bankNum = String.format(Locale.getDefault(), "%02d", data.getBankNumber());
                        String bankNumOverlap = String.format(Locale.getDefault(), "%02d", data.getBankNumberOverlap());
                        switch (r) {
                            case SUCCESS:
                                showChangeSuccessDialog(bankNum, okListener);
                                break;
                            case OVERLAP:
                                showFailDialog1(bankNumOverlap);
                                break;
                            default:
                                showFailDialog2(bankNum);
                                break;

                        }
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String s, DoorStateData doorStateData) {

            }
        });

        // Reset right before connecting, so retries and DISCONNECTED handling start fresh for this
        // attempt.
        connectFailCount = 0;
        commandDone = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * The timeout is armed before the request goes out. A SUCCESS response only leaves the
     * progress and timeout running; the real outcome arrives later as a
     * BRIDGE_DOOR_BANK_SET_PASSCODE push, or the timeout fires.
     */
    private void requestSetPassCodeByBridge(int bankNumber, String passCode) {
        showProgress();
        timeoutHandler.postDelayed(timeoutRunnable, bridgeWaitingTime);
        // Stored on the field so timeoutRunnable and the push handler format the same bank number.
        this.bankNumber = bankNumber;
        long doorId = doorModel.getDoorId();
        DLog.d("requestSetPasscodeByBridge " + doorId + " " + bankNumber);
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestSetPasscodeByBridge(doorId, bankNumber, passCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestSetPasscodeByBridge.Response response = (RequestSetPasscodeByBridge.Response) o;
                // Only a non-SUCCESS result ends the wait here. It cancels the timeout so the
                // failure dialog appears just once.
                if (response.getResultType() != ResultType.SUCCESS) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    hideProgress();
                    String bankNum = String.format(Locale.getDefault(), "%02d", DoorLockConfigBanksMgtSubPassCodeActivity.this.bankNumber);
                    showFailDialog2(bankNum);
                }
                DLog.d("requestSetPasscodeByBridge : " + response.getResultType());
            }

            @Override
            public void onFail(String msg) {
                // A failed request cancels the timeout at once and reports the general failure.
                timeoutHandler.removeCallbacks(timeoutRunnable);
                hideProgress();
                DLog.d("requestSetPasscodeByBridge fail : " + msg);
                String bankNum = String.format(Locale.getDefault(), "%02d", DoorLockConfigBanksMgtSubPassCodeActivity.this.bankNumber);
                showFailDialog2(bankNum);
            }
        });
    }

    private void bindSmartKeyService() {
        Intent intent = new Intent(this, KService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * On connect, registers bridgeCallback for pushes and asks the service to send its stored door
     * action logs.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            kService = ((KService.KServiceBinder) service).getService();
            kService.setServiceCallback(bridgeCallback);
            kService.doorActionLogSendAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            kService.setServiceCallback(null);
            kService = null;
        }
    };

    KService kService = null;

    /**
     * Only bridge pushes are acted on; onPushData ignores every push type.
     */
    IKService bridgeCallback = new IKService() {
        @Override
        public void onPushData(PushType pushType, long doorId) {
            switch (pushType) {
                default:
                    break;
            }
        }

        @Override
        public void onBridgePushData(PushDataModel pushData) {

            // Bridge pushes are ignored when this screen is using the Bluetooth path.
            if (!bridgeMode) return;

            DLog.d(pushData.toString());

            switch (pushData.getPushType()) {
                case BRIDGE_DOOR_BANK_SET_PASSCODE:
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    hideProgress();
                    // Success needs both a SUCCESS bridge control result and isSucceed. For
                    // example, a SUCCESS control result with isSucceed false still shows the
                    // failure dialog.
                    boolean success = pushData.getBridgeControlResultType() == BridgeControlResultType.SUCCESS;
                    if (success) {
                        success = pushData.isSucceed();
                    }
                    String bankNum = String.format(Locale.getDefault(), "%02d", bankNumber);
                    if (success) {
                        showChangeSuccessDialog(bankNum, okListener);
                    } else {
                        showFailDialog2(bankNum);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Binding on every resume and unbinding on every pause means bridge pushes reach this
        // screen only while it is in the foreground.
        bindSmartKeyService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared here because onServiceDisconnected is not called on a normal
        // unbind.
        if (kService != null) kService.setServiceCallback(null);
        unbindService(serviceConnection);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending bridge timeout. Setting commandDone before disconnecting keeps the
        // resulting DISCONNECTED event from showing a dialog on a closing screen.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (doorLockBle != null) {
            commandDone = true;
            doorLockBle.disconnect(doorModel.getBleMac());
        }
        super.onDestroy();
    }
}
