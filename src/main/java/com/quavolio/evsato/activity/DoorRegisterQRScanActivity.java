/*
 * Scans a door lock's QR code, checks the text as a serial number, fetches the lock's record from
 * the server, then connects to the lock over BLE in setting mode before handing off to
 * DoorRegisterFinishActivity. Control runs barcodeCallback → loadDoorLockInfo → isDoorPaired →
 * connectDoorLock. The BLE callback opens the finish screen when the lock reports registration
 * mode or a successful eKey clear. The finish screen's OK result is forwarded to this activity's
 * caller. Failures show dialogs whose rescan listener resumes the camera, and a bond-state
 * receiver reconnects once the lock is unpaired in system settings.
 */
package com.quavolio.evsato.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.ResultPoint;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class DoorRegisterQRScanActivity extends BaseActivity {

    /**
     * Request code for DoorRegisterFinishActivity; onActivityResult forwards a result only when it
     * carries this code together with RESULT_OK.
     */
    final int REQUEST_REGISTER_FINISH = 300;
    private boolean permissionGranted = false;
    /**
     * Shared by both click listeners, so a click on either one ignores clicks on the other for the
     * next 1000 ms.
     */
    private long lastClickTime = 0;
    protected CompoundBarcodeView barcodeView;
    private RelativeLayout guideLayout;
    private UserModel userModel;
    /**
     * Null until the first successful server lookup; the bond receiver and onDestroy both read it.
     */
    private DoorLockModel doorLockModel;
    /**
     * Replaced by each connectDoorLock call, and onDestroy disconnects only the latest instance.
     */
    private DoorLockBle doorLockBle;
    /**
     * Counts CONNECTION_FAIL events for the current connect attempt; connectDoorLock resets it to
     * 0.
     */
    private int connectRetryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_register_qrscan);
        // The caller must supply a UserModel extra, because the next line calls methods on it.
        userModel = (UserModel) getIntent().getSerializableExtra("UserModel");
        DLog.d("[onCreate] UserModel = " + userModel + " userId = " + userModel.getUserId() + " userName = " + userModel.getName());
        initViews();
        permissionGranted = checkCameraStoragePermission();
        // The camera stays paused until the guide is closed, either in guideClickListener or in
        // onResume once the guide is already GONE.
        barcodeView.pause();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so bond changes made in Bluetooth
        // settings while this screen is paused are still received.
        registerReceiver(bondStateReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful finish is passed up, with its intent unchanged (including doorId); any
        // other result leaves this screen open.
        if (requestCode == REQUEST_REGISTER_FINISH && resultCode == RESULT_OK) {
            DLog.d("[addDoor] onActivityResult doorId = " + data.getLongExtra("doorId", -1));
            setResult(RESULT_OK, data);
            finish();
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 200 updates the flag, and only the first grant result is checked; an
        // empty array counts as denied.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                permissionGranted = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only after the guide is dismissed, so the camera does not decode behind the
        // guide overlay.
        if (barcodeView != null && guideLayout != null && guideLayout.getVisibility() == View.GONE) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(bondStateReceiver);
        // doorLockBle is set only inside connectDoorLock, which runs after doorLockModel has been
        // assigned, so the MAC lookup has a model to read.
        if (doorLockBle != null) {
            doorLockBle.disconnect(doorLockModel.getBleMac());
        }
        super.onDestroy();
    }

    private void initViews() {
        ImageButton topLeftBtn = (ImageButton) findViewById(R.id.top_menu_left_button);
        topLeftBtn.setOnClickListener(topMenuClickListener);
        barcodeView = (CompoundBarcodeView) findViewById(R.id.door_register_qr_scanner);
        // Continuous decoding delivers every recognised code, so barcodeResult pauses the view to
        // stop repeated server lookups.
        barcodeView.decodeContinuous(barcodeCallback);
        barcodeView.setStatusText("");
        // 가이드
        guideLayout = (RelativeLayout) findViewById(R.id.door_register_gr_scan_guide_layout);
        ImageView guideCloseBtn = (ImageView) findViewById(R.id.door_register_qr_guide_close);
        guideCloseBtn.setOnClickListener(guideClickListener);
    }

    View.OnClickListener topMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debounce: a click at 5000 ms followed by one at 5600 ms gives 600 < 1000, so the
            // second click is dropped and lastClickTime stays at 5000.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
            }
            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener guideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
            }
            if (v.getId() == R.id.door_register_qr_guide_close) {
                DoorRegisterQRScanActivity.this.guideLayout.setVisibility(View.GONE);
                DoorRegisterQRScanActivity.this.barcodeView.resume();
            }
        }
    };

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() == null) {
                return;
            }
            String serialNumber = result.getText().toString();
            // Pausing before validation keeps new decodes from arriving while the dialog or the
            // server request is pending.
            DoorRegisterQRScanActivity.this.barcodeView.pause();
            // An invalid serial stops here; scanning restarts only when the dialog button runs
            // rescanClickListener.
            if (!AppUtils.serialNumberCheck(serialNumber)) {
                String message = getString(R.string.door_register_qr_check_fail);
                showMessageDialog(message, DialogType.INFORMATION, rescanClickListener);
                DoorRegisterQRScanActivity.this.barcodeView.pause();
                return;
            }
            // QR Scan 완료 도어 등록 정보 요청
            loadDoorLockInfo(serialNumber);
            DLog.d("sendGetDoorLockInfoBySerialNum = " + serialNumber);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    protected void showCheckFailDialog() {
        // Posting to the main looper makes the dialog open on the UI thread even when the caller
        // runs on another thread; the delay of 0 still defers it until the current message
        // finishes.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_register_qr_check_fail);
                showMessageDialog(message, DialogType.INFORMATION, null);
            }
        }, 0);
    }

    protected void showCheckFailMsg02Dialog(final OnClickListener listener) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_register_check_fail_msg02);
                showMessageDialog(message, DialogType.WARRING, listener);
            }
        }, 0);
    }

    /**
     * Same as the other dialog helpers, but the dialog is posted 10 ms later.
     */
    protected void showCheckFailMsg01Dialog(final OnClickListener listener) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_register_check_fail_msg01);
                showMessageDialog(message, DialogType.WARRING, listener);
            }
        }, 10);
    }

    /**
     * Compares each bonded device's address with the lock's BLE MAC using exact string equality.
     * On a match it also opens the Bluetooth settings dialog and returns true, so the caller does
     * not connect; the connection then waits for bondStateReceiver to see an unpair. With no
     * bonded devices it returns false.
     */
    private boolean isDoorPaired(DoorLockModel doorLockModel) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                DLog.d("isPairing bleMac : " + doorLockModel.getBleMac() + " device : " + device.getAddress());
                if (device.getAddress().equals(doorLockModel.getBleMac())) {
                    showBluetoothSettingsDialog();
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Calls BluetoothDevice's non-public removeBond through reflection. Any exception is printed
     * and swallowed, so the caller gets no error. The outcome arrives later as an
     * ACTION_BOND_STATE_CHANGED broadcast.
     */
    private void removeBond(BluetoothDevice btDevice) {
        try {
            Method m = btDevice.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(btDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Missing extras default to ERROR, so neither branch below matches.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                        BluetoothDevice.ERROR);

                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    DLog.d("Paired");
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    DLog.d("Unpaired");
                    if (doorLockModel != null) {
                        connectDoorLock(doorLockModel);
                    }
                }
            }
        }
    };

    /**
     * The positive button removes the bond, and the reconnect then comes through
     * bondStateReceiver. The negative button keeps the bond and connects at once.
     */
    private void showUnpairConfirmDialog(final BluetoothDevice device) {
        OnClickListener negativeListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDoorLock(doorLockModel);
                closeConfirmDialog();
            }
        };
        OnClickListener positiveListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBond(device);
                closeConfirmDialog();
            }
        };
        showConfirmDialog(getString(R.string.door_register_unpaired_confirm_msg), DialogType.WARRING, positiveListener, negativeListener);
    }

    private void showBluetoothSettingsDialog() {
        OnClickListener dialogLeftBtnListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bluetoothSettings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                // Checking resolveActivity avoids starting an intent that no activity can handle;
                // the dialog closes in either case.
                if (bluetoothSettings.resolveActivity(getPackageManager()) != null) {
                    startActivity(bluetoothSettings);
                }
                closeMessageDialogAlt();
            }
        };
        showMessageDialogAlt(getString(R.string.main_register_unpaired_confirm_msg), DialogType.WARRING, dialogLeftBtnListener);
    }

    private void openRegisterFinishActivity() {
        Intent doorRegisterFinishActivity = new Intent(this, DoorRegisterFinishActivity.class);
        doorRegisterFinishActivity.putExtra("UserModel", userModel);
        doorRegisterFinishActivity.putExtra("DoorLockModel", doorLockModel);
        // The result comes back through onActivityResult under REQUEST_REGISTER_FINISH.
        // overridePendingTransition(0, 0) turns off the switch animation.
        startActivityForResult(doorRegisterFinishActivity, REQUEST_REGISTER_FINISH);
        overridePendingTransition(0, 0);
    }

    OnClickListener rescanClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMessageDialog();
            // Resumes through the delayed post instead of calling barcodeView.resume directly from
            // the click handler.
            resumeScannerDelayed();
        }
    };

    private void loadDoorLockInfo(String serialNumber) {
        ApiServer20 api = ApiServer20.getInstance(DoorRegisterQRScanActivity.this, KAppInfo.getAppType());
        ApiServer20.ICallbackApiServer20 requestCallback = new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                RequestDoorLockInfo.Response response = (RequestDoorLockInfo.Response) result;
                if (response.getResultType() == ResultType.SUCCESS) {
                    doorLockModel = response.getData();
                    // A record with a non-empty eKey ends the flow with the msg01 dialog and no
                    // BLE connection. Scanning resumes only when that dialog's button is pressed.
                    if (doorLockModel.getEKey() != null && !doorLockModel.getEKey().equals("")) {
                        showCheckFailMsg01Dialog(rescanClickListener);
                    } else {
                        DLog.d(String.format("mDoorLockModel = %s", doorLockModel.toString()));
                        // When the lock is already bonded, isDoorPaired has already shown the
                        // settings dialog, and connecting is left to the bond receiver.
                        if (!isDoorPaired(doorLockModel)) {
                            connectDoorLock(doorLockModel);
                        }
                    }
                } else {
                    showCheckFailDialog();
                    // The fail dialog has no listener, so the scanner is resumed here directly,
                    // right after the dialog is posted.
                    resumeScannerDelayed();
                }
            }

            @Override
            public void onFail(String errorCode) {
                // On a network failure the dialog is shown and the scanner is resumed.
                showCheckFailDialog();
                resumeScannerDelayed();
            }
        };
        // Passes null as the first argument and identifies the lock only by its serial number.
        api.requestDoorLockInfo(null, serialNumber, requestCallback);
    }

    private void resumeScannerDelayed() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Relies on barcodeView having been set in initViews.
                DoorRegisterQRScanActivity.this.barcodeView.resume();
            }
        }, 10);
    }

    private void connectDoorLock(DoorLockModel doorLockModel) {
        // The progress indicator stays visible until a terminal branch of the BLE callbacks hides
        // it.
        showProgress();
        final String bleMac = doorLockModel.getBleMac();
        // This key is used only for the first connect; retries on CONNECTION_FAIL pass null
        // instead.
        byte[] settingKey = Utils.hexToByteArray("112233445566");
        // A new DoorLockBle is created on every call, and its callbacks capture this call's
        // bleMac.
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String macAddress, CommandResult commandResult) {
                // Assumes the command result object is an ECommandResult.
                ECommandResult result = (ECommandResult) commandResult.getResult();
                switch (commandResult.getDoorCommand()) {
                    case EKEY_CLEAR: {
                        // Disconnects whether the clear succeeded or failed; only SUCCESS moves on
                        // to the finish screen.
                        doorLockBle.disconnect(bleMac);
                        if (result == ECommandResult.SUCCESS) {
                            hideProgress();
                            openRegisterFinishActivity();
                        } else {
                            showCheckFailMsg01Dialog(rescanClickListener);
                            hideProgress();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState state) {
                // Events for any other MAC are ignored, so only the lock being registered drives
                // this switch.
                if (!bleMac.equals(macAddress)) {
                    return;
                }
                switch (state) {
                    case DISCONNECTED:
                        hideProgress();
                        break;
                    case CONTROL_MODE:
                        // A lock in control mode is initialized. Afterwards the only command
                        // result acted on is EKEY_CLEAR.
                        doorLockBle.initialize(bleMac);
                        break;
                    case REGISTRATION_MODE:
                        // Registration mode needs no further commands, so the link is closed
                        // before the finish screen opens.
                        doorLockBle.disconnect(bleMac);
                        hideProgress();
                        openRegisterFinishActivity();
                        break;
                    case CONNECTING:
                    case CONNECTED:
                        break;
                    case EKEY_ERROR: {
                        doorLockBle.disconnect(bleMac);
                        hideProgress();
                        showCheckFailMsg01Dialog(rescanClickListener);
                        break;
                    }
                    case CONNECTION_FAIL: {
                        // Trace: the first failure makes the count 1 and retries, the second makes
                        // it 2 and retries, and the third makes it 3 and gives up with msg02. That
                        // allows at most three connect attempts.
                        connectRetryCount++;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, null);
                        } else {
                            hideProgress();
                            showCheckFailMsg02Dialog(rescanClickListener);
                        }
                        break;
                    }
                    default: {
                        // Any state not listed above is treated as a failure and shows the msg02
                        // dialog.
                        hideProgress();
                        showCheckFailMsg02Dialog(rescanClickListener);
                        break;
                    }
                }
            }
        });
        // Reset before connecting, so failures from an earlier lock or attempt do not shorten this
        // one's retries.
        connectRetryCount = 0;
        doorLockBle.connectSettingMode(bleMac, settingKey);
    }
}
