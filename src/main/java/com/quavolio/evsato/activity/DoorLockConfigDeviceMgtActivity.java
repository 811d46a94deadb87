/*
 * Lets the user read and change a door lock's device settings (double authentication, volume, lock
 * action and relock wait time) over Bluetooth. onCreate reads the door from the intent and shows a
 * guide dialog whose retry listener starts loadDeviceInfo. That method opens a setting-mode
 * connection, asks for the device info once the link reaches CONTROL_MODE, disconnects, and posts
 * the values to the views. Each setting view keeps its current value in its tag: the selection
 * dialogs update it, and saveDeviceInfo reads it to build the record it writes in a second
 * connection. Both sessions share connectRetryCount and checkSuccess, allowing three connection
 * attempts, and a disconnect counts as an error only if it comes before the command reply.
 */
package com.quavolio.evsato.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.quavolio.evsato.R;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.DoorDeviceLockActionDialog;
import com.quavolio.evsato.dialog.DoorDeviceLockActionWaitTimeDialog;
import com.quavolio.evsato.dialog.DoorDeviceVolumeDialog;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorDeviceInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceAuthentication;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceRestoreLock;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.DoorFunction;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import java.util.Locale;

/**
 * Inherits currentDoorId and the progress, message-dialog and guide-dialog helpers from
 * BaseActivity.
 */
public class DoorLockConfigDeviceMgtActivity extends BaseActivity {
    // =============================================================================================
    // Brief Layout
    // =============================================================================================
    // Top Menu Layout
    protected ImageView topMenuBackground;
    protected ImageButton topMenuLeftButton;

    /**
     * Each row layout is shown or hidden in initViews depending on whether the lock model supports
     * that setting.
     */
    protected RelativeLayout doubleAuthenticationLayout;
    /**
     * The tag holds the EDeviceAuthentication value. The checked-change listener keeps it in step
     * with the toggle, and saveDeviceInfo reads it.
     */
    protected ToggleButton doubleAuthenticationToggle;

    protected RelativeLayout volumeLayout;
    /**
     * The tag holds the EDeviceVolume value. It is set from the loaded info or from the volume
     * dialog.
     */
    protected Button volumeButton;

    protected RelativeLayout lockActionLayout;
    /**
     * The tag holds the EDeviceRestoreLock value for the lock action.
     */
    protected Button lockActionButton;

    protected RelativeLayout lockActionWaitTimeLayout;
    /**
     * The tag holds the relock wait time in seconds as an Integer.
     */
    protected Button lockActionWaitTimeButton;

    protected Button confirmButton;

    // =============================================================================================
    // Brief Data
    // =============================================================================================
    DoorDeviceInfoData deviceInfo;
    /**
     * The door passed in the intent. It supplies the BLE MAC address, the hex key and the lock
     * model, which drive every connection and model check here.
     */
    private PermissionRelatedDataModel currentDoor;
    /**
     * Non-null only while a load or save session exists. Each session replaces it with a new
     * instance, and releaseResources disconnects it and sets it back to null.
     */
    private DoorLockBle doorLockBle;

    // =============================================================================================
    // Brief Temp Variable
    // =============================================================================================
    private long lastClickTime;
    /**
     * Connection failures in the current session. It is reset to 0 before each first connect, and
     * the session stops retrying once it reaches 3.
     */
    private int connectRetryCount;
    /**
     * Set to true once the reply to the session's command arrives, so that the DISCONNECTED which
     * follows is not reported as an error.
     */
    private boolean checkSuccess;
    /**
     * The guide dialog from onCreate. It is dismissed when the user taps retry and again during
     * cleanup.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_device_mgt);

        // The caller must put the door under "CurrentDoor", because the next line dereferences it.
        currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId = currentDoor.getDoorId();

        initViews();
        AppUtils.setTopMenuBackground(this, currentDoor.getDoorBgUrl(), topMenuBackground);
        // Nothing is read from the lock until the user taps retry in this guide dialog.
        dialog = showGuideDoorLockBleDialog(retryClickListener);
    }

    /**
     * Writes each setting both as display text and as a view tag. saveDeviceInfo reads only the
     * tags, so an untouched setting is written back exactly as it was loaded.
     */
    private void displayDeviceInfo(DoorDeviceInfoData deviceInfo) {
        boolean isDoubleAuthentication = deviceInfo.getDoubleAuthentication() == EDeviceAuthentication.USE;
        String volume = getVolumeText(deviceInfo.getVolume());
        String lockAction = getLockActionText(deviceInfo.getRestoreLockLock());
        // For example, a relock time of 7 shows as "7" followed by the seconds string, and the tag
        // stays the integer 7.
        int lockActionWaitTimeTag = deviceInfo.getReLockTime();
        String lockActionWaitTime = getWaitTimeText(lockActionWaitTimeTag);

        // The tag is set before setChecked. If setChecked changes the state, the listener rewrites
        // the tag to the same value, so the two agree either way.
        doubleAuthenticationToggle.setTag(deviceInfo.getDoubleAuthentication());
        doubleAuthenticationToggle.setChecked(isDoubleAuthentication);

        volumeButton.setTag(deviceInfo.getVolume());
        volumeButton.setText(volume);

        lockActionButton.setTag(deviceInfo.getRestoreLockLock());
        lockActionButton.setText(lockAction);

        lockActionWaitTimeButton.setTag(lockActionWaitTimeTag);
        lockActionWaitTimeButton.setText(lockActionWaitTime);
    }

    /**
     * On seven-step models, the three-level values SILENT, NORMAL and LOUD are folded into steps
     * 1, 2 and 3, so a lock reporting LOUD shows "3". Any unlisted value shows "4". On other
     * models, step values such as FIVE fall to the default and show the normal label.
     */
    private String getVolumeText(EDeviceVolume volume) {
        String volumeStr;
        int count = DoorFunction.getUseDeviceMgtVolumeCount(currentDoor.getDoorLockModel());

        if (count == 7) {
            switch (volume) {
                case ONE:
                case SILENT:
                    volumeStr = "1";
                    break;
                case TWO:
                case NORMAL:
                    volumeStr = "2";
                    break;
                case THREE:
                case LOUD:
                    volumeStr = "3";
                    break;
                case FOUR:
                    volumeStr = "4";
                    break;
                case FIVE:
                    volumeStr = "5";
                    break;
                case SIX:
                    volumeStr = "6";
                    break;
                case SEVEN:
                    volumeStr = "7";
                    break;
                default:
                    volumeStr = "4";
                    break;
            }
        } else {
            switch (volume) {
                case SILENT:
                    volumeStr = getString(R.string.door_config_device_mgt_volume_silent);
                    break;
                case NORMAL:
                    volumeStr = getString(R.string.door_config_device_mgt_volume_normal);
                    break;
                case LOUD:
                    volumeStr = getString(R.string.door_config_device_mgt_volume_loud);
                    break;
                default:
                    volumeStr = getString(R.string.door_config_device_mgt_volume_normal);
                    break;
            }
        }

        return volumeStr;
    }

    /**
     * Any value other than MANUAL, including AUTO, shows the auto label.
     */
    private String getLockActionText(EDeviceRestoreLock lock) {
        String lockActionStr;
        switch (lock) {
            case AUTO:
                lockActionStr = getString(R.string.door_config_device_mgt_lock_action_auto);
                break;
            case MANUAL:
                lockActionStr = getString(R.string.door_config_device_mgt_lock_action_manual);
                break;
            default:
                lockActionStr = getString(R.string.door_config_device_mgt_lock_action_auto);
                break;
        }

        return lockActionStr;
    }

    /**
     * For example, 10 formats as "10" plus a space and the seconds string. The digits use the
     * default locale.
     */
    private String getWaitTimeText(int time) {
        return String.format(Locale.getDefault(), "%d %s", time, getString(R.string.door_smart_sec));
    }

    /**
     * Releases the BLE session and dialogs before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        cleanUpBeforeFinish();
        super.onBackPressed();
    }

    /**
     * Binds the views and sets row visibility by lock model. A hidden row still keeps its tag from
     * the loaded info, and saveDeviceInfo sends all four values regardless of visibility.
     */
    private void initViews() {
        topMenuBackground = (ImageView) findViewById(R.id.top_menu_background_img);

        topMenuLeftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanUpBeforeFinish();
                finish();
            }
        });

        // Each flag comes from DoorFunction for the door's lock model and decides whether the
        // matching row below is visible.
        boolean useModeDoubleAuthentication = DoorFunction.isUseDeviceMgtDoubleAuthentication(currentDoor.getDoorLockModel());
        boolean useModeVolumeConfig         = DoorFunction.isUseDeviceMgtVolume(currentDoor.getDoorLockModel());
        boolean useModeRestoreLock          = DoorFunction.isUseDeviceMgtAutoLock(currentDoor.getDoorLockModel());
        boolean useModeBoltSetting          = DoorFunction.isUseDeviceMgtReLockTime(currentDoor.getDoorLockModel());

        doubleAuthenticationLayout      = (RelativeLayout) findViewById(R.id.door_config_device_mgt_double_authentication_layout);
        volumeLayout                    = (RelativeLayout) findViewById(R.id.door_config_device_mgt_volume_layout);
        lockActionLayout                = (RelativeLayout) findViewById(R.id.door_config_device_mgt_lock_action_layout);
        lockActionWaitTimeLayout        = (RelativeLayout) findViewById(R.id.door_config_device_mgt_lock_action_wait_time_layout);

        doubleAuthenticationLayout.setVisibility(useModeDoubleAuthentication ? View.VISIBLE : View.GONE);
        volumeLayout.setVisibility(useModeVolumeConfig ? View.VISIBLE : View.GONE);
        lockActionLayout.setVisibility(useModeRestoreLock ? View.VISIBLE : View.GONE);
        lockActionWaitTimeLayout.setVisibility(useModeBoltSetting ? View.VISIBLE : View.GONE);

        doubleAuthenticationToggle      = (ToggleButton) findViewById(R.id.door_config_device_mgt_double_authentication_toogle);
        volumeButton                    = (Button)       findViewById(R.id.door_config_device_mgt_volume_btn);
        lockActionButton                = (Button)       findViewById(R.id.door_config_device_mgt_lock_action_btn);
        lockActionWaitTimeButton        = (Button)       findViewById(R.id.door_config_device_mgt_lock_action_wait_time_btn);
        confirmButton                   = (Button)       findViewById(R.id.door_config_device_mgt_confirm_btn);

        doubleAuthenticationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the tag changes here. Nothing is sent to the lock until confirm is pressed.
                doubleAuthenticationToggle.setTag(isChecked ? EDeviceAuthentication.USE : EDeviceAuthentication.NOT_USE);
            }
        });

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All buttons share lastClickTime, so within one second of any accepted tap every
                // other debounced tap is ignored, not just repeats of this button.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                showVolumeDialog();
            }
        });

        lockActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                showLockActionDialog();
            }
        });

        lockActionWaitTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                showLockActionWaitTimeDialog();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                saveDeviceInfo();
            }
        });
    }

    /**
     * Posting to a main-looper Handler with a 0 ms delay lets the BLE callbacks call these helpers
     * and still have the dialog built on the main thread, after the work already queued there.
     */
    protected void showSuccessMessage(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_device_mgt_msg_success);
                showMessageDialog(msg, DialogType.INFORMATION, listener);
            }
        }, 0);
    }

    protected void showFailMessage() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_device_mgt_msg_fail);
                showMessageDialog(msg, DialogType.WARRING, null);
            }
        }, 0);
    }

    /**
     * Reuses the password-change failure string as the connection failure text.
     */
    protected void showConnectFailMessage(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(msg, DialogType.WARRING, listener);
            }
        }, 0);
    }

    /**
     * Shown when the lock did not answer the info request. Callers pass a listener that closes the
     * activity.
     */
    protected void showNotConfirmMessage(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_device_mgt_msg_not_confirm);
                showMessageDialog(msg, DialogType.WARRING, listener);
            }
        }, 0);
    }

    /**
     * Resets the session state first, then ends the BLE link and closes the dialogs.
     */
    protected void cleanUpBeforeFinish() {
        clearData();
        releaseResources();
    }

    /**
     * Forgets what was read from the lock and the session's counters.
     */
    private void clearData() {
        deviceInfo = null;
        connectRetryCount = 0;
        checkSuccess = false;
    }

    /**
     * Ends the BLE session and closes the dialogs. The error message's listener replaces its
     * dismiss, so the message is closed here.
     */
    private void releaseResources() {
        // A session exists only if retry or confirm was pressed, so leaving straight from the
        // guide dialog skips the disconnect.
        if (doorLockBle != null) {
            doorLockBle.disconnect(currentDoor.getBleMac());
            doorLockBle = null;
        }
        dialog.dismiss();
        closeMessageDialog();
    }

    /**
     * As an instance field initializer, this is assigned during construction, before onCreate
     * passes it to the guide dialog. Each accepted tap starts a new load session.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            dialog.dismiss();
            loadDeviceInfo();
        }
    };

    /**
     * Opens the volume picker at the current tagged value. The dialog gets the seven-step flag so
     * it offers steps on those models and three levels otherwise.
     */
    private void showVolumeDialog() {
        int count = DoorFunction.getUseDeviceMgtVolumeCount(currentDoor.getDoorLockModel());
        boolean is7Step = (count == 7);
        // Used only when no value has been loaded yet (the tag is null): FOUR on seven-step models
        // and NORMAL otherwise.
        EDeviceVolume volume = is7Step ? EDeviceVolume.FOUR : EDeviceVolume.NORMAL;

        if (volumeButton.getTag() != null) {
            volume = (EDeviceVolume) volumeButton.getTag();
        }

        DoorDeviceVolumeDialog dialog = new DoorDeviceVolumeDialog(this, volume, is7Step);
        dialog.setIDoorDeviceVolumeCallback(new DoorDeviceVolumeDialog.IDoorDeviceVolumeCallback() {
            @Override
            public void onSelectedValue(String val, EDeviceVolume volume) {
                volumeButton.setText(val);
                volumeButton.setTag(volume);
            }
        });

        dialog.show();
    }

    private void showLockActionDialog() {
        // Falls back to AUTO when nothing has been loaded into the tag.
        EDeviceRestoreLock lock = EDeviceRestoreLock.AUTO;

        if (lockActionButton.getTag() != null) {
            lock = (EDeviceRestoreLock) lockActionButton.getTag();
        }

        DoorDeviceLockActionDialog dialog = new DoorDeviceLockActionDialog(this, lock);
        dialog.setIDoorDeviceLockActionCallback(new DoorDeviceLockActionDialog.IDoorDeviceLockActionCallback() {
            @Override
            public void onSelectedValue(String val, EDeviceRestoreLock restoreLock) {
                lockActionButton.setText(val);
                lockActionButton.setTag(restoreLock);
            }
        });

        dialog.show();
    }

    private void showLockActionWaitTimeDialog() {
        // Falls back to 7 seconds when nothing has been loaded into the tag.
        int boltTime = 7;

        if (lockActionWaitTimeButton.getTag() != null) {
            // The tag holds an Integer, which is unboxed here.
            boltTime = (int) lockActionWaitTimeButton.getTag();
        }

        DoorDeviceLockActionWaitTimeDialog dialog = new DoorDeviceLockActionWaitTimeDialog(this, new DoorDeviceLockActionWaitTimeDialog.IDoorDeviceLockActionWaitTimeCallback() {
            @Override
            public void onSelectedValue(int time) {
                lockActionWaitTimeButton.setTag(time);
                lockActionWaitTimeButton.setText(String.format(Locale.getDefault(), "%d %s", time, getString(R.string.door_smart_sec)));
            }
        }, boltTime);

        dialog.show();
    }

    /**
     * Opens a setting-mode session to read the device info. Connection states drive retries and
     * the request, and the command reply carries the values.
     */
    private void loadDeviceInfo() {
        showProgress();

        final String bleMac = currentDoor.getBleMac();
        // The stored key is hex text, converted to bytes for the connection.
        final byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String s, DoorStateData doorStateData) {

            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState state) {
                // Ignores events for other devices, so only this door's MAC drives the session.
                if (bleMac.equals(macAddress) == false) {
                    return;
                }

                switch (state) {
                    case DISCONNECTED:
                        hideProgress();

                        DLog.e("DISCONNECTED ConnectRetryCnt =  " + connectRetryCount + " mCheckSuccess = " + checkSuccess);
                        // A disconnect before the info reply means the read failed. The message's
                        // listener then tears down and closes the activity. After a reply,
                        // checkSuccess is true and the disconnect passes silently.
                        if (checkSuccess == false) {
                            showNotConfirmMessage(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();
                                    cleanUpBeforeFinish();
                                    finish();
                                }
                            });
                        }
                        break;

                    case CONNECTED:
                    case CONNECTING:
                        break;
                    case CONNECTION_FAIL:
                        // For example, the first failure makes the count 1 and reconnects, and the
                        // second makes it 2 and reconnects. The third makes it 3 and shows the
                        // failure message, so at most three attempts are made.
                        connectRetryCount++;
                        DLog.e("CONNECTION_FAIL mConnectRetryCnt = " + connectRetryCount + " mCheckSuccess = " + checkSuccess);

                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showConnectFailMessage(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();
                                    cleanUpBeforeFinish();
                                    finish();
                                }
                            });
                        }
                        break;
                    // The request starts only once the session reaches CONTROL_MODE. Seven-step
                    // models pass true so the lock reports volume on that scale.
                    case CONTROL_MODE:
                        int count = DoorFunction.getUseDeviceMgtVolumeCount(currentDoor.getDoorLockModel());
                        if (count == 7) {
                            doorLockBle.doorDeviceInfoGet(bleMac, true);
                        } else {
                            doorLockBle.doorDeviceInfoGet(bleMac);
                        }
                        break;
                    // Any other connection state is treated as a failure that ends the screen once
                    // the user taps the message.
                    default:
                        hideProgress();
                        showConnectFailMessage(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }

                                lastClickTime = SystemClock.elapsedRealtime();
                                cleanUpBeforeFinish();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onCommandResult(String macAddress, CommandResult commandResult) {
                if (bleMac.equals(macAddress) == false) {
                    return;
                }

                // Only the info-read reply is handled here. Other command results are ignored.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_DEVICE_INFO_GET) {
                    ECommandResult result;

                    hideProgress();
                    // checkSuccess is set before the disconnect so that the DISCONNECTED event it
                    // triggers does not show the not-confirmed message.
                    checkSuccess = true;

                    doorLockBle.disconnect(bleMac);

                    result = (ECommandResult) commandResult.getResult();
                    switch (result) {
                        case SUCCESS:
                            deviceInfo = (DoorDeviceInfoData) commandResult.getData();
                            // The views are updated through runOnUiThread because this callback
                            // may not be on the main thread.
                            runOnUiThread(updateUiRunnable);
                            break;
                        default:
                            showNotConfirmMessage(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();
                                    cleanUpBeforeFinish();
                                    finish();
                                }
                            });
                            break;
                    }
                }
            }
        });

        // The counters are reset before the first connect so that a previous session's failures or
        // success don't carry over.
        connectRetryCount = 0;
        checkSuccess = false;

        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Reads the deviceInfo field when it runs, so it shows whatever the latest successful load
     * stored there.
     */
    Runnable updateUiRunnable = new Runnable() {
        @Override
        public void run() {
            displayDeviceInfo(deviceInfo);
        }
    };

    /**
     * Builds the record from the view tags and writes it in a new setting-mode session, following
     * the same connection flow as loading.
     */
    private void saveDeviceInfo() {
        showProgress();

        DoorDeviceInfoData info = new DoorDeviceInfoData();
        info.setDoubleAuthentication((EDeviceAuthentication) doubleAuthenticationToggle.getTag());
        info.setVolume((EDeviceVolume) volumeButton.getTag());
        info.setRestoreLockLock((EDeviceRestoreLock) lockActionButton.getTag());
        // The wait-time tag is cast to Integer and unboxed by the setter.
        info.setReLockTime((Integer) lockActionWaitTimeButton.getTag());

        int count = DoorFunction.getUseDeviceMgtVolumeCount(currentDoor.getDoorLockModel());
        boolean is7Step = (count == 7);

        // Tells the record which volume scale its value uses, matching the scale used when
        // reading.
        info.setVolume7Step(is7Step);

        final String bleMac = currentDoor.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String s, DoorStateData doorStateData) {

            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState state) {
                if (bleMac.equals(macAddress) == false) {
                    return;
                }

                switch (state) {
                    case DISCONNECTED:
                        hideProgress();

                        DLog.e("DISCONNECTED ConnectRetryCnt =  " + connectRetryCount + " mCheckSuccess = " + checkSuccess);

                        // A drop before the write reply shows the failure message, but the
                        // activity stays open so the user can confirm again.
                        if(checkSuccess == false) {
                            showFailMessage();
                        }
                        break;
                    case CONNECTED:
                    case CONNECTING:
                        break;
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        DLog.e("CONNECTION_FAIL mConnectRetryCnt = " + connectRetryCount + " mCheckSuccess = " + checkSuccess);

                        // This uses the same three-attempt limit as loadDeviceInfo.
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();

                            // With a null listener, the message only informs the user. Nothing
                            // closes the screen.
                            showConnectFailMessage(null);
                        }
                        break;
                    case CONTROL_MODE:
                        // The write is sent only once the session is in CONTROL_MODE.
                        doorLockBle.doorDeviceInfoSet(bleMac, info);
                        break;

                    default:
                        hideProgress();

                        showConnectFailMessage(null);
                        break;
                }
            }

            @Override
            public void onCommandResult(String macAddress, CommandResult commandResult) {
                if (bleMac.equals(macAddress) == false) {
                    return;
                }

                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_DEVICE_INFO_SET) {
                    hideProgress();

                    // Set before the disconnect below so that its DISCONNECTED event shows no
                    // extra failure message.
                    checkSuccess = true;

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result) {
                        case SUCCESS:
                            showSuccessMessage(null);
                            break;
                        default:
                            showFailMessage();
                            break;
                    }
                    // The disconnect comes after the result message is queued. The message still
                    // shows, because it was posted to the main thread and checkSuccess is already
                    // true.
                    doorLockBle.disconnect(bleMac);
                }
            }
        });

        // The counters are reset before connecting, so a save session starts fresh even right
        // after a load.
        connectRetryCount = 0;
        checkSuccess = false;

        doorLockBle.connectSettingMode(bleMac, eKey);
    }
}
