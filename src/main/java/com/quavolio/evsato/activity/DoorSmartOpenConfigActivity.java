package com.quavolio.evsato.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.smart.ESensitivity;
import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.data.smart.SmartEvsaToData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.SmartEvsaToDistanceChoiceDialog;
import com.quavolio.evsato.dialog.SmartEvsaToSensitivityChoiceDialog;
import com.quavolio.evsato.dialog.SmartEvsaToTimeChoiceDialog;
import com.quavolio.evsato.dooraction.SmartEvsaToAction;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.UpdateAppConfigForDoor;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.token.TokenMgt;

/**
 * 스마트키위 시작기능 ON/OFF 및 상세 환경 설정 화면
 */
public class DoorSmartOpenConfigActivity extends BaseActivity {


    // 선택한 도어의 권한 데이터 모델 모델 ( 원격도어 제어를 위하여 사용합니다.  )
    private PermissionRelatedDataModel doorData;
    protected ImageView topMenuBackground;

    //============================================
    //= 화면 상단 Layout 구성 영역 View
    //============================================
    // 뒤로 가기 버튼
    private ImageButton backButton;

    //============================================
    //= Smart Open Configuration 화면 Layout 구성 영역 View
    //============================================
    // Layout 내 혼동방지를 위한 prefix (smartOpen)
    // 스마트오픈 거리 설정 TextView
    private TextView distanceView;
    // 스마트오픈 거리 설정 Button
    private Button distanceButton;
    // 스마트오픈 시간 설정 TextView
    private TextView timeView;
    // 스마트오픈 시간 설정 Button
    private Button timeButton;
    // 스마트오픈 감도 설정 TextView
    private TextView sensitivityView;
    // 스마트오픈 감도 설정 Button
    private Button sensitivityButton;
    // 스마트키위 Help
    protected TextView helpView;
    // 스마트오픈 거리 설정 확인에 따른  스마트오픈 거리 알람 ON/OFF 기능
    protected ToggleButton distanceAlarmSwitch;
    // 설정 저장 Confirm 버튼
    protected Button confirmButton;

    // 테스트 모드 Layout
    protected RelativeLayout testLayout;
    // 테스트 모드 대조군 전용 체크
    protected CheckBox testControlOnly;
    // 테스트 모드 전체 모드 디버깅 체크
    protected CheckBox allTestDebug;
    // 테스트 모드 시작
    protected Button testStartButton;
    // 테스트 모드 중지
    protected Button testStopButton;
    // 테스트 모드 관련
    private long lastTapTime = 0;
    // 대조군 테스트 시작 전의 동작 모드
    private ESmartOperationMode savedOperationMode;
    private boolean operationModeForced = false;
    /**
     * This counts the taps after the first one in the current burst. It is shared with the title
     * click listener, so screen touches and title taps add up together.
     */
    private int tapCount = 0;

    //============================================
    //= 중복클릭 방지를 위한 마지막 클릭 시간 (공통변수)
    //============================================
    private long lastClickTime;
    // 힌트창 구성을 위한 Layout 및 View
    private RelativeLayout hintLayout;
    private TextView hintView;

    //============================================
    //= Smart Door EvsaTo Distance Configuration 화면 관련
    //============================================
    // 스마트키위 데이터 모델
    private SmartEvsaToData smartEvsaToData;
    // 스마트키위 시작거리 설정 다이얼로그
    SmartEvsaToDistanceChoiceDialog distanceDialog;
    // 스마트키위 OPEN 유지 시간 설정 다이얼로그
    SmartEvsaToTimeChoiceDialog timeDialog;
    // 스마트키위 센서 감도 설정 다이얼로그
    SmartEvsaToSensitivityChoiceDialog sensitivityDialog;

    //============================================
    //= 생명주기 함수 영역
    //============================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_smart_open_config);
        // The "CurrentDoor" extra is required. doorData is dereferenced on the next line and by
        // nearly every later step, so a caller that omits the extra stops the screen at creation.
        doorData = (PermissionRelatedDataModel) (getIntent().getSerializableExtra("CurrentDoor"));
        currentDoorId = doorData.getDoorId();
        // This must run right after setContentView and before anything else: it binds every view
        // field, including topMenuBackground on the next line and the buttons that
        // findDoorPermissionData fills in.
        stopSmartEvsaToService();
        AppUtils.setTopMenuBackground(this, doorData.getDoorBgUrl(), topMenuBackground);
        // 도어의 스마트키위 데이터를 불러와 화면에 표시합니다.
        findDoorPermissionData(doorData.getDoorId());
        // This shows the smart EvsaTo notice dialog each time the screen is created.
        bindKService();
    }

    //============================================
    //= 화면 터치시 힌트창 처리 및 연속 터치로 테스트 모드 Layout 을 표시합니다.
    //============================================
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DLog.d("onTouchEvent " + event.toString());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Smart open Hint Balloon Layout 을 토글합니다.
            toggleHint(event.getSource());
            // The window is anchored to the first tap of a burst, not to the latest tap. The first
            // tap sets the count to 0, and five more taps within 1000 ms of it reach 5. For
            // example, taps at 0, 200, 400, 600, 800 and 950 ms show the test layout, while a tap
            // at 1001 ms starts a new burst.
            if (System.currentTimeMillis() <= lastTapTime + 1000) {
                tapCount++;
                if (tapCount >= 5) {
                    // Show test option layout.
                    testLayout.setVisibility(View.VISIBLE);
                }
            } else {
                lastTapTime = System.currentTimeMillis();
                tapCount = 0;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        // Activity.finish() only schedules the close, so the test stop, save and service reload
        // below still run. Every exit that goes through finish(), including the back button,
        // persists and uploads the current model.
        super.finish();
        // 테스트 모드가 실행 중일 수 있으므로 중지
        stopTestMode();
        // 변경사항을 서버로 전송합니다.
        saveSmartEvsaToData(this, smartEvsaToData);
        reloadSmartEvsaToData();
    }

    //============================================
    //= Activity Result Override Method area.
    //============================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for requestCodeDistance with RESULT_OK change the radius. A cancelled map
        // screen leaves the radius untouched.
        super.onActivityResult(requestCode, resultCode, data);

        // 지도시작위치설정 Activity 로부터 거리를 전달 받아 버튼의 문자열을 변경합니다.
        if (requestCode == requestCodeDistance && resultCode == RESULT_OK) {
            // 거리 정보를 전달 받습니다.
            int distanceInt = data.getIntExtra("distance", 200);
            // 거리정보를 데이터 모델에 저장합니다.
            smartEvsaToData.setRadius(distanceInt);
            // The label is rebuilt from the stored radius. If the "distance" extra is missing, the
            // radius becomes 200 and shows as 200 m.
            String result = formatDistance(smartEvsaToData.getRadius());
            // 선택한 Distance 값으로 텍스트를 치환 합니다.
            distanceButton.setText(result);
        }
    }


    //============================================
    //= 다른 영역을 터치하면 힌트창 Layout 을 닫습니다.
    //============================================
    View.OnClickListener hideHintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 중복클릭을 막기위한 1초 Debounce 구성
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // lastClickTime is shared by every debounced listener in this screen. Any debounced
            // tap blocks all the others for 1 s. For example, a hint tap at 10.0 s makes a back
            // tap at 10.6 s do nothing. elapsedRealtime is used because it is monotonic and is
            // unaffected by changes to the wall clock.
            lastClickTime = SystemClock.elapsedRealtime();
            hintLayout.setVisibility(View.GONE);
        }
    };

    //============================================
    //= 화면의 View 객체를 초기화하고 리스너를 등록합니다.
    //============================================
    private void stopSmartEvsaToService() {
        // Test 모드를 열기위한 숨겨진 타이틀 부분
        TextView title = (TextView) findViewById(R.id.top_menu_title);
        // This uses the same lastTapTime and tapCount as onTouchEvent, with the same rule: six
        // taps within one second of the first tap reveal the test layout.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() <= lastTapTime + 1000) {
                    tapCount++;
                    if (tapCount >= 5) {
                        // Show test option layout.
                        testLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    lastTapTime = System.currentTimeMillis();
                    tapCount = 0;
                }
            }
        });

        //============================================
        //= Top Menu 에 대한 객체 생성
        //============================================
        //Top menu 영역의 배경 이미지
        topMenuBackground = (ImageView) findViewById(R.id.top_menu_background_img);

        //============================================
        //= Config Menu 화면의 View 객체 저장
        //============================================
        backButton  = (ImageButton) findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        distanceView = (TextView) findViewById(R.id.door_smart_open_distance_view);
        distanceButton = (Button) findViewById(R.id.door_smart_open_distance_btn);
        timeView = (TextView) findViewById(R.id.door_smart_open_time_view);
        timeButton = (Button) findViewById(R.id.door_smart_open_time_btn);
        sensitivityView = (TextView) findViewById(R.id.door_smart_open_sensitivity_view);
        sensitivityButton = (Button) findViewById(R.id.door_smart_open_sensitivity_btn);
        distanceAlarmSwitch = (ToggleButton) findViewById(R.id.door_smart_distance_alarm_switch);
        helpView = (TextView) findViewById(R.id.door_smart_open_help);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                hintLayout.setVisibility(View.GONE);
                String url = getResources().getString(R.string.door_smart_evsato_help_link);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        confirmButton = (Button) findViewById(R.id.door_smart_open_confirm_button);

        testLayout = (RelativeLayout) findViewById(R.id.door_smart_open_test_layout);
        // 처음에는 숨겨두도록 합니다.
        testLayout.setVisibility(View.GONE);
        TextView testLayoutTitle = (TextView) findViewById(R.id.door_smart_open_test_title);
        // Tapping the test panel title records the current time as the last other-action time for
        // this door's BLE address.
        testLayoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 다른 동작의 마지막 실행 시간을 현재 시간으로 기록합니다.
                SmartEvsaToAction.setOtherLastActionTime(getApplicationContext(), doorData.getBleMac(), System.currentTimeMillis());
            }
        });
        testControlOnly = (CheckBox) findViewById(R.id.door_smart_open_test_control_only);
        testControlOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 힙트창이 켜져 있다면 닫아 주어야 하므로 무조건 처리하도록 합니다.
                hintLayout.setVisibility(View.GONE);
                // Unchecking the other box fires that box's listener with false. That path only
                // hides the hint, so the two listeners cannot trigger each other in a loop.
                if (isChecked == true) {
                    // 대조군 전용 체크시 전체 테스트는 비활성화
                    allTestDebug.setChecked(false);
                }
            }
        });
        allTestDebug = (CheckBox) findViewById(R.id.door_smart_open_all_test_debug);
        allTestDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 힙트창이 켜져 있다면 닫아 주어야 하므로 무조건 처리하도록 합니다.
                hintLayout.setVisibility(View.GONE);
                if (isChecked == true) {
                    // 전체 테스트 디버깅 체크시 대조군 전용 테스트는 비활성화
                    testControlOnly.setChecked(false);
                }
            }
        });
        testStartButton = (Button) findViewById(R.id.door_smart_open_test_start);
        testStopButton = (Button) findViewById(R.id.door_smart_open_test_stop);

        // 스마트오픈 시작거리 설정 버튼
        distanceButton.setOnClickListener(distanceClickListener);
        // 스마트오픈 시간설정 버튼
        timeButton.setOnClickListener(timeClickListener);
        // 스마트오픈 감도설정 버튼
        sensitivityButton.setOnClickListener(sensitivityClickListener);
        // 스마트오픈 거리 설정 확인에 따른  스마트오픈 거리 알람 ON/OFF 기능
        distanceAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This writes straight into the shared model, with no separate save. The new value
            // reaches storage and the server only on the next save.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 힙트창이 켜져 있다면 닫아 주어야 하므로 무조건 처리하도록 합니다.
                hintLayout.setVisibility(View.GONE);
                smartEvsaToData.setRadiusAlarmSmartOpen(isChecked);
            }
        });
        // 확인버튼
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복클릭을 막기위한 1초 Debounce 구성
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // 힙트창이 켜져 있다면 닫아 주어야 하므로 무조건 처리하도록 합니다.
                hintLayout.setVisibility(View.GONE);
                // 데이터를 저장하고 서버로 전송합니다.
                saveSmartEvsaToData(v.getContext(), smartEvsaToData);
                // 서비스의 스마트키위 데이터를 다시 로드합니다.
                reloadSmartEvsaToData();
                // 현재 Activity 종료합니다.
                finish();
            }
        });
        // 테스트 모드시작
        testStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTestMode();
            }
        });
        // 테스트 모드종료
        testStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복클릭을 막기위한 1초 Debounce 구성
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                stopTestMode();
            }
        });
        //힌트창 Layout 영역
        hintLayout = (RelativeLayout) findViewById(R.id.door_smart_open_hint_layout);
        hintLayout.setVisibility(View.GONE);
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복클릭을 막기위한 1초 Debounce 구성
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                hintLayout.setVisibility(View.GONE);
            }
        });
        hintView = (TextView) findViewById(R.id.door_smart_open_hint_view);

        // 힌트창 구성
        distanceView.setOnClickListener(hintClickListener);
        timeView.setOnClickListener(hintClickListener);
        sensitivityView.setOnClickListener(hintClickListener);


        // 힌트창이 활성화 된 상태에서 다른 화면을 터치할 시 Hint Layout 을 종료합니다.
        RelativeLayout smartAllLayout = (RelativeLayout) findViewById(R.id.view_root_layout);
        smartAllLayout.setOnClickListener(hideHintListener);

        // Hint layout 이 있는 부분 위의 화면들의 onClick 를 추가했습니다. distance/time/sensitivity Layout 이 존재하는 부분입니다.
        RelativeLayout smartOpenLayout1 = (RelativeLayout) findViewById(R.id.door_smart_open_distance_layout);
        smartOpenLayout1.setOnClickListener(hideHintListener);
        RelativeLayout smartOpenLayout2 = (RelativeLayout) findViewById(R.id.door_smart_open_time_layout);
        smartOpenLayout2.setOnClickListener(hideHintListener);
        RelativeLayout smartOpenLayout3 = (RelativeLayout) findViewById(R.id.door_smart_open_sensitivity_layout);
        smartOpenLayout3.setOnClickListener(hideHintListener);
        RelativeLayout smartOpenLayout4 = (RelativeLayout) findViewById(R.id.door_smart_open_distance_alarm_layout);
        smartOpenLayout4.setOnClickListener(hideHintListener);

        // scrollView 전체에도 onClick 을 등록하여 Hint 창이 사라지도록 합니다.
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnClickListener(hideHintListener);

    }

    //============================================
    //= 스마트키위 안내 메시지 팝업을 띄웁니다.
    //============================================
    private void bindKService() {
        showMessageDialogAlt(getString(R.string.door_smart_evsato_notice), DialogType.INFORMATION, null);
    }

    //============================================
    //= 해당 위치에 도어 위치가 설정되어 있지 않을 경우에 대하여 별도 팝업 창을 띄웁니다. ( Warning Dialog )
    //============================================
    protected void handleRootDetection() {
        // This is shown instead of the map when the door has no location.
        showMessageDialog(getString(R.string.door_config_def_location_not_set), DialogType.WARRING, null);
    }

    //=========================================
    //= 서비스 객체 메소드 호출
    //=========================================
    // 서비스에서 현재 스마트키위 데이터를 다시 로딩합니다.
    private void reloadSmartEvsaToData() {
        // If the service is not bound, the reload is skipped without notice. The data saved to
        // preferences is still there.
        if (service == null) {
            return;
        }
        service.smartEvsaToDataLoad();
    }

    //============================================
    //= 스마트키위 위에 표시되는 도움말 텍스트를 가져옵니다.
    //============================================
    private String getHintText(View view) {
        // Views other than the three labels get an empty hint.
        String smartOpenHint = "";
        switch (view.getId()) {
            case R.id.door_smart_open_distance_view:
                smartOpenHint = getString(R.string.smart_evsato_hint_distance);
                break;
            case R.id.door_smart_open_time_view:
                smartOpenHint = getString(R.string.smart_evsato_hint_open_time);
                break;
            case R.id.door_smart_open_sensitivity_view:
                smartOpenHint = getString(R.string.smart_evsato_hint_open_sensitivity);
                break;
        }
        return smartOpenHint;
    }

    //============================================
    //= 힌트 대상 View 이면 도움말을 표시하고, 그렇지 않으면 숨깁니다.
    //============================================
    private void toggleHint(int viewId) {
        // Hint Layout 을 표시할 경우 true, 그렇지 않을 경우 false
        boolean doorOpenImageClick = false;
        // The three cases fall through on purpose, so each of them shows the hint. Every other id
        // hides it.
        switch (viewId) {
            case R.id.door_smart_open_distance_view:
            case R.id.door_smart_open_time_view:
            case R.id.door_smart_open_sensitivity_view:
                doorOpenImageClick = true;
        }
        hintLayout.setVisibility((doorOpenImageClick == true) ? View.VISIBLE : View.GONE);
    }

    //============================================
    //= 지도를 통하여 스마트오픈 시작 거리 설정 Activity 를 시작합니다.
    //============================================
    private void openDistanceConfig() {
        // 도어에 대한 위치가 설정되어 있지 않을 경우에 대응합니다.
        String lat = doorData.getLocLat();
        // Both strings must be non-null. "0" or an empty string in either one counts as no
        // location set: the warning is shown and the map screen is not opened.
        String lng = doorData.getLocLong();

        // 도어에 대한 위치가 설정되어 있지 않을 경우에 대해서 팝업창을 띄우고 지도를 보여주지 않습니다.
        if (lat.equals("0") || lat.equals("") || lng.equals("0") || lng.equals("")) {
            // 위치 미설정 경고 Dialog 표시
            handleRootDetection();
            return;
        }

        Intent doorSmartEvsaToDistanceConfigIntent = new Intent(this, DoorSmartEvsaToDistanceConfigActivity.class);
        doorSmartEvsaToDistanceConfigIntent.putExtra("doorId", doorData.getDoorId());
        // The map screen gets the numeric coordinates from getLocation(), not the latitude and
        // longitude strings checked above.
        doorSmartEvsaToDistanceConfigIntent.putExtra("latitude", doorData.getLocation().getLatitude());
        doorSmartEvsaToDistanceConfigIntent.putExtra("longitude", doorData.getLocation().getLongitude());
        // Put smart evsaTo distance and load activity.
        doorSmartEvsaToDistanceConfigIntent.putExtra("distance", smartEvsaToData.getRadius());
        startActivityForResult(doorSmartEvsaToDistanceConfigIntent, requestCodeDistance);

    }

    //============================================
    //= 스마트오픈 문열림 유지 시간 설정 Dialog 를 시작합니다.
    //============================================
    private void openTimeDialog() {
        String time = timeView.getText().toString();
        // The current label text from timeView is passed in together with the time button and the
        // choice listener.
        timeDialog = new SmartEvsaToTimeChoiceDialog(this, timeChoiceListener, timeButton, time);
        timeDialog.show();
    }

    //============================================
    //= 스마트오픈 센서 감도 설정 Dialog 를 시작합니다.
    //============================================
    private void openSensitivityDialog() {
        sensitivityDialog = new SmartEvsaToSensitivityChoiceDialog(this, sensitivityChoiceListener, sensitivityButton);
        sensitivityDialog.show();
    }

    //============================================
    //= 스마트오픈 지정한 거리 설정 Distance 값으로 텍스트를 치환 합니다.
    //============================================
    private void applyDistanceChoice() {
        // The tag must hold an Integer index; the cast unboxes it, so a null tag would throw.
        // findDoorPermissionData seeds it from the stored radius.
        int selectedIndex = (int) distanceButton.getTag();
        int radius = indexToDistance(selectedIndex);
        smartEvsaToData.setRadius(radius);
        String btnText = formatDistance(radius);
        // 선택한  Distance  값으로 텍스트를 치환 합니다.
        distanceButton.setText(btnText);

    }

    //============================================
    //= 스마트오픈 지정한 열림 유지 시간 설정 값으로 텍스트를 치환합니다.
    //============================================
    private void applyTimeChoice() {
        // The tag must hold an Integer open-time index, seeded by findDoorPermissionData.
        int selectedIndex = (int) timeButton.getTag();
        int duration = indexToOpenTime(selectedIndex);
        smartEvsaToData.setOpenTime(duration);
        String btnText = formatOpenTime(duration);
        // 선택한 스마트오픈 문열림 유지시간 값으로 텍스트를 치환 합니다.
        timeButton.setText(btnText);
    }

    //============================================
    //= 스마트오픈 지정한 센서 감도 설정 값으로 텍스트를 치환합니다.
    //============================================
    private void applySensitivityChoice() {
        // The tag must hold an Integer sensitivity index, seeded by findDoorPermissionData.
        int selectedIndex = (int) sensitivityButton.getTag();
        ESensitivity sensitivity = indexToSensitivity(selectedIndex);
        smartEvsaToData.setSensitivity(sensitivity);
        String btnText = getSensitivityLabel(sensitivity);
        // 선택된 스마트오픈 센서감도 값으로 텍스트를 치환 합니다.
        sensitivityButton.setText(btnText);
    }

    //============================================
    //= 센서 감도 설정 인덱스를 ESensitivity 객체로 반환합니다.
    //============================================
    private ESensitivity indexToSensitivity(int index) {
        // Index 0..4 runs from most to least sensitive. Any other index gives NORMAL. This is the
        // inverse of sensitivityToIndex.
        ESensitivity sensitivity = ESensitivity.NORMAL;
        switch (index) {
            case 0:
                sensitivity = ESensitivity.VERY_SENSITIVE;
                break;
            case 1:
                sensitivity = ESensitivity.SENSITIVE;
                break;
            case 2:
                sensitivity = ESensitivity.NORMAL;
                break;
            case 3:
                sensitivity = ESensitivity.INSENSITIVE;
                break;
            case 4:
                sensitivity = ESensitivity.VERY_INSENSITIVE;
                break;
        }
        return sensitivity;
    }

    //============================================
    //= ESensitivity 객체를 센서 감도 설정 인덱스로 반환합니다.
    //============================================
    private int sensitivityToIndex(ESensitivity sensitivity) {
        // A null sensitivity throws when the switch runs. Non-null values are mapped 0..4, and the
        // default of 2 matches NORMAL.
        int index = 2;
        switch (sensitivity) {
            case VERY_SENSITIVE:
                index = 0;
                break;
            case SENSITIVE:
                index = 1;
                break;
            case NORMAL:
                index = 2;
                break;
            case INSENSITIVE:
                index = 3;
                break;
            case VERY_INSENSITIVE:
                index = 4;
                break;
        }
        return index;
    }

    //=========================================
    //= 도어아이디에 해당하는 스마트키위 데이터를 불러와 화면에 표시합니다.
    //=========================================
    private void findDoorPermissionData(long id) {

        // 저장된 스마트키위 데이터 모델을 가져옵니다.
        smartEvsaToData = AppInfo.getInstance(getApplicationContext()).getSmartEvsaToData(id);
        // 1. 스마트오픈 거리 설정
        String distance = formatDistance(smartEvsaToData.getRadius());
        // 2. 스마트오픈 문열림 유지시간 설정
        String openTime = formatOpenTime(smartEvsaToData.getOpenTime());
        // 3. 스마트오픈 센서감도 조정
        String sensitivity = getSensitivityLabel(smartEvsaToData.getSensitivity());


        // 1. 스마트오픈 거리 설정
        distanceButton.setText(distance);
        // 2. 스마트오픈 문열림 유지시간 설정
        timeButton.setText(openTime);
        // 3. 스마트오픈 센서감도 조정
        sensitivityButton.setText(sensitivity);

        // 1. 스마트오픈 거리 설정
        distanceButton.setTag(distanceToIndex(smartEvsaToData.getRadius()));
        // 2. 스마트오픈 문열림 유지시간 설정
        timeButton.setTag(openTimeToIndex(smartEvsaToData.getOpenTime()));
        // 3. 스마트오픈 센서감도 조정
        sensitivityButton.setTag(sensitivityToIndex(smartEvsaToData.getSensitivity()));

        // The alarm switch listener is already registered at this point. If the stored value
        // differs from the switch state, the listener fires here and writes the same value back.
        // This works only because smartEvsaToData was assigned at the top of this method.
        distanceAlarmSwitch.setChecked(smartEvsaToData.isRadiusAlarmSmartOpen());

    }

    //============================================
    //= 입력된 스마트 키위 거리값에 대해 문자열과 조합하여 반환합니다.
    //============================================
    private String formatDistance(int distance) {
        String distanceMeter = getResources().getString(R.string.door_smart_distance_Meter);
        // The number is formatted with the current resource locale and followed by the unit
        // string. For example, 200 with a unit of "m" gives "200 m".
        return String.format(getResources().getConfiguration().locale, "%d %s", distance, distanceMeter);
    }

    //============================================
    //= 입력된 스마트 키위 문열림 유지시간에 대해 문자열과 조합하여 반환합니다.
    //============================================
    private String formatOpenTime(int time) {
        String timeSec = getResources().getString(R.string.door_smart_sec);
        // The same pattern as formatDistance. 15 with a unit of "sec" gives "15 sec".
        return String.format(getResources().getConfiguration().locale, "%d %s", time, timeSec);
    }

    //============================================
    //= 입력된 스마트 키위 센서감도에 대해 문자열을 반환합니다.
    //============================================
    private String getSensitivityLabel(ESensitivity sensitivity) {
        String result;
        switch (sensitivity) {
            case VERY_SENSITIVE:
                result = getResources().getString(R.string.door_smart_open_sensitivity_very_sensitive);
                break;
            case SENSITIVE:
                result = getResources().getString(R.string.door_smart_open_sensitivity_sensitive);
                break;
            case NORMAL:
                result = getResources().getString(R.string.door_smart_open_sensitivity_normal);
                break;
            case INSENSITIVE:
                result = getResources().getString(R.string.door_smart_open_sensitivity_insensitive);
                break;
            case VERY_INSENSITIVE:
                result = getResources().getString(R.string.door_smart_open_sensitivity_very_insensitive);
                break;
            // Any other value, such as one added to ESensitivity later, is labelled NORMAL.
            default:
                result = getResources().getString(R.string.door_smart_open_sensitivity_normal);
                break;
        }
        return result;
    }

    //============================================
    //= 변경된 스마트키위 데이터를 저장하고 서버로 업로드 합니다.
    //============================================
    private void saveSmartEvsaToData(Context context, SmartEvsaToData smartEvsaToData) {
        // Preference 에 데이터 저장.
        AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(smartEvsaToData);
        // 서버로 업데이트 수행
        uploadSmartEvsaToConfig(smartEvsaToData);
    }

    /**
     * This sends the whole door config, for both smart open and magic touch, in one request built
     * from the model. The local copy has already been saved before this call, whatever the server
     * answers.
     */
    private void uploadSmartEvsaToConfig(SmartEvsaToData smartEvsaToData) {
        DLog.d("operationMode = " + smartEvsaToData.getOperationMode());
        // 서버로 키위거리에 대해 업데이트 시도
        long doorId = doorData.getDoorId();

        AppConfigForDoorModel appConfigForDoorModel = new AppConfigForDoorModel();
        // The operation mode holds one value, so at most one of the SMART_OPEN and MAGIC_TOUCH use
        // flags is 1. Both are 0 when the mode is neither.
        appConfigForDoorModel.setUseSmartOpen(smartEvsaToData.getOperationMode() == ESmartOperationMode.SMART_OPEN ? 1 : 0);
        appConfigForDoorModel.setSmartOpenRage(smartEvsaToData.getRadius());
        appConfigForDoorModel.setSmartOpenDuration(smartEvsaToData.getOpenTime()); // unit : second
        // The server takes sensitivity as 10..50 in steps of 10, not as the 0..4 UI index. For
        // example, SENSITIVE is sent as 20.
        appConfigForDoorModel.setSmartOpenSensitivity(sensitivityToSmartOpenValue(smartEvsaToData.getSensitivity())); // ( 10 ~ 50 )
        appConfigForDoorModel.setSmartOpenNotify(smartEvsaToData.isRadiusAlarmSmartOpen() ? 1 : 0);

        appConfigForDoorModel.setUseMagicTouch(smartEvsaToData.getOperationMode() == ESmartOperationMode.MAGIC_TOUCH ? 1 : 0);
        appConfigForDoorModel.setMagicTouchRange(smartEvsaToData.getRadiusMagic());
        appConfigForDoorModel.setMagicTouchDuration(smartEvsaToData.getWaitTime());
        appConfigForDoorModel.setMagicTouchSensitivity(sensitivityToSmartOpenValue(smartEvsaToData.getSensitivityMagic())); // ( 10 ~ 50 )
        appConfigForDoorModel.setMagicTouchNotify(smartEvsaToData.isRadiusAlarmMagicTouch() ? 1 : 0);


        // The callback only logs. A failed upload leaves the stored preference data as it is, and
        // nothing is retried.
        ApiServer20.getInstance(this, KAppInfo.getAppType()).updateAppConfigForDoor(doorId, appConfigForDoorModel, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                // This cast assumes the API layer hands this call an
                // UpdateAppConfigForDoor.Response.
                UpdateAppConfigForDoor.Response result = (UpdateAppConfigForDoor.Response) data;
                DLog.d("[updateAppConfigForDoor] result = " + result.getResultType());
            }

            @Override
            public void onFail(String failMsg) {
                DLog.d("[updateAppConfigForDoor] failMsg = " + failMsg);
            }
        });

    }

    private int sensitivityToSmartOpenValue(ESensitivity sensitivity) {
        // Any value not listed below falls back to 30, the NORMAL value.
        int value = 30;
        switch (sensitivity) {
            case VERY_SENSITIVE:
                value = 10;
                break;
            case SENSITIVE:
                value = 20;
                break;
            case NORMAL:
                value = 30;
                break;
            case INSENSITIVE:
                value = 40;
                break;
            case VERY_INSENSITIVE:
                value = 50;
                break;
        }
        return value;
    }

    //============================================
    //= 테스트 모드를 시작합니다.
    //============================================
    private void startTestMode() {
        // Reset token.
        TokenMgt tokenMgt = new TokenMgt(this);
        // This changes the stored token's expiration before any test request is made.
        tokenMgt.setExpirationTimeToken(System.currentTimeMillis());
        // Control-only mode forces SMART_OPEN into the shared model. stopTestMode puts the
        // previous mode back, and finish() calls it before saving.
        if (testControlOnly.isChecked() == true) {
            if (operationModeForced == false) {
                savedOperationMode = smartEvsaToData.getOperationMode();
                operationModeForced = true;
            }
            // 스마트키위 대조군 테스트 설정값은 무조건 스마트오픈 전용으로 진행합니다.
            smartEvsaToData.setOperationMode(ESmartOperationMode.SMART_OPEN);
            // 스마트키위 전용 테스트 모드를 시작합니다. ( 대조군 전용 )
            SmartEvsaToAction.smartEvsaToStartTestMode(this, doorData, smartEvsaToData);
        } else {
            long doorId;
            if (allTestDebug.isChecked() == true) {
                // When the all-test debug box is checked, -1 is sent in place of a real door id.
                doorId = -1;
            } else {
                doorId = doorData.getDoorId();
            }

            // Without a bound service no test request is sent in this branch.
            if (service != null) {
                Intent intent = new Intent("smartEvsaToTest");
                intent.putExtra("doorId", doorId);
                service.smartEvsaToTest(intent);
            }
        }

        // When called on the UI thread, runOnUiThread runs this immediately. The buttons flip even
        // when no test was sent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testStartButton.setEnabled(false);
                testStopButton.setEnabled(true);
            }
        });
    }

    //============================================
    //= 테스트 모드를 중지합니다.
    //============================================
    private void stopTestMode() {
        // This also runs from finish() when no test was ever started, so the cancel must tolerate
        // an idle state.
        SmartEvsaToAction.smartEvsaToCancelTestMode(doorData);
        if (operationModeForced == true) {
            smartEvsaToData.setOperationMode(savedOperationMode);
            operationModeForced = false;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testStartButton.setEnabled(true);
                testStopButton.setEnabled(false);
            }
        });
    }

    //============================================
    //= 스마트오픈 지정한 거리 설정 Index
    //============================================
    // 거리 설정 Activity 의 Request Code 값
    private final int requestCodeDistance = 100;

    private int indexToDistance(int index) {
        // index * 50 + 100 metres for indexes 0..6; for example, index 3 gives 250. Any other
        // index gives 200.
        int distance = 200;
        switch (index) {
            case 0:
                distance = 100;
                break;
            case 1:
                distance = 150;
                break;
            case 2:
                distance = 200;
                break;
            case 3:
                distance = 250;
                break;
            case 4:
                distance = 300;
                break;
            case 5:
                distance = 350;
                break;
            case 6:
                distance = 400;
                break;
        }
        return distance;
    }

    private int distanceToIndex(int distance) {
        // Radii off the 50 m grid map to index 2. A stored 175 shows as "175 m" but is tagged as
        // 200 m.
        int index = 2;
        switch (distance) {
            case 100:
                index = 0;
                break;
            case 150:
                index = 1;
                break;
            case 200:
                index = 2;
                break;
            case 250:
                index = 3;
                break;
            case 300:
                index = 4;
                break;
            case 350:
                index = 5;
                break;
            case 400:
                index = 6;
                break;
        }
        return index;
    }

    private int indexToOpenTime(int index) {
        // index * 5 + 5 seconds for indexes 0..5; for example, index 2 gives 15. Any other index
        // gives 5.
        int duration = 5;
        switch (index) {
            case 0:
                duration = 5;
                break;
            case 1:
                duration = 10;
                break;
            case 2:
                duration = 15;
                break;
            case 3:
                duration = 20;
                break;
            case 4:
                duration = 25;
                break;
            case 5:
                duration = 30;
                break;
        }
        return duration;
    }

    private int openTimeToIndex(int openTime) {
        // An open time not in the list maps to index 5, which is 30 s. That differs from the 5 s
        // default of indexToOpenTime.
        int index = 5;
        switch (openTime) {
            case 5:
                index = 0;
                break;
            case 10:
                index = 1;
                break;
            case 15:
                index = 2;
                break;
            case 20:
                index = 3;
                break;
            case 25:
                index = 4;
                break;
            case 30:
                index = 5;
                break;
        }
        return index;
    }
    //=========================================
    //= View.OnClickListener  객체 선언부
    //=========================================

    //============================================
    //= 뒤로 가기 버튼에 대한 BACK 이벤트
    //============================================
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 중복클릭을 막기위한 1초 Debounce 구성
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // Only the top-left back button is handled. Any other view using this listener is
            // ignored after the debounce.
            switch (v.getId()) {
                case R.id.top_menu_left_button:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    //============================================
    //= 터치한 항목 위에 도움말 힌트창을 표시합니다.
    //============================================
    View.OnClickListener hintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 중복클릭을 막기위한 1초 Debounce 구성
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // The distance row's height sets the vertical offset for all three hints, whichever
            // label was tapped.
            RelativeLayout smartOpenLayout = (RelativeLayout) findViewById(R.id.door_smart_open_distance_layout);
            // The icon is decoded on every hint tap, but only its width is used, for horizontal
            // centring.
            Bitmap bpm = BitmapFactory.decodeResource(v.getResources(), R.drawable.info_icon);

            // Touch 한 뷰의 위치정보를 가져옵니다.
            int[] point = new int[2];
            v.getLocationOnScreen(point);
            // The balloon is moved left by half of the icon width after it goes through pxFromDp,
            // so it lines up with the icon.
            int x = point[0] - Math.round(AppUtils.pxFromDp(v.getContext(), bpm.getWidth()) / 2.0F);
            // The row height is halved before rounding, so it uses integer division. For example,
            // a label top at y=800 with a row height of 121 gives 800 + 60 = 860.
            int y = point[1] + Math.round(smartOpenLayout.getHeight() / 2);

            String smartOpenHint = getHintText(v);
            hintView.setText(smartOpenHint);
            hintLayout.setX(x);
            hintLayout.setY(y);
            hintLayout.setVisibility(View.VISIBLE);
            DLog.d("mSmartOpenHint = " + v.getPaddingEnd() + "," + Math.round(AppUtils.pxFromDp(v.getContext(), bpm.getWidth()) / 2.0F) + "," + point[0] + "," + point[1] + "," + v.getPaddingEnd() + "," + smartOpenLayout.getHeight() + "," + bpm.getWidth());
        }
    };

    //============================================
    //= 지도를 통하여 스마트오픈 시작 거리 설정 Activity 를 시작합니다.
    //============================================
    View.OnClickListener distanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 중복클릭을 막기위한 1초 Debounce 구성
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // 힙트창이 켜져 있다면 닫아 주어야 하므로 무조건 처리하도록 합니다.
            hintLayout.setVisibility(View.GONE);
            openDistanceConfig();
        }
    };

    //============================================
    //= 스마트오픈 시간설정 다이얼로그를 열기위한 버튼 핸들러입니다.
    //============================================
    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 중복클릭을 막기위한 1초 Debounce 구성
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // 힙트창이 켜져 있다면 닫아 주어야 하므로 무조건 처리하도록 합니다.
            hintLayout.setVisibility(View.GONE);
            openTimeDialog();
        }
    };

    //============================================
    //= 스마트오픈 감도설정 다이얼로그를 열기위한 버튼 핸들러입니다.
    //============================================
    View.OnClickListener sensitivityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 중복클릭을 막기위한 1초 Debounce 구성
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // 힙트창이 켜져 있다면 닫아 주어야 하므로 무조건 처리하도록 합니다.
            hintLayout.setVisibility(View.GONE);
            openSensitivityDialog();
        }
    };

    //=========================================
    //= 다이얼로그 선택 결과 View.OnClickListener 객체 선언부
    //=========================================
    View.OnClickListener distanceChoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 중복클릭을 막기위한 1초 Debounce 구성
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // The dialog is closed before its choice is applied. The apply step reads the index
            // from the button tag, not from the dialog.
            distanceDialog.close();
            applyDistanceChoice();
        }
    };
    /**
     * This is the listener handed to the time dialog. It closes the dialog and then applies the
     * tagged index.
     */
    View.OnClickListener timeChoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // The time button tap that opened this dialog also set lastClickTime. A choice made
            // within 1 s of opening is therefore dropped and the dialog stays open. For example,
            // opening at 5.0 s and choosing at 5.6 s is ignored.
            timeDialog.close();
            applyTimeChoice();
        }
    };
    View.OnClickListener sensitivityChoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // The sensitivity choice follows the same shared 1 s window as the time choice. A pick
            // too soon after opening the dialog does nothing.
            sensitivityDialog.close();
            applySensitivityChoice();
        }
    };


}
