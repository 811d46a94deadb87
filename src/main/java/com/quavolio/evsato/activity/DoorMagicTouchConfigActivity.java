/*
 * Lets the user edit one door's magic touch settings: detection distance, wait time, sensitivity
 * and a distance alarm. onCreate reads the door from the intent, binds the views, then loads that
 * door's SmartEvsaToData from AppInfo and shows it. Each button's text shows the stored value and
 * its tag holds a list index; the choice dialogs and the apply methods both work through that
 * index. Distance is picked in a separate activity and returned through onActivityResult. All
 * click listeners share one lastClickTime debounce, and a hidden test panel appears after a burst
 * of quick touches.
 */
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
import android.widget.RelativeLayout;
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
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

/**
 * Settings screen for one door's magic touch: distance, wait time, sensitivity and distance alarm.
 * Changes go into smartEvsaToData, which is stored locally and sent to the server whenever the
 * screen closes.
 */
public class DoorMagicTouchConfigActivity extends BaseActivity {

    // 스마트 키위 구성
    private PermissionRelatedDataModel  doorModel;
    /**
     * Loaded once in findDoorPermissionData; every listener edits this same object, and finish()
     * stores and uploads it.
     */
    private SmartEvsaToData smartEvsaToData;

    // 상단 메뉴바
    protected ImageButton leftMenuButton;

    // 자동열림 구성 관련
    protected Button       distanceButton;
    private TextView       distanceView;
    protected TextView     timeTitleView;
    protected Button       timeButton;
    private TextView       sensitivityView;
    protected Button       sensitivityButton;
    /**
     * Its checked state is written straight into the magic touch radius alarm flag, with no
     * confirm step.
     */
    protected ToggleButton distanceAlarmSwitch;
    protected TextView     helpView;
    protected Button       confirmButton;

    // 테스트용
    protected RelativeLayout testLayout;
    /**
     * Checking either of these two boxes unchecks the other, so at most one is on; startTest reads
     * them to pick a test path.
     */
    protected CheckBox       testControlOnlyCheck;
    protected CheckBox       testDebugCheck;
    protected Button         startTestButton;
    protected Button         stopTestButton;
    // 대조군 테스트 시작 전의 동작 모드 (테스트 중이 아니면 null)
    private ESmartOperationMode savedOperationMode = null;

    // 힌트용
    private RelativeLayout hintLayout;
    private TextView       hintView;
    /**
     * Shared by every guarded listener, so a tap on one control is dropped if any accepted tap on
     * any control came less than 1000 ms earlier (2000 ms for the distance button). Example: help
     * tapped at 5000, time button at 5600, then 5600 - 5000 = 600 < 1000, so the tap is ignored.
     */
    private long           lastClickTime  = 0L;
    /**
     * Start of the current quick-touch window and the number of extra touches inside it, used only
     * by onTouchEvent.
     */
    private long           lastTouchTime  = 0L;
    private int            touchCount     = 0;

    // 기타
    SmartEvsaToDistanceChoiceDialog  distanceChoiceDialog;
    SmartEvsaToTimeChoiceDialog      timeChoiceDialog;
    SmartEvsaToSensitivityChoiceDialog    sensitivityChoiceDialog;
    /**
     * Matched in onActivityResult to recognize the distance screen's reply.
     */
    private final int               distanceRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_magic_touch_config);

        doorModel = (PermissionRelatedDataModel)getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId = doorModel.getDoorId();

        bindKService();
        showNoticeDialog();
        findDoorPermissionData(doorModel.getDoorId());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DLog.d("onTouchEvent " + event.toString());
        // Only sees touches that no child view consumed, so taps on buttons do not count toward
        // the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updateHintVisibility(event.getSource());

            // 짧은 간격으로 여러 번 터치하면 테스트 영역을 보여준다.
            if( System.currentTimeMillis() <= lastTouchTime + 1000) {
                ++touchCount;
                if( touchCount >= 5) {
                    testLayout.setVisibility(View.VISIBLE);
                }
            } else {
                lastTouchTime = System.currentTimeMillis();
                touchCount = 0;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs whether or not a test was started; when no mode was saved it leaves the operation
        // mode unchanged and only resets the test buttons.
        cancelTest();
        saveSmartEvsaToData(this, smartEvsaToData);
        // The local save comes before the reload, so the service loads the values just stored.
        reloadSmartEvsaToData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 거리 설정 화면에서 거리를 변경해서 돌아온 경우 처리
        if (requestCode == distanceRequestCode && resultCode == RESULT_OK ) {
            int distance = data.getIntExtra("distance", 200);
            smartEvsaToData.setRadiusMagic(distance);
            String distanceFormat = formatDistance(smartEvsaToData.getRadiusMagic());
            // Only the text is refreshed here; the button's tag index is not changed by this path.
            distanceButton.setText(distanceFormat);
        }
    }

    private void showNoticeDialog() {
        // Shown on every onCreate, including after the activity is recreated.
        showMessageDialogAlt(getString(R.string.door_smart_evsato_notice), DialogType.INFORMATION, null);
    }

    private void bindKService() {
        // Looks up the views and attaches their listeners; no setting is read here, so this can
        // run before the data is loaded.
        leftMenuButton  = (ImageButton) findViewById(R.id.top_menu_left_button);    /*좌측 상단 메뉴 버튼*/
        leftMenuButton.setOnClickListener(leftMenuListener);

        // 자동열림 관련
        this.distanceView           = (TextView) findViewById(R.id.door_magic_touch_distance_view);
        this.distanceButton         = (Button) findViewById(R.id.door_magic_touch_distance_btn);
        this.timeTitleView          = (TextView) findViewById(R.id.door_magic_touch_time_title_view);
        this.timeButton             = (Button) findViewById(R.id.door_magic_touch_time_btn);
        this.sensitivityView        = (TextView)findViewById(R.id.door_magic_touch_sensitivity_view);
        this.sensitivityButton      = (Button)findViewById(R.id.door_magic_touch_sensitivity_btn);
        this.distanceAlarmSwitch    = (ToggleButton)findViewById(R.id.door_smart_distance_alarm_switch);
        this.helpView               = (TextView)findViewById(R.id.door_magic_touch_help);
        // Opens the help address from a string resource with ACTION_VIEW, letting the system pick
        // a viewer; it also closes any open hint bubble.
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                long currentClickTime = SystemClock.elapsedRealtime();
                long elapsedTime =   currentClickTime - lastClickTime;

                if (elapsedTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                hintLayout.setVisibility(View.GONE);

                String helpLink = getResources().getString(R.string.door_smart_evsato_help_link);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(helpLink));
                startActivity(intent);
            }
        });

        this.confirmButton          = (Button)findViewById(R.id.door_magic_touch_confirm_button);

        // 테스트용
        this.testLayout             = (RelativeLayout)findViewById(R.id.door_magic_touch_test_layout);
        // Hidden until the quick-touch gesture in onTouchEvent reveals it.
        this.testLayout.setVisibility(View.GONE);
        this.testControlOnlyCheck   = (CheckBox)findViewById(R.id.door_magic_touch_test_control_only);
        this.testControlOnlyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hintLayout.setVisibility(View.GONE);
                // Unchecking the other box fires its listener with isChecked false, which changes
                // nothing more, so the two listeners do not loop.
                if( isChecked)
                    testDebugCheck.setChecked(false);
            }
        });
        this.testDebugCheck         = (CheckBox)findViewById(R.id.door_magic_touch_test_debug);
        this.testDebugCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hintLayout.setVisibility(View.GONE);
                if( isChecked)
                    testControlOnlyCheck.setChecked(false);
            }
        });
        this.startTestButton        = (Button)findViewById(R.id.door_magic_touch_test_start);
        this.stopTestButton         = (Button)findViewById(R.id.door_magic_touch_test_stop);

        // 리스너 연결
        this.distanceButton.setOnClickListener(distanceClickListener);
        this.timeButton.setOnClickListener(timeClickListener);
        this.sensitivityButton.setOnClickListener(sensitivityClickListener);
        // Attached before findDoorPermissionData calls setChecked. If the stored flag is true,
        // loading fires this listener, which writes the same value back and hides the hint. That
        // is why hintLayout must be bound, further down in this method, before the data is loaded.
        this.distanceAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hintLayout.setVisibility(View.GONE);
                smartEvsaToData.setRadiusAlarmMagicTouch(isChecked);
            }
        });
        this.confirmButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                long currentClickTime = SystemClock.elapsedRealtime();
                long elapsedTime =   currentClickTime - lastClickTime;

                if (elapsedTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                hintLayout.setVisibility(View.GONE);
                // Stores and uploads before finish(), which stores and uploads again.
                saveSmartEvsaToData(view.getContext(), smartEvsaToData);
                reloadSmartEvsaToData();
                finish();
            }
        });

        // 테스트용 리스너
        this.startTestButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                long currentClickTime = SystemClock.elapsedRealtime();
                long elapsedTime =   currentClickTime - lastClickTime;

                if (elapsedTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                hintLayout.setVisibility(View.GONE);
                // Guarded by the shared debounce like the other buttons, so a start right after
                // another tap is ignored.
                startTest();
            }
        });

        this.stopTestButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                long currentClickTime = SystemClock.elapsedRealtime();
                long elapsedTime =   currentClickTime - lastClickTime;

                if (elapsedTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                hintLayout.setVisibility(View.GONE);
                cancelTest();
            }
        });

        // 힌트용
        this.hintLayout = (RelativeLayout)findViewById(R.id.door_magic_touch_hint_layout);
        // Starts hidden; showHintListener positions and shows it, and most other controls hide it
        // again.
        this.hintLayout.setVisibility(View.GONE);
        // Tapping the bubble itself dismisses it.
        this.hintLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                long currentClickTime = SystemClock.elapsedRealtime();
                long elapsedTime =   currentClickTime - lastClickTime;

                if (elapsedTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                hintLayout.setVisibility(View.GONE);
            }
        });
        this.hintView = (TextView) findViewById(R.id.door_magic_touch_hint_view);
        // The three title labels open the hint bubble. The four row layouts below only close it,
        // so tapping elsewhere in a row dismisses an open hint.
        this.distanceView.setOnClickListener(this.showHintListener);
        this.timeTitleView.setOnClickListener(this.showHintListener);
        this.sensitivityView.setOnClickListener(this.showHintListener);
        ((RelativeLayout)findViewById(R.id.door_magic_touch_distance_layout)).setOnClickListener(this.hintCloseListener);
        ((RelativeLayout)findViewById(R.id.door_magic_touch_wait_time_layout)).setOnClickListener(this.hintCloseListener);
        ((RelativeLayout)findViewById(R.id.door_magic_touch_sensitivity_layout)).setOnClickListener(this.hintCloseListener);
        ((RelativeLayout)findViewById(R.id.door_magic_touch_sensitivity_alarm_layout)).setOnClickListener(this.hintCloseListener);
    }

    /**
     * Maps each of the three title labels to its hint string. Any other view gets an empty hint.
     */
    private String getHintText(View view) {
        String hint = "";
        switch (view.getId()) {
            case R.id.door_magic_touch_distance_view:
                hint = getString(R.string.smart_evsato_hint_distance);
                break;
            case R.id.door_magic_touch_time_title_view:
                hint = getString(R.string.smart_evsato_hint_wait_time);
                break;
            case R.id.door_magic_touch_sensitivity_view:
                hint = getString(R.string.smart_evsato_hint_magic_sensitivity);
                break;
        }
        return hint;
    }

    /**
     * Shows the hint layout only when the given value equals one of the three listed ids, and
     * hides it otherwise.
     */
    private void updateHintVisibility(final int viewId) {
        boolean showing =
                viewId == R.id.door_smart_open_distance_view ||
                        viewId == R.id.door_smart_open_sensitivity_view ||
                        viewId == R.id.door_smart_open_time_view
                ;
        hintLayout.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    protected void handleRootDetection() {
        // Warns that the door's location is not set; openDistanceConfig calls it when the stored
        // coordinates are blank or "0".
        showMessageDialog(getString(R.string.door_config_def_location_not_set), DialogType.WARRING, null);
    }

    private void reloadSmartEvsaToData() {
        // service is null until it is bound, so the reload is skipped then; the local save already
        // done still stands.
        if( this.service == null)
            return;

        this.service.smartEvsaToDataLoad();
    }

    // 스마트키위 거리설정 화면을 열어준다.
    private void openDistanceConfig() {
        // The coordinates are checked as strings: "0" or empty in either one means no location, so
        // the map screen is not opened. The position sent is taken from getLocation(), not from
        // these strings. The current radius is sent so the distance screen starts from it.
        showProgress();
        String lat  = this.doorModel.getLocLat();
        String lon  = this.doorModel.getLocLong();

        if(    lat.equals("0")  || lat.equals("")
                || lon.equals("0")  || lon.equals("")
                ) {
            handleRootDetection();
            return;
        }

        Intent intent = new Intent(this, DoorSmartEvsaToDistanceConfigActivity.class);
        intent.putExtra("doorId", this.doorModel.getDoorId());
        intent.putExtra("latitude", this.doorModel.getLocation().getLatitude());
        intent.putExtra("longitude", this.doorModel.getLocation().getLongitude());
        intent.putExtra("distance", this.smartEvsaToData.getRadiusMagic());
        startActivityForResult(intent, distanceRequestCode);
    }

    // 스마트키위 시간설정 화면을 열어준다.
    private void showTimeDialog() {
        // The dialog shows the time title's current text as its hint.
        String hint = this.timeTitleView.getText().toString();
        // The time button is passed in, and applyTimeChoice later reads the chosen index from this
        // button's tag.
        this.timeChoiceDialog = new SmartEvsaToTimeChoiceDialog(this, timeConfirmListener, this.timeButton, hint);
        this.timeChoiceDialog.show();
    }

    // 스마트키위 감도설정 화면을 열어준다.
    private void showSensitivityDialog() {
        // As with time, applySensitivityChoice reads the chosen index from this button's tag once
        // the dialog is confirmed.
        this.sensitivityChoiceDialog = new SmartEvsaToSensitivityChoiceDialog(this, sensitivityConfirmListener, this.sensitivityButton);
        this.sensitivityChoiceDialog.show();
    }

    private void applyDistanceChoice() {
        // Converts the button's tag index back to meters and stores it. Example: tag 3 gives 250,
        // which becomes the radius and the button text "250" followed by the meter string. A null
        // tag would throw on unboxing.
        int distance = indexToDistance((Integer)this.distanceButton.getTag());
        this.smartEvsaToData.setRadiusMagic(distance);
        this.distanceButton.setText(formatDistance(distance));
    }

    private void applyTimeChoice() {
        // Example: tag 1 gives 10, which becomes the wait time and the text "10" followed by the
        // seconds string.
        int waitTime = indexToWaitTime((Integer)this.timeButton.getTag());
        this.smartEvsaToData.setWaitTime(waitTime);
        this.timeButton.setText(formatWaitTime(waitTime));
    }

    private void applySensitivityChoice() {
        // Example: tag 0 gives VERY_SENSITIVE, which is stored and shown with its localized label.
        ESensitivity sensitivity = toSensitivity((Integer)this.sensitivityButton.getTag());
        this.smartEvsaToData.setSensitivityMagic(sensitivity);
        this.sensitivityButton.setText(getSensitivityText(sensitivity));
    }

    /**
     * Indexes 0 to 4 run from most to least sensitive, matching the order used by
     * toSensitivityIndex. Any other index falls back to NORMAL.
     */
    private ESensitivity toSensitivity(final int index) {
        ESensitivity sensitivity = ESensitivity.NORMAL;
        switch( index ) {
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

    /**
     * Inverse of toSensitivity; NORMAL and any value not listed give 2. A null argument makes the
     * enum switch throw NullPointerException.
     */
    private int toSensitivityIndex(final ESensitivity sensitivity) {
        int index = 2;
        switch( sensitivity ) {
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


    private void findDoorPermissionData(long doorId) {
        // Every displayed value and tag below comes from this object. Example: radius 250 shows
        // "250" with the meter string and tag 3. A radius not in the list, such as 275, still
        // shows 275 as text but gets tag 2, so confirming the distance dialog would store 200.
        this.smartEvsaToData = AppInfo.getInstance(getApplicationContext()).getSmartEvsaToData(doorId);

        String itemDistance = formatDistance(this.smartEvsaToData.getRadiusMagic());
        String itemTime= formatWaitTime(this.smartEvsaToData.getWaitTime());
        String itemSensitivity = getSensitivityText(this.smartEvsaToData.getSensitivityMagic());

        this.distanceButton.setText(itemDistance);
        this.timeButton.setText(itemTime);
        this.sensitivityButton.setText(itemSensitivity);

        this.distanceButton.setTag(distanceToIndex(this.smartEvsaToData.getRadiusMagic()));
        this.timeButton.setTag(waitTimeToIndex(this.smartEvsaToData.getWaitTime()));
        this.sensitivityButton.setTag(toSensitivityIndex(this.smartEvsaToData.getSensitivityMagic()));

        // Fires the switch listener if the stored value is true.
        this.distanceAlarmSwitch.setChecked(this.smartEvsaToData.isRadiusAlarmMagicTouch());
    }

    private String formatDistance(int distance) {
        // Uses the device configuration locale for the number. The result is "<number> <unit
        // string>", for example "150" plus the meter resource.
        return String.format(getResources().getConfiguration().locale, "%d %s", distance,
                getResources().getString(R.string.door_smart_distance_Meter));
    }

    private String formatWaitTime(int waitTime) {
        return String.format(getResources().getConfiguration().locale, "%d %s", waitTime,
                getResources().getString(R.string.door_smart_sec));
    }
    
    private String getSensitivityText(ESensitivity sensitivity) {
        // Any value not listed, including NORMAL, gets the normal label.
        switch (sensitivity) {
            case VERY_SENSITIVE:
                return getResources().getString(R.string.door_smart_open_sensitivity_very_sensitive);
            case SENSITIVE:
                return getResources().getString(R.string.door_smart_open_sensitivity_sensitive);
            case INSENSITIVE:
                return getResources().getString(R.string.door_smart_open_sensitivity_insensitive);
            case VERY_INSENSITIVE:
                return getResources().getString(R.string.door_smart_open_sensitivity_very_insensitive);
            default:
            case NORMAL:
                return getResources().getString(R.string.door_smart_open_sensitivity_normal);
        }
    }

    private void saveSmartEvsaToData(Context context, final SmartEvsaToData smartEvsaToData) {
        // Stores locally first, then starts the upload; the upload's outcome does not affect the
        // local copy.
        AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(smartEvsaToData);
        uploadDoorConfig(smartEvsaToData);
    }

    private void uploadDoorConfig(final SmartEvsaToData evsaToData) {
        DLog.d("operationMode = "+evsaToData.getOperationMode());
        long doorId = doorModel.getDoorId();
        // One request carries both the smart open and the magic touch settings. Both use flags
        // come from the single operation mode, so at most one of them is 1. Example: mode
        // MAGIC_TOUCH gives useSmartOpen 0 and useMagicTouch 1. The alarm flags go as 1 or 0, and
        // sensitivities use the 10 to 50 scale below.
        AppConfigForDoorModel config = new AppConfigForDoorModel();
        config.setUseSmartOpen(evsaToData.getOperationMode() == ESmartOperationMode.SMART_OPEN ? 1 : 0);
        config.setSmartOpenRage(evsaToData.getRadius());
        config.setSmartOpenDuration(evsaToData.getOpenTime());
        config.setSmartOpenSensitivity(toServerSensitivity(evsaToData.getSensitivity()));
        config.setSmartOpenNotify(evsaToData.isRadiusAlarmSmartOpen() ? 1 : 0);
        config.setUseMagicTouch(evsaToData.getOperationMode() == ESmartOperationMode.MAGIC_TOUCH ? 1 : 0);
        config.setMagicTouchRange(evsaToData.getRadiusMagic());
        config.setMagicTouchDuration(evsaToData.getWaitTime());
        config.setMagicTouchSensitivity(toServerSensitivity(evsaToData.getSensitivityMagic()));
        config.setMagicTouchNotify(evsaToData.isRadiusAlarmMagicTouch() ? 1 : 0);
        ApiServer20 api20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        // The callbacks are empty, so neither success nor failure changes anything on this screen.
        api20.updateAppConfigForDoor(doorId, config, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object body) {
            }
            @Override
            public void onFail(String msg) {
            }
        });
    }

    private int toServerSensitivity(ESensitivity sensitivity) {
        // Maps to a scale of 10 to 50 in steps of 10, from VERY_SENSITIVE to VERY_INSENSITIVE.
        // Example: INSENSITIVE gives 40. Any other value keeps 30, the same as NORMAL.
        int serverSensitivity = 30;
        switch(sensitivity) {
            case VERY_SENSITIVE:
                serverSensitivity = 10;
                break;
            case SENSITIVE:
                serverSensitivity = 20;
                break;
            case NORMAL:
                serverSensitivity = 30;
                break;
            case INSENSITIVE:
                serverSensitivity = 40;
                break;
            case VERY_INSENSITIVE:
                serverSensitivity = 50;
                break;
        }
        return serverSensitivity;
    }

    private void startTest() {
        // The "control only" box forces magic touch mode and runs the local test action. Otherwise
        // a test request goes to the service, with doorId -1 when the debug box is checked.
        long    doorId = doorModel.getDoorId();

        if( this.testControlOnlyCheck.isChecked() )
        {   // 매직터치 테스트 액션만 실행
            // The previous mode is kept here, and cancelTest puts it back before finish() saves.
            if( savedOperationMode == null ) savedOperationMode = smartEvsaToData.getOperationMode();
            // Because of the null check above, a second start keeps the mode captured by the first
            // one, not the MAGIC_TOUCH set here.
            smartEvsaToData.setOperationMode(ESmartOperationMode.MAGIC_TOUCH);
            SmartEvsaToAction.smartEvsaToStartTestMode(this, doorModel, smartEvsaToData);
        }
        else
        {   // 실제 동작 테스트 실행
            if( this.testDebugCheck.isChecked() ) doorId = -1;

            // With no bound service nothing is sent, yet the buttons below still switch to the
            // "running" state.
            if( this.service != null ) {
                Intent debugIntent = new Intent("smartEvsaToTest");
                debugIntent.putExtra("doorId", doorId);
                this.service.smartEvsaToTest(debugIntent);
            }
        }

        // Start is disabled and stop enabled so the test can only be stopped next; cancelTest
        // reverses this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startTestButton.setEnabled(false);
                stopTestButton.setEnabled(true);
            }
        });
    }

    /**
     * Cancels the test action for this door and puts back any mode saved by startTest; clearing
     * savedOperationMode lets the next start capture a fresh mode.
     */
    private void cancelTest() {
        SmartEvsaToAction.smartEvsaToCancelTestMode(this.doorModel);
        if( savedOperationMode != null )
        {
            smartEvsaToData.setOperationMode(savedOperationMode);
            savedOperationMode = null;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startTestButton.setEnabled(true);
                stopTestButton.setEnabled(false);
            }
        });
    }

    /**
     * Indexes 0 to 6 map to 100 to 400 meters in steps of 50. Example: index 4 gives 100 + 4 × 50
     * = 300. Any other index gives 200, the same as index 2.
     */
    private int indexToDistance(int index) {
        int distance = 200;
        switch(index) {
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

    /**
     * Inverse of indexToDistance for the seven listed values. Any other distance gives index 2,
     * which is 200 m.
     */
    private int distanceToIndex(int distance) {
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

    /**
     * Indexes 0 to 5 map to 5 to 30 seconds in steps of 5. Example: index 3 gives 20. Any other
     * index gives 5, the same as index 0.
     */
    private int indexToWaitTime(int index) {
        int waitTime = 5;
        switch(index) {
            case 0:
                waitTime = 5;
                break;
            case 1:
                waitTime = 10;
                break;
            case 2:
                waitTime = 15;
                break;
            case 3:
                waitTime = 20;
                break;
            case 4:
                waitTime = 25;
                break;
            case 5:
                waitTime = 30;
                break;
        }
        return waitTime;
    }

    /**
     * Inverse of indexToWaitTime for the six listed values. Any other wait time gives index 5, so
     * 12 seconds maps to index 5, and confirming the dialog without a new choice would store 30.
     */
    private int waitTimeToIndex(int waitTime) {
        int index = 5;
        switch (waitTime) {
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

    /**
     * Attached to the four setting rows; it only dismisses the hint bubble, subject to the shared
     * debounce.
     */
    View.OnClickListener hintCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            long currentClickTime = SystemClock.elapsedRealtime();
            long elapsedTime =   currentClickTime - lastClickTime;
            if (elapsedTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            hintLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Places the bubble under the tapped label. x is the label's left edge minus half the info
     * icon's width, treating that width as dp and converting it to px. y is the label's top plus
     * half the distance row's height, and that row is used for all three labels. Example: label at
     * (100, 600), icon 24 wide at density 2 gives 48 px, so x = 76. A row height of 121 gives 121
     * / 2 = 60 in integer division, so y = 660.
     */
    View.OnClickListener showHintListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            long currentClickTime   = SystemClock.elapsedRealtime();
            long elapsedTime        = currentClickTime - lastClickTime;
            if (elapsedTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            RelativeLayout innerLayout = (RelativeLayout)findViewById(R.id.door_magic_touch_distance_layout);
            Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.info_icon);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            float px = AppUtils.pxFromDp(view.getContext(), bitmap.getWidth());
            int x = location[0] - Math.round(px/2f);
            int y = location[1] + Math.round(innerLayout.getHeight()/2);

            String text = getHintText(view);
            hintView.setText(text);
            hintLayout.setX(x);
            hintLayout.setY(y);
            hintLayout.setVisibility(View.VISIBLE);

            DLog.d("mSmartOpenHint = " + location[0] +"," + location[1] + "," + view.getPaddingEnd() + "," + innerLayout.getHeight() + "," + bitmap.getWidth());
        }
    };

    /**
     * The top-left button is the only view using this listener, and it closes the screen through
     * finish(), which saves.
     */
    View.OnClickListener leftMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long currentClickTime = SystemClock.elapsedRealtime();
            long elapsedTime = currentClickTime - lastClickTime;
            // 중복 클릭 및 클릭간 시간 1초
            if (elapsedTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            switch (view.getId()) {
                case R.id.top_menu_left_button: {
                    finish();
                    break;
                }
            }
        }
    };

    View.OnClickListener distanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            long currentClickTime   = SystemClock.elapsedRealtime();
            long elapsedTime        = currentClickTime - lastClickTime;

            // The distance button waits 2000 ms instead of 1000, and its accepted tap also blocks
            // the other guarded controls for that long.
            if (elapsedTime < 2000) {
                return;
            }
            lastClickTime   = SystemClock.elapsedRealtime();
            hintLayout.setVisibility(View.GONE);
            openDistanceConfig();
        }
    };

    View.OnClickListener distanceConfirmListener= new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            long currentClickTime   = SystemClock.elapsedRealtime();
            long elapsedTime        = currentClickTime - lastClickTime;

            if (elapsedTime < 1000) {
                return;
            }
            lastClickTime   = SystemClock.elapsedRealtime();
            distanceChoiceDialog.close();
            applyDistanceChoice();
        }
    };

    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long currentClickTime   = SystemClock.elapsedRealtime();
            long elapsedTime        = currentClickTime - lastClickTime;

            if (elapsedTime < 1000) {
                return;
            }
            lastClickTime   = SystemClock.elapsedRealtime();
            hintLayout.setVisibility(View.GONE);
            showTimeDialog();
        }
    };

    /**
     * Closes the time dialog first, then reads the index it left in the time button's tag.
     */
    View.OnClickListener timeConfirmListener= new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            long currentClickTime   = SystemClock.elapsedRealtime();
            long elapsedTime        = currentClickTime - lastClickTime;

            if (elapsedTime < 1000) {
                return;
            }
            lastClickTime   = SystemClock.elapsedRealtime();
            timeChoiceDialog.close();
            applyTimeChoice();
        }
    };

    View.OnClickListener sensitivityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long currentClickTime   = SystemClock.elapsedRealtime();
            long elapsedTime        = currentClickTime - lastClickTime;

            if (elapsedTime < 1000) {
                return;
            }
            lastClickTime   = SystemClock.elapsedRealtime();
            hintLayout.setVisibility(View.GONE);
            showSensitivityDialog();
        }
    };

    /**
     * Closes the sensitivity dialog first, then applies the index left in the sensitivity button's
     * tag.
     */
    View.OnClickListener sensitivityConfirmListener= new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            long currentClickTime   = SystemClock.elapsedRealtime();
            long elapsedTime        = currentClickTime - lastClickTime;

            if (elapsedTime < 1000) {
                return;
            }
            lastClickTime   = SystemClock.elapsedRealtime();
            sensitivityChoiceDialog.close();
            applySensitivityChoice();
        }
    };
}
