/*
 * Shows the last step of adding a door user. It reads the chosen door and the new user's data from
 * the launching intent and fills the summary views. It offers buttons to send an SMS invitation,
 * go home or retry. On creation it also asks ApiServer20 for the door's user permissions and
 * passes a successful list to ProfileImageCacheSave. Every button shares one lastClickTime, so an
 * accepted click on any button blocks clicks on all of them for one second. Fingerprint and
 * password confirmation helpers are defined here too, and a rejected password shows a warning
 * through handleRootDetection.
 */
package com.quavolio.evsato.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.authentication.FingerPrintConfirmDialog;
import com.quavolio.evsato.dialog.authentication.PasswordConfirmDialog;
import com.quavolio.evsato.service.cache.ProfileImageCacheSave;
import com.quavolio.evsato.util.AppUtils;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;
import java.util.Locale;

/**
 *  도어 유저 등록 완료
 */

public class DoorUserRegisterEndActivity extends BaseActivity {

    /**
     * Views are looked up in stopSmartEvsaToService and stay null until it runs, so bindKService
     * must be called after it.
     */
    protected ImageButton leftMenuButton;
    protected TextView detailText;
    protected TextView phoneText;
    protected TextView accessText;
    protected RelativeLayout periodLayout;
    protected TextView periodText;
    protected RelativeLayout timeDayLayout;
    protected TextView timeDayText;
    protected Button smsSendButton;
    protected Button homeSendButton;
    protected Button retryButton;

    /**
     * Elapsed-realtime stamp in milliseconds of the last accepted click, shared by every click
     * handler. Its start value of zero lets the first click through, because elapsedRealtime
     * counts from boot.
     */
    private long lastClickTime = 0;
    
    /**
     * Door chosen on the previous screen, read from the "CurrentDoor" extra. Its id, name and user
     * name feed the permission request, the detail text and the SMS.
     */
    private PermissionRelatedDataModel currentDoor;
    
    /**
     * New user's phone, role, period, allowed time and weekday string, read from the "AddUserData"
     * extra. bindKService reads it, so it must be assigned before that call.
     */
    private AddUserData addUserData;
    
    /**
     * Order matters here. currentDoor must be read before the permission request and the detail
     * text, and views must be found before bindKService writes to them. A missing "CurrentDoor"
     * extra makes getDoorId throw a NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_user_register_end);

        // 전단계의 선택정보를 수신한다."CurrentDoor",(PermissionRelatedDataModel)currentDoor
        Intent intent = getIntent();
        currentDoor = (PermissionRelatedDataModel) intent.getSerializableExtra("CurrentDoor");

        // 도어별 유저권한 취득
        findDoorPermissionData(currentDoor.getDoorId());

        // 전단계의 선택정보를 수신한다."AddUserData",(AddUserData)addUserData
        addUserData = (AddUserData) intent.getSerializableExtra("AddUserData");

        // view를 초기화하고 클릭 리스너를 설정한다.
        stopSmartEvsaToService();

        // view의 상태를 반영한다: 수신정보를 이용하여 view의 상태를 반영한다.
        bindKService();

    }

    /**
     *  도어별 유저권한 저장
     */
    private void saveProfileImageCache(final List<PermissionRelatedDataModel> data) {
        // Receives the permission list fetched by findDoorPermissionData and is called only on a
        // SUCCESS reply.
        ProfileImageCacheSave save = new ProfileImageCacheSave(this);
        save.setProfileImageCacheListProcess(data);
    }
    
    /**
     *  도어별 유저권한 취득
     */
    private void findDoorPermissionData(long doorId) {
        
        // The request is asynchronous and the screen is filled without waiting for it. Only
        // SUCCESS leads to a save; other result types and onFail are ignored without any message.
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestDoorPermissionsForDoor.Response response = (RequestDoorPermissionsForDoor.Response)o;

                switch (response.getResultType()) {
                    case SUCCESS:
                        // 도어별 유저권한 저장
                        saveProfileImageCache(response.getData());
                        break;
                }
            }
            
            @Override
            public void onFail(String message) {
                // 실패는 표시하지 않는다.
            }
        });
    }
    
    /**
     *  view 초기화 및 클릭 리스너 설정
     */
    private void stopSmartEvsaToService() {

        // A View keeps a single OnClickListener, so the listener set further down replaces
        // menuClickListener for this button.
        leftMenuButton = findViewById(R.id.top_menu_left_button);
        leftMenuButton.setOnClickListener(menuClickListener);
        detailText = findViewById(R.id.door_user_register_end_detail);
        phoneText = findViewById(R.id.door_user_register_end_phone);
        accessText = findViewById(R.id.door_user_register_end_access);
        periodLayout = findViewById(R.id.door_user_register_end_period_layout);
        periodText = findViewById(R.id.door_user_register_end_period);
        timeDayLayout = findViewById(R.id.door_user_register_end_time_day_layout);
        timeDayText = findViewById(R.id.door_user_register_end_time_day);
        smsSendButton = findViewById(R.id.door_user_register_end_sms_send);
        homeSendButton = findViewById(R.id.door_user_register_end_home_send);
        retryButton = findViewById(R.id.door_user_register_retry_btn);

        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1초내 중복 클릭 방지
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    // Example: a click at 4800 ms after one accepted at 4300 ms is dropped, since
                    // 500 < 1000. A dropped click does not move the stamp.
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // 닫기버튼이 클릭되면 Activity 화면을 닫는다.
                Intent intent = new Intent();
                // The "home" action with RESULT_OK is the result the caller gets from both the
                // close button and the home button.
                intent.setAction("home");
                setResult(RESULT_OK, intent);

                // 도어유저 지정/수정 마지막 화면에서 종료한다.
                finish();
            }
        });

        // 도어 이름으로 상세 문구를 표시한다.
        String detail = String.format(getString(R.string.door_user_register_end_detail), currentDoor.getDoorName());
        // The door name fills the placeholder in the detail string resource.
        detailText.setText(detail);

        smsSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1초내 중복 클릭 방지
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // 초대 문자를 발송한다.
                sendSmsInvitation();
            }
        });

        homeSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1초내 중복 클릭 방지
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Home 버튼이 클릭되면 Activity 처리를 종료한다: 화면을 종료한다.
                Intent intent = new Intent();
                intent.setAction("home");
                setResult(RESULT_OK, intent);

                // 도어유저 지정/수정 마지막 화면에서 종료한다.
                finish();
            }
        });

        // Retry finishes without calling setResult, so the caller gets Android's default
        // RESULT_CANCELED with no "home" action, unlike the close and home buttons.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1초내 중복 클릭 방지
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // 도어유저 지정/수정 마지막 화면에서 종료한다.
                finish();
            }
        });
    }


    /** onClickListener: menuClickListener
     * 버튼 클릭 이벤트
     */
    View.OnClickListener menuClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 1초내 중복 클릭 방지
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Only the top-left button id is handled. Any other id is ignored, but the click stamp
            // has already been updated.
            switch (v.getId()) {
                case R.id.top_menu_left_button:
                    finish();
                    break;
            }
        }
    };

    
    /**
     * 백키 차단
     */
    @Override
    public void onBackPressed() {
    }

    /** 비밀번호 확인 실패 메시지 표시
     */
    protected void handleRootDetection() {

        // 비밀번호 확인 실패 경고 다이얼로그를 띄운다.
        showMessageDialog(getString(R.string.my_page_password_change_confirm_fail_msg1), DialogType.WARRING, null);
    }
    
    /**
     * Model에 있는 상태 데이터들로  view들에 data를 표시한다.
     */
    private void bindKService() {

        // 전화번호: phoneText
        String phoneNum = String.format(Locale.getDefault(), "+%d %s", addUserData.getPhoneLocNum(), addUserData.getPhoneNum());

        // 유효기간: periodText
        String period = addUserData.getPeriodFrDate() + " ~ " + addUserData.getPeriodToDate();

        // 허용시간: timeDayText
        String time = String.format(Locale.getDefault(), "%08d", addUserData.getAllowedTime());
        // The allowed time is padded to eight digits and split into two HH:mm parts. For example,
        // 9001800 becomes "09001800" and is shown as "09:00 ~ 18:00". A number with more than
        // eight digits keeps only its first eight here.
        String timeStr = time.substring(0, 2) + ":" + time.substring(2, 4) + " ~ " + time.substring(4, 6) + ":" + time.substring(6, 8);
        String day = formatAccessWeek(addUserData.getAccessWeek());
        // Gives text such as "09:00 ~ 18:00 / Mon,Wed,Fri". If no weekday is allowed, the text
        // ends in "/ ".
        String timeDay = String.format(Locale.getDefault(), "%s / %s", timeStr, day);

        // 접근권한: accessText
        // 도어별 접근 권한: 0:관리자, 1:멤버, 2:게스트.
        phoneText.setText(phoneNum);
        // The phone text joins the country number and the number with a space, so 82 and
        // "1012345678" give "+82 1012345678".
        showAccessAuthority(addUserData.getUserType());
        // The period and time/day rows are visible only for a guest (userType 2). Their text is
        // set for every user type but stays hidden otherwise.
        periodLayout.setVisibility(addUserData.getUserType() == 2 ? View.VISIBLE : View.GONE);
        periodText.setText(period);
        timeDayLayout.setVisibility(addUserData.getUserType() == 2 ? View.VISIBLE : View.GONE);
        timeDayText.setText(timeDay);
    }

    /**
     * 도어 유저 초대 문자발송
     */
    private void sendSmsInvitation() {

        int countryNum = AppUtils.getCountryNumberInt(this);
        int countryNumber = addUserData.getPhoneLocNum();
        String phoneNumber = addUserData.getPhoneNum();

        // The "+country" prefix is added only when the user's country number differs from the
        // device's. With device 82 and user 1, "5550100" becomes "+15550100", while a matching
        // country sends the bare number.
        if (countryNum != countryNumber) {
            phoneNumber = String.format(Locale.getDefault(), "+%d%s", countryNumber, phoneNumber);
        }

        // 문자 발송
        sendSms2(currentDoor.getUserName(), phoneNumber);
    }

    /**
     * 문자 발송
     */
    protected void sendSms2(String name, String phoneNumber) {

        // The body puts the door's user name in quotes inside brackets, followed by the invitation
        // string resource.
        String text = String.format(Locale.getDefault(), "['%s'] %s", name, getString(R.string.door_user_register_sms_send_msg1));

        sendSms(phoneNumber, text);
    }

    /**
     * 접근권한: accessText
     * 도어별 접근 권한: 0:관리자, 1:멤버, 2:게스트.
     */
    protected void showAccessAuthority(int userType) {

        String text = "";

        // Any value other than 0 or 1, including out-of-range ones, shows the guest label.
        switch (userType) {
            case 0:
                text = getString(R.string.door_user_register_authority_admin);
                break;
            case 1:
                text = getString(R.string.door_user_register_authority_member);
                break;
            case 2:
                text = getString(R.string.door_user_register_authority_guest);
                break;
            default:
                text = getString(R.string.door_user_register_authority_guest);
                break;
        }

        accessText.setText(text);
    }

    /**
     * timeDayText with accessWeek.
     * 허용가능 요일 비트마스크
     *  - (index_1) accessWeek[0] = 일요일, 유저가 허용되었으면  ‘1’, 허용되지 않았으면  ‘0’
     *  - (index_2) accessWeek[1] = 월요일, 유저가 허용되었으면  ‘1’, 허용되지 않았으면 ‘0’
     *  - (index_3) accessWeek[2] = 화요일, 유저가 허용되었으면 ‘1’, 허용되지 않았으면 ‘0’
     *  - (index_4) accessWeek[3] = 수요일, 유저가 허용되었으면 ‘1’, 허용되지 않았으면 ‘0’
     *  - (index_5) accessWeek[4] = 목요일, 유저가 허용되었으면 ‘1’, 허용되지 않았으면 ‘0’
     *  - (index_6) accessWeek[5] = 금요일, 유저가 허용되었으면 ‘1’, 허용되지 않았으면 ‘0’
     *  - (index_7) accessWeek[6] = 토요일, 유저가 허용되었으면 ‘1’, 허용되지 않았으면 ‘0’
     */
    protected String formatAccessWeek(String weekStr) {

        String ret = "";

        // weekStr must hold at least 7 characters, or substring throws
        // StringIndexOutOfBoundsException. Characters 0 to 6 stand for Sunday to Saturday. Any
        // character other than "1" means the day is not allowed. Allowed days are joined with
        // commas in order, so "0101010" gives Mon,Wed,Fri. All zeros gives an empty string.
        if (weekStr.substring(0,1).equals("1")) {
            // Sunday is checked first, so ret is still empty here and the first branch is always
            // taken.
            ret = "".equals(ret)
                    ? getString(R.string.door_user_register_weekday_sun)
                    : "," + getString(R.string.door_user_register_weekday_sun);
        }
        if (weekStr.substring(1,2).equals("1")) {
            ret = ret.equals("")
                    ? getString(R.string.door_user_register_weekday_mon)
                    : ret + "," + getString(R.string.door_user_register_weekday_mon);
        }
        if (weekStr.substring(2,3).equals("1")) {
            ret = ret.equals("")
                    ? getString(R.string.door_user_register_weekday_tue)
                    : ret + "," + getString(R.string.door_user_register_weekday_tue);
        }
        if (weekStr.substring(3,4).equals("1")) {
            ret = ret.equals("")
                    ? getString(R.string.door_user_register_weekday_wed)
                    : ret + "," + getString(R.string.door_user_register_weekday_wed);
        }
        if (weekStr.substring(4,5).equals("1")) {
            ret = ret.equals("")
                    ? getString(R.string.door_user_register_weekday_thu)
                    : ret + "," + getString(R.string.door_user_register_weekday_thu);
        }
        if (weekStr.substring(5,6).equals("1")) {
            ret = ret.equals("")
                    ? getString(R.string.door_user_register_weekday_fri)
                    : ret + "," + getString(R.string.door_user_register_weekday_fri);
        }
        if (weekStr.substring(6,7).equals("1")) {
            ret = ret.equals("")
                    ? getString(R.string.door_user_register_weekday_sat)
                    : ret + "," + getString(R.string.door_user_register_weekday_sat);
        }

        // Each later day adds "," before its label only when ret already holds a day, so the text
        // never starts with a comma.
        return ret;
    }


    /**
     * 핀거프린트 체크
     */
    private boolean isFingerprintAvailable() {
        // FingerprintManager exists only from API 23, so older devices return false before the
        // system service is requested.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }

        // The method returns true only when the API level, the USE_FINGERPRINT permission and
        // detected hardware all pass.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (!fingerprintManager.isHardwareDetected()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * 핀거프린트 확인
     */
    private void showFingerprintConfirm(){
        // 핀거프린트 화면 출력
        FingerPrintConfirmDialog dialog = new FingerPrintConfirmDialog(this);
        // On success the dialog is dismissed 1300 ms later through a Handler bound to the current
        // thread's Looper. An isSuccess of false is not acted on here.
        dialog.setIFingerCheckCallback(new FingerPrintConfirmDialog.IFingerCheckCallback() {
            @Override
            public void onAuthentication(boolean isSuccess) {
                if(isSuccess){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    },1300);
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                // Cancelling ends this screen with RESULT_CANCELED rather than the "home" result,
                // and the password dialog's cancel does the same.
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onUsePassword() {
                // The fingerprint dialog is closed first, then the password dialog is opened in
                // its place.
                dialog.dismiss();
                showPasswordConfirm();
            }
        });
        dialog.show();
    }

    /**
     * 패스워드 확인
     */
    PasswordConfirmDialog passwordDialog;
    /**
     * The dialog is stored in passwordDialog so that verifyPassword5's callback can close it after
     * a SUCCESS reply. Each call replaces the stored reference.
     */
    private void showPasswordConfirm(){
        // 패스워드 화면 출력
        passwordDialog = new PasswordConfirmDialog(this, new PasswordConfirmDialog.IPasswordCallback() {
            @Override
            public void onInputValue(String password) {
                //  패스워드를 검사한다.
                verifyPassword5(password);
            }

            @Override
            public void onCancel() {
                // 화면을 종료한다.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        passwordDialog.show();
    }

    /**
     * 패스워드 검사
     * @param password
     */
    private void verifyPassword5(final String password) {

        // 프로그래스 다이얼로그를 표시한다.
        showProgress();

        // 패스워드를 검사한다.
        ApiServer20.getInstance(this, KAppInfo.getAppType()).verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                VerifyPassword.Response response = (VerifyPassword.Response)o;

                // Only SUCCESS closes the password dialog, and any other result type shows the
                // warning. The progress indicator is hidden here and in onFail, so every reply
                // clears it.
                switch (response.getResultType()) {
                    case SUCCESS:
                        // 다이얼로그를 종료한다.
                        passwordDialog.close();
                        break;
                    default:
                        // 비밀번호 확인 실패 메시지를 표시한다.
                        handleRootDetection();
                        break;
                }

                // 프로그래스 다이얼로그를 제거한다.
                hideProgress();
            }

            @Override
            public void onFail(String message) {
                // 프로그래스 다이얼로그를 제거한다.
                hideProgress();

                // 비밀번호 확인 실패 메시지를 표시한다.
                handleRootDetection();
            }
        });
    }
    
    
    
}
