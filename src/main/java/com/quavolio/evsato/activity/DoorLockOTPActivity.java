/*
 * Lets the user request a one-time passcode for the door given in the CurrentDoor extra. The
 * confirm button calls bindKService, which asks the server for the code. A SUCCESS result opens
 * DoorLockOTPEndActivity with the door and the code and closes this screen. Any other result, or a
 * failed call, shows a warning through handleRootDetection.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.AppUtils;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestOtp;
import com.evsato.sdk.server20.model.OtpKeyModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

public class DoorLockOTPActivity extends BaseActivity {

    protected ImageView topMenuBackgroundImg;
    protected ImageButton topMenuLeftButton;
    protected Button otpConfirmButton;

    private PermissionRelatedDataModel currentDoor;
    private OtpKeyModel otpKey;

    // Click 중복 방지 처리를 위한 변수
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_otp);
        currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId = currentDoor.getDoorId();
        // stopSmartEvsaToService looks up the views and sets their listeners, so it must run
        // before the next line uses topMenuBackgroundImg.
        stopSmartEvsaToService();

        AppUtils.setTopMenuBackground(this, currentDoor.getDoorBgUrl(), topMenuBackgroundImg);
    }

    private void stopSmartEvsaToService() {
        topMenuBackgroundImg = findViewById(R.id.top_menu_background_img);

        topMenuLeftButton = findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share lastClickTime, so a tap within 1000 ms of the last accepted
                // tap on either button is dropped.
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                finish();
            }
        });

        otpConfirmButton = findViewById(R.id.door_config_otp_confirm_btn);
        otpConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Each accepted tap sends one OTP request.
                bindKService();

            }
        });
    }

    protected void handleRootDetection() {
        // Shows the same warning for a non-success result and for a failed call.
        showMessageDialog(getString(R.string.door_config_otp_issue_fail_msg), DialogType.WARRING, null);
    }

    private void bindKService() {
        showProgress();

        long doorId = currentDoor.getDoorId();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestOtp(doorId,
            new ApiServer20.ICallbackApiServer20() {
                @Override
                public void onSuccess(Object response) {

                    // Progress is hidden on both paths before the result is examined.
                    hideProgress();

                    RequestOtp.Response result = (RequestOtp.Response) response;

                    ResultType resultType = result.getResultType();

                    if (resultType == ResultType.SUCCESS) {
                        // The code comes from getData as a string and is passed on unchanged.
                        String otpNumber = result.getData();
                        openOtpEndScreen(otpNumber);
                    } else {
                        handleRootDetection();
                    }
                }

                @Override
                public void onFail(String errorString) {
                    hideProgress();
                    handleRootDetection();
                }
            }
        );

    }

    private void openOtpEndScreen(String otpNumber) {
        Intent intent = new Intent(this, DoorLockOTPEndActivity.class);
        intent.putExtra("CurrentDoor", currentDoor);
        intent.putExtra("OtpNumber", otpNumber);
        startActivity(intent);
        // Finishing removes this screen, so leaving the next screen does not return here.
        finish();
    }
}
