/*
 * Lets a signed-in user type a door lock's serial number, looks the lock up on the server and,
 * when the lock has no electronic key yet, connects to it over Bluetooth in setting mode to
 * confirm it can be registered. Input is grouped with dashes as it is typed, validated, then sent
 * by fetchDoorLockInfo. The returned DoorLockModel is kept in a field that connectDoorLock, the
 * bond receiver and openRegisterFinish all read. A lock the phone is already bonded to must first
 * be unpaired in system settings, and the bond receiver then resumes the connection. Success opens
 * DoorRegisterFinishActivity, whose OK result closes this screen too.
 */
package com.quavolio.evsato.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.lang.reflect.Method;
import java.util.Set;

public class DoorRegisterSerialActivity extends BaseActivity {

    /**
     * Counts CONNECTION_FAIL events for the current connectDoorLock attempt; connectDoorLock
     * resets it to zero before the first connect.
     */
    private int connectFailCount;

    private UserModel userModel;
    /**
     * Set from the server response in fetchDoorLockInfo and null until a lookup succeeds, which
     * the bond receiver checks before reconnecting.
     */
    private DoorLockModel doorLockModel;
    /**
     * The one live BLE session. connectDoorLock disconnects any previous one before replacing it,
     * and onDestroy disconnects it using doorLockBleMac.
     */
    private DoorLockBle doorLockBle;
    private String doorLockBleMac;

    /**
     * Request code for DoorRegisterFinishActivity. onActivityResult matches it by the literal 300,
     * so the two must stay equal.
     */
    final int requestCode = 300;
    /**
     * Shared by every click listener here, so any accepted tap blocks all buttons for the next
     * 1000 ms.
     */
    private long lastClickTime;

    protected EditText serialInputText;
    protected Button nextButton;
    protected RelativeLayout failLayout;
    private RelativeLayout guideLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_register_serial);
        // The caller must pass a UserModel extra: the log below dereferences it, and
        // openRegisterFinish forwards it.
        userModel = (UserModel) getIntent().getSerializableExtra("UserModel");

        DLog.d("[onCreate] UserModel = " + userModel + " userId = " + userModel.getUserId() + " userName = " + userModel.getName());

        initViews();

        // Listen for bond state changes of Bluetooth devices until the activity is destroyed, so an
        // unpair done in the system Bluetooth settings is still received.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bondStateReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 300:
                if (resultCode == Activity.RESULT_OK) {
                    // Passes the finish screen's result data on to whoever started this screen, so
                    // a completed registration closes both. Any other result code leaves the user
                    // here to try another serial.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Must stay paired with the registration in onCreate. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(bondStateReceiver);
        if (doorLockBle != null) {
            // Drops the BLE link so it does not outlive the screen.
            doorLockBle.disconnect(doorLockBleMac);
        }
        super.onDestroy();
    }

    private void initViews() {
        ImageButton topMenuLeftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(topMenuLeftClickListener);

        guideLayout = (RelativeLayout) findViewById(R.id.door_register_serial_input_guide_layout);
        ImageView guideCloseButton = (ImageView) findViewById(R.id.door_register_serial_input_guide_close);
        guideCloseButton.setOnClickListener(actionClickListener);

        serialInputText = (EditText) findViewById(R.id.door_register_serial_input_text);
        serialInputText.addTextChangedListener(serialTextWatcher);

        failLayout = (RelativeLayout) findViewById(R.id.door_register_serial_input_fail_layout);

        nextButton = (Button) findViewById(R.id.door_register_serial_input_next_button);
        nextButton.setOnClickListener(actionClickListener);
    }

    View.OnClickListener topMenuLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int id = v.getId();
            if (id == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    /**
     * Holds the last dash-grouped form computed by formatSerial, before upper-casing. It is used
     * to stop re-entry and to restore the text when input goes over the length limit.
     */
    String serialText = "";
    TextWatcher serialTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit hides the invalid-serial message that submitSerial may have shown.
            failLayout.setVisibility(View.GONE);
            formatSerial(editable.toString());
        }
    };

    /**
     * Regroups the typed serial into 4, 12, 10 and remaining characters separated by dashes,
     * upper-cased, with the cursor kept at the end. For example, 18 raw characters
     * 'abcdefghijklmnopqr' are written back as 'ABCD-EFGHIJKLMNOP-QR', and 5 characters 'abcde' as
     * 'ABCD-E'.
     */
    private void formatSerial(String s) {
        // More than 33 characters, dashes included, is refused by writing back the previous
        // grouped text, which undoes the last keystroke or paste.
        if (s.length() > 33) {
            serialInputText.setText(serialText.toUpperCase());
            serialInputText.setSelection(serialInputText.getText().length());
            return;
        }

        // setText below calls afterTextChanged again. Once the field matches the stored form, this
        // check ends that loop.
        if (s.equals(serialText)) {
            return;
        } else {
            String txt = s.replace("-", "");
            int len = txt.length();
            serialText = txt;
            boolean isFormat = false;
            if (len > 4 && len <= 16) {
                isFormat = true;
                serialText = txt.substring(0, 4) + "-" + txt.substring(4, len);
            } else if (len > 16 && len <= 26) {
                isFormat = true;
                serialText = txt.substring(0, 4) + "-" + txt.substring(4, 16) + "-" + txt.substring(16, len);
            } else if (len > 26) {
                isFormat = true;
                serialText = txt.substring(0, 4) + "-" + txt.substring(4, 16) + "-" + txt.substring(16, 26) + "-" + txt.substring(26, len);
            }

            // Only grouped lengths are written back. At 4 or fewer characters the field keeps the
            // user's text as typed, while serialText holds it without dashes.
            if (isFormat) {
                serialInputText.setText(serialText.toUpperCase());
                serialInputText.setSelection(serialInputText.getText().length());
            }
        }
    }

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int id = v.getId();
            if (id == R.id.door_register_serial_input_guide_close) {
                guideLayout.setVisibility(View.GONE);
            }

            if (id == R.id.door_register_serial_input_next_button) {
                submitSerial();
            }
        }
    };

    /**
     * Shows the serial-failure message. fetchDoorLockInfo calls it when the lookup fails or the
     * server result is not SUCCESS. Posting to the main looper shows the dialog on the UI thread,
     * after 10 ms, whichever thread calls this.
     */
    protected void handleRootDetection() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                String message = getString(R.string.door_register_serial_fail_msg01);
                showMessageDialog(message, DialogType.INFORMATION, null);
            }
        }, 10);
    }

    /**
     * Shows the check-failure warning used when the BLE connection still fails after the retries
     * or ends in an unlisted state.
     */
    protected void stopSmartEvsaToService() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                String message = getString(R.string.door_register_check_fail_msg02);
                showMessageDialog(message, DialogType.WARRING, null);
            }
        }, 10);
    }

    /**
     * Shows the other check-failure warning. It is used when the lock already has an electronic
     * key, reports EKEY_ERROR, or fails to clear its key.
     */
    protected void bindKService() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                String message = getString(R.string.door_register_check_fail_msg01);
                showMessageDialog(message, DialogType.WARRING, null);
            }
        }, 10);
    }

    /**
     * Validates the serial in raw form, with dashes removed and upper-cased, then starts the
     * lookup. An invalid serial only reveals the fail layout, which the next edit hides again.
     */
    protected void submitSerial() {
        String serial = serialInputText.getText().toString();
        serial = serial.replace("-", "").toUpperCase();
        if (AppUtils.serialNumberCheck(serial)) {
            fetchDoorLockInfo(serial);
        } else {
            failLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the lock's BLE MAC exactly matches the address of a bonded device
     * (case-sensitive string equality), and in that case also shows the dialog that sends the user
     * to Bluetooth settings. After the user unpairs there, bondStateReceiver starts the
     * connection.
     */
    private boolean isDevicePaired(final DoorLockModel model) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Getting a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // If the door lock is already paired, ask the user to unpair it in the Bluetooth settings
        if (pairedDevices.size() > 0) {
            for (final BluetoothDevice device : pairedDevices) {
                DLog.d("isPairing bleMac : " + model.getBleMac() + " device : " + device.getAddress());
                if (device.getAddress().equals(model.getBleMac())) {
                    showBluetoothSettingsDialog();
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private void removeBond(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUnpairDialog(final BluetoothDevice device) {
        showConfirmDialog(getString(R.string.door_register_unpaired_confirm_msg), DialogType.WARRING, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeBond(device);
                        closeConfirmDialog();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectDoorLock(doorLockModel);
                        closeConfirmDialog();
                    }
                });
    }

    /**
     * The dialog closes whether or not a settings screen exists; the resolveActivity check keeps
     * startActivity from failing on devices without one.
     */
    private void showBluetoothSettingsDialog() {
        showMessageDialogAlt(getString(R.string.main_register_unpaired_confirm_msg), DialogType.WARRING, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentOpenBluetoothSettings = new Intent();
                intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                if (intentOpenBluetoothSettings.resolveActivity(getPackageManager()) != null) {
                    startActivity(intentOpenBluetoothSettings);
                }
                closeMessageDialogAlt();
            }
        });
    }


    // Create a BroadcastReceiver for ACTION_BOND_STATE_CHANGED.
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                        BluetoothDevice.ERROR);
                // Only BONDING→BONDED and BONDED→NONE are acted on. The receiver is registered
                // from onCreate until onDestroy.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    DLog.d("Paired");
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    DLog.d("Unpaired");
                    // Reconnects only when the device just unpaired is the lock from the last
                    // lookup, finishing the path started in isDevicePaired.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (doorLockModel != null && device != null && device.getAddress().equals(doorLockModel.getBleMac())) {
                        connectDoorLock(doorLockModel);
                    }
                }
            }
        }
    };

    /**
     * Opens the finish screen with both models and no transition animation; its result comes back
     * to onActivityResult under requestCode.
     */
    private void openRegisterFinish(){
        Intent intent = new Intent(DoorRegisterSerialActivity.this, DoorRegisterFinishActivity.class);
        intent.putExtra("UserModel", userModel);
        intent.putExtra("DoorLockModel", doorLockModel);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    /**
     * Asks the server for the lock matching the serial. A lock with a null or empty eKey counts as
     * unregistered: it is connected to at once, or after unpairing if the phone is already bonded
     * to it. A non-empty eKey shows the bindKService warning instead.
     */
    private void fetchDoorLockInfo(String serialNoParam) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestDoorLockInfo(null, serialNoParam, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                DLog.d("requestDoorLockInfo fail : " + errorMessage);
                handleRootDetection();
            }

            @Override
            public void onSuccess(Object object) {
                RequestDoorLockInfo.Response serverResponse = (RequestDoorLockInfo.Response) object;
                if (serverResponse.getResultType() == ResultType.SUCCESS) {
                    doorLockModel = serverResponse.getData();
                    DLog.d(String.format("mDoorLockModel = %s", doorLockModel.toString()));

                    doorLockModel = serverResponse.getData();
                    if (doorLockModel.getEKey() == null || doorLockModel.getEKey().equals("")) {
                        if (!isDevicePaired(doorLockModel)) {
                            connectDoorLock(doorLockModel);
                        }
                    } else {
                        bindKService();
                    }
                } else {
                    handleRootDetection();
                }
            }
        });
    }

    /**
     * Connects in setting mode and acts on the mode the lock reports. REGISTRATION_MODE opens the
     * finish screen. CONTROL_MODE sends initialize, and the EKEY_CLEAR result then chooses between
     * the finish screen and a warning. The progress indicator stays up until one of these outcomes
     * hides it.
     */
    private void connectDoorLock(final DoorLockModel model) {
        showProgress();
        final String bleMac = model.getBleMac();
        // The connect key is built from a hex string and passed only on the first attempt; retries
        // pass null.
        byte[] connectKey = Utils.hexToByteArray("112233445566");
        if (doorLockBle != null) {
            doorLockBle.disconnect(doorLockBleMac);
        }
        // Remembered for onDestroy, which disconnects by address.
        doorLockBleMac = bleMac;
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(final String address, final EConnectionState connectionState) {
                // Callbacks for any other address, such as a lock from an earlier attempt, are
                // ignored.
                if (!bleMac.equals(address)) {
                    return;
                }
                switch (connectionState) {
                    case DISCONNECTED:
                        hideProgress();
                        break;
                    case CONNECTED:
                        break;
                    case EKEY_ERROR:
                        doorLockBle.disconnect(bleMac);
                        hideProgress();
                        bindKService();
                        break;
                    case CONTROL_MODE:
                        doorLockBle.initialize(bleMac);
                        break;
                    case REGISTRATION_MODE:
                        doorLockBle.disconnect(bleMac);
                        hideProgress();
                        openRegisterFinish();
                        break;
                    case CONNECTION_FAIL:
                        // The counter starts at zero, so failures 1 and 2 retry and the third
                        // gives up: three attempts in all.
                        connectFailCount++;
                        if (connectFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, null);
                        } else {
                            hideProgress();
                            stopSmartEvsaToService();
                        }
                        break;
                    case CONNECTING:
                        break;
                    // Any state not listed ends the attempt with the stopSmartEvsaToService
                    // message.
                    default:
                        hideProgress();
                        stopSmartEvsaToService();
                        break;
                }
            }

            @Override
            public void onCommandResult(final String address, final CommandResult result) {
                // Only EKEY_CLEAR is handled; results of other commands are ignored.
                ECommandResult commandResult = (ECommandResult) result.getResult();
                switch (result.getDoorCommand()) {
                    case EKEY_CLEAR:
                        // The link is dropped before either outcome, since both end this screen's
                        // BLE work.
                        doorLockBle.disconnect(bleMac);
                        if (commandResult == ECommandResult.SUCCESS) {
                            hideProgress();
                            openRegisterFinish();
                        } else {
                            bindKService();
                            hideProgress();
                        }
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(final String address, DoorStateData data) {
            }
        });
        // Reset after the callback is built and before connecting, so each new lock starts with
        // the full retry budget.
        connectFailCount = 0;
        doorLockBle.connectSettingMode(bleMac, connectKey);
    }

}
