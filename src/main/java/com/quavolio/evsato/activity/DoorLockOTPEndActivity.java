/*
 * Shows a door's one-time passcode received through the launching Intent, lets the user send it as
 * an SMS along with the time-limit text, and can request a replacement code from the server.
 * onCreate reads the door and code extras, then stopSmartEvsaToService looks up the views,
 * installs the click handlers and shows the code. Only after that is the background loaded,
 * because backgroundImage is assigned inside that method. The three click handlers share
 * lastClickTime, so any tap within 1000 ms of an accepted tap on another button is ignored. A
 * successful re-request replaces otpNumber, so later SMS sends carry the new code.
 */
package com.quavolio.evsato.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.AppUtils;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestOtp;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

public class DoorLockOTPEndActivity extends BaseActivity {

    protected ImageView backgroundImage;
    protected ImageButton leftButton;

    protected TextView otpNumberView;
    protected TextView issueTimeLimitView;
    protected Button smsSendButton;
    protected Button retryButton;

    private PermissionRelatedDataModel door;
    private String otpNumber;

    /**
     * Elapsed-realtime milliseconds of the last accepted tap, shared by all three buttons.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_otp_end);

        // 선택된 출입 설정
        this.door = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        // door is dereferenced immediately, so the "CurrentDoor" extra must be present.
        currentDoorId = door.getDoorId();
        this.otpNumber = getIntent().getStringExtra("OtpNumber");

        // Must run before the background call below, because backgroundImage is only assigned
        // inside this method.
        stopSmartEvsaToService();

        // 출입 문 설정 Full Image
        AppUtils.setTopMenuBackground(this, this.door.getDoorBgUrl(), this.backgroundImage);
    }

    private void stopSmartEvsaToService() {

        // 출입 문 설정 Full Image
        backgroundImage = (ImageView) findViewById(R.id.top_menu_background_img);

        // Left Menu
        leftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap within 1000 ms of the last accepted one is dropped; with the last accepted
                // tap at 5000 ms, a tap at 5600 ms gives 600 < 1000 and returns.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });

        // OTP 번호
        otpNumberView = (TextView) findViewById(R.id.door_config_otp_number_view);

        // 발급 시간 제한
        issueTimeLimitView = (TextView) findViewById(R.id.door_config_otp_issue_number_time_limit);

        // SMS 버튼
        smsSendButton = (Button) findViewById(R.id.door_config_otp_issue_number_sms_send_btn);

        // OTP 재 발급
        retryButton = (Button) findViewById(R.id.door_config_otp_issue_retry_btn);

        //  OTP 번호 배정
        otpNumberView.setText(this.otpNumber);

        smsSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // 발급 시간
                String timeLimit = issueTimeLimitView.getText().toString();

                // An empty string is passed as the phone argument.
                sendOtpSms(otpNumber , timeLimit , "");
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // bindKService here asks the server for a new code for this door; it does not bind
                // a service.
                bindKService();
            }
        });
    }

    protected void handleRootDetection() {
        // Shown both for a non-SUCCESS result and for a failed request in bindKService; the
        // displayed code stays unchanged in either case.
        showMessageDialog(this.getString(R.string.door_config_otp_issue_fail_msg), DialogType.WARRING, null);
    }

    protected void sendOtpSms(String otp, String timeLimit , String phone) {
        // Builds a two-line body: the first template filled with the code, then a newline and the
        // second template filled with the time limit.
        String message = String.format(this.getString(R.string.door_config_otp_issue_sms_msg_01), otp);
        String timeLimitMessage = String.format(this.getString(R.string.door_config_otp_issue_sms_msg_02), timeLimit);

        message = String.format("%s\n%s", message , timeLimitMessage);

        sendSms(phone, message);
    }


    // OTP 번호 재 발송 API Call
    private void bindKService() {
        showProgress();
        // 출입문 아이디
        long doorId = this.door.getDoorId();
        // hideProgress runs first in both callbacks, so the progress indicator closes whatever the
        // outcome. Only a SUCCESS result replaces otpNumber and the shown code.
        ApiServer20.getInstance(DoorLockOTPEndActivity.this, KAppInfo.getAppType()).requestOtp(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                hideProgress();

                RequestOtp.Response response = (RequestOtp.Response)object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    otpNumber= response.getData();
                    otpNumberView.setText(otpNumber);

                } else {
                    handleRootDetection();
                }
            }

            @Override
            public void onFail(String message) {
                hideProgress();
                handleRootDetection();
            }
        });
    }

}
