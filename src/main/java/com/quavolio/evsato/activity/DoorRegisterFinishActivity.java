/*
 * Completes adding a door lock. It shows the lock's details from the launching intent, collects a
 * door name and an optional map location, then registers the door with the server and enrolls the
 * phone with the lock over Bluetooth LE. The Next button starts a chain of callbacks: look up the
 * lock by serial, create a door or reuse an installed one, load the door and lock records, then
 * connect to the lock and register its key. Two flags, apiSuccess and doorSuccess, record which
 * phase has finished, so a retry skips server work that is already done. Results appear in
 * dialogs, and on success the new door id goes back to the caller.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.TermsLocationCheckDialog;
import com.quavolio.evsato.etc.CircularImageView;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RegisterDoor;
import com.evsato.sdk.server20.api.MobileService.RemoveDoor;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.DoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * Relies on BaseActivity for showProgress/hideProgress, the message and confirm dialogs,
 * showDoorNameDialog and checkLocationPermission. Every server call here goes through the
 * ApiServer20 singleton and answers through the onSuccess/onFail pair of ICallbackApiServer20.
 */
public class DoorRegisterFinishActivity extends BaseActivity {
    private ImageButton backButton;
    private CircularImageView doorLockImage;
    private Button doorNameButton;
    private Button doorLocationButton;
    private Button nextButton;
    /**
     * Passed in by the caller under the key UserModel. Its agreement mask gates the location
     * picker, and the mask is updated in place after the user accepts the terms.
     */
    private UserModel userModel;
    /**
     * Filled only by findDoorPermissionData from the server. returnToMain, fetchPermissions and
     * removeDoor read its ids, so they must run after that step.
     */
    private DoorModel doorModel;
    /**
     * Starts as the intent's copy, which supplies the serial number, picture, model and vendor. It
     * is replaced by the server's record in fetchDoorLockInfoBySerial and again in
     * openMainWithDoor, and that last record's BLE MAC and eKey drive the Bluetooth steps.
     */
    private DoorLockModel doorLockModel;
    /**
     * Recreated by each bleRegister or bleCheck run. onDestroy disconnects it when one exists.
     */
    private DoorLockBle doorLockBle;

    /**
     * Shared by all debounced listeners, so an accepted tap on one control also blocks taps on the
     * others for the length of the window.
     */
    private long lastClickTime = 0;
    /**
     * Counts failed Bluetooth connection attempts in the current bleRegister or bleCheck run. It
     * is reset to zero before each first connect.
     */
    private int connectionFailCount;
    /**
     * Set to true just before a planned disconnect, so the DISCONNECTED callback that follows
     * doesn't report a failure. It is reset to false before each new connection run.
     */
    private boolean processDone;
    /**
     * Holds 100, the same value that is passed as a literal to startActivityForResult and checked
     * in onActivityResult.
     */
    private final int locationRequestCode = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_register_finish);

        // Created in onCreate on the main thread, so runnables posted to it run on the main
        // thread. Both runnables use this handler, and onDestroy removes them from it.
        mHandler = new android.os.Handler();

        // 유저/도어 모델 초기화
        Intent intent = getIntent();
        // getUserId and getName are called on this value right away, so the caller must pass a
        // UserModel.
        userModel = (UserModel) intent.getSerializableExtra("UserModel");
        DLog.d("[onCreate] UserModel = " + userModel + " userId = " + userModel.getUserId() + " userName = " + userModel.getName());
        // Must carry the serial number, picture URL, model and vendor. initViews displays them,
        // and fetchDoorLockInfoBySerial uses the serial.
        doorLockModel = (DoorLockModel) intent.getSerializableExtra("DoorLockModel");

        // 기본설정화면 구성
        initViews();
    }

    @Override
    protected void onDestroy() {
        // 핸들러 삭제.
        mHandler.removeCallbacks(mRunnableLastCheck);
        // Together with the removal above, this drops any pending check or 15-second timeout, so
        // neither shows a dialog after the activity is gone.
        mHandler.removeCallbacks(mRunnableTimeEvent);
        if (doorLockBle != null) {
            // Marking the process done first makes the DISCONNECTED callback caused by this
            // disconnect skip its failure dialog.
            processDone = true;
            doorLockBle.disconnect(doorLockModel.getBleMac());
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Handles only results from the location picker opened with code 100. A cancelled picker
        // or a missing data intent leaves the current location unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK && resultData != null) {
            double latitude = resultData.getDoubleExtra("selectedLatitude", -1);
            double longitude = resultData.getDoubleExtra("selectedLongitude", -1);

            // A value of -1 in either coordinate is the no-selection marker, the same default
            // openLocationRegister sends; in that case the stored location and the address text
            // are cleared. The tag holds the Location that validateInput and registerDoor2 read.
            if (latitude != -1 && longitude != -1) {
                Location location = new Location("MyLocation");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                doorLocationButton.setTag(location);
                // The button shows an address looked up from the coordinates by
                // AppUtils.getGeoAddressData, while the tag keeps the raw coordinates.
                doorLocationButton.setText(AppUtils.getGeoAddressData(this, location.getLatitude(), location.getLongitude()));
            } else {
                doorLocationButton.setTag(null);
                doorLocationButton.setText("");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 300 is the permission request handled here. The picker opens only when the first
        // requested permission is granted; otherwise nothing happens and the user can tap the
        // location button again.
        if (requestCode == 300 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openLocationRegister();
        }
    }

    /**
     * Fills the read-only details from the intent's DoorLockModel and wires the buttons.
     * LoadDoorImageTask fetches the picture in the background, and it appears once the download
     * finishes.
     */
    private void initViews() {
        // 상단 뒤로 가기 버튼 초기화
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        // 도어락 이미지 초기화
        doorLockImage = findViewById(R.id.door_register_finish_doorlock_image);
        loadDoorImage(doorLockModel.getPicUrl());
        // 모델명 초기화
        TextView selectDoorLockModel = findViewById(R.id.door_register_finish_model_view);
        selectDoorLockModel.setText(doorLockModel.getModel());
        // 제조사명 초기화
        EditText editTextManufacturer = findViewById(R.id.door_register_finish_manufacturer_text);
        editTextManufacturer.setText(doorLockModel.getVendor());
        // 시리얼번호 초기화
        EditText editTextSerial = findViewById(R.id.door_register_finish_serial_text);
        editTextSerial.setText(doorLockModel.getSerialNum());

        // 도어 이름/위치 등록 버튼 초기화
        doorNameButton = findViewById(R.id.door_register_finish_door_name_btn);
        doorNameButton.setOnClickListener(mainClickListener);
        doorLocationButton = findViewById(R.id.door_register_finish_door_location_btn);
        doorLocationButton.setOnClickListener(mainClickListener);

        // 다음 버튼 초기화
        nextButton = findViewById(R.id.door_register_finish_next_button);
        nextButton.setOnClickListener(mainClickListener);
    }

    // 상단 뒤로 가기 버튼 클릭 리스너
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debounce: a tap within 1000 ms of the last accepted tap is ignored. For example,
            // with the last tap at 10,000 ms, a tap at 10,600 ms is dropped and a tap at 11,000 ms
            // passes.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    /**
     * Handles the name, location and Next buttons. showDoorNameDialog receives the name button
     * itself, and registerDoor2 later sends that button's text as the door name.
     */
    View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.door_register_finish_door_name_btn) {
                showDoorNameDialog(v);
            }

            // Picking a location needs the full terms agreement first. Without it the terms dialog
            // appears, and after acceptance updateAgreement continues on to the picker. With
            // agreement, the picker opens only when checkLocationPermission returns true.
            if (v.getId() == R.id.door_register_finish_door_location_btn) {
                if (isAgreed()) {
                    if (checkLocationPermission()) {
                        openLocationRegister();
                    }
                } else {
                    showTermsDialog();
                }
            }

            // Registration starts only when a name is set and, for users who agreed to the terms,
            // a location was picked or the user chose to skip it.
            if (v.getId() == R.id.door_register_finish_next_button) {
                if (validateInput()) {
                    startRegistration();
                }
            }
        }
    };

    /**
     * Sends the current location, or -1/-1 when none is set, so the picker can start from the
     * previous choice. The picker's answer arrives in onActivityResult under code 100.
     */
    private void openLocationRegister() {
        double latitude = -1;
        double longitude = -1;

        if (doorLocationButton.getTag() != null) {
            Location location = (Location) doorLocationButton.getTag();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        Intent intent = new Intent(this, DoorLocationRegisterActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivityForResult(intent, 100);
    }

    /**
     * Agreement means all three low bits of the mask are set: 7 is binary 111, so a mask of 5
     * (101) or 3 (011) is not agreed. With no user model, the default of 7 counts as agreed.
     */
    private boolean isAgreed() {
        int agreementMask = 7;

        if (userModel != null) {
            agreementMask = userModel.getAgreementMask();
        }

        return agreementMask == 7;
    }

    /**
     * Kept in a field because termsClickListener reads its checkbox state and closes it.
     */
    TermsLocationCheckDialog termsDialog;
    /**
     * The dialog closes on the button tap either way. The server is told about the agreement only
     * when the box is checked.
     */
    View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (termsDialog.isChecked()) {
                updateAgreement();
            }

            termsDialog.close();
        }
    };

    private void showTermsDialog() {
        termsDialog = new TermsLocationCheckDialog(this, termsClickListener);
        termsDialog.show();
    }

    /**
     * Sends mask 7 to the server. The local user model is updated only after a SUCCESS result, and
     * then the picker opens if location permission is already held. A failure just hides progress
     * and leaves the mask unchanged, so the terms dialog appears again on the next tap.
     */
    private void updateAgreement() {
        showProgress();

        UpdateMyUserInfoData data = new UpdateMyUserInfoData();
        data.setAgreementMask(7);
        ApiServer20.getInstance(this, KAppInfo.getAppType()).updateMyUserInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                UpdateMyUserInfo.Response response = (UpdateMyUserInfo.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    userModel.setAgreementMask(7);
                    if (checkLocationPermission()) {
                        openLocationRegister();
                    }
                }
                hideProgress();
            }

            @Override
            public void onFail(String failMessage) {
                hideProgress();
            }
        });
    }

    /**
     * Hands the registered door's id back to the caller under the key doorId with RESULT_OK. The
     * intent is only passed to setResult, so no activity is started here.
     */
    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("doorId", doorModel.getDoorId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The name check comes first, so an empty name shows the name warning even when the location
     * is also missing. The location prompt is a confirm dialog: retry opens the picker, and cancel
     * registers without a location.
     */
    private boolean validateInput() {
        if (doorNameButton.getText().equals("")) {
            showWarningDialog(getString(R.string.door_register_finish_door_name_hint), null);
            return false;
        } else if (isAgreed() && doorLocationButton.getTag() == null) {
            showChoiceDialog(getString(R.string.door_register_location_confirm_msg), retryClickListener, cancelLocationClickListener);
            return false;
        }
        return true;
    }

    /**
     * Uses a shorter 500 ms debounce. It closes the confirm dialog through bindKService before
     * opening the picker.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 500L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            bindKService();

            if (checkLocationPermission()) {
                openLocationRegister();
            }
        }
    };

    /**
     * Closes the prompt and registers with no location, so registerDoor2 sends both coordinates as
     * the string "0".
     */
    View.OnClickListener cancelLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bindKService();
            startRegistration();
        }
    };

    /**
     * After the debounce, closes the success dialog and returns the door id to the caller.
     */
    View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            handleRootDetection();
            returnToMain();
        }
    };

    /**
     * Calls the base class's closeMessageDialogAlt, the close counterpart of the
     * showMessageDialogAlt call in showInfoDialog.
     */
    protected void handleRootDetection() {
        closeMessageDialogAlt();
    }

    /**
     * apiSuccess becomes true only when openMainWithDoor has loaded the lock record, and the
     * server-step failures reset it to false. doorSuccess becomes true when the lock accepts the
     * key or already reports control mode.
     */
    boolean apiSuccess = false;
    boolean doorSuccess = false;
    private Handler mHandler;
    /**
     * Resumes from the first unfinished phase: the server steps while apiSuccess is false,
     * otherwise the Bluetooth step while doorSuccess is false. When both are true it does nothing.
     */
    private void startRegistration() {
        DLog.d(String.format(Locale.getDefault(), "1.DoorRegProcess mApiSuccess = %b mDoorSuccess = %b", apiSuccess,doorSuccess));
        if (!apiSuccess) {
            fetchDoorLockInfoBySerial();
        } else if (!doorSuccess) {
            startBleRegistration();
        }
    }

    /**
     * Looks the lock up by serial number; the first argument, a lock id, is null here, while
     * openMainWithDoor does the reverse. A non-empty eKey in the answer sends the flow to the
     * existing door from getInstDoorId. Otherwise registerDoor2 creates a new door.
     */
    private void fetchDoorLockInfoBySerial() {
        DLog.d(String.format(Locale.getDefault(), "2.DoorRegProcess registerDoorProcess() mApiSuccess = %b mDoorSuccess = %b", apiSuccess,doorSuccess));
        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDoorLockInfo(null, doorLockModel.getSerialNum(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorLockInfo.Response response = (RequestDoorLockInfo.Response) object;
                if (response.getResultType() != ResultType.SUCCESS) {
                    hideProgress();
                    showFailMessage();
                    return;
                }

                // From here on, doorLockModel holds the server's record in place of the intent's
                // copy.
                doorLockModel = response.getData();

                if (doorLockModel.getEKey() != null && !doorLockModel.getEKey().equals("")) {
                    DLog.d(String.format(Locale.getDefault(), "2-1.DoorRegProcess registerDoorProcess() mApiSuccess = %b mDoorSuccess = %b eKey = %s", apiSuccess,doorSuccess, "***"));
                    findDoorPermissionData(doorLockModel.getInstDoorId());
                } else {
                    DLog.d(String.format(Locale.getDefault(), "2-2.DoorRegProcess registerDoorProcess() mApiSuccess = %b mDoorSuccess = %b eKey = %s", apiSuccess,doorSuccess, doorLockModel.getEKey()));
                    registerDoor2();
                }
            }

            @Override
            public void onFail(String failMessage) {
                hideProgress();
                showFailMessage();
            }
        });
    }

    /**
     * Creates the door on the server from the lock id, door name and location. Coordinates travel
     * as strings, "0" and "0" when no location was picked; a picked 37.5, 127.0 becomes "37.5" and
     * "127.0". The returned door id feeds findDoorPermissionData, and the progress indicator stays
     * up across that chain.
     */
    private void registerDoor2() {
        showProgress();

        String latitude = "0";
        String longitude = "0";
        Location location = (Location) doorLocationButton.getTag();
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }

        long doorLockId = doorLockModel.getDoorLockId();
        String doorName = doorNameButton.getText().toString();

        RegisterDoorData data = new RegisterDoorData();
        data.setDoorLockId(doorLockId);
        data.setLocLat(latitude);
        data.setLocLong(longitude);
        data.setName(doorName);

        ApiServer20.getInstance(this, KAppInfo.getAppType()).registerDoor(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RegisterDoor.Response response = (RegisterDoor.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    DLog.d(String.format(Locale.getDefault(), "[RegFlag]mApiSuccess = %b", apiSuccess));
                    DLog.d(String.format(Locale.getDefault(), "2-2-1.DoorRegProcess registerDoor() mApiSuccess = %b mDoorSuccess = %b doorId = %s", apiSuccess,doorSuccess, response.getData()));
                    long doorId = response.getData();
                    findDoorPermissionData(doorId);
                } else {
                    hideProgress();
                    showFailMessage();
                }
            }

            @Override
            public void onFail(String failMessage) {
                apiSuccess = false;
                hideProgress();
                showFailMessage();
            }
        });
    }

    /**
     * Loads the door record for doorId into doorModel, then continues with the lock id stored on
     * that door. Any failure clears apiSuccess, so the next Next tap repeats the server phase from
     * the serial lookup.
     */
    private void findDoorPermissionData(long doorId) {
        DLog.d(String.format(Locale.getDefault(),"2-2-2.DoorRegProcess requestDoorInfo() mApiSuccess = %b mDoorSuccess = %b doorId = %s", apiSuccess,doorSuccess, doorId ));
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorInfo.Response response = (RequestDoorInfo.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    DLog.d(String.format(Locale.getDefault(), "2-2-3.DoorRegProcess requestDoorInfo() ResultType = %s mApiSuccess = %b mDoorSuccess = %b doorLockId = %s", response.getResultType(), apiSuccess, doorSuccess, response.getData().getDoorLockId()));
                    doorModel = response.getData();
                    openMainWithDoor(doorModel.getDoorLockId());
                } else {
                    apiSuccess = false;
                    hideProgress();
                    showFailMessage();
                    DLog.d(String.format(Locale.getDefault(), "2-2-3.DoorRegProcess requestDoorInfo() ResultType = %s mApiSuccess = %b mDoorSuccess = %b doorLockId = %s ", response.getResultType(), apiSuccess, doorSuccess, response.getData().getDoorLockId()));
                }
            }

            @Override
            public void onFail(String failMessage) {
                apiSuccess = false;
                hideProgress();
                showFailMessage();
            }
        });
    }

    /**
     * Reloads the lock by its id, with the serial argument null, so the BLE MAC and eKey used next
     * come from the lock tied to the door. This success path is where apiSuccess becomes true, and
     * Bluetooth registration starts immediately after.
     */
    private void openMainWithDoor(long doorLockId) {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDoorLockInfo(doorLockId, null, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorLockInfo.Response response = (RequestDoorLockInfo.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    doorLockModel = response.getData();
                    apiSuccess = true;
                    DLog.d(String.format(Locale.getDefault(), "2-2-3-1.DoorRegProcess requestDoorLockInfoByDooLockId() ResultType = %s mApiSuccess = %b mDoorSuccess = %b doorLockId = %s ", response.getResultType(),apiSuccess,doorSuccess,doorLockModel.getDoorLockId()));
                    startBleRegistration();
                } else {
                    apiSuccess = false;
                    hideProgress();
                    showFailMessage();
                    DLog.d(String.format(Locale.getDefault(), "2-2-3-2.DoorRegProcess requestDoorLockInfoByDooLockId() ResultType = %s mApiSuccess = %b mDoorSuccess = %b doorLockId = %s ", response.getResultType(),apiSuccess,doorSuccess,doorLockModel.getDoorLockId()));
                }
            }

            @Override
            public void onFail(String failMessage) {
                apiSuccess = false;
                hideProgress();
                showFailMessage();
            }
        });
    }

    /**
     * Logs the current state and hands off to bleRegister. startRegistration calls this directly
     * when only the Bluetooth phase is left.
     */
    private void startBleRegistration() {
        DLog.d(String.format(Locale.getDefault(), "3.DoorRegProcess doorRegisterProcess() mApiSuccess = %b mDoorSuccess = %b doorLockId = %s ble = %s ekey = %s", apiSuccess,doorSuccess,doorLockModel.getDoorLockId(), doorLockModel.getBleMac(), "***"));
        DLog.d(String.format(Locale.getDefault(), "doorRegisterProcess doorModel = %s", doorLockModel.getModel()));
        bleRegister();
    }

    /**
     * When run, it does nothing if both phases finished. If the lock step did not succeed, it
     * starts a Bluetooth verification through bleCheck. Otherwise the lock succeeded but the
     * server phase did not, so it shows the failure dialog. The Bluetooth callbacks remove it once
     * the outcome is known.
     */
    Runnable mRunnableLastCheck = new Runnable() {
        @Override
        public void run() {
            DLog.d(String.format(Locale.getDefault(), "9.DoorRegProcess mApiSuccess = %b mDoorSuccess = %b",apiSuccess,doorSuccess));
            if (doorSuccess == true && apiSuccess == true)
                return;

            if (!doorSuccess) {
                DLog.d(String.format(Locale.getDefault(), "9-1.DoorRegProcess mRunnableLastCheck mApiSuccess = %b mDoorSuccess = %b",apiSuccess,doorSuccess));
                bleCheck();
            } else {
                hideProgress();
                showFailMessage();
            }
        }
    };

    /**
     * Timeout that bleCheck posts for 15 seconds. When it fires, it hides progress and shows the
     * failure dialog.
     */
    Runnable mRunnableTimeEvent = new Runnable() {
        @Override
        public void run() {
            DLog.d(String.format(Locale.getDefault(), "10.DoorRegProcess mRunnableLastCheck mApiSuccess = %b mDoorSuccess = %b",apiSuccess,doorSuccess));
            hideProgress();
            showFailMessage();
        }
    };

    /**
     * Needs both a BLE MAC and an eKey from the lock record. If either is empty, the failure
     * dialog is shown and no connection is made.
     */
    private void bleRegister() {
        if(doorLockModel.getBleMac().equals("") || doorLockModel.getEKey().equals("")) {
            hideProgress();
            showFailMessage();
            return;
        }

        showProgress();
        DLog.d(String.format(Locale.getDefault(), "3-1.DoorRegProcess doorRegister() mApiSuccess = %b mDoorSuccess = %b doorLockId = %s ble = %s ekey = %s", apiSuccess,doorSuccess,doorLockModel.getDoorLockId(), doorLockModel.getBleMac(), "***"));

        // 등록 사전 요청 수행
        final String bleMac = doorLockModel.getBleMac();
        // The eKey arrives as a hex string and is converted to bytes for the lock commands.
        final byte[] eKeyBytes = Utils.hexToByteArray(doorLockModel.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String deviceMac, EConnectionState state) {
                // Events from other devices are ignored, so only the lock being registered drives
                // the flow.
                if(!bleMac.equals(deviceMac)) return;

                switch (state) {
                    case CONNECTING:
                    case CONNECTED:
                        break;

                    case DISCONNECTED:
                        hideProgress();
                        // An unplanned disconnect fails the Bluetooth phase. Planned disconnects
                        // set processDone first, so they skip this.
                        if (!processDone) {
                            doorSuccess = false;
                            mHandler.removeCallbacks(mRunnableLastCheck);
                            showCheckFailMsg02(null);
                        }
                        break;

                    case CONNECTION_FAIL:
                        // Allows three attempts in total: failure counts 1 and 2 retry with the
                        // same key, and the third failure gives up with the check-failed dialog.
                        connectionFailCount++;
                        if (connectionFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKeyBytes);
                        } else {
                            hideProgress();
                            doorSuccess = false;
                            mHandler.removeCallbacks(mRunnableLastCheck);
                            DLog.d(String.format(Locale.getDefault(), "3-1-1.DoorRegProcess doorRegister() mApiSuccess = %b mDoorSuccess = %b doorLockId = %s ble = %s ekey = %s ConnectionState = %s ", apiSuccess,doorSuccess,doorLockModel.getDoorLockId(), doorLockModel.getBleMac(), "***",state));
                            showCheckFailMsg02(null);
                        }
                        break;

                    // The lock already answers in control mode, which counts as registered. The
                    // check is cancelled, and processDone is set before the disconnect so
                    // DISCONNECTED stays quiet. The permission list is then fetched to complete
                    // the flow.
                    case CONTROL_MODE:
                        mHandler.removeCallbacks(mRunnableLastCheck);
                        doorSuccess = true;
                        processDone = true;
                        fetchPermissions();
                        doorLockBle.disconnect(bleMac);
                        break;

                    // The lock is waiting for enrollment, so the key is sent. The answer comes
                    // back as an EKEY_REGISTER result in onCommandResult.
                    case REGISTRATION_MODE:
                        doorLockBle.register(bleMac, eKeyBytes);
                        break;

                    // Any other state is treated as a Bluetooth failure.
                    default:
                        hideProgress();
                        doorSuccess = false;
                        mHandler.removeCallbacks(mRunnableLastCheck);
                        DLog.d(String.format(Locale.getDefault(), "3-1-1.DoorRegProcess doorRegister() mApiSuccess = %b mDoorSuccess = %b doorLockId = %s ble = %s ekey = %s ConnectionState = %s ", apiSuccess,doorSuccess,doorLockModel.getDoorLockId(), doorLockModel.getBleMac(), "***",state));
                        showCheckFailMsg02(null);
                        break;
                }
            }

            @Override
            public void onCommandResult(String deviceMac, CommandResult commandResult) {
                // Only the key registration result is handled. processDone is set before the
                // disconnect for the same reason as in CONTROL_MODE, and progress is hidden
                // whatever the result.
                if(commandResult.getDoorCommand() == EDoorCommand.EKEY_REGISTER) {
                    hideProgress();
                    processDone = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch(result) {
                        case SUCCESS:
                            // BLE 등록이 정상 종료되었으므로 등록 확인 핸들러를 중지한다.
                            mHandler.removeCallbacks(mRunnableLastCheck);
                            // BLE 선정보가 저장되었으므로 앱은 정상 처리되었다고 판단한다.
                            doorSuccess = true;

                            DLog.d(String.format(Locale.getDefault(), "3-1-2.DoorRegProcess doorRegister() mApiSuccess = %b mDoorSuccess = %b doorLockId = %s ble = %s ekey = %s result= %s", apiSuccess,doorSuccess,doorLockModel.getDoorLockId(), doorLockModel.getBleMac(), "***",result));
                            // 등록 성공 및 최종 등록 완료 확인 API 호출
                            fetchPermissions();
                            break;

                        // Any result other than SUCCESS fails the Bluetooth phase. apiSuccess
                        // stays true, so the next Next tap goes straight back to bleRegister.
                        default:
                            doorSuccess = false;
                            showFailMessage();
                            break;
                    }
                    DLog.d(String.format(Locale.getDefault(), "[RegFlag]mDoorSuccess = %b result= %s", doorSuccess,result));
                }
            }

            @Override
            public void onReceiveDoorState(String deviceMac, DoorStateData doorState) {

            }
        });


        // The counters are reset after the new callback is in place and before the first connect.
        connectionFailCount = 0;
        processDone = false;
        doorLockBle.connectSettingMode(bleMac, eKeyBytes);
    }

    /**
     * Verifies a lock without sending a key: it connects in setting mode with a null key and reads
     * the state the lock reports. Control mode means the registration took hold and shows success.
     * Registration mode means it did not, and shows failure.
     */
    private void bleCheck() {
        if(doorLockModel.getBleMac().equals("") || doorLockModel.getEKey().equals("")) {
            showFailMessage();
            return;
        }

        // 등록 사전 요청 수행
        mHandler.postDelayed(mRunnableTimeEvent, 15 * 1000);
        // The timeout is posted before connecting, so a lock that never reports a state still ends
        // in the failure dialog after 15 seconds.
        final String bleMac = doorLockModel.getBleMac();

        DLog.d(String.format(Locale.getDefault(), "9-2.DoorRegProcess doorRegisterCheckProcess mApiSuccess = %b mDoorSuccess = %b bleMac = %s",apiSuccess,doorSuccess, bleMac));

        // Same value as bleMac. This copy filters callbacks and is used for connecting and
        // disconnecting.
        final String lockMac = doorLockModel.getBleMac();

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String deviceMac, EConnectionState state) {
                if(!lockMac.equals(deviceMac)) return;

                switch (state) {
                    case CONNECTING:
                    case CONNECTED:
                        break;

                    case DISCONNECTED:
                        hideProgress();
                        if (!processDone) {
                            mHandler.removeCallbacks(mRunnableLastCheck);
                            showCheckFailMsg02(null);
                        }
                        break;

                    // Same three-attempt limit as in bleRegister, retrying with a null key.
                    case CONNECTION_FAIL:
                        connectionFailCount++;
                        if (connectionFailCount < 3) {
                            doorLockBle.connectSettingMode(lockMac, null);
                        } else {
                            hideProgress();
                            mHandler.removeCallbacks(mRunnableLastCheck);
                            showCheckFailMsg02(null);
                        }
                        break;

                    case CONTROL_MODE:
                        processDone = true;
                        doorLockBle.disconnect(lockMac);
                        showSuccessMessage();
                        break;

                    case REGISTRATION_MODE:
                        processDone = true;
                        doorLockBle.disconnect(lockMac);
                        showFailMessage();
                        break;

                    default:
                        hideProgress();
                        mHandler.removeCallbacks(mRunnableLastCheck);
                        showCheckFailMsg02(null);
                        break;
                }
            }

            @Override
            public void onCommandResult(String s, CommandResult commandResult) {}

            @Override
            public void onReceiveDoorState(String s, DoorStateData doorStateData) {}
        });


        connectionFailCount = 0;
        processDone = false;
        doorLockBle.connectSettingMode(lockMac, null);
    }

    /**
     * Fetches the user's door permission list and merges the new door into the stored list. The
     * success dialog is shown only on SUCCESS, and progress is hidden in every case. It needs
     * doorModel, so it must run after findDoorPermissionData.
     */
    private void fetchPermissions() {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> list = response.getData();
                    saveDoorList(list, doorModel.getDoorId());
                    DLog.d(String.format(Locale.getDefault(), "3-2.DoorRegProcess requestDoorPermissions() mApiSuccess = %b mDoorSuccess = %b doorLockId = %s ble = %s ekey = %s", apiSuccess,doorSuccess, doorLockModel.getDoorLockId(), doorLockModel.getBleMac(), "***"));
                    showSuccessMessage();
                } else {
                    DLog.d(String.format(Locale.getDefault(), "3-2.DoorRegProcess requestDoorPermissions() mApiSuccess = %b mDoorSuccess = %b doorLockId = %s ble = %s ekey = %s", apiSuccess,doorSuccess, doorLockModel.getDoorLockId(), doorLockModel.getBleMac(), "***"));
                }
                hideProgress();
            }

            @Override
            public void onFail(String failMessage) {
                hideProgress();
                DLog.d(String.format(Locale.getDefault(), "3-2.DoorRegProcess requestDoorPermissions() mApiSuccess = %b mDoorSuccess = %b doorLockId = %s ble = %s ekey = %s", apiSuccess,doorSuccess, doorLockModel.getDoorLockId(), doorLockModel.getBleMac(), "***"));
            }
        });
    }

    /**
     * When a door list is already stored, only the entry whose door id equals doorId is added, and
     * nothing is added if the server list has no such entry. When the store is empty, the whole
     * server list replaces it. For example, with stored doors {1,2}, a server list {1,2,5} and
     * doorId 5, only door 5 is added.
     */
    private void saveDoorList(List<PermissionRelatedDataModel> list, long doorId) {
        if(!DoorListData.isEmpty()) {
            PermissionRelatedDataModel doorItem = null;
            for (PermissionRelatedDataModel item : list) {
                if (doorId == item.getDoorId()) {
                    doorItem = item;
                    break;
                } // end if
            } // end for

            if(doorItem != null) {
                DoorListData.addDoor(getApplicationContext(), doorItem);
                DLog.d(String.format(Locale.getDefault(), "create door add  size() = %d", DoorListData.getList().size()));
            } // end if

        } else {
            DoorListData.setList(getApplicationContext(), list);
            DLog.d(String.format(Locale.getDefault(), "doorListObj size() = %d", list.size()));
        } // end if
    }

    /**
     * Deletes the door record on the server. On SUCCESS it clears apiSuccess, so a later
     * startRegistration begins again with the serial lookup.
     */
    private void removeDoor() {
        showProgress();

        long doorId = doorModel.getDoorId();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).removeDoorData(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RemoveDoor.Response response = (RemoveDoor.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    apiSuccess = false;
                }
                hideProgress();
            }

            @Override
            public void onFail(String failMessage) {
                hideProgress();
            }
        });
    }

    /**
     * The dialog's button runs finishClickListener, which ends the activity with the door id.
     */
    private void showSuccessMessage() {
        showInfoDialog(getString(R.string.door_register_success_msg), finishClickListener);
    }

    /**
     * Dismissing only closes the dialog through closeClickListener. The activity stays open, so
     * Next can retry from the first unfinished phase.
     */
    private void showFailMessage() {
        showWarningDialog(getString(R.string.door_register_fail_msg), closeClickListener);
    }

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bindKService();
        }
    };

    /**
     * Posts to the main looper with no delay, so the dialog is built on the main thread after the
     * current work returns, even when called from server or Bluetooth callbacks. The other dialog
     * helpers below use the same pattern.
     */
    protected void showInfoDialog(final String message, final View.OnClickListener clickListener) {
        (new android.os.Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            public void run() {
                showMessageDialogAlt(message, DialogType.INFORMATION, clickListener);
            } // end run()
        }, 0);
    }

    /**
     * Warning dialogs use showMessageDialog, while info dialogs use showMessageDialogAlt, and each
     * has its own close method in the base class.
     */
    protected void showWarningDialog(final String message, final View.OnClickListener clickListener) {
        (new android.os.Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            public void run() {
                showMessageDialog(message, DialogType.WARRING, clickListener);
            } // end run()
        }, 0);
    }

    protected void stopSmartEvsaToService() {
        closeMessageDialog();
    }

    protected void showChoiceDialog(final String message, final View.OnClickListener okEvent, final View.OnClickListener cancelEvent) {
        (new android.os.Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            public void run() {
                showConfirmDialog(message, DialogType.INFORMATION, okEvent, cancelEvent);
            } // end run()
        }, 0 );
    }

    /**
     * Only calls closeConfirmDialog. The location prompt buttons and the failure dialog's close
     * listener both go through it.
     */
    protected void bindKService() {
        closeConfirmDialog();
    }

    /**
     * Shown for Bluetooth connection failures and unplanned disconnects. The listener may be null,
     * and every caller here passes null.
     */
    protected void showCheckFailMsg02(final View.OnClickListener clickListener) {
        (new android.os.Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            public void run() {
                String message = getString(R.string.door_register_check_fail_msg02);
                showMessageDialog(message, DialogType.WARRING, clickListener);
            } // end run()
        }, 0 );
    }

    /**
     * Same as showCheckFailMsg02, but with the first check-fail message.
     */
    protected void showCheckFailMsg01(final View.OnClickListener clickListener) {
        (new android.os.Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            public void run() {
                String message = getString(R.string.door_register_check_fail_msg01);
                showMessageDialog(message, DialogType.WARRING, clickListener);
            } // end run()
        }, 0 );
    }

    /****************************************************************************************
     * AsyncTask
     */
    private void loadDoorImage(String url) {
        // Runs the download on a background thread. The URL comes straight from the intent's lock
        // record.
        new LoadDoorImageTask().execute(new String[]{url});
    }

    /**
     * Declared with raw AsyncTask types, so the parameter array and the result are cast by hand.
     */
    private class LoadDoorImageTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return loadBitmap((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            showBitmap((Bitmap) bitmap);
        }

        /**
         * Opens an HTTP connection, decodes the body into a Bitmap, and returns null on any
         * IOException, including a malformed URL. decodeStream also yields null for data it can't
         * decode. The stream is closed before the connection is disconnected.
         */
        protected Bitmap loadBitmap(String... params) {
            Bitmap bitmap = null;
            URL url = null;
            HttpURLConnection conn = null;
            InputStream is = null;

            try {
                url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return bitmap;
        }

        /**
         * Called from onPostExecute, so it runs on the main thread. A null bitmap clears the
         * image.
         */
        protected void showBitmap(Bitmap bitmap) {
            doorLockImage.setImageBitmap(bitmap);
        }
    }
}
