/*
 * Lets the user enter and confirm a numeric passcode for one door-lock bank, then sends it either
 * straight to the lock over BLE or through a bridge by a server request. onCreate reads the door
 * model and bridge settings from the intent and may ask the user whether to use bridge mode. The
 * confirm button validates the two fields and then calls setPassCodeByBle or
 * requestSetPassCodeByBridge. In BLE mode the DoorLockBle callback drives connect, retry, send and
 * result. In bridge mode the server call only starts the change: the outcome arrives as a push
 * through KService, which is bound in onResume and unbound in onPause, and a timer on handler
 * reports failure if no push arrives within bridgeWaitTime.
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
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;

public class DoorLockConfigBanksMgtSubPassCode01Activity extends BaseActivity {

    /**
     * Read from the "CurrentDoor" intent extra and used at once in onCreate, so that extra must be
     * present. It supplies the door id, BLE MAC, hex key and background URL.
     */
    private PermissionRelatedDataModel doorModel;

    protected ImageView backgroundImage;
    protected TextView titleText;
    protected ImageButton leftButton;

    protected EditText passCodeInput;
    protected EditText passCodeConfirmInput;
    protected RelativeLayout warningLayout;
    protected RelativeLayout checkMsgLayout;
    protected ImageButton inputDelButton;
    protected ImageButton confirmDelButton;
    protected Button confirmButton;

    /**
     * Starts from the "BridgeMode" extra and may be changed by the dialog in onCreate. It picks
     * the send path on confirm and gates bridge push handling.
     */
    private boolean bridgeMode = false;
    /**
     * Set to 1 in onCreate and used as the bank number by both the BLE command and the bridge
     * request.
     */
    private int bankIndex;
    /**
     * Set true once the BLE passcode result arrives, or in onDestroy. The DISCONNECTED state that
     * follows the deliberate disconnect then does not show a second, failure dialog.
     */
    private boolean commandDone;
    /**
     * Counts CONNECTION_FAIL events for the current send and is reset to 0 before each first
     * connect.
     */
    private int connectFailCount;
    /**
     * Delay in milliseconds for bridgeTimeoutRunnable. The 30,000 default is replaced in onCreate
     * by the per-door value from DoorListData.
     */
    private int bridgeWaitTime = 30 * 1000;

    /**
     * Shared by the back, confirm and both clear buttons. A tap within 1000 ms of the last
     * accepted tap on any of them is ignored, e.g. confirm at 5000 ms makes a back tap at 5600 ms
     * do nothing.
     */
    private long lastClickTime = 0;
    /**
     * Replaced on every BLE send; the previous instance is disconnected first.
     */
    private DoorLockBle doorLockBle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_banks_mgt_sub_pass_code01);

        Intent intent = getIntent();
        doorModel = (PermissionRelatedDataModel) intent.getSerializableExtra("CurrentDoor");
        currentDoorId = doorModel.getDoorId();
        bridgeMode = intent.getBooleanExtra("BridgeMode", false);
        // Overrides the 30-second default before any bridge request can start.
        bridgeWaitTime = DoorListData.getBridgeWaitingTime(doorModel.getDoorId());

        bankIndex = 1;

        // Runs before the dialog below can change bridgeMode, so the bridge button's visibility
        // reflects only the intent extra.
        initViews();

        //상단메뉴 배경이미지 설정
        AppUtils.setTopMenuBackground(this, doorModel.getDoorBgUrl(), backgroundImage);

        // Three cases. A software bridge goes straight to the BLE guide and keeps bridgeMode from
        // the intent. A bridge in use asks the user. Otherwise the BLE guide is shown.
        if (DoorListData.isSoftwareBridge(doorModel.getDoorId())) {
            showGuideDoorLockBleDialog(null);
        } else {
            if (DoorListData.isBridgeUsing(doorModel.getDoorId())) {
                // The positive choice switches to bridge mode. The negative choice forces BLE mode
                // and then shows the BLE guide.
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
            } else {
                showGuideDoorLockBleDialog(null);
            }
        }
    }

    private void initViews() {
        //상단메뉴 제목 설정
        titleText = findViewById(R.id.top_menu_title);
        //상단메뉴 배경이미지 설정
        backgroundImage = findViewById(R.id.top_menu_background_img);
        //상단메뉴 브리지 버튼 설정
        ImageButton bridgeBtn = findViewById(R.id.top_menu_right_bridge_button);
        if (bridgeMode) {
            bridgeBtn.setVisibility(View.VISIBLE);
        } else {
            bridgeBtn.setVisibility(View.GONE);
        }
        //상단메뉴 뒤로가기 버튼 설정
        leftButton = findViewById(R.id.top_menu_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 1000 ms debounce as the other buttons, so a double tap cannot finish twice.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });

        //비밀번호 입력 설정
        passCodeInput = findViewById(R.id.door_config_bank_pass_code_input_text);
        // inputWatcher also shows the 4–10 length hint. confirmWatcher only toggles its delete
        // button.
        passCodeInput.addTextChangedListener(inputWatcher);

        //비밀번호 입력 확인 설정
        passCodeConfirmInput = findViewById(R.id.door_config_bank_pass_code_input_confirm_text);
        passCodeConfirmInput.addTextChangedListener(confirmWatcher);

        //비밀번호 노출 체크박스 설정
        CheckBox passCodeDisplay = findViewById(R.id.door_config_bank_pass_code_display_checkbox);
        passCodeDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the digits; unchecked masks them with the number-password
                // variation. Both fields always change together.
                if(isChecked){
                    passCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    passCodeConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    passCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    passCodeConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
                passCodeInput.setSelection(passCodeInput.getText().length());
                passCodeConfirmInput.setSelection(passCodeConfirmInput.getText().length());
            }
        });

        //비밀번호 입력칸 삭제 설정
        inputDelButton = findViewById(R.id.door_config_bank_pass_code_input_del_btn);
        inputDelButton.setOnClickListener(inputClearListener);
        // Hidden until the matching watcher sees text in its field.
        inputDelButton.setVisibility(View.INVISIBLE);

        //비밀번호 입력 확인칸 삭제 설정
        confirmDelButton = findViewById(R.id.door_config_bank_pass_code_input_confirm_del_btn);
        confirmDelButton.setOnClickListener(confirmClearListener);
        confirmDelButton.setVisibility(View.INVISIBLE);

        //비밀번호 불일치 에러메시지
        warningLayout = findViewById(R.id.door_config_bank_password_warring_msg_layout);
        warningLayout.setVisibility(View.GONE);

        //비밀번호가 4~10자리가 아닌 경우 에러메시지
        checkMsgLayout = findViewById(R.id.door_config_bank_password_check_msg_layout);
        checkMsgLayout.setVisibility(View.GONE);

        //확인 버튼 설정
        confirmButton = findViewById(R.id.door_config_mgt_bank_password_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Nothing is sent unless stopSmartEvsaToService returns true.
                if(stopSmartEvsaToService()) {

                    // The bridge path gets the passcode as a parameter; the BLE path reads the
                    // field itself inside setPassCodeByBle.
                    if (bridgeMode) {
                        String passCode = passCodeInput.getText().toString();
                        requestSetPassCodeByBridge(bankIndex, passCode);
                    } else {
                        setPassCodeByBle();
                    }
                }
            }
        });
    }

    /**
     * 비밀번호 입력칸, 비밀번호 입력확인 칸이 같은 비밀번호 인지 체크한다.
     */
    protected boolean handleRootDetection(){
        String passCodeInputText = passCodeInput.getText().toString();
        String passCodeConfirmText = passCodeConfirmInput.getText().toString();

        // Worked cases: "1234"/"1234" gives true, "1234"/"12345" gives false, and two empty fields
        // give false because of the empty check.
        return !passCodeInputText.equals("") && passCodeInputText.equals(passCodeConfirmText);
    }

    /**
     * 위에 메소드를 사용하여 비밀번호 입력칸, 비밀번호 입력확인 칸이 같은지 체크하며
     * 다르면 에러메시지를 출력하고, 비밀번호는 4~10자리 까지만 사용가능하므로
     * 입력칸이 4자리 보다 낮으면 에러메시지를 출력하고 아니면 true.
     */
    protected boolean stopSmartEvsaToService() {
        // Worked cases: "12"/"12" matches but is shorter than 4, so false; "1234"/"1234" gives
        // true; any mismatch gives false. Every false result shows warningLayout and hides
        // checkMsgLayout.
        if(handleRootDetection()){
            if(passCodeInput.getText().toString().length() < 4) {
                warningLayout.setVisibility(View.VISIBLE);
                checkMsgLayout.setVisibility(View.GONE);
                return false;
            } else {
                return true;
            }
        }
        warningLayout.setVisibility(View.VISIBLE);
        checkMsgLayout.setVisibility(View.GONE);
        return false;
    }

    protected void showBankTitle(int currentBank) {
        String bankLabel = getString(R.string.door_config_banks_mgt_item);
        // Zero-pads the bank number to two digits, e.g. 1 becomes "01", then fills the label and
        // number into the title format.
        String bankNo = String.format(Locale.getDefault(), "%02d", currentBank);
        String labelNo = String.format(Locale.getDefault(),
                getString(R.string.door_config_banks_mgt_item_passcode), bankLabel, bankNo);
        titleText.setText(labelNo);
    }

    protected void showPassCodeChangeSuccess(final String newPass, final View.OnClickListener confirmListener) {
        // Posting to the main looper runs the dialog code on the UI thread, whichever thread calls
        // this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String bankLabel = getString(R.string.door_config_banks_mgt_item);
                String msg = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode_change_success_msg), bankLabel, newPass);
                showMessageDialogAlt(msg, DialogType.INFORMATION, confirmListener);
            }
        }, 0);
    }

    protected void showPassCodeChangeFail(final String reason) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String bankLabel = getString(R.string.door_config_banks_mgt_item);
                String msgPrefix = getString(R.string.door_config_banks_mgt_item_passcode_change_fail_msg_02);
                // Formats with the default locale, since no Locale is passed, and puts the reason
                // text into the message.
                String msg = String.format(msgPrefix, bankLabel, reason);
                showMessageDialogAlt(msg, DialogType.WARRING, null);
            }
        }, 0);
    }

    protected void bindKService() {
        // Called from the BLE result handler when the lock answers OVERLAP. It posts a warning
        // dialog with the change_fail_msg_03 text and no listener.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_banks_mgt_item_passcode_change_fail_msg_03);
                showMessageDialogAlt(msg, DialogType.WARRING, null);
            }
        }, 0);
    }

    protected void showDefaultPassCodeChangeFail() {
        // Used when the BLE connection fails for the third time or an unhandled connection state
        // arrives.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(msg, DialogType.WARRING, null);
            }
        }, 0);
    }

    protected void showChangeResult(boolean success, final View.OnClickListener confirmListener) {
        // Success uses the Alt dialog with the caller's listener, which is finishListener in both
        // send paths. Failure uses the plain dialog with no listener. Both are posted to the main
        // looper with a 10 ms delay.
        if (success) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String msg = getString(R.string.door_config_def_password_change_success);
                    showMessageDialogAlt(msg, DialogType.INFORMATION, confirmListener);
                }
            }, 10);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String msg = getString(R.string.door_config_def_password_change_fail_01);
                    showMessageDialog(msg, DialogType.WARRING, null);
                }
            }, 10);
        }
    }

    private void setPassCodeByBle() {
        showProgress();

        // These values are captured before the callback is built, so the callbacks send the
        // passcode as it was when confirm was tapped. The key is converted from its hex string.
        final String bleMac = doorModel.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(doorModel.getEKey());
        final String passCode = passCodeInput.getText().toString();

        // Disconnects the previous instance before a new one is made, so repeated confirms don't
        // leave an earlier connection open.
        if (doorLockBle != null) {
            doorLockBle.disconnect(bleMac);
        }
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String deviceId, EConnectionState connectionState) {
                // Events for any other device are ignored, here and in onCommandResult.
                if (!bleMac.equals(deviceId)) return;

                switch (connectionState) {
                    case CONNECTED:
                    case CONNECTING:
                        break;

                    case DISCONNECTED:
                        hideProgress();
                        // After a result, commandDone is true and the disconnect issued below
                        // stays silent. A drop before any result is reported as a failure.
                        if (!commandDone) showChangeResult(false, null);
                        break;

                    case CONTROL_MODE:
                        // The passcode command is sent only once the lock reaches CONTROL_MODE on
                        // the settings connection.
                        doorLockBle.bankPasscodeSet(bleMac, bankIndex, passCode);
                        break;

                    case CONNECTION_FAIL:
                        // Worked count: the first fail makes it 1 and retries, the second makes it
                        // 2 and retries, the third makes it 3 and gives up. That is at most three
                        // connect attempts per send.
                        connectFailCount++;
                        if (connectFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showDefaultPassCodeChangeFail();
                        }
                        break;

                    default:
                        // Any state not listed above ends the attempt with the generic failure
                        // dialog.
                        hideProgress();
                        showDefaultPassCodeChangeFail();
                        break;
                }
            }

            @Override
            public void onCommandResult(String deviceId, CommandResult commandResult) {
                if (!bleMac.equals(deviceId)) return;

                // Only the bank passcode command's result is handled. commandDone is set before
                // disconnecting so the DISCONNECTED event that follows is not reported as a
                // failure.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_SET) {
                    hideProgress();
                    commandDone = true;
                    doorLockBle.disconnect(bleMac);

                    // Assumes this command's result object is an ECommandResult. Results other
                    // than SUCCESS and OVERLAP fall to the generic failure.
                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result) {
                        case SUCCESS:
                            showChangeResult(true, finishListener);
                            break;

                        case OVERLAP:
                            bindKService();
                            break;

                        default:
                            showChangeResult(false, null);
                            break;
                    }
                }
            }

            @Override
            public void onReceiveDoorState(String deviceId, DoorStateData state) {

            }
        });

        // Both are reset just before the first connect, so each confirm starts with a fresh retry
        // budget and a pending result.
        connectFailCount = 0;
        commandDone = false;
        // Connection progress continues in onConnectionStateChange above.
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    View.OnClickListener inputClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Clearing the field triggers inputWatcher, which hides the delete button and both
            // messages.
            passCodeInput.setText("");
            passCodeInput.selectAll();
            passCodeInput.requestFocus();
        }
    };

    /**
     * 비밀번호 입력칸에 글자를 입력하면 에러메시지를 숨기고
     * 삭제 버튼을 화면에 나타나게도 해주고 글자를 입력한 개수가 4~10자리가 아니면
     * 글자수가 4~10자리 여야 한다는 메시지도 나타나게 해준다.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit hides the mismatch warning. Worked cases: "12" shows the delete button
            // and the length hint, "1234" shows only the delete button, 11 digits shows the hint
            // again, and empty hides the delete button.
            warningLayout.setVisibility(View.GONE);
            checkMsgLayout.setVisibility(View.GONE);
            if (s.length() > 0) {
                inputDelButton.setVisibility(View.VISIBLE);
                if(s.length() < 4 || s.length() > 10 ){
                    checkMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    checkMsgLayout.setVisibility(View.GONE);
                }
            } else {
                inputDelButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnClickListener confirmClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            passCodeConfirmInput.setText("");
            passCodeConfirmInput.selectAll();
            passCodeConfirmInput.requestFocus();
        }
    };

    TextWatcher confirmWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike inputWatcher, this one does no length check; it only hides both messages and
            // toggles its delete button.
            warningLayout.setVisibility(View.GONE);
            checkMsgLayout.setVisibility(View.GONE);
            if (s.length() > 0) {
                confirmDelButton.setVisibility(View.VISIBLE);
            } else {
                confirmDelButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnClickListener finishListener = new View.OnClickListener() {
        // Passed as the success listener by both send paths, so closing the success dialog also
        // leaves this screen.
        @Override
        public void onClick(View v) {
            closeMessageDialogAlt();
            finish();
        }
    };

    /**
     * Created during activity construction, so it runs on that thread's looper. It carries only
     * the bridge timeout.
     */
    private Handler handler = new Handler();
    /**
     * Reports failure if no bridge push or error cancels it within bridgeWaitTime, e.g. 30,000 ms
     * after the request starts.
     */
    private Runnable bridgeTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showChangeResult(false, null);
            hideProgress();
        }
    };

    private void requestSetPassCodeByBridge(int bankIdx, String passCode) {
        showProgress();

        // start timer
        handler.postDelayed(bridgeTimeoutRunnable, bridgeWaitTime);

        // Keeps bankIndex in step with the bank actually requested, for later use by the push
        // handler.
        this.bankIndex = bankIdx;
        long doorSeqId = doorModel.getDoorId();

        DLog.d("requestSetPasscodeByBridge " + doorSeqId + " " + bankIdx);

        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestSetPasscodeByBridge(
                doorSeqId,
                bankIdx,
                passCode,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object result) {
                        RequestSetPasscodeByBridge.Response response = (RequestSetPasscodeByBridge.Response) result;
                        // A SUCCESS response only means the request was accepted. The timer keeps
                        // running, because the real result comes later as a bridge push.
                        if (response.getResultType() != ResultType.SUCCESS) {
                            handler.removeCallbacks(bridgeTimeoutRunnable);
                            hideProgress();
                            showChangeResult(false, null);
                        }

                        DLog.d("requestSetPasscodeByBridge : " + response.getResultType());
                    }

                    @Override
                    public void onFail(String msg) {
                        // A network failure ends the wait at once, so the timeout must be
                        // cancelled to avoid a second failure dialog.
                        handler.removeCallbacks(bridgeTimeoutRunnable);
                        hideProgress();
                        DLog.d("requestSetPasscodeByBridge fail : " + msg);
                        showChangeResult(false, null);
                    }
                }
        );
    }

    IKService serviceCallback2 = new IKService() {
        @Override
        public void onBridgePushData(PushDataModel pushData) {
            // In BLE mode bridge pushes are ignored, so they cannot show a result dialog for a BLE
            // attempt.
            if (!bridgeMode) return;

            DLog.d(pushData.toString());
            switch (pushData.getPushType()) {
                case BRIDGE_DOOR_BANK_SET_PASSCODE:
                    handler.removeCallbacks(bridgeTimeoutRunnable);
                    hideProgress();
                    // Success needs both a SUCCESS bridge control result and isSucceed() to be
                    // true; either one failing shows the failure dialog.
                    boolean result = (pushData.getBridgeControlResultType() == BridgeControlResultType.SUCCESS);
                    if (result) result = pushData.isSucceed();
                    String bankNo = String.format(Locale.getDefault(), "%02d", bankIndex);
                    if (result) {
                        showChangeResult(true, finishListener);
                    } else {
                        showChangeResult(false, null);
                    }
                    break;
            }
        }

        @Override
        public void onPushData(PushType pushType, final long pushKeySeq) {
            switch (pushType) {
            }
        }
    };

    KService kService = null;
    ServiceConnection kServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers serviceCallback2 as soon as the binding is live, so bridge pushes can
            // reach this screen. It also calls doorActionLogSendAll.
            kService = ((KService.KServiceBinder) service).getService();
            kService.setServiceCallback(serviceCallback2);
            kService.doorActionLogSendAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the callback before dropping the reference, so the service no longer points
            // at this screen.
            kService.setServiceCallback(null);
            kService = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Binds on every resume. onPause unbinds, so serviceCallback2 is registered only while the
        // screen is in the foreground.
        bindKService5();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the callback before unbinding. The bridge timeout is not cancelled here and can
        // still fire while paused.
        if (kService != null) {
            kService.setServiceCallback(null);
        }
        unbindService(kServiceConnection);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending timeout so it cannot show a dialog after the screen is gone.
        handler.removeCallbacks(bridgeTimeoutRunnable);
        if (doorLockBle != null) {
            // Set before disconnecting, so the resulting DISCONNECTED event does not show a
            // failure dialog during teardown.
            commandDone = true;
            doorLockBle.disconnect(doorModel.getBleMac());
        }
        super.onDestroy();
    }

    /**
     * Bind smart key we service(KService)
     */
    private void bindKService5() {
        Intent intent = new Intent(this, KService.class);
        // BIND_AUTO_CREATE starts KService if it is not already running; kServiceConnection then
        // receives the binder.
        bindService(intent, kServiceConnection, Context.BIND_AUTO_CREATE);
    }
}
