package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 *  임시키 발급 완료
 *
 * Shows the issued temporary key (door, name, auth code, period) and lets the user send the auth
 * code by SMS. Home and the top-left button return RESULT_OK with the action "home", which the
 * issuing screen passes up; retry returns RESULT_CANCELED, which keeps the issuing form open.
 */
public class DoorUserTempRegisterEndActivity extends BaseActivity {

    protected ImageButton leftMenuButton;
    protected TextView detailText;
    protected TextView nameText;
    protected TextView authCodeText;
    protected TextView periodText;
    protected Button smsSendButton;
    protected Button homeSendButton;
    protected Button retryButton;

    private long lastClickTime = 0;

    private PermissionRelatedDataModel currentDoor;

    private TmpDoorKeyModel tmpDoorKeyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_user_temp_register_end);

        // 전단계의 선택정보를 수신한다.
        Intent intent = getIntent();
        currentDoor = (PermissionRelatedDataModel) intent.getSerializableExtra("CurrentDoor");
        tmpDoorKeyModel = (TmpDoorKeyModel) intent.getSerializableExtra("TmpDoorKeyModel");

        bindViews();
        showTmpDoorKey();
    }

    // 콤포넌트 바인딩
    private void bindViews() {
        leftMenuButton = findViewById(R.id.top_menu_left_button);
        detailText = findViewById(R.id.door_user_temp_register_end_detail);
        nameText = findViewById(R.id.door_user_temp_register_end_name);
        authCodeText = findViewById(R.id.door_user_temp_register_end_auth_code);
        periodText = findViewById(R.id.door_user_temp_register_end_period);
        smsSendButton = findViewById(R.id.door_user_temp_register_end_sms_send);
        homeSendButton = findViewById(R.id.door_user_temp_register_end_home_send);
        retryButton = findViewById(R.id.door_user_temp_register_retry_btn);

        leftMenuButton.setOnClickListener(homeClickListener);
        homeSendButton.setOnClickListener(homeClickListener);

        smsSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1초내 중복 클릭 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // 인증코드 문자를 발송한다. 받는 사람은 문자 앱에서 고른다.
                String text = String.format(getString(R.string.door_user_temp_register_end_sms_msg),
                        currentDoor.getUserName(), tmpDoorKeyModel.getDoorName(), tmpDoorKeyModel.getAuthCode(), periodText.getText());
                sendSms("", text);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // No result is set, so the issuing screen stays open for another key.
                finish();
            }
        });
    }

    View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            Intent intent = new Intent();
            intent.setAction("home");
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * 백키 차단
     */
    @Override
    public void onBackPressed() {
    }

    // 발급된 임시키 표시
    private void showTmpDoorKey() {
        detailText.setText(String.format(getString(R.string.door_user_temp_register_end_detail), currentDoor.getDoorName()));
        nameText.setText(tmpDoorKeyModel.getTmpDoorKeyName());
        authCodeText.setText(tmpDoorKeyModel.getAuthCode());

        // The period is shown to the minute in the device's time zone, as in the user list.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        periodText.setText(format.format(tmpDoorKeyModel.getPeriodFr()) + " ~ " + format.format(tmpDoorKeyModel.getPeriodTo()));
    }
}
