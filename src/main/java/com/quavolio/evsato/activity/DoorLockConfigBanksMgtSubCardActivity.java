/*
 * Lets the user register an NFC card into one numbered bank of a door lock by tapping the card on
 * the phone. While the screen is resumed, NFC reader mode is on and a service is bound. The first
 * NFC-A or NFC-F tag read becomes a card number, which goes one of two ways. It is either written
 * straight to the lock over BLE in setting mode, or, in bridge mode, sent to the server, whose
 * outcome comes back as a push through the bound service or as a timeout. The shared flags
 * tagHandled and cardSetDone block repeat scans and stray disconnect warnings, every outcome ends
 * in a dialog, and success returns the bank number to the caller.
 */
package com.quavolio.evsato.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankCardData;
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
import com.evsato.sdk.server20.api.MobileService.RequestSetCardNoByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;

public class DoorLockConfigBanksMgtSubCardActivity extends BaseActivity {

    /**
     * Door record passed in as the "CurrentDoor" extra; it supplies the BLE MAC, the hex key, the
     * background URL and the door id used for the bridge request.
     */
    private PermissionRelatedDataModel currentDoor;
    /**
     * Replaced by a new instance on each BLE attempt; it stays null in bridge mode, which
     * onDestroy checks before disconnecting.
     */
    private DoorLockBle doorLockBle;
    /**
     * Counts CONNECTION_FAIL events for the current BLE attempt; reset to zero before each first
     * connect.
     */
    private int connectFailCount;
    /**
     * True once a tag has been acted on, so later taps are ignored until a failure dialog is
     * dismissed; the success path leaves it set.
     */
    private boolean tagHandled;
    /**
     * Set when the lock answers the set command, or when the screen is destroyed, so the
     * DISCONNECTED that follows does not also report a failure.
     */
    private boolean cardSetDone;
    /**
     * Action of the launching intent, copied back into the result intent.
     */
    private String action;
    /**
     * Bank slot being written; -1 when the extra is missing, and shown two digits wide, e.g. 3 as
     * "03".
     */
    private int bankNumber;
    /**
     * Milliseconds before the bridge timeout fires; onCreate overwrites the 30000 default with the
     * per-door value.
     */
    private int bridgeWaitingTime = 30000;

    protected TextView topMenuTitle;
    protected ImageView topMenuBackground;
    protected ImageButton topMenuRightButton;
    protected ImageView cardMotionImage;

    /**
     * elapsedRealtime of the last accepted click, shared by the back button and the success
     * dialog, so two taps within one second act only once.
     */
    private long lastClickTime = 0;
    /**
     * Chooses the server bridge path over direct BLE for scanned tags, and is the only gate on
     * handling bridge pushes.
     */
    private boolean bridgeMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_banks_mgt_card);
        // getSerializableExtra returns null when the extra is absent, in which case the next line
        // throws.
        currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId = currentDoor.getDoorId();
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
        bridgeWaitingTime = DoorListData.getBridgeWaitingTime(currentDoor.getDoorId());
        action = getIntent().getAction();
        bankNumber = getIntent().getIntExtra("BankNumber", -1);
        initViews();
        AppUtils.setTopMenuBackground(this, currentDoor.getDoorBgUrl(), topMenuBackground);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns on NFC reader mode; it is paired with the disable in onPause, so tags reach this
        // screen only while it is in the foreground.
        stopSmartEvsaToService();
        // onPause unbinds serviceConnection2, so that unbind relies on this bind having run on
        // each resume.
        bindKService4();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off NFC reader mode.
        bindKService();

        if (kService != null) {
            // The callback is cleared before unbinding so pushes that arrive while paused do not
            // reach this screen.
            kService.setServiceCallback(null);
        }
        unbindService(serviceConnection2);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending bridge timeout so it cannot show a dialog after the screen is gone.
        handler.removeCallbacks(timeoutRunnable);
        if (doorLockBle != null) {
            // Marked done first so the DISCONNECTED caused by this disconnect does not raise the
            // failure warning.
            cardSetDone = true;
            doorLockBle.disconnect(currentDoor.getBleMac());
        }
        super.onDestroy();
    }

    // Read NFC-A and NFC-F tags without checking for NDEF content
    private static int readerFlags = NfcAdapter.FLAG_READER_NFC_A |
            NfcAdapter.FLAG_READER_NFC_F |
            NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

    /**
     * Enables reader mode with readerCallback and readerFlags; it does nothing on a device without
     * an NFC adapter.
     */
    private void stopSmartEvsaToService() {
        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter != null) {
            nfcAdapter.enableReaderMode(this, readerCallback, readerFlags, null);
        }
    }

    /**
     * Disables reader mode; also does nothing without an adapter.
     */
    private void bindKService() {
        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(this);
        }
    }

    private void initViews() {
        topMenuTitle = findViewById(R.id.top_menu_title);
        topMenuBackground = findViewById(R.id.top_menu_background_img);
        topMenuRightButton = findViewById(R.id.top_menu_right_button);
        topMenuRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores a click within 1000 ms of the last accepted one; for example, taps at
                // 5000 and 5600 ms close the screen once.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                lastClickTime = SystemClock.elapsedRealtime();

                finish();
            }
        });
        cardMotionImage = findViewById(R.id.door_config_banks_card_motion_img);
        // Must run after topMenuTitle is found, since showBankTitle writes into it.
        showBankTitle(bankNumber);
        ((AnimationDrawable) cardMotionImage.getBackground()).start();
    }

    /**
     * The id is hex encoded for the BLE path, while the bridge path works from the raw id bytes.
     */
    private void onNfcATag(Tag tag) {
        if (tag != null) {
            final byte[] tagId = tag.getId();
            if (tagId != null) {
                final String fcSerial = AppUtils.byteArrayToHexString(tagId);
                // Reader callbacks do not arrive on the main thread, so the work is posted to the
                // main looper, where tagHandled and the views are used.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!tagHandled) {
                            if (bridgeMode) {
                                // First four id bytes followed by their XOR check byte
                                byte[] bridgeKey = new byte[5];
                                bridgeKey[0] = tagId[0];
                                bridgeKey[1] = tagId[1];
                                bridgeKey[2] = tagId[2];
                                bridgeKey[3] = tagId[3];
                                // For id bytes 12 34 56 78 (hex) the check byte is 12^34=26,
                                // 26^56=70, 70^78=08, giving the five bytes 12 34 56 78 08; an id
                                // shorter than four bytes throws here.
                                bridgeKey[4] = (byte)(tagId[0] ^ tagId[1] ^ tagId[2] ^ tagId[3]);
                                // Flag 0 is Base64.DEFAULT, so the five bytes become eight
                                // characters followed by a newline.
                                String encodedKey = Base64.encodeToString(bridgeKey, 0);
                                requestBridgeCardSet(bankNumber, encodedKey);
                            } else {
                                setBankCardByBle(fcSerial);
                            }
                            // Set after the request starts, so further taps are ignored while it
                            // runs.
                            tagHandled = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * Writes a card number into bankNumber over BLE: it connects in setting mode with the door
     * key, sends bankCardSet once CONTROL_MODE is reached, then reports from onCommandResult or
     * from the disconnect.
     */
    private void setBankCardByBle(String cardNo) {
        showProgress();

        final String bleMac = currentDoor.getBleMac();
        // Both the stored key and the scanned id are hex strings turned back into bytes for the
        // lock.
        final byte[] ek = Utils.hexToByteArray(currentDoor.getEKey());
        final byte[] cn = Utils.hexToByteArray(cardNo);

        doorLockBle = new DoorLockBle(DoorLockConfigBanksMgtSubCardActivity.this, new IDoorLockCallback() {

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState state) {

                // Callbacks for other locks are ignored.
                if (!bleMac.equals(macAddress))
                    return;

                switch (state) {
                    case CONTROL_MODE:
                        // The set command is sent only after the link reaches control mode.
                        doorLockBle.bankCardSet(bleMac, bankNumber, cn);
                        break;
                    case CONNECTED:
                        break;
                    case DISCONNECTED:

                        hideProgress();

                        // A disconnect before any command result counts as a failure.
                        if (!cardSetDone) {
                            String bankNo =
                                    String.format(Locale.getDefault(), "%02d", bankNumber);
                            showSetFailWarning(bankNo);
                        }

                        break;
                    case CONNECTING:
                        break;
                    case CONNECTION_FAIL:

                        connectFailCount++;

                        // Gives three attempts in all: failures one and two reconnect, and the
                        // third, with count 3, stops and shows the warning.
                        if (connectFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, ek);
                        } else {

                            hideProgress();
                            handleRootDetection();

                        }

                        break;
                    default:

                        // Any state not listed is treated as a failure.
                        hideProgress();
                        handleRootDetection();

                        break;
                }
            }

            @Override
            public void onCommandResult(String macAddress, CommandResult commandResult) {
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_CARD_SET) {

                    hideProgress();

                    // Set before disconnecting so the resulting DISCONNECTED shows nothing more.
                    cardSetDone = true;

                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    DoorBankCardData cardData = (DoorBankCardData) commandResult.getData();
                    // Both numbers come from the lock's reply, not from bankNumber; the overlap
                    // number is the one the OVERLAP dialog shows.
                    String bankNo = String.format(Locale.getDefault(), "%02d", cardData.getBankNumber());
                    String overlap = String.format(Locale.getDefault(), "%02d", cardData.getBankNumberOverlap());
                    switch (result) {
                        case SUCCESS:
                            showSetSuccessDialog(bankNo, resultClickListener);
                            break;
                        case OVERLAP:
                            showOverlapDialog(overlap);
                            break;
                        default:
                            showSetFailWarning(bankNo);
                            break;
                    }
                }
            }

            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData stateData) {

            }
        });

        // Reset for this attempt so the count and done flag from an earlier tag do not carry over.
        connectFailCount = 0;
        cardSetDone = false;

        doorLockBle.connectSettingMode(bleMac, ek);
    }

    /**
     * Works like onNfcATag, except the bridge key is the whole id, Base64 encoded with flag 0,
     * with no check byte added.
     */
    private void onNfcFTag(final Tag tag) {
        if (tag != null) {
            final byte[] tagId = tag.getId();
            if (tagId != null) {
                final String felicaId = AppUtils.byteArrayToHexString(tagId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!tagHandled) {
                            if (bridgeMode) {
                                String encodedKey = Base64.encodeToString(tagId, 0);
                                requestBridgeCardSet(bankNumber, encodedKey);
                            } else {
                                setBankNfcIdByBle(felicaId);
                            }
                            tagHandled = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * Same connect, retry and report flow as setBankCardByBle, but the id is sent with
     * bankNfcIdSet.
     */
    private void setBankNfcIdByBle(String cardNo) {
        showProgress();

        final String bleMac = currentDoor.getBleMac();
        final byte[] ek = Utils.hexToByteArray(currentDoor.getEKey());
        final byte[] cn = Utils.hexToByteArray(cardNo);

        doorLockBle = new DoorLockBle(DoorLockConfigBanksMgtSubCardActivity.this, new IDoorLockCallback() {

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState state) {

                if (!bleMac.equals(macAddress))
                    return;

                switch (state) {
                    case CONTROL_MODE:
                        doorLockBle.bankNfcIdSet(bleMac, bankNumber, cn);
                        break;
                    case CONNECTED:
                        break;
                    case DISCONNECTED:

                        hideProgress();

                        if (!cardSetDone) {
                            String bankNo =
                                    String.format(Locale.getDefault(), "%02d", bankNumber);
                            showSetFailWarning(bankNo);
                        }

                        break;
                    case CONNECTING:
                        break;
                    case CONNECTION_FAIL:

                        connectFailCount++;

                        if (connectFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, ek);
                        } else {

                            hideProgress();
                            handleRootDetection();

                        }

                        break;
                    default:

                        hideProgress();
                        handleRootDetection();

                        break;
                }
            }

            @Override
            public void onCommandResult(String macAddress, CommandResult commandResult) {
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_CARD_SET) {

                    hideProgress();

                    cardSetDone = true;

                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    DoorBankCardData cardData = (DoorBankCardData) commandResult.getData();
                    String bankNo = String.format(Locale.getDefault(), "%02d", cardData.getBankNumber());
                    String overlap = String.format(Locale.getDefault(), "%02d", cardData.getBankNumberOverlap());
                    switch (result) {
                        case SUCCESS:
                            showSetSuccessDialog(bankNo, resultClickListener);
                            break;
                        case OVERLAP:
                            showOverlapDialog(overlap);
                            break;
                        default:
                            showSetFailWarning(bankNo);
                            break;
                    }
                }
            }

            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData stateData) {

            }
        });

        connectFailCount = 0;
        cardSetDone = false;

        doorLockBle.connectSettingMode(bleMac, ek);
    }

    private NfcAdapter.ReaderCallback readerCallback = new NfcAdapter.ReaderCallback() {
        @Override
        public void onTagDiscovered(Tag tag) {

            // Tags without an id are dropped before any tech is checked.
            if (tag.getId() == null) {
                return;
            }

            // Every listed tech is checked, so a tag reporting both NfcA and NfcF posts to both
            // handlers; tagHandled lets only the first posted one act.
            for (String techN : tag.getTechList()) {
                if (techN.equals(nfcATech)) {
                    onNfcATag(tag);
                } else if (techN.equals(nfcFTech)) {
                    onNfcFTag(tag);
                }
            }

        }
    };

    /**
     * Tech class names compared with Tag.getTechList; they are read only when a tag arrives, after
     * construction.
     */
    private final String nfcATech = "android.nfc.tech.NfcA";
    private final String nfcFTech = "android.nfc.tech.NfcF";

    /**
     * Shows a warning after three failed connects or an unlisted connection state; dismissing it
     * clears tagHandled so the user can tap a card again.
     */
    protected void handleRootDetection() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String warningMsg = getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(warningMsg, DialogType.WARRING, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tagHandled = false;
                        closeMessageDialog();
                    }
                });
            }
        });

    }

    /**
     * Builds the message from the bank item label and the two-digit bank number; the listener
     * passed in, here resultClickListener, decides what closing does.
     */
    protected void showSetSuccessDialog(final String bankNo, final View.OnClickListener resultClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String item = getString(R.string.door_config_banks_mgt_item);
                String resultMessage = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card_change_success_msg_01), item, bankNo);
                showMessageDialogAlt(resultMessage, DialogType.INFORMATION, resultClickListener);
            }
        });
    }

    /**
     * Dismissing the failure warning clears tagHandled so another scan is accepted.
     */
    protected void showSetFailWarning(final String bankNo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String resultMessage = String.format(getString(R.string.door_config_banks_mgt_item_card_change_fail_msg_02), getString(R.string.door_config_banks_mgt_item), bankNo);
                showMessageDialogAlt(resultMessage, DialogType.WARRING, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tagHandled = false;
                        closeMessageDialogAlt();
                    }
                });
            }
        });
    }

    /**
     * Shown when the lock replies OVERLAP; dismissing it also accepts a new scan.
     */
    protected void showOverlapDialog(final String overlap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String resultMessage = String.format(getString(R.string.door_config_banks_mgt_item_card_change_fail_msg_01), getString(R.string.door_config_banks_mgt_item), overlap);
                showMessageDialogAlt(resultMessage, DialogType.WARRING, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tagHandled = false;
                        closeMessageDialogAlt();
                    }
                });
            }
        });
    }

    /**
     * Called from initViews; for example, bank 7 puts "07" into the title.
     */
    protected void showBankTitle(int bankNumber) {
        String item = getString(R.string.door_config_banks_mgt_item);
        String bankNo = String.format(Locale.getDefault(), "%02d", bankNumber);
        String title = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card), item, bankNo);
        topMenuTitle.setText(title);
    }

    /**
     * Closing the success dialog returns RESULT_OK with the launching action and BankNumber, then
     * finishes; it uses the same one-second debounce as the back button.
     */
    View.OnClickListener resultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;

            lastClickTime = SystemClock.elapsedRealtime();

            closeMessageDialogAlt();

            Intent i = new Intent();
            i.setAction(action);
            i.putExtra("BankNumber", bankNumber);
            setResult(RESULT_OK, i);
            finish();
        }
    };

    /**
     * Starts the timeout, then asks the server to set the card. On a SUCCESS answer nothing is
     * shown, and the outcome is left to a bridge push or to the timeout.
     */
    private void requestBridgeCardSet(int bankNo, String cardNo) {
        showProgress();

        // Posted before the request so a server that never answers still ends in the failure
        // warning after bridgeWaitingTime ms.
        handler.postDelayed(timeoutRunnable, bridgeWaitingTime);

        bankNumber = bankNo;

        long id = currentDoor.getDoorId();

        DLog.d("requestRemoveCardNoByBridge "+id+" "+bankNo+" "+cardNo);

        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestSetCardNoByBridge(id, bankNo, cardNo, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestSetCardNoByBridge.Response response = (RequestSetCardNoByBridge.Response) object;

                // Any result other than SUCCESS cancels the timeout and fails at once; SUCCESS
                // keeps the progress and timeout running.
                if (response.getResultType() != ResultType.SUCCESS) {
                    handler.removeCallbacks(timeoutRunnable);
                    hideProgress();
                    String bankNo = String.format(Locale.getDefault(), "%02d", bankNumber);
                    showSetFailWarning(bankNo);

                }
                DLog.d("requestRemoveCardNoByBridge : "+response.getResultType());
            }

            @Override
            public void onFail(String errorMessage) {
                handler.removeCallbacks(timeoutRunnable);
                hideProgress();
                DLog.d("requestRemoveCardNoByBridge fail : "+errorMessage);
                String bankNo = String.format(Locale.getDefault(), "%02d", bankNumber);
                showSetFailWarning(bankNo);
            }
        });
    }

    /**
     * Created during construction on the main thread, so the timeout runs on the main thread.
     */
    private Handler handler = new Handler();

    // Fires when the bridge gives no answer within the waiting time
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // This runnable does not clear tagHandled; the user gets a new scan by dismissing this
            // warning.
            String bankNo = String.format(Locale.getDefault(), "%02d", bankNumber);
            showSetFailWarning(bankNo);
            hideProgress();
        }
    };

    KService kService = null;

    /**
     * On connect, stores the service, registers kServiceCallback for pushes and calls
     * doorActionLogSendAll.
     */
    ServiceConnection serviceConnection2 = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            KService.KServiceBinder kSB = (KService.KServiceBinder) binder;

            kService = kSB.getService();
            kService.setServiceCallback(kServiceCallback);
            kService.doorActionLogSendAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            kService.setServiceCallback(null);
            kService = null;
        }
    };

    IKService kServiceCallback = new IKService() {

        @Override
        public void onPushData(PushType pushType, long id) {
            switch (pushType) {
            }
        }

        // Only bridge mode handles these; a BRIDGE_DOOR_BANK_SET_RFID push ends the wait started
        // by requestBridgeCardSet.
        @Override
        public void onBridgePushData(PushDataModel pushDataModel) {

            if (!bridgeMode)
                return;

            DLog.d(pushDataModel.toString());

            switch (pushDataModel.getPushType()) {
                case BRIDGE_DOOR_BANK_SET_RFID:

                    handler.removeCallbacks(timeoutRunnable);
                    hideProgress();

                    // Success needs both a SUCCESS control result and isSucceed true; any other
                    // combination shows the failure warning.
                    boolean succeed = false;
                    if (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS)
                        succeed = pushDataModel.isSucceed();

                    String bankNo = String.format(Locale.getDefault(), "%02d", bankNumber);

                    if (succeed) {
                        showSetSuccessDialog(bankNo, resultClickListener);
                    } else {
                        showSetFailWarning(bankNo);
                    }

                    break;
            }
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; serviceConnection2 receives the
     * binder.
     */
    private void bindKService4() {

        Intent intent = new Intent(this, KService.class);
        bindService(intent, serviceConnection2, Context.BIND_AUTO_CREATE);
    }

}
