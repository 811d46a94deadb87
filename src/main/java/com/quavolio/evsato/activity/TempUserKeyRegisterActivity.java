/*
 * Lets the user enter a temporary-key auth code and exchanges it with the server for a temporary
 * door key. A register click runs validateInput, checks connectivity and calls requestTmpDoorKey.
 * On a successful response, isNewDoor and isTempUserDoor decide what happens next: either the key
 * is stored through saveTempDoor along with the auth code and auto-login flag, or a dialog is
 * shown and the screen leaves without storing anything. Both outcomes end in finishWithDoorId,
 * which returns the door id to the caller or opens MainActivity, depending on the fromResultCall
 * flag set in onCreate.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.AppUtils;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.util.List;

public class TempUserKeyRegisterActivity extends BaseActivity {

    /**
     * These are handed to setResult as result codes. Both are Activity.RESULT_OK, so the caller
     * opens the door either way; the forced case is a door the user already holds.
     */
    private final static int DOOR_CONNECT = -1;
    private final static int DOOR_FORCE_CONNECT = -1;

    private ImageButton backButton;
    /**
     * Time of the last accepted click, taken from SystemClock.elapsedRealtime. The back, delete
     * and dialog buttons share it, so a press on one blocks presses on the others for 1000 ms.
     */
    private long lastClickTime = 0;

    protected EditText authCodeInput;
    private ImageButton deleteButton;
    protected RelativeLayout warningLayout;
    protected Button registerButton;
    /**
     * True only when the activity was started with the action "ResultCall". finishWithDoorId reads
     * it to choose between returning a result and opening MainActivity.
     */
    private boolean fromResultCall;
    /**
     * Key from the last successful auth-code response; the dialog click listener reads it later,
     * after the request callback has returned.
     */
    TmpDoorKeyModel tmpDoorKey;

    private LinearLayout connectFailLayout;
    private ImageView connectFailCloseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_user_key_register);

        initViews();
        // A null action, or any action other than "ResultCall", leaves fromResultCall false, so
        // the screen ends by opening MainActivity.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals("ResultCall"))
                fromResultCall = true;
            else
                fromResultCall = false;
        } else
            fromResultCall = false;
    }

    private void initViews() {

        backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        authCodeInput = (EditText) findViewById(R.id.temp_user_key_register_input);
        authCodeInput.addTextChangedListener(inputWatcher);

        deleteButton = (ImageButton) findViewById(R.id.text_delete_btn);
        deleteButton.setOnClickListener(deleteClickListener);
        deleteButton.setVisibility(View.INVISIBLE);

        warningLayout = (RelativeLayout) findViewById(R.id.temp_user_key_warring_layout);
        warningLayout.setVisibility(View.GONE);

        registerButton = (Button) findViewById(R.id.temp_user_key_register_btn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears a warning left by an earlier failed attempt before validating again.
                warningLayout.setVisibility(View.GONE);
                if (validateInput()) {
                    // When offline, no request is sent; the connect-fail banner appears instead
                    // and stays until its close icon is tapped.
                    if (AppUtils.isOnline()) {
                        requestTmpDoorKey(authCodeInput.getText().toString());
                    } else {
                        connectFailLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        connectFailLayout = (LinearLayout) findViewById(R.id.guide_server_connect_fail_layout);
        connectFailCloseView = (ImageView) findViewById(R.id.guide_server_connect_fail_close);
        connectFailCloseView.setOnClickListener(connectFailLayoutCloseClickListener);
    }

    TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Any edit hides the failure warning, and the delete icon is visible only while the
            // field holds at least one character.
            warningLayout.setVisibility(View.GONE);
            if (text.length() > 0)
                deleteButton.setVisibility(View.VISIBLE);
            else
                deleteButton.setVisibility(View.INVISIBLE);
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores a press that comes less than 1000 ms after the last accepted one; for
            // example, a second tap 400 ms later does nothing and does not reset the timer.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            switch (v.getId()) {
                case R.id.top_menu_left_button:
                    finish();
                    break;
            }
        }
    };

    View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Uses the same 1000 ms debounce and shared timer as the back button. Setting the text
            // to empty fires inputWatcher, which hides the delete icon again.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            authCodeInput.setText("");
        }
    };
    private View.OnClickListener connectFailLayoutCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            connectFailLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Rejects only an exactly empty string, with a warning dialog; whitespace such as a single
     * space passes and is sent to the server.
     */
    protected boolean validateInput() {

        if (authCodeInput.getText().toString().equals("")) {
            showMessageDialog(getString(R.string.temp_user_key_register_input_hint), DialogType.WARRING, null);
            return false;
        }

        return true;
    }

    protected void showDoorNotEmptyDialog(View.OnClickListener clickListener) {
        showMessageDialogAlt(getString(R.string.temp_user_key_register_door_not_empty), DialogType.INFORMATION, clickListener);
    }

    /**
     * Shows progress, sends the auth code and handles the outcome in the callback. A non-SUCCESS
     * result or onFail shows the warning layout and leaves the user on this screen to retry.
     */
    private void requestTmpDoorKey(String authCode) {

        showProgress();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    tmpDoorKey = res.getData();
                    // Stores the key only for a door not yet in DoorListData or one held there as
                    // a temp user. For example, with entries for door 7 as a temp user and door 9
                    // as another user type, a key for door 7 or door 12 is saved, while a key for
                    // door 9 shows the dialog.
                    if (isNewDoor(tmpDoorKey) || isTempUserDoor(tmpDoorKey)) {
                        saveTempDoor(tmpDoorKey);
                        AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode(tmpDoorKey.getAuthCode());
                        AppInfo.getInstance(getApplicationContext()).setAutoLogin(true);
                        finishWithDoorId(DOOR_CONNECT, tmpDoorKey.getDoorId());
                    } else {
                        showDoorNotEmptyDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                closeMessageDialogAlt();
                                // Leaves with the same result code as the stored case, but no key
                                // was saved and no auth code recorded.
                                finishWithDoorId(DOOR_FORCE_CONNECT, tmpDoorKey.getDoorId());
                            }
                        });
                    }
                } else {
                    warningLayout.setVisibility(View.VISIBLE);
                }
                // Runs after either branch; on the stored path, finishWithDoorId has already
                // called finish.
                hideProgress();
            }

            @Override
            public void onFail(String code) {
                hideProgress();
                warningLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns true when DoorListData has no list or when no entry has the key's door id; the first
     * matching entry returns false.
     */
    private boolean isNewDoor(TmpDoorKeyModel tmpDoorKey) {

        List<PermissionRelatedDataModel> list = DoorListData.getList();
        if (list == null)
            return true;

        for (PermissionRelatedDataModel model : list)
            if (model.getDoorId() == tmpDoorKey.getDoorId())
                return false;

        return true;
    }

    /**
     * Returns true when there is no list, or when an entry with the key's door id has the
     * temp-user type value. A door with no matching entry gives false, so for unknown doors the
     * isNewDoor check decides.
     */
    private boolean isTempUserDoor(TmpDoorKeyModel tmpDoorKey) {

        List<PermissionRelatedDataModel> list = DoorListData.getList();
        if (list == null)
            return true;

        for (PermissionRelatedDataModel model : list)
            if (model.getDoorId() == tmpDoorKey.getDoorId())
                if (model.getUserType() == UserType.getValue(UserType.TEMP_USER))
                    return true;

        return false;
    }

    private void findDoorPermissionData(final long doorId) {

        showProgress();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                RequestDoorInfo.Response res = (RequestDoorInfo.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    long doorLockId = res.getData().getDoorLockId();
                    openMainWithDoor(doorLockId);
                } else {
                    showDoorNotEmptyDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            closeMessageDialogAlt();
                            finishWithDoorId(DOOR_FORCE_CONNECT, doorId);
                        }
                    });
                }
            }

            @Override
            public void onFail(String code) {
                hideProgress();
            }
        });
    }

    private void openMainWithDoor(long doorLockId) {

        showProgress();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.requestDoorLockInfo(doorLockId, "", new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                RequestDoorLockInfo.Response res = (RequestDoorLockInfo.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    String modelList = res.getData().getModel();
                    tmpDoorKey.setDoorLockModel(modelList);
                    saveTempDoor(tmpDoorKey);
                    AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode(tmpDoorKey.getAuthCode());
                    finishWithDoorId(DOOR_CONNECT, tmpDoorKey.getDoorId());
                } else {
                    showDoorNotEmptyDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            closeMessageDialogAlt();
                            finishWithDoorId(DOOR_FORCE_CONNECT, tmpDoorKey.getDoorId());
                        }
                    });
                }
            }

            @Override
            public void onFail(String code) {
                hideProgress();
            }
        });
    }

    /**
     * Calls removeTempDoor before setTempDoor, so the stored temp door is cleared and then written
     * from this key.
     */
    private void saveTempDoor(TmpDoorKeyModel tmpDoorKey) {
        DoorListData.removeTempDoor(getApplicationContext());
        DoorListData.setTempDoor(getApplicationContext(), tmpDoorKey);
    }

    /**
     * With fromResultCall set, the door id goes back in the "doorId" extra with the given result
     * code. Otherwise MainActivity is started and both arguments go unused.
     */
    private void finishWithDoorId(int doorConnectResultCode, long doorId) {
        if (fromResultCall) {
            Intent intent = new Intent();
            intent.putExtra("doorId", doorId);
            setResult(doorConnectResultCode, intent);
            finish();
        } else
            startMainActivity();
    }

    private void startMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // Finishing after the start removes this screen from the back stack, so pressing back in
        // MainActivity does not return here.
        finish();
    }
}
