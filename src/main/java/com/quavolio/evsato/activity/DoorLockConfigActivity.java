/*
 * Shows and edits the settings of one door lock that arrives in the intent as "CurrentDoor", along
 * with its alarm flags and a bridge-mode flag. It loads the lock's serial and picture from the
 * server. Name, location and alarm edits go to the server right away and are copied back into
 * `currentDoor` and the shared door list on success. Smart open and magic touch are kept mutually
 * exclusive, stored locally and pushed to the server. Deleting a door runs in two stages: the
 * lock's eKey is cleared over Bluetooth, then the door is removed on the server. The `ekeyCleared`
 * and `doorRemoved` flags, `handler` and `timeoutRunnable` tie those stages together, and
 * `finish()` reports whether anything changed.
 */
package com.quavolio.evsato.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.DoorAlarmData;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.smart.ESensitivity;
import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.data.smart.SmartEvsaToData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.authentication.FingerPrintConfirmDialog;
import com.quavolio.evsato.dialog.authentication.PasswordConfirmDialog;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.BitmapUtil;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.DoorFunction;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RemoveDoor;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorPermission;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.data.UpdateDoorData;
import com.evsato.sdk.server20.data.UpdateDoorPermissionData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * Screen fields are bound in `bindViews()` and hidden or shown per user type and lock model in
 * `applyVisibility()`. Most user actions end in an asynchronous `ApiServer20` call wrapped in
 * `showProgress()`/`hideProgress()`.
 */
public class DoorLockConfigActivity extends BaseActivity {
    protected TextView modelView;
    protected TextView serialView;
    protected ImageView topMenuBackgroundImage;
    protected LinearLayout defLayout;
    protected ImageView doorImage;
    protected Button nameButton;
    protected Button locationButton;
    protected Button passwordButton;
    protected Button onetimeButton;
    protected Button masterPasswordButton;
    protected Button banksButton;
    protected Button otpButton;
    protected ToggleButton alarmReceiveSwitch;
    protected ToggleButton alarmSendSwitch;
    protected TextView deleteTextView;
    protected ToggleButton smartOpenSwitch;
    protected TextView smartOpenView;
    protected Intent smartOpenIntent;
    protected ToggleButton magicTouchSwitch;
    protected TextView magicTouchView;
    protected Intent magicTouchIntent;
    protected Button deviceMgtButton;
    protected ImageButton topMenuLeftButton;
    protected LinearLayout deviceMgtLayout;
    protected RelativeLayout nameLayout;
    protected RelativeLayout locationLayout;
    protected LinearLayout passwordGroup01Layout;
    protected RelativeLayout passwordLayout;
    protected RelativeLayout onetimeLayout;
    protected LinearLayout passwordGroup02Layout;
    protected RelativeLayout masterPasswordLayout;
    protected RelativeLayout banksLayout;
    protected RelativeLayout otpLayout;
    protected RelativeLayout alarmReceiveLayout;
    protected RelativeLayout alarmSendLayout;
    protected RelativeLayout deleteLayout;
    /**
     * Shared by every debounced listener. A click on any one of them blocks clicks on all the
     * others for the next second (two seconds for the location button).
     */
    private long lastClickTime = 0;
    /**
     * Set only when the lock-info request succeeds. It is read only inside that callback.
     */
    private DoorLockModel doorLockInfo;
    /**
     * Kept in a field so the password-verify callback can close it once the server accepts the
     * password.
     */
    PasswordConfirmDialog passwordConfirmDialog;
    /**
     * Null until `reconnectListener` creates it, and that listener starts every delete flow. The
     * delete callbacks and `timeoutRunnable` use it without a null check, so the delete flow must
     * not be entered by any other route first.
     */
    private Handler handler;
    private DoorAlarmData doorAlarmData;
    /**
     * Forwarded unchanged to the password, master passcode and banks screens.
     */
    private boolean bridgeMode;
    /**
     * The door being edited. It is changed in place after each successful server update and
     * returned to the caller from `applyActivityResult()`.
     */
    private PermissionRelatedDataModel currentDoor;

    /**
     * Request code that `onActivityResult` matches to recognise the reply from the location
     * picker.
     */
    private final int locationRequestCode = 100;
    /**
     * Set once smart-key settings are saved, so `finish()` returns RESULT_OK even when
     * `currentDoor` itself is unchanged.
     */
    private boolean settingsChanged = false;


    View.OnClickListener smartOpenToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toggle has already flipped its own state by the time `onClick` runs. Flipping it
            // back undoes a click that is ignored. Example: last click at 10.0 s, tap at 10.5 s,
            // 500 ms is less than 1000, so the switch is restored and nothing else happens.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                ((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked());
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            final ToggleButton button = (ToggleButton) v;
            // Only switching on is checked. It needs a saved door location and both Bluetooth and
            // GPS on, otherwise the switch is forced back off with a warning. Switching off always
            // goes through.
            if (button.isChecked()) {
                if (currentDoor.getLocation() == null) {
                    showLocationNotSet();
                    button.setChecked(false);
                    return;
                }

                boolean isBleOff = AppUtils.isBleOff();
                boolean isGpsOff = AppUtils.isGpsOff(getApplicationContext());

                if (isBleOff || isGpsOff) {
                    showGpsBluetoothNotSet();
                    button.setChecked(false);
                    return;
                }
            }

            // Reached both for switching on after the checks pass and for switching off.
            onSmartOpenToggled(button.isChecked());
        }
    };

    View.OnClickListener magicTouchToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                ((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked());
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            ToggleButton button = (ToggleButton) v;
            // Same preconditions as smart open: a saved location plus Bluetooth and GPS on.
            // Failing any of them unchecks the switch.
            if (button.isChecked()) {
                if (currentDoor.getLocation() == null) {
                    showLocationNotSet();
                    button.setChecked(false);
                    return;
                }

                boolean isBleOff = AppUtils.isBleOff();
                boolean isGpsOff = AppUtils.isGpsOff(getApplicationContext());

                if (isBleOff || isGpsOff) {
                    showGpsBluetoothNotSet();
                    button.setChecked(false);
                    return;
                }
            }

            onMagicTouchToggled(button.isChecked());
        }
    };

    View.OnClickListener topMenuBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            int viewId = v.getId();
            if (viewId == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener doorConfigClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            // A view has one id, so at most one of these independent branches runs per click.
            int viewId = v.getId();
            if (viewId == R.id.door_config_name_btn) {
                showDoorNameDialog(v);
            }
            if (viewId == R.id.door_config_location_btn) {
                // The location dialog opens only when the permission is already granted. Otherwise
                // the grant arrives later in `onRequestPermissionsResult`.
                boolean isPermission = checkLocationPermission();
                if (isPermission) {
                    showDoorLocationDialog(v, false);
                }
            }
            if (viewId == R.id.door_config_password_btn) {
                openPasswordSettings(v.getContext());
            }
            if (viewId == R.id.door_config_onetime_btn) {
                openOnetimePasswordSettings(v.getContext());
            }
            if (viewId == R.id.door_config_delete_btn) {
                confirmDelete(null);
            }
            if (viewId == R.id.door_config_smart_open) {
                openSmartOpenSettings(smartOpenIntent);
            }
            if (viewId == R.id.door_config_magic_touch) {
                openMagicTouchSettings(magicTouchIntent);
            }
        }
    };

    View.OnClickListener deleteConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            // The confirm dialog is closed before the accepted action runs.
            closeConfirmDialog();
            onDeleteAccepted();
        }
    };

    View.OnClickListener deleteCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            closeConfirmDialog();
        }
    };

    View.OnClickListener smartOpenDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMessageDialogAlt();
        }
    };

    View.OnClickListener magicTouchDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMessageDialogAlt();
        }
    };

    /**
     * Closes only the failure message. The password dialog stays open because `verifyPassword3`
     * closes it only on success, so the user can enter the password again.
     */
    View.OnClickListener passwordRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            closeMessageDialog();
        }
    };

    /**
     * Both alarm switches share this listener. Each click sends the combined state of the two
     * switches, built by `buildActLogConfig()`.
     */
    View.OnClickListener updatePermissionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Undoes the toggle's own flip for an ignored click, as in the smart open listener.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                ((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked());
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            updateDoorPermission();
        }
    };

    /**
     * Confirm action of the delete dialog and the start of the delete flow. It creates `handler`
     * before `continueDeleteFlow()`, which the BLE and server callbacks rely on.
     */
    View.OnClickListener reconnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeConfirmDialog();
            if (handler == null) {
                handler = new Handler();
            }

            continueDeleteFlow();
        }
    };

    /**
     * Runs when the user dismisses the delete-success message. It marks the door deleted so
     * `applyActivityResult()` returns RESULT_OK, drops it from the shared list and widget data,
     * and leaves the screen.
     */
    View.OnClickListener deleteDoorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DoorLockConfigActivity.this.bindKService();
            currentDoor.setDeleted(true);
            removeDoorFromList(currentDoor);
            finish();
        }
    };

    /**
     * Together with `ekeyCleared`, records which delete stage has finished, so a retry resumes at
     * the first unfinished stage. Example: eKey cleared but server removal failed; a retry calls
     * only `removeDoorFromServer()`.
     */
    boolean doorRemoved = false;
    boolean ekeyCleared = false;

    /**
     * Counts BLE connection failures within one `connectAndClearEkey()` run. It is reset to zero
     * at each run.
     */
    private int connectRetryCount;
    /**
     * Posted 30 s after the lock enters control mode and cancelled when the eKey-clear result or a
     * server reply arrives. If it fires with the eKey not yet cleared, it falls back to
     * `connectForRegister`. If only the server stage is pending, it shows the failure dialog.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            DoorLockConfigActivity.this.hideProgress();

            // Both stages already finished, so a late timeout does nothing.
            if (ekeyCleared && doorRemoved) {
                return;
            }

            if (!ekeyCleared) {
                DoorLockConfigActivity.this.connectForRegister(currentDoor.getBleMac());
            } else if (!doorRemoved) {
                DoorLockConfigActivity.this.showDeleteFailDialog();
            }
        }
    };

    /**
     * Retry button of the delete-failure dialog. It closes that dialog and resumes at the
     * unfinished stage.
     */
    View.OnClickListener retryConnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            DoorLockConfigActivity.this.hideLoading();
            continueDeleteFlow();
        }
    };

    View.OnClickListener cancelConnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            DoorLockConfigActivity.this.hideLoading();
        }
    };

    /**
     * Replaced by each connect method. `onDestroy` disconnects whichever instance was created
     * last.
     */
    private DoorLockBle doorLockBle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config);

        // "CurrentDoor" and "DoorAlarmData" are required. Both are dereferenced without null
        // checks, here and in `bindViews()`.
        currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        doorAlarmData = (DoorAlarmData) getIntent().getSerializableExtra("DoorAlarmData");
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);

        currentDoorId = currentDoor.getDoorId();
        boolean isUseCamera = currentDoor.getDoorLockModel().equals("GKW-2000");
        // Must run before `applyVisibility`, which reads the layout fields bound here.
        bindViews();

        AppUtils.setTopMenuBackground(this, currentDoor.getDoorBgUrl(), topMenuBackgroundImage);
        applyVisibility(currentDoor.getUserType(), currentDoor.getDoorLockModel());

        // Asynchronous. The model, serial and image appear when the response arrives.
        loadDoorLockInfo();

        // The lock-settings check runs only for EVSATO accounts with that option turned on.
        // Cancelling it finishes the activity.
        if (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO) {
            AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
            boolean isAfterUse = appInfo.isLockSettingsUse();
            if (isAfterUse) {
                checkAuthentication();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending delete timeout from running after the activity is gone.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }

        if (doorLockBle != null) {
            doorLockBle.disconnect(currentDoor.getBleMac());
        }

        DLog.d("onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Sets the result before the real finish, so every exit path reports changes. Those paths
        // include the back button, a cancelled authentication and a completed delete.
        applyActivityResult();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == locationRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // -1 is the default when an extra is missing. If either coordinate equals -1,
                    // the location is treated as cleared.
                    double newLatitude = data.getDoubleExtra("selectedLatitude", -1);
                    double newLongitude = data.getDoubleExtra("selectedLongitude", -1);

                    if (newLatitude == -1 || newLongitude == -1) {
                        // The tag is set before the text on purpose. `setText` fires the location
                        // TextWatcher, and `updateDoorLocation()` reads the tag to decide what to
                        // send.
                        locationButton.setTag(null);
                        locationButton.setText("");
                    } else {
                        Location newLocation = new Location("MyLocation");
                        newLocation.setLatitude(newLatitude);
                        newLocation.setLongitude(newLongitude);
                        locationButton.setTag(newLocation);
                        String address = AppUtils.getGeoAddressData(this, newLocation.getLatitude(), newLocation.getLongitude());
                        locationButton.setText(address);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 300 is handled. When the first permission is granted, the location
        // dialog opens.
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showProgress();
                showDoorLocationDialog(locationButton, false);
            }
        }
    }

    private void applyVisibility(int userType, String modelName) {
        // User type 2 falls through into case 1. It hides the default layout and then everything
        // case 1 hides. Any other value shows the per-model rows.
        switch (userType) {
            case 2:
                defLayout.setVisibility(View.GONE);
                deviceMgtLayout.setVisibility(View.GONE);
                // falls through

            case 1:
                deviceMgtLayout.setVisibility(View.GONE);
                passwordGroup02Layout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                passwordGroup01Layout.setVisibility(View.GONE);
                passwordGroup02Layout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                break;

            default :
                // Each row is shown only when `DoorFunction` reports that the lock model supports
                // it.
                passwordLayout.setVisibility(DoorFunction.isUsePassword(modelName) ? View.VISIBLE : View.GONE);
                onetimeLayout.setVisibility(DoorFunction.isOneTimePassword(modelName) ? View.VISIBLE : View.GONE);
                deviceMgtLayout.setVisibility(DoorFunction.isUseDeviceMgt(modelName) ? View.VISIBLE : View.GONE);
                masterPasswordLayout.setVisibility(DoorFunction.isUseMasterPassCode(modelName) ? View.VISIBLE : View.GONE);

                banksLayout.setVisibility(DoorFunction.isUsePassCodeCard(modelName) ? View.VISIBLE : View.GONE);
                otpLayout.setVisibility(DoorFunction.isUseOtp(modelName) ? View.VISIBLE : View.GONE);
                TextView banksView = (TextView)findViewById(R.id.door_config_banks_view);
                String title = getResources().getString(R.string.door_config_banks_mgt_title);
                // The banks row title depends on whether the model uses the passcode-only banks
                // layout.
                banksView.setText(DoorFunction.isBanksLayoutPassOnly(modelName) ?
                        getResources().getString(R.string.door_config_banks_mgt_passcode_only_title) : title);
                break;
        }
    }

    /**
     * Binds every view, wires the listeners and fills the initial values from `currentDoor` and
     * `doorAlarmData`.
     */
    private void bindViews() {
        topMenuBackgroundImage = (ImageView)findViewById(R.id.top_menu_background_img);
        topMenuLeftButton = (ImageButton)findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(topMenuBackListener);
        doorImage = (ImageView)findViewById(R.id.door_config_image);
        modelView = (TextView)findViewById(R.id.door_config_model);
        serialView = (TextView)findViewById(R.id.door_config_serial);
        defLayout = (LinearLayout)findViewById(R.id.door_config_def_layout);

        deviceMgtLayout = (LinearLayout)findViewById(R.id.door_config_device_mgt_layout);
        nameLayout = (RelativeLayout)findViewById(R.id.door_config_name_layout);
        locationLayout = (RelativeLayout)findViewById(R.id.door_config_location_layout);
        passwordGroup01Layout = (LinearLayout)findViewById(R.id.door_config_password_group01_layout);
        passwordLayout = (RelativeLayout)findViewById(R.id.door_config_password_layout);
        onetimeLayout = (RelativeLayout)findViewById(R.id.door_config_onetime_layout);
        passwordGroup02Layout = (LinearLayout)findViewById(R.id.door_config_password_group02_layout);
        masterPasswordLayout = (RelativeLayout)findViewById(R.id.door_config_master_password_layout);
        banksLayout = (RelativeLayout)findViewById(R.id.door_config_banks_layout);
        otpLayout = (RelativeLayout)findViewById(R.id.door_config_otp_layout);
        alarmReceiveLayout = (RelativeLayout)findViewById(R.id.door_config_alarm_receive_layout);
        alarmSendLayout = (RelativeLayout)findViewById(R.id.door_config_alarm_send_layout);
        deleteLayout = (RelativeLayout)findViewById(R.id.door_config_delete_layout);

        deviceMgtButton = (Button)findViewById(R.id.door_config_device_mgt_btn);

        nameButton = (Button)findViewById(R.id.door_config_name_btn);
        nameButton.setOnClickListener(doorConfigClickListener);
        locationButton = (Button)findViewById(R.id.door_config_location_btn);
        locationButton.setOnClickListener(doorConfigClickListener);
        passwordButton = (Button)findViewById(R.id.door_config_password_btn);
        passwordButton.setOnClickListener(doorConfigClickListener);
        onetimeButton = (Button)findViewById(R.id.door_config_onetime_btn);
        onetimeButton.setOnClickListener(doorConfigClickListener);
        masterPasswordButton = (Button)findViewById(R.id.door_config_master_password_btn);
        banksButton = (Button)findViewById(R.id.door_config_banks_btn);
        otpButton = (Button)findViewById(R.id.door_config_otp_btn);
        alarmReceiveSwitch = (ToggleButton)findViewById(R.id.door_config_alarm_receive_switch);
        alarmSendSwitch = (ToggleButton)findViewById(R.id.door_config_alarm_send_switch);
        deleteTextView = (TextView)findViewById(R.id.door_config_delete_btn);

        smartOpenView = (TextView)findViewById(R.id.door_config_smart_open);
        smartOpenView.setOnClickListener(doorConfigClickListener);
        smartOpenSwitch = (ToggleButton)findViewById(R.id.door_config_smart_open_switch);
        magicTouchView = (TextView)findViewById(R.id.door_config_magic_touch);
        magicTouchView.setOnClickListener(doorConfigClickListener);
        magicTouchSwitch = (ToggleButton)findViewById(R.id.door_config_magic_touch_switch);

        topMenuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        nameButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any text change sends a rename. The checks in `updateDoorName` stop the initial
                // `setText` from reaching the server.
                updateDoorName(editable.toString());
            }
        });

        long doorId = currentDoor.getDoorId();

        Location currentLocation = currentDoor.getLocation();
        Location location = null;
        String geoAddress = "";

        // A stored location counts as set only when both latitude and longitude are non-zero.
        // Example: (0, 127.0) leaves the button empty with no tag.
        if ((currentLocation != null) && (currentLocation.getLatitude() != 0) && (currentLocation.getLongitude() != 0)) {
            String language = AppUtils.getLanguageCode(this);
            geoAddress = AppUtils.getGeoAddress(
                    this,
                    doorId,
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude(),
                    language);
            location = currentLocation;
        }

        // Radius는 어플에서 관리함
        if (doorAlarmData.isSmartOpen() || doorAlarmData.isMagicTouch()) {
            SmartEvsaToData smartEvsaToData = AppInfo.getInstance(getApplicationContext())
                    .getSmartEvsaToData(doorId);

            if (location != null) {
                // The smart-key radius is carried in the Location's accuracy field. Because
                // `location` is the same object as `currentDoor`'s location, the door's stored
                // location is changed too.
                location.setAccuracy(smartEvsaToData.getRadius());
            }
        }

        // Text is set before the TextWatcher below is added, so this initial value does not
        // trigger `updateDoorLocation()`.
        locationButton.setTag(location);
        locationButton.setText(geoAddress);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location button uses a two-second window instead of the one second used
                // elsewhere.
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                openLocationPicker();
            }
        });

        locationButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // `updateDoorLocation()` compares with the door's stored coordinates and sends
                // nothing when they match.
                updateDoorLocation();
            }
        });

        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPasswordSettings(view.getContext());
            }
        });

        onetimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOnetimePasswordSettings(view.getContext());
            }
        });

        alarmReceiveSwitch.setOnClickListener(updatePermissionListener);
        alarmSendSwitch.setOnClickListener(updatePermissionListener);

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion always passes through a confirm dialog whose accept action starts the
                // delete flow.
                confirmDelete(reconnectListener);
            }
        });

        // Fires the name TextWatcher. `updateDoorName` returns early because the text equals the
        // door's current name.
        nameButton.setText(currentDoor.getDoorName());
        alarmReceiveSwitch.setChecked(doorAlarmData.isResAlarm());
        alarmSendSwitch.setChecked(doorAlarmData.isSendAlarm());
        smartOpenSwitch.setChecked(doorAlarmData.isSmartOpen());
        smartOpenSwitch.setOnClickListener(smartOpenToggleListener);
        magicTouchSwitch.setChecked(doorAlarmData.isMagicTouch());
        magicTouchSwitch.setOnClickListener(magicTouchToggleListener);
        smartOpenView.setEnabled(true);
        magicTouchView.setEnabled(true);
        // The door is put into both intents once, at setup time.
        smartOpenIntent = new Intent(this, DoorSmartOpenConfigActivity.class);
        smartOpenIntent.putExtra("CurrentDoor", currentDoor);
        magicTouchIntent = new Intent(this, DoorMagicTouchConfigActivity.class);
        magicTouchIntent.putExtra("CurrentDoor", currentDoor);

        deviceMgtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), DoorLockConfigDeviceMgtActivity.class);
                intent.putExtra("CurrentDoor", currentDoor);
                startActivity(intent);
            }
        });

        masterPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), DoorLockConfigMasterPassCodeActivity.class);
                intent.putExtra("CurrentDoor", currentDoor);
                intent.putExtra("BridgeMode", bridgeMode);
                startActivity(intent);
            }
        });

        banksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress is shown first and hidden again only when the model matches neither
                // banks layout and nothing is opened.
                showProgress();
                Class cls = null;
                String modelName = currentDoor.getDoorLockModel();

                if (DoorFunction.isBanksLayoutDef(modelName)) {
                    cls = DoorLockConfigBanksMgtMainActivity.class;
                } else if (DoorFunction.isBanksLayoutPassOnly(modelName)) {
                    cls = DoorLockConfigBanksMgtMainPassOnlyActivity.class;
                }

                if (cls == null) {
                    hideProgress();
                    return;
                }

                Intent intent = new Intent(view.getContext(), cls);
                intent.putExtra("CurrentDoor", currentDoor);
                intent.putExtra("BridgeMode", bridgeMode);
                startActivity(intent);
            }
        });

        otpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(v.getContext(), DoorLockOTPActivity.class);
                intent.putExtra("CurrentDoor", currentDoor);
                startActivity(intent);
            }
        });
    }

    /**
     * The serial is formatted into a localised string resource. The image is then loaded
     * asynchronously.
     */
    protected void showDoorInfo(String doorName, String serial, String imageUrl) {
        String serialText = String.format(Locale.getDefault(), getString(R.string.door_config_serial), serial);
        modelView.setText(doorName);
        serialView.setText(serialText);
        loadDoorImage(imageUrl);
    }

    protected void confirmDelete(final View.OnClickListener listener) {
        // A null listener falls back to `deleteConfirmListener`. The message embeds the name
        // currently shown on the name button.
        View.OnClickListener listener1 = listener;
        if (listener == null) {
            listener1 = deleteConfirmListener;
        }

        String text = String.format(
                Locale.getDefault(),
                getString(R.string.door_config_def_delete_confirm),
                nameButton.getText());

        showConfirmDialog(
                text,
                DialogType.INFORMATION,
                listener1,
                deleteCancelListener);
    }

    protected void showNameSuccess() {
        String msg = String.format(getString(R.string.door_config_def_name_success));
        showMessageDialogAlt(msg, DialogType.INFORMATION, null);
    }

    protected void showLocationSuccess() {
        String msg = String.format(getString(R.string.door_config_def_location_success));
        showMessageDialogAlt(msg, DialogType.INFORMATION, null);
    }

    protected void showDeleteSuccess(String doorName, View.OnClickListener listener) {
        String msg = String.format(getString(R.string.door_config_def_delete_success), doorName);
        showMessageDialogAlt(msg, DialogType.INFORMATION, listener);
    }

    protected void showPasswordChangeFail(String doorName) {
        String msg = getString(R.string.door_config_def_password_change_fail);
        showMessageDialog(msg, DialogType.WARRING, null);
    }

    /**
     * Only closes the alternate message dialog. `deleteDoorListener` calls it to dismiss the
     * delete-success message.
     */
    protected void bindKService() {
        closeMessageDialogAlt();
    }

    protected void showLocationNotSet() {
        String msg = getString(R.string.door_config_def_location_not_set);
        showMessageDialog(msg, DialogType.WARRING, null);
    }

    protected void showGpsBluetoothNotSet() {
        String msg = getString(R.string.door_config_def_gps_and_bluetooth_not_set);
        showMessageDialog(msg, DialogType.WARRING, null);
    }

    private void openSmartOpenSettings(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    protected void confirmSmartOpen(boolean value) {
        String text = getString(value ? R.string.door_config_smart_open_choice : R.string.door_config_smart_evsato_release);
        showMessageDialogAlt(text, DialogType.INFORMATION, smartOpenDialogListener);
    }

    private void openMagicTouchSettings(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    protected void confirmMagicTouch(boolean value) {
        String text = getString(value ? R.string.door_config_magic_touch_choice : R.string.door_config_smart_evsato_release);
        showMessageDialogAlt(text, DialogType.INFORMATION, magicTouchDialogListener);
    }

    protected void showInformDialog(String msg, View.OnClickListener listener1, View.OnClickListener listener2) {
        showConfirmDialog(msg, DialogType.INFORMATION, listener1, listener2);
    }

    protected void hideLoading() {
        closeConfirmDialog();
    }

    /**
     * Returns RESULT_CANCELED only when the door was neither changed nor deleted and no smart-key
     * setting was saved. Otherwise it returns RESULT_OK with `currentDoor` attached.
     */
    private void applyActivityResult() {
        if (!currentDoor.isChanged() && !currentDoor.isDeleted() && !settingsChanged) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("CurrentDoor", currentDoor);
            setResult(RESULT_OK, data);
        }
    }

    private void openLocationPicker() {
        Location currentLocation = null;
        // -1 tells the picker that no location is set. This matches the sentinel
        // `onActivityResult` checks on return.
        double latitude = -1;
        double longitude = -1;

        if (locationButton.getTag() != null) {
            currentLocation = (Location) locationButton.getTag();
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
        }

        long doorId = currentDoor.getDoorId();
        Intent intent = new Intent(this, DoorLocationRegisterActivity.class);
        intent.putExtra("doorId", doorId);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivityForResult(intent, locationRequestCode);
    }

    protected void showPasswordVerifyFail() {
        showMessageDialog(getString(R.string.my_page_password_change_confirm_fail_msg1), DialogType.WARRING, passwordRetryListener);
    }

    private void saveSmartKeySettings() {
        long doorId = currentDoor.getDoorId();
        SmartEvsaToData smartEvsaToData = AppInfo.getInstance(getApplicationContext()).getSmartEvsaToData(doorId);

        // Smart open takes priority when both switches are checked. The toggle handlers normally
        // uncheck the other switch first, so at most one mode is set.
        if (smartOpenSwitch.isChecked()) {
            smartEvsaToData.setOperationMode(ESmartOperationMode.SMART_OPEN);
        } else {
            if (magicTouchSwitch.isChecked()) {
                smartEvsaToData.setOperationMode(ESmartOperationMode.MAGIC_TOUCH);
            } else {
                smartEvsaToData.setOperationMode(ESmartOperationMode.NONE);
            }
        }

        // Saved locally first, then pushed to the server. `settingsChanged` makes `finish()`
        // report the change even if the push fails.
        AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(smartEvsaToData);
        settingsChanged = true;
        pushSmartKeySettings(smartEvsaToData);
    }

    private void onSmartOpenToggled(boolean isChecked) {
        // Unchecking the other switch in code does not fire its click listener, so only this
        // handler saves.
        if (isChecked) {
            magicTouchSwitch.setChecked(false);
        }

        confirmSmartOpen(isChecked);
        // Saves after the mutual exclusion above, so `saveSmartKeySettings` sees the final state
        // of both switches.
        saveSmartKeySettings();
        reloadSmartKeyData();
    }

    private void onMagicTouchToggled(boolean isChecked) {
        if (isChecked) {
            smartOpenSwitch.setChecked(false);
        }

        confirmMagicTouch(isChecked);
        saveSmartKeySettings();
        reloadSmartKeyData();
    }

    private void reloadSmartKeyData() {
        // Skipped when no service is bound. The settings are still saved locally and on the
        // server.
        if (service == null) {
            return;
        }

        service.smartEvsaToDataLoad();
    }

    /**
     * Bit 0 is set when receiving alarms is off, and bit 16 when sending alarms is off. Example:
     * both off gives 1 + 65536 = 65537; both on gives 0.
     */
    private int buildActLogConfig() {
        int config = 0;
        if (!alarmReceiveSwitch.isChecked()) {
            config += 1;
        }

        if (!alarmSendSwitch.isChecked()) {
            config += (1 << 16);
        }

        return config;
    }

    private void openPasswordSettings(Context context) {
        String modelName = currentDoor.getDoorLockModel();
        // Models that use password bank 01 open the banks sub-screen. All others open the plain
        // password screen. Both receive the door and bridge mode.
        if (DoorFunction.isUsePasswordBank01(modelName)) {
            Intent intent = new Intent(context, DoorLockConfigBanksMgtSubPassCode01Activity.class);
            intent.putExtra("CurrentDoor", currentDoor);
            intent.putExtra("BridgeMode", bridgeMode);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, DoorLockPasswordActivity.class);
            intent.putExtra("CurrentDoor", currentDoor);
            intent.putExtra("BridgeMode", bridgeMode);
            startActivity(intent);
        }
    }

    private void openOnetimePasswordSettings(Context context) {
        Intent intent = new Intent(context, DoorLockOnetimePassCodeActivity.class);
        intent.putExtra("CurrentDoor", currentDoor);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void loadDoorLockInfo() {
        showProgress();

        long deviceId = currentDoor.getDoorLockId();
        ApiServer20 api = ApiServer20.getInstance(DoorLockConfigActivity.this, KAppInfo.getAppType());
        api.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        api.requestDoorLockInfo(deviceId, "", new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorLockInfo.Response response = (RequestDoorLockInfo.Response)object;
                // The header shows the model name stored on `currentDoor`. The server's model is
                // only logged.
                if (response.getResultType() == ResultType.SUCCESS) {
                    doorLockInfo = response.getData();
                    String model = doorLockInfo.getModel();
                    String serial = doorLockInfo.getSerialNum();
                    String url = doorLockInfo.getPicUrl();
                    DLog.d(String.format(
                            Locale.getDefault(),
                            "setDoorInfo doorId = %d  doorName = %s model = %s, serial = %s picUrl = %s",
                            currentDoor.getDoorId(),
                            currentDoor.getDoorName(),
                            model,
                            serial,
                            url));

                    String modelName = currentDoor.getDoorLockModel();
                    showDoorInfo(modelName, serial, url);
                }

                // Progress is hidden whatever the result type. Non-success responses change
                // nothing on screen.
                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }

    private void updateDoorName(String newDoorName) {
        // Skips empty button text and an unchanged name, which stops a request during setup.
        if (nameButton.getText().equals("")) {
            return;
        }

        if (currentDoor.getDoorName().equals(newDoorName)) {
            return;
        }

        showProgress();

        UpdateDoorData updateDoorData = new UpdateDoorData();
        updateDoorData.setDoorId(currentDoor.getDoorId());
        updateDoorData.setName(newDoorName);

        ApiServer20 api = ApiServer20.getInstance(DoorLockConfigActivity.this, KAppInfo.getAppType());
        api.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        api.updateDoorInfo(updateDoorData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                UpdateDoorInfo.Response response = (UpdateDoorInfo.Response)object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    // Stores the button's current text rather than the argument. The shared list
                    // entry is then updated to match.
                    currentDoor.setDoorName(nameButton.getText().toString());
                    updateDoorInList(currentDoor);
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });

        DLog.d("sendDoorNameChangeProcess send ");
    }

    private void updateDoorLocation() {
        Location newLocation = (Location)locationButton.getTag();
        // A null location is sent and compared as "0". Example: no tag and no stored location
        // gives "0" equal to "0", so no request is made.
        String newLatitude = newLocation == null ? "0" : String.valueOf(newLocation.getLatitude());
        String newLongitude = newLocation == null ? "0" : String.valueOf(newLocation.getLongitude());

        Location oldLocation = currentDoor.getLocation();
        String oldLatitude = oldLocation == null ? "0" : String.valueOf(oldLocation.getLatitude());
        String oldLongitude = oldLocation == null ? "0" : String.valueOf(oldLocation.getLongitude());

        if (oldLatitude.equals(newLatitude) && oldLongitude.equals(newLongitude)) {
            return;
        }

        showProgress();

        UpdateDoorData updateDoorData = new UpdateDoorData();
        updateDoorData.setDoorId(currentDoor.getDoorId());
        updateDoorData.setLocLat(newLatitude);
        updateDoorData.setLocLong(newLongitude);

        ApiServer20 api = ApiServer20.getInstance(DoorLockConfigActivity.this, KAppInfo.getAppType());
        api.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        api.updateDoorInfo(updateDoorData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                UpdateDoorInfo.Response response = (UpdateDoorInfo.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    // The door's location changes only after the server accepts it. A success
                    // message follows.
                    currentDoor.setLocation(newLocation);
                    updateDoorInList(currentDoor);
                    showLocationSuccess();
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });

        DLog.d("sendDoorLocationChangeProcess send ");
    }

    private void updateDoorPermission() {
        showProgress();

        UpdateDoorPermissionData updateDoorPermissionData = new UpdateDoorPermissionData();
        updateDoorPermissionData.setTargetUserId(currentDoor.getUserId());
        updateDoorPermissionData.setDoorId(currentDoor.getDoorId());
        // The switches' current state is sent as one config value.
        updateDoorPermissionData.setDoorActLogConfig(buildActLogConfig());

        ApiServer20 api = ApiServer20.getInstance(DoorLockConfigActivity.this, KAppInfo.getAppType());
        api.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        api.updateDoorPermission(updateDoorPermissionData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                UpdateDoorPermission.Response response = (UpdateDoorPermission.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    // Stored on the door and copied into the shared list only after the server
                    // accepts it.
                    currentDoor.setDoorActLogConfig(buildActLogConfig());
                    updateDoorInList(currentDoor);
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
                // Restores both switches from the last accepted config. A clear bit means the
                // switch is on. Example: 65536 gives receive on, send off.
                alarmReceiveSwitch.setChecked((currentDoor.getDoorActLogConfig() & 1) == 0);
                alarmSendSwitch.setChecked((currentDoor.getDoorActLogConfig() & (1 << 16)) == 0);
            }
        });
    }

    private void continueDeleteFlow() {
        // The eKey is always cleared on the lock before the server removal is attempted.
        if (!ekeyCleared) {
            connectAndClearEkey();
        } else if (!doorRemoved) {
            removeDoorFromServer();
        }
    }

    private void connectAndClearEkey() {
        showProgress();

        final String bleMac = currentDoor.getBleMac();
        // The door's eKey is stored as hex text and converted to bytes for the setting-mode
        // connection.
        final byte[] ekey = Utils.hexToByteArray(currentDoor.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String macAddress, CommandResult commandResult) {
                // Callbacks for other locks are ignored.
                if (!bleMac.equals(macAddress)) {
                    return;
                }
                EDoorCommand doorCommand = commandResult.getDoorCommand();
                // Only the eKey-clear result is handled. It cancels the timeout, moves to server
                // removal on success or shows the failure dialog otherwise, and disconnects either
                // way.
                if (doorCommand == EDoorCommand.EKEY_CLEAR) {
                    handler.removeCallbacks(timeoutRunnable);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    if (result == ECommandResult.SUCCESS) {
                        ekeyCleared = true;
                        removeDoorFromServer();
                    } else {
                        ekeyCleared = false;
                        showDeleteFailDialog();
                    }

                    DoorLockConfigActivity.this.doorLockBle.disconnect(bleMac);
                }
            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState eConnectionState) {
                if (!bleMac.equals(macAddress)) {
                    return;
                }

                DLog.e("Del EConnectionState = " + eConnectionState);

                switch (eConnectionState) {
                    // The clear result is awaited for up to 30 s; then timeoutRunnable takes over.
                    case CONTROL_MODE:
                        handler.postDelayed(timeoutRunnable, 30 * 1000);
                        DoorLockConfigActivity.this.doorLockBle.initialize(bleMac);
                        break;
                    // A lock already in registration mode is treated as cleared, so the flow goes
                    // straight to server removal.
                    case REGISTRATION_MODE:
                        ekeyCleared = true;
                        removeDoorFromServer();
                        DoorLockConfigActivity.this.doorLockBle.disconnect(bleMac);
                        break;
                    case CONNECTED:
                    case CONNECTING:
                        break;
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        DLog.e("CONNECTION_FAIL mConnectRetryCnt = " + connectRetryCount);
                        // The first two failures reconnect. The third shows the failure dialog.
                        // Example: count 1 and 2 retry, count 3 gives up, so three attempts in
                        // all.
                        if (connectRetryCount < 3) {
                            DoorLockConfigActivity.this.doorLockBle.connectSettingMode(bleMac, ekey);
                        } else {
                            hideProgress();
                            handler.removeCallbacks(timeoutRunnable);
                            showDeleteFailDialog();
                            DoorLockConfigActivity.this.doorLockBle.initialize(bleMac);
                        }
                        break;
                    // After a successful clear, the disconnect from the command handler lands here
                    // and only hides progress. Before that, any disconnect counts as a failure.
                    case DISCONNECTED:
                    default:
                        hideProgress();
                        if (!ekeyCleared) {
                            handler.removeCallbacks(timeoutRunnable);
                            showDeleteFailDialog();
                        }
                        break;
                }
            }
        });

        // Reset before connecting so each delete attempt gets its own three tries.
        connectRetryCount = 0;
        doorLockBle.connectSettingMode(bleMac, ekey);
    }

    private void removeDoorFromServer() {
        showProgress();

        long doorId = currentDoor.getDoorId();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).removeDoorData(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                // Any server reply cancels a pending timeout, so `timeoutRunnable` cannot show a
                // second dialog later.
                handler.removeCallbacks(timeoutRunnable);
                RemoveDoor.Response response = (RemoveDoor.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    // Marks the server stage done, so a retry does not remove the door twice.
                    doorRemoved = true;
                    onDoorRemoved();
                } else {
                    doorRemoved = false;
                    showDeleteFailDialog();
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
                showDeleteFailDialog();
                handler.removeCallbacks(timeoutRunnable);
            }
        });
    }

    private void onDoorRemoved() {
        // Posted to the main looper, so it can be called from BLE callbacks as well as server
        // callbacks. The success dialog then offers `deleteDoorListener`.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showDeleteSuccess(currentDoor.getDoorName(), deleteDoorListener);
            }
        }, 1);
    }

    private List<PermissionRelatedDataModel> getDoorList() {
        return DoorListData.getList();
    }

    private void postPasswordChangeFail() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showPasswordChangeFail(currentDoor.getDoorName());
            }
        }, 1);
    }

    private void removeDoorFromList(PermissionRelatedDataModel deleteDoor) {
        List<PermissionRelatedDataModel> dataModelList = getDoorList();
        // Matches by door id and handles only the first match.
        for (PermissionRelatedDataModel door : dataModelList) {
            if (door.getDoorId() != deleteDoor.getDoorId()) {
                continue;
            }

            DLog.d(String.format("[door_delete]deleteDoor name = %s", door.getDoorName()));
            DoorListData.removeDoorInfoList(door.getDoorId());
            // `break` follows right after removing from the list being iterated. Continuing the
            // for-each loop after a removal would make the iterator fail.
            getDoorList().remove(door);

            clearWidgetData(door.getDoorId());
            break;
        }
    }

    /**
     * Tells the home widget receiver to clear its data for this door id.
     */
    private void clearWidgetData(long doorId) {
        Intent intent = new Intent(this, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.CLEAR_DATA));
        intent.putExtra("doorId", doorId);
        sendBroadcast(intent);
    }

    private void updateDoorInList(PermissionRelatedDataModel changeDoor) {
        List<PermissionRelatedDataModel> dataModelList = getDoorList();
        // Copies the alarm config, name and location onto the shared list entry with the same id.
        // If no entry matches, nothing changes.
        for (PermissionRelatedDataModel door : dataModelList) {
            if (door.getDoorId() != changeDoor.getDoorId()) {
                continue;
            }

            DLog.d(String.format("changeDoor data name = %s", door.getDoorName()));
            door.setDoorActLogConfig(changeDoor.getDoorActLogConfig());
            door.setDoorName(changeDoor.getDoorName());
            door.setLocation(changeDoor.getLocation());
            break;
        }
    }

    private void connectForRegister(final String bleMac) {
        showProgress();

        // An empty MAC returns before any connection is made.
        if (bleMac.equals("")) {
            return;
        }

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String macAddress, CommandResult commandResult) {

            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState eConnectionState) {
                if (!bleMac.equals(macAddress)) {
                    return;
                }

                // compared by enum position
                switch (eConnectionState.ordinal()) {
                    case 5:
                        onDoorRemoved();
                        hideProgress();
                        break;
                    case 0:
                    case 1:
                    case 2:
                        hideProgress();
                        break;
                    default:
                        showDeleteFailDialog();
                        hideProgress();
                        break;
                }
            }
        });

        // Connects without an eKey, unlike `connectAndClearEkey()`.
        doorLockBle.connectSettingMode(bleMac, null);
    }

    private void showDeleteFailDialog() {
        // Runs on the UI thread because it is called from BLE callbacks, server callbacks and the
        // timeout. Retry resumes the delete flow; cancel only closes the dialog.
        this.runOnUiThread(new Runnable() {
            public void run() {
                String msg = getString(R.string.door_config_def_delete_fail);
                showInformDialog(msg, retryConnectListener, cancelConnectListener);
            }
        });
    }

    /**
     * Downloads the door picture off the main thread, then shows a rounded copy of it on the UI
     * thread.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            return decodeBitmap(urls);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showRoundedBitmap(result);
        }

        protected Bitmap decodeBitmap(String... urls) {
            // Only the first URL is read. Any IOException leaves the result null. The connection
            // is always disconnected in `finally`.
            Bitmap bitmap = null;
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(urls[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

            return bitmap;
        }

        protected void showRoundedBitmap(Bitmap bitmap) {
            Bitmap roundedBitmap = BitmapUtil.getRoundedBitmapNoFilter(bitmap);
            doorImage.setImageBitmap(roundedBitmap);
        }
    }

    private boolean hasFingerprintPermission() {
        // Fingerprint is offered only on API 23 and later, with the permission granted and
        // fingerprint hardware detected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        int checkPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (manager.isHardwareDetected()) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    private void checkAuthentication() {
        // Uses the fingerprint dialog only when the app setting enables it and the device supports
        // it. Otherwise the password dialog is used.
        AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
        boolean isFingerUse = appInfo.getFingerprintUse();
        if (isFingerUse) {
            boolean hasFingerprintPermission = hasFingerprintPermission();
            if (hasFingerprintPermission) {
                showFingerprintConfirm();
            } else {
                showPasswordConfirm();
            }
        } else {
            showPasswordConfirm();
        }
    }

    private void showFingerprintConfirm() {
        final FingerPrintConfirmDialog dialog = new FingerPrintConfirmDialog(this);
        dialog.setIFingerCheckCallback(new FingerPrintConfirmDialog.IFingerCheckCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                // `finish()` still goes through `applyActivityResult()`, which sets the final
                // result.
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onUsePassword() {
                dialog.dismiss();
                showPasswordConfirm();
            }

            @Override
            public void onAuthentication(boolean isSuccess) {
                // On success the dialog closes after 1300 ms. A failure leaves it open.
                if (isSuccess) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 1300);
                }
            }
        });
        dialog.show();
    }

    private void showPasswordConfirm() {
        // Cancelling ends the screen. Entered passwords are checked against the server.
        passwordConfirmDialog = new PasswordConfirmDialog(this, new PasswordConfirmDialog.IPasswordCallback() {
            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onInputValue(String password) {
                verifyPassword3(password);
            }
        });
        passwordConfirmDialog.show();
    }


    private void verifyPassword3(String password) {
        showProgress();

        ApiServer20 api = ApiServer20.getInstance(DoorLockConfigActivity.this, KAppInfo.getAppType());
        api.verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                VerifyPassword.Response response = (VerifyPassword.Response)object;
                // Only a SUCCESS response closes the dialog. Other results show the retry message,
                // and a network failure only hides progress, leaving the dialog open.
                if (response.getResultType() == ResultType.SUCCESS) {
                    passwordConfirmDialog.close();
                } else {
                    showPasswordVerifyFail();
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }

    private void pushSmartKeySettings(SmartEvsaToData smartEvsaToData) {
        long doorId = currentDoor.getDoorId();
        AppConfigForDoorModel appConfigForDoorModel = new AppConfigForDoorModel();

        // The local operation mode becomes two 1/0 flags, at most one of which is 1. The server's
        // reply is not checked.
        appConfigForDoorModel.setUseSmartOpen(smartEvsaToData.getOperationMode() == ESmartOperationMode.SMART_OPEN ? 1 : 0);
        appConfigForDoorModel.setSmartOpenRage(smartEvsaToData.getRadius());
        appConfigForDoorModel.setSmartOpenDuration(smartEvsaToData.getOpenTime());
        appConfigForDoorModel.setSmartOpenSensitivity(sensitivityToValue(smartEvsaToData.getSensitivity()));
        appConfigForDoorModel.setSmartOpenNotify(smartEvsaToData.isRadiusAlarmSmartOpen() ? 1 : 0);
        appConfigForDoorModel.setUseMagicTouch(smartEvsaToData.getOperationMode() == ESmartOperationMode.MAGIC_TOUCH ? 1 : 0);
        appConfigForDoorModel.setMagicTouchRange(smartEvsaToData.getRadiusMagic());
        appConfigForDoorModel.setMagicTouchDuration(smartEvsaToData.getWaitTime());
        appConfigForDoorModel.setMagicTouchSensitivity(sensitivityToValue(smartEvsaToData.getSensitivityMagic()));
        appConfigForDoorModel.setMagicTouchNotify(smartEvsaToData.isRadiusAlarmMagicTouch() ? 1 : 0);

        ApiServer20 api = ApiServer20.getInstance(this, KAppInfo.getAppType());
        api.updateAppConfigForDoor(doorId, appConfigForDoorModel, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    private int sensitivityToValue(ESensitivity sensitivity) {
        // Maps sensitivity to steps of 10, from 10 (very sensitive) to 50 (very insensitive). Any
        // other value falls back to 30, the same as NORMAL.
        switch (sensitivity) {
            case VERY_INSENSITIVE:
                return 50;

            case INSENSITIVE:
                return 40;

            case NORMAL:
                return 30;

            case SENSITIVE:
                return 20;

            case VERY_SENSITIVE:
                return 10;

            default:
                return 30;
        }
    }

    private void loadDoorImage(String url) {
        new ImageLoadTask().execute(url);
    }

    private void onDeleteAccepted() {
    }
}
