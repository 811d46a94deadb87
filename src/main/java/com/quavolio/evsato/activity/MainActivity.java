package com.quavolio.evsato.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.ProfileCacheThread;
import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.bridge.BridgeRegisterMgtActivity;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.DoorAlarmData;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.DoorRegisterChoiceDialog;
import com.quavolio.evsato.dialog.GuideDoorLockRegisterBleDialog;
import com.quavolio.evsato.dialog.TempUserTermsCheckDialog;
import com.quavolio.evsato.dialog.bridge.BridgeUsingDialog;
import com.quavolio.evsato.dooraction.SmartEvsaToAction;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorActionData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.IKService;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.cache.ProfileImageCacheSave;
import com.quavolio.evsato.service.push.data.BridgeControlResultType;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.push.data.PushType;
import com.quavolio.evsato.service.sendlog.SendActionLog;
import com.quavolio.evsato.service.smartkeywe.triggerFilter.TriggerFilterService;
import com.quavolio.evsato.util.ActivityMgt;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.BackPressCloseHandler;
import com.quavolio.evsato.util.BitmapUtil;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.DoorFunction;
import com.quavolio.evsato.util.LogFile;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.MobileService.RequestDoorCloseByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorOpenByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestDoorStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.image.ImageUploadResponse;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Builds on BaseServiceNotBindActivity, whose inherited helpers (showProgress, hideProgress,
 * showMessageDialog, showMessageDialogAlt, showConfirmDialog, openUrl, openWebView, sendEmail,
 * checkLocationPermission and checkCameraStoragePermission) are called throughout. Almost every
 * method here runs on the main thread or posts to it with runOnUiThread. The connection, alarm and
 * background logic all read the selected door through getCurrentDoor rather than keeping a
 * reference, so a change to permissionList or selectedDoorId is seen everywhere at the next call.
 */
public class MainActivity extends BaseServiceNotBindActivity {

    // region public field

    // 등록된 도어락 존재 여부
    protected boolean hasDoors = false;

    // DoorLock Ui 상태
    protected DoorUiState doorUiState = DoorUiState.NOT_FOUND;

    /**
     * Records which door animation is currently running, kept apart from doorUiState.
     * updateNormalMotion and updateMotionForState set it before starting an animation, and
     * resetDoorMotion, resetDoorMotionAfterLock and the default branches return it to NONE. While
     * it is LOCKING or OPENING in BLE mode, door-state callbacks only record the new lock state
     * instead of redrawing, so the running animation is not cut off.
     */
    private DoorMotionState motionState = DoorMotionState.NONE;

    // 상단 영역
    protected ImageButton leftMenuButton;
    /**
     * Its Integer tag holds the mode set by updateTopRightButtonMode: 0 opens the door list and 1
     * logs out. The click handler in bindViews and clearTempUserAndRefresh cast this tag to int,
     * so updateTopRightButtonMode must have run, through selectDoor and updateMenuForUserType,
     * before either of them is used.
     */
    protected ImageButton topRightButton;
    /**
     * Bridge mode toggle in the top bar. selectDoor, showDoorRegisterMode and showDoorHeader all
     * set it invisible, and toggleBridgeMode and disableBridgeMode swap its on and off images.
     */
    protected ImageButton bridgeButton;

    // 백그라운드 이미지
    protected ImageView backgroundImg;

    // 도어락 리스트 View
    protected FrameLayout doorLockList;
    protected LinearLayout doorLockListItemsLayout;

    // 중앙 도어 정보
    protected ImageView doorMotionImg;
    protected ImageButton doorActionBtn;
    protected TextView doorLocationText;

    // 알람 영역
    protected RelativeLayout alarmLayout;
    protected Button tempUserAlarmBtn;     // 임시예약 사용자
    protected Button restrictionAlarmBtn;  // 제한된 사용자
    protected ImageView userPauseImg;      // 일시사용 중지 사용자
    protected LinearLayout menuLayout;
    protected Button accessEventBtn;
    protected Button userMgtBtn;
    protected Button homeBackgroundBtn;
    protected Button doorConfigBtn;
    protected Button tempUserPeriodBtn;
    protected Button tempUserHelpBtn;
    protected Button evsaToSiteBtn;
    protected RelativeLayout navigationLayout;

    // endregion

    // region private field
    private UserModel userModel;
    /**
     * Copy of DoorListData's list taken by refreshDoorList and by the UPDATED_DOOR_PERMISSION
     * push. getCurrentDoor searches this list, not DoorListData, so any change to the stored list
     * has no effect on the screen until this field is reassigned.
     */
    private List<PermissionRelatedDataModel> permissionList;
    /**
     * Alarm flags for the current door. updateAlarmData or updateAlarmFromDoorState creates it on
     * first use and then reuses it. The status receiver ignores every broadcast until it exists,
     * and the door config screen receives it as an extra.
     */
    private DoorAlarmData alarmData;

    private TextView topTitleText;
    private RelativeLayout topMenuBar;
    private View topMarginView;
    private RelativeLayout doorActionInfoLayout;
    private ImageView doorStatusImg;
    private ImageView doorStatusMsgImg;
    private TextView doorStatusMsgText;
    private TextView doorStatusText;
    private ImageView doorActionViewImg;
    private Button automaticDateTimeBtn;       // 자동 날짜 시간 설정
    private Button bridgeStatusCheckBtn;       // 브릿지 상태 확인
    private LinearLayout bridgeUsingLayout;    // 브릿지 이용중
    private ImageView bridgeUsingImg;
    private Button gpsOffBtn;         // GPS Off
    private Button wifiOffBtn;        // WIFI Off
    private Button mobileOffBtn;      // Mobile Off
    private Button bleOffBtn;         // BLE Off
    private Button connectNotPossibleBtn;  // 접속 불가능
    private LinearLayout lowBatteryLayout;     // 저전력
    private ImageView lowBatteryImg;
    private Button alarmOffBtn;               // 알람 해제
    private LinearLayout userPauseLayout;     // 사용자 일시 정지
    private LinearLayout doorOpenLayout;      // 도어 열림
    private ImageView doorOpenImg;
    private Button connectPossibleBtn;        // 접속 가능
    private Button smartOpenBtn;              // 스마트오픈
    private Button magicTouchBtn;             // 매직터치
    private Button favoritesBtn;              // 즐겨찾기
    private Button alarmOnBtn;                // 알람 설정

    /**
     * The AnimationDrawable last started on doorMotionImg. stopMotionAnimation uses it to stop
     * that animation and then clears it; it is null when nothing has been started since the last
     * stop.
     */
    private AnimationDrawable doorMotionAnimation;

    /**
     * -1 means no door has been chosen; findDefaultDoor then uses the favourite door and after
     * that the first door in the list. The field is set from the launch intent, from push events,
     * from activity results and from taps on the door list, and getCurrentDoor resets it to -1
     * when the id is no longer in permissionList.
     */
    private long selectedDoorId = -1;

    protected BackPressCloseHandler backPressHandler;

    /**
     * Created on the main thread together with the activity, so every runnable posted here (the
     * bridge poller and the motion timers) runs on the UI thread. removeCallbacks on this same
     * handler is what cancels them.
     */
    private Handler handler = new Handler();

    /**
     * Shared by every debounced listener in this class. A tap on one control therefore also blocks
     * a tap on any other debounced control for the next 500 or 1000 ms, depending on the window
     * that control checks.
     */
    private long lastClickTime = 0;

    // 화면 요청 코드
    private final int doorConfigRequestCode = 100;
    /**
     * onActivityResult switches on the literal values 100 to 700, not on these fields, so a change
     * to any field must be made in the matching case label too. Request codes 0 and 1 belong to
     * launchCamera and launchGallery and have no field.
     */
    private final int myPageRequestCode = 200;
    private final int userMgtRequestCode = 300;
    private final int appConfigRequestCode = 400;
    private final int doorRegisterRequestCode = 500;
    private final int tempUserRequestCode = 600;
    private final int bridgeMgtRequestCode = 700;

    // 상단 우측 버튼 모드
    final int doorChoiceMode = 0;
    /**
     * These values match the literals passed to updateTopRightButtonMode and compared with the
     * button's tag: 0 means door choice, 1 means exit.
     */
    final int exitMode = 1;

    // Bluetooth 설정 화면 이동 여부
    boolean bluetoothSettingsOpened;

    // endregion

    // region protected field

    private ImageView serverFailCloseBtn;
    /**
     * Shown by every online check that fails before a server-backed action. Only its close button
     * hides it again, so it stays up even after the network returns.
     */
    private LinearLayout serverFailLayout;

    protected DrawerLayout drawerLayout;
    protected ImageView navUserPhoto;
    protected TextView navAccountText;

    // Menu 버튼
    protected Button menuDoorRegisterBtn;
    protected Button menuBridgeMgtBtn;
    protected Button menuTempUserKeyBtn;
    protected Button menuMyPageBtn;
    protected Button menuConfigBtn;

    // 탐색 영역 배경 이미지
    protected ImageView navBackgroundImg;

    // 브릿지 사용 WARNNIG DIALOG
    BridgeUsingDialog bridgeUsingDialog;

    /**
     * Created by openTempUserKeyRegister each time the drawer item is tapped.
     * tempUserStartListener reads its terms checkbox, so that listener must only ever be attached
     * to this dialog.
     */
    TempUserTermsCheckDialog tempUserTermsDialog;

    private RelativeLayout navHeaderLayout;

    // endregion

    // region door bridge functions

    // 브릿지 모드 여부
    private boolean bridgeMode = false;

    // 네트워크, 블루투스, GPS 상태 변경 리시버
    BroadcastReceiver statusReceiver;

    // 결과를 기다리는 브릿지 명령 ID
    private long bridgeCmdUid;

    // Door Bridge CountDown time
    private int bridgeWaitingTime = 20 * 1000;

    // Door Bridge Call Count Interval
    private int bridgePollInterval = 6 * 1000;

    // Door Bridge Update Time Interval
    private int bridgeCountInterval = 2 * 1000;

    // 브릿지 결과 조회 남은 시간
    private int bridgeCountTime;

    /**
     * Polls the server for the result of the pending bridge command. With the defaults,
     * requestBridgeDoorStatus (or the open and close requests) posts the first run after 6000 ms
     * and sets bridgeCountTime to 20000 - 6000 = 14000. Each run takes 2000 off: 12000, 10000,
     * 8000, 6000, 4000, 2000, 0. The loop therefore sends seven requests, between 6 s and 18 s
     * after the command, and then stops because the count is no longer above 0.
     */
    private Runnable bridgeResultPoller = new Runnable() {
        @Override
        public void run() {
            // bridgeCmdUid is set to -1 once a result has been handled or a request has failed.
            // The loop still counts down in that case, but it sends no further requests.
            if (bridgeCmdUid > -1) {
                requestBridgeResult(bridgeCmdUid);
            }

            // The countdown is reduced on every run, so an early result that sets bridgeCountTime
            // to 0 leaves at most one more run, which sends nothing and does not post again.
            bridgeCountTime = bridgeCountTime - bridgeCountInterval;
            if (bridgeCountTime > 0) {
                handler.postDelayed(bridgeResultPoller, bridgeCountInterval);
            }

            DLog.v("requestBridgeResult call.. mBridgeCountTime = " + bridgeCountTime);
        }
    };

    // endregion

    // region onCreate & onResume & onPause & onDestroy & onActivityResult

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMgt.getInstance().removeAll(this);
        setContentView(R.layout.activity_main);
        if (getIntent() != null) {
            // A door id passed by whoever started this screen is preferred by findDefaultDoor; -1
            // means none was passed.
            selectedDoorId = getIntent().getLongExtra("doorId", -1);
        }
        // The BLE client is created before any views are bound or doors selected, so every later
        // connect, disconnect and action call finds it in place.
        initDoorLockBle();
        bindDrawerViews();
        bindDoorRegisterViews();
        bindViews();
        // Runs after bindViews because it hides the alarm views that bindViews has just looked up;
        // the drawer and register views are bound first because bindViews and selectDoor use
        // menuBridgeMgtBtn and doorRegisterLayout.
        hideAllAlarmViews();
        backPressHandler = new BackPressCloseHandler(this);
        // Read once here. After this it only changes when the My Page screen returns a UserModel
        // or when updateUserLanguage succeeds.
        userModel = UserData.getUserModel(getApplicationContext());
        // The door list is fetched from the server only when DoorListData reports both isDoorList
        // and isEmpty. Otherwise the screen is built at once from the list DoorListData already
        // holds, and loadDoorPermissions is not called.
        if (DoorListData.isDoorList(this) && DoorListData.isEmpty()) {
            loadDoorPermissions();
        } else {
            loadProfileInfo();
            refreshDoorList();
        }

        // Smart EvsaTo is stopped when the home screen opens, and the user is told why.
        if (SmartEvsaToAction.isSmartEvsaToActive()) {
            String message = getString(R.string.smart_evsato_process_smart_evsato_cancel_msg);
            BaseApplication.getInstance().messageDialogShow(this, DialogType.INFORMATION, message, null);
            // The message is shown first, then the stop is requested, so the user sees the reason
            // as the home screen opens.
            stopSmartEvsaTo();
        }
    }

    private void stopSmartEvsaTo() {
        // Sent with LocalBroadcastManager, so only receivers registered in this process for the
        // SmartEvsaToStop action get it. The explicit component in the intent does not route a
        // local broadcast; delivery depends only on the action.
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("SmartEvsaToStop");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Shows the first-run guide overlay until its clear button is pressed, after which
     * isMainGuideShowed keeps both language sets hidden. Otherwise the Korean set shows when the
     * app language code is "ko" and the English set for any other code. The set being hidden is
     * always handled first, because both sets share the same layouts.
     */
    private void updateGuideVisibility() {
        if (AppInfo.getInstance(this).isMainGuideShowed()) {
            setKoreanGuideVisible(View.GONE);
            setEnglishGuideVisible(View.GONE);
            return;
        }

        if (com.quavolio.evsato.util.AppUtils.getLanguageCode(this).equals("ko")) {
            setEnglishGuideVisible(View.GONE);
            setKoreanGuideVisible(View.VISIBLE);
        } else {
            setKoreanGuideVisible(View.GONE);
            setEnglishGuideVisible(View.VISIBLE);
        }
    }

    /**
     * Applies one visibility to the shared guide layouts, the four Korean images and the five
     * tips, and wires the shared clear button to hide all of them and store that the guide was
     * shown. The clear button's listener is replaced on every call, so whichever language method
     * ran last owns it; in updateGuideVisibility that is always the language being shown.
     */
    private void setKoreanGuideVisible(int visible) {
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        final RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.main_guide_menu_layout);
        final RelativeLayout actionLayout = (RelativeLayout) findViewById(R.id.main_guide_action_layout);
        final LinearLayout bottomCircleLayout = (LinearLayout) findViewById(R.id.main_guide_bottom_circle_layout);

        ImageView kor01Img = (ImageView) findViewById(R.id.main_guide_kor_01_img);
        ImageView kor02Img = (ImageView) findViewById(R.id.main_guide_kor_02_img);
        ImageView kor03Img = (ImageView) findViewById(R.id.main_guide_kor_03_img);
        ImageView kor04Img = (ImageView) findViewById(R.id.main_guide_kor_04_img);

        final ImageView tip01 = (ImageView) findViewById(R.id.main_guide_kor_tip01);
        final ImageView tip02 = (ImageView) findViewById(R.id.main_guide_kor_tip02);
        final ImageView tip03 = (ImageView) findViewById(R.id.main_guide_kor_tip03);
        final ImageView tip04 = (ImageView) findViewById(R.id.main_guide_kor_tip04);
        final ImageView tip05 = (ImageView) findViewById(R.id.main_guide_kor_tip05);
        Button clearButton = (Button) findViewById(R.id.main_guide_clear_btn);
        clearButton.setVisibility(visible);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.INVISIBLE);
                actionLayout.setVisibility(View.INVISIBLE);
                bottomCircleLayout.setVisibility(View.INVISIBLE);
                tip01.setVisibility(View.INVISIBLE);
                tip02.setVisibility(View.INVISIBLE);
                tip03.setVisibility(View.INVISIBLE);
                tip04.setVisibility(View.INVISIBLE);
                tip05.setVisibility(View.INVISIBLE);
                v.setVisibility(View.INVISIBLE);
                AppInfo.getInstance(v.getContext()).setMainGuideShowed(true);
            }
        });

        menuLayout.setVisibility(visible);
        actionLayout.setVisibility(visible);
        bottomCircleLayout.setVisibility(visible);

        kor01Img.setVisibility(visible);
        kor02Img.setVisibility(visible);
        kor03Img.setVisibility(visible);
        kor04Img.setVisibility(visible);

        tip01.setVisibility(visible);
        tip02.setVisibility(visible);
        tip03.setVisibility(visible);
        tip04.setVisibility(visible);
        tip05.setVisibility(visible);

        // Arrow tips 1 to 4 sit above the bottom circle row at 4, 18, 50 and 75 percent of the
        // screen width from the start edge. On a screen 1080 pixels wide that gives start margins
        // of 43, 194, 540 and 810 pixels. Tip 5 keeps the position from the layout file.
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(tip01.getLayoutParams());
        arrowParams.setMarginStart((int) Math.round(0.04 * width));
        arrowParams.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        tip01.setLayoutParams(arrowParams);

        arrowParams = new RelativeLayout.LayoutParams(tip02.getLayoutParams());
        arrowParams.setMarginStart((int) Math.round(0.18 * width));
        arrowParams.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        tip02.setLayoutParams(arrowParams);

        arrowParams = new RelativeLayout.LayoutParams(tip03.getLayoutParams());
        arrowParams.setMarginStart((int) Math.round(0.5 * width));
        arrowParams.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        tip03.setLayoutParams(arrowParams);

        arrowParams = new RelativeLayout.LayoutParams(tip04.getLayoutParams());
        arrowParams.setMarginStart((int) Math.round(0.75 * width));
        arrowParams.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        tip04.setLayoutParams(arrowParams);
    }

    /**
     * Same steps as setKoreanGuideVisible, applied to the English images and tips. The shared
     * layouts and the clear button are touched by both methods, so calling the hiding variant
     * after the showing one would also hide the shared layouts.
     */
    private void setEnglishGuideVisible(int visible) {
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        final RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.main_guide_menu_layout);
        final RelativeLayout actionLayout = (RelativeLayout) findViewById(R.id.main_guide_action_layout);
        final LinearLayout bottomCircleLayout = (LinearLayout) findViewById(R.id.main_guide_bottom_circle_layout);

        ImageView eng01Img = (ImageView) findViewById(R.id.main_guide_eng_01_img);
        ImageView eng02Img = (ImageView) findViewById(R.id.main_guide_eng_02_img);
        ImageView eng03Img = (ImageView) findViewById(R.id.main_guide_eng_03_img);
        ImageView eng04Img = (ImageView) findViewById(R.id.main_guide_eng_04_img);

        final ImageView tip01 = (ImageView) findViewById(R.id.main_guide_eng_tip01);
        final ImageView tip02 = (ImageView) findViewById(R.id.main_guide_eng_tip02);
        final ImageView tip03 = (ImageView) findViewById(R.id.main_guide_eng_tip03);
        final ImageView tip04 = (ImageView) findViewById(R.id.main_guide_eng_tip04);
        final ImageView tip05 = (ImageView) findViewById(R.id.main_guide_eng_tip05);

        Button clearButton = (Button) findViewById(R.id.main_guide_clear_btn);
        clearButton.setVisibility(visible);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.INVISIBLE);
                actionLayout.setVisibility(View.INVISIBLE);
                bottomCircleLayout.setVisibility(View.INVISIBLE);
                tip01.setVisibility(View.INVISIBLE);
                tip02.setVisibility(View.INVISIBLE);
                tip03.setVisibility(View.INVISIBLE);
                tip04.setVisibility(View.INVISIBLE);
                tip05.setVisibility(View.INVISIBLE);
                v.setVisibility(View.INVISIBLE);
                AppInfo.getInstance(v.getContext()).setMainGuideShowed(true);
            }
        });

        menuLayout.setVisibility(visible);
        actionLayout.setVisibility(visible);
        bottomCircleLayout.setVisibility(visible);

        eng01Img.setVisibility(visible);
        eng02Img.setVisibility(visible);
        eng03Img.setVisibility(visible);
        eng04Img.setVisibility(visible);

        tip01.setVisibility(visible);
        tip02.setVisibility(visible);
        tip03.setVisibility(visible);
        tip04.setVisibility(visible);
        tip05.setVisibility(visible);

        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(tip01.getLayoutParams());
        arrowParams.setMarginStart((int) Math.round(0.04 * width));
        arrowParams.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        tip01.setLayoutParams(arrowParams);

        arrowParams = new RelativeLayout.LayoutParams(tip02.getLayoutParams());
        arrowParams.setMarginStart((int) Math.round(0.18 * width));
        arrowParams.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        tip02.setLayoutParams(arrowParams);

        arrowParams = new RelativeLayout.LayoutParams(tip03.getLayoutParams());
        arrowParams.setMarginStart((int) Math.round(0.5 * width));
        arrowParams.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        tip03.setLayoutParams(arrowParams);

        arrowParams = new RelativeLayout.LayoutParams(tip04.getLayoutParams());
        arrowParams.setMarginStart((int) Math.round(0.75 * width));
        arrowParams.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        tip04.setLayoutParams(arrowParams);
    }

    /**
     * Runs on every focus change. It first brings the server-side language in line with the device
     * when they differ, then connects the current door when the screen gains focus and disconnects
     * it when focus is lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (userModel != null) {
            String userLanguage = userModel.getLanguage();
            String oldLanguageCode = com.quavolio.evsato.util.AppUtils.getLanguageCode(this);
            // userModel.getLanguage() must be non-null here. The device's language code is the
            // value sent, so the server record follows the phone and not the other way round.
            if (!userLanguage.equals(oldLanguageCode)) {
                updateUserLanguage(oldLanguageCode);
            }
        }

        // While the door list overlay is open the connection is left as the list toggle set it,
        // and windowFocused is not updated. The next change after the list closes is therefore
        // compared with the last value that was acted on.
        if (doorLockList.getVisibility() == View.VISIBLE) {
            return;
        }

        // A report equal to the last value acted on is ignored, so a repeated gain or loss does
        // not restart or drop the connection a second time.
        if (windowFocused == hasFocus) {
            return;
        }

        windowFocused = hasFocus;
        if (windowFocused) {
            // 도어 리스트 등록 모드 인지 살펴보아야 한다.
            if (doorRegisterLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            // Bluetooth 설정 화면에서 돌아온 경우
            if (bluetoothSettingsOpened) {
                // The return from Bluetooth settings, opened by the unpair prompt, skips exactly
                // one reconnect. The flag is cleared here, so the next focus gain connects
                // normally.
                bluetoothSettingsOpened = false;
                return;
            }

            refreshDoorAction(getCurrentDoor());
        } else {
            // Losing focus to a dialog or another screen drops the BLE link or, in bridge mode,
            // clears the pending command and stops the poller.
            refreshConnectionMode(getCurrentDoor());
        }
    }

    /**
     * Sends the given language code to the server through updateMyUserInfo and, only on success,
     * copies it into userModel, so the next focus change finds the two equal. A failure changes
     * nothing, so the same request is sent again at the next focus change.
     */
    private void updateUserLanguage(final String newLanguageCode) {
        UpdateMyUserInfoData updateData = new UpdateMyUserInfoData();
        updateData.setLanguageCode(newLanguageCode);

        ApiServer20 apiMobile = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiMobile.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiMobile.updateMyUserInfo(updateData, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onSuccess(Object result) {
                UpdateMyUserInfo.Response response = (UpdateMyUserInfo.Response) result;
                userModel.setLanguage(newLanguageCode);
            }

            @Override
            public void onFail(String resultMsg) {
            }
        });
    }

    /**
     * Last focus value onWindowFocusChanged acted on. It starts false, so the first real focus
     * gain connects the current door.
     */
    private boolean windowFocused = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The status receiver and the service binding are created here and released in onPause, so
        // both exist only while the screen is in the foreground.
        registerStatusReceiver();
        bindKService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the door list on pause lets onWindowFocusChanged act normally when the screen
        // returns, instead of returning early because the list is still marked visible.
        doorLockList.setVisibility(View.GONE);

        unregisterStatusReceiver();
        if (service != null) {
            // The callback is detached before unbinding, so pushes that arrive while paused do not
            // reach this screen.
            service.setServiceCallback(null);
        }
        unbindService(serviceConnection);
    }

    private void bindKService() {
        // BIND_AUTO_CREATE starts KService if it is not already running. The service field stays
        // null until onServiceConnected runs, which is why each use of it is null-checked.
        bindService(new Intent(this, KService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    KService service = null;
    /**
     * On connect, the service gets this screen's callback, queued door action logs are sent, and
     * the smart EvsaTo service is stopped.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            KService.KServiceBinder b = (KService.KServiceBinder) binder;
            service = b.getService();
            service.setServiceCallback(serviceCallback);
            service.doorActionLogSendAll();
            stopSmartEvsaToService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service.setServiceCallback(null);
            service = null;
        }
    };

    /**
     * Receives push events from KService. Door permission events reload the door list and, only
     * while this window has focus, reconnect the current door. Bridge events must match the
     * pending command id before they are allowed to change the screen.
     */
    IKService serviceCallback = new IKService() {
        @Override public void onPushData(PushType pushType, long doorId) {
            switch (pushType) {
                // 도어락 등록시
                case ADDED_DOOR_PERMISSION:
                    // The newly added door becomes the selection, so refreshDoorList selects and
                    // shows it.
                    selectedDoorId = doorId;
                    refreshDoorList();
                    // 화면에 포커스가 있을 때만 실행한다.
                    if (hasWindowFocus()) {
                        refreshDoorAction(getCurrentDoor());
                    }
                    break;

                // 도어락 수정시
                case UPDATED_DOOR_PERMISSION:
                    // When the event is for a door other than the selected one, only the cached
                    // list and the list overlay are rebuilt. The current door is not selected
                    // again, so its connection is not restarted.
                    if (selectedDoorId == doorId) {
                        refreshDoorList();
                        // 화면에 포커스가 있을 때만 실행한다.
                        if (hasWindowFocus()) {
                            refreshDoorAction(getCurrentDoor());
                        }
                    } else {
                        // permissionList를 갱신해준다.
                        permissionList = getDoorList();
                        populateDoorList(getDoorList());
                    }
                    break;

                // 도어락 활성화시
                case DOOR_PERMISSION_ACTIVATION:
                // 도어락 삭제시
                case REMOVED_DOOR_PERMISSION:
                    // Activation and removal share this reload. If the selected door was removed,
                    // getCurrentDoor no longer finds it and findDefaultDoor supplies a
                    // replacement.
                    refreshDoorList();
                    // 화면에 포커스가 있을 때만 실행한다.
                    if (hasWindowFocus()) {
                        refreshDoorAction(getCurrentDoor());
                    }
                    break;
            }
        }

        // Handles the server's push answer for a bridge command. A push that arrives outside
        // bridge mode only cancels the poller. A push for any command other than bridgeCmdUid is
        // dropped, so a late answer to an older request cannot overwrite what the screen now
        // shows.
        @Override public void onBridgePushData(PushDataModel model) {
            if (!bridgeMode) {
                handler.removeCallbacks(bridgeResultPoller);
                return;
            }

            if (bridgeCmdUid != model.getBridgeCmdUid()) {
                return;
            }

            // A matching push answers the command, so polling is cancelled before the result is
            // applied.
            handler.removeCallbacks(bridgeResultPoller);

            switch (model.getPushType()) {
                case BRIDGE_DOOR_LOCK_STATUS:
                    // A status query changes the screen only when the bridge reports SUCCESS; any
                    // other result rolls the motion back through resetDoorMotion.
                    if (model.getBridgeControlResultType() == BridgeControlResultType.SUCCESS) {
                        DoorStateData data = toDoorStateData(model);
                        long statusTime = model.getMsgTime().getTime();
                        handleBridgeStatusCheck(data, model.getBridgeControlResultType(), statusTime);
                    } else {
                        resetDoorMotion();
                    }
                    break;

                case BRIDGE_DOOR_LOCK_OPEN:
                case BRIDGE_DOOR_LOCK_CLOSE:
                    switch (model.getBridgeControlResultType()) {
                        case SUCCESS:
                            // A SUCCESS whose isSucceed flag is false counts as a failure and
                            // returns here. A SUCCESS that did succeed has no break and runs on
                            // into the ERR_SAME_STATE branch, since both carry a lock state that
                            // can be shown.
                            if (!model.isSucceed()) {
                                resetDoorMotion();
                                return;
                            }
                        case ERR_SAME_STATE:
                            DoorStateData data = toDoorStateData(model);
                            long statusTime = model.getMsgTime().getTime();
                            handleBridgeStatusCheck(data, model.getBridgeControlResultType(), statusTime);
                            break;
                        default:
                            // Every other control result restores the state that was shown before
                            // the command started.
                            resetDoorMotion();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Copies only the locked, opened and low-battery flags from a push into DoorStateData, the
     * type the BLE callbacks use, so bridge and BLE results go through the same update methods.
     */
    private DoorStateData toDoorStateData(PushDataModel model) {
        DoorStateData data = new DoorStateData();
        data.setLocked(model.isLocked());
        data.setOpened(model.isOpened());
        data.setLowBattery(model.isNeedBattChange());
        return data;
    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to BackPressCloseHandler; super.onBackPressed is never
        // called from here.
        backPressHandler.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // 열림 상태라도 BLE 접속이 해제 되어야 한다.
        refreshConnectionMode(getCurrentDoor());
        // Widgets are updated with the final door count before the activity goes away; with no
        // bound service this does nothing.
        updateWidgetDoorCount();

        if (backgroundBitmap != null) {
            // setBackgroundBitmap creates both bitmaps, the full background and its cropped top
            // strip; each is recycled and its field cleared before super.onDestroy runs.
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if (topBackgroundBitmap != null) {
            topBackgroundBitmap.recycle();
            topBackgroundBitmap = null;
        }

        super.onDestroy();
    }

    /**
     * A null list counts as zero doors, which makes updateWidgetState remove every widget.
     */
    private void updateWidgetDoorCount() {
        List<PermissionRelatedDataModel> list = getDoorList();
        if (list == null) {
            updateWidgetState(0);
        } else {
            updateWidgetState(getDoorList().size());
        }
    }

    /**
     * Zero doors removes all widgets; any other count asks the service to refresh widgets and
     * reload its data. Nothing happens while the service is not bound.
     */
    private void updateWidgetState(int doorCount) {
        if (service == null) {
            return;
        }

        if (doorCount == 0) {
            service.removeWidgetAll();
        } else {
            service.evsaToNotifyWidgetAndSmartEvsaToLoad();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
                // A camera result comes back in one of three ways. With no intent, the photo was
                // written to cameraImagePath. With an intent but no URI, the full image is in that
                // file above KitKat, because EXTRA_OUTPUT was set, and only a thumbnail is in the
                // extras otherwise. With a URI, the result is handled like a gallery pick.
                if (data == null) {
                    readCameraResult();
                } else if (data.getData() == null) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        readCameraResult();
                    } else {
                        readCapturedThumbnail(data);
                    }
                } else {
                    handleGalleryResult(data);
                }
                break;
            case 1:
                if (data == null) return;
                handleGalleryResult(data);
                break;
            case 100:
                PermissionRelatedDataModel model;
                model = (PermissionRelatedDataModel) data.getSerializableExtra("CurrentDoor");
                // A door deleted from its config screen clears the selection, so the reloaded list
                // falls back to the favourite door or the first one.
                if (model.isDeleted()) {
                    selectedDoorId = -1;
                }
                refreshDoorList();
                updateAlarmData(getCurrentDoor());
                break;
            case 200:
                // My Page reports what happened through the intent action; with a null action
                // there is nothing to apply.
                if (data.getAction() == null) {
                    return;
                }

                if (data.getAction().equals("DataChange")) {
                    updateNavProfileImage();
                    // The drawer photo is redrawn from the profile cache, then the returned
                    // UserModel replaces the local copy.
                    userModel = (UserModel) data.getSerializableExtra("UserModel");
                }

                if (data.getAction().equals("Logout")
                        || data.getAction().equals("WithdrawUser")) {
                    logoutAndFinish();
                }
                break;
            case 300:
                // The user management screen can change the favourite door, and that favourite
                // becomes the selection.
                selectedDoorId = AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId();
                refreshDoorList();
                updateAlarmData(getCurrentDoor());
                break;
            case 400:
                // Nothing is reloaded when the favourite that app settings left behind is already
                // the selected door.
                if (selectedDoorId == AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId()) {
                    return;
                }

                selectedDoorId = AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId();
                refreshDoorList();
                updateAlarmData(getCurrentDoor());
                break;
            case 500:
                // Registration returns the new door's id; -1 lets findDefaultDoor choose.
                selectedDoorId = data.getLongExtra("doorId", -1);
                refreshDoorList();
                updateAlarmData(getCurrentDoor());
                break;
            case 600:
                // A temp key registration returns its door id. The drawer that started it is
                // closed once the list is rebuilt.
                selectedDoorId = data.getLongExtra("doorId", -1);
                refreshDoorList();
                updateAlarmData(getCurrentDoor());
                drawerLayout.closeDrawers();
                break;

            case 700:
                // After bridge management the current door is selected again, which rereads its
                // bridge flags and waiting time from DoorListData.
                selectDoor(getCurrentDoor());
                break;
        }
    }

    /**
     * Service-side logout runs only when the service is bound; the activity finishes either way.
     */
    private void logoutAndFinish() {
        if (service != null) {
            service.logoutProcess();
        }

        finish();
    }

    // endregion

    // region init functions

    private void bindViews() {
        // region bind
        leftMenuButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        leftMenuButton.setOnClickListener(topMenuClickListener);
        topMenuBar = (RelativeLayout) findViewById(R.id.top_menu_bar);
        topTitleText = (TextView) findViewById(R.id.top_menu_title);
        bridgeButton = (ImageButton) findViewById(R.id.top_menu_right_bridge_button);
        bridgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBridgeMode();
            }
        });
        topRightButton = (ImageButton) findViewById(R.id.top_menu_right_button);
        topRightButton.setOnClickListener(topMenuClickListener);
        topMarginView = findViewById(R.id.top_margin_view);
        backgroundImg = (ImageView) findViewById(R.id.main_background_img);
        doorLockList = (FrameLayout) findViewById(R.id.main_doorlock_list);
        doorLockList.setVisibility(View.GONE);
        doorLockListItemsLayout = (LinearLayout) findViewById(R.id.main_doorlock_list_items_layout);
        doorLockListItemsLayout.removeAllViews();
        doorActionInfoLayout = (RelativeLayout) findViewById(R.id.door_action_info_layout);
        doorStatusImg = (ImageView) findViewById(R.id.main_door_status_01_img);
        doorStatusMsgImg = (ImageView) findViewById(R.id.main_door_status_02_img);
        doorStatusMsgText = (TextView) findViewById(R.id.main_door_status_02_text);
        doorStatusText = (TextView) findViewById(R.id.main_door_status_text);
        doorActionViewImg = (ImageView) findViewById(R.id.main_door_action_view_img);
        doorMotionImg = (ImageView) findViewById(R.id.main_door_motion_img);
        doorActionBtn = (ImageButton) findViewById(R.id.main_door_action_btn);
        doorLocationText = (TextView) findViewById(R.id.main_door_location_text);
        alarmLayout = (RelativeLayout) findViewById(R.id.main_alarm_layout);
        automaticDateTimeBtn = (Button) findViewById(R.id.main_alarm_automatic_date_time_btn);
        bridgeStatusCheckBtn = (Button) findViewById(R.id.main_door_bridge_status_check_btn);
        // The status-check button is only used in bridge mode. toggleBridgeMode, disableBridgeMode
        // and selectDoorFromView keep its visibility in step with bridgeMode.
        bridgeStatusCheckBtn.setVisibility(bridgeMode? View.VISIBLE : View.GONE);
        bridgeStatusCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual status check starts only from a settled state. While a bridge command
                // is connecting, locking or opening, the tap is ignored.
                if (doorUiState == DoorUiState.NOT_CONNECTED
                        || doorUiState == DoorUiState.LOCKED || doorUiState == DoorUiState.OPENED) {
                    connectDoor(getCurrentDoor());
                }
            }
        });
        bridgeUsingLayout = (LinearLayout) findViewById(R.id.main_alarm_bridge_using_layout);
        bridgeUsingImg = (ImageView) findViewById(R.id.main_alarm_bridge_using_img);
        // Each animated alarm icon receives its animation resource here. updateAlarmViews later
        // casts getBackground() to AnimationDrawable to restart it, so these backgrounds must stay
        // animation-list drawables.
        bridgeUsingImg.setBackgroundResource(R.drawable.main_alarm_bridge_ani);
        lowBatteryLayout = (LinearLayout) findViewById(R.id.main_alarm_low_battery_layout);
        lowBatteryImg = (ImageView) findViewById(R.id.main_alarm_low_battery_img);
        lowBatteryImg.setBackgroundResource(R.drawable.main_alarm_ico_low_battery_ani);
        gpsOffBtn = (Button) findViewById(R.id.main_alarm_gps_off_btn);
        wifiOffBtn = (Button) findViewById(R.id.main_alarm_wifi_off_btn);
        mobileOffBtn = (Button) findViewById(R.id.main_alarm_mobile_off_btn);
        bleOffBtn = (Button) findViewById(R.id.main_alarm_ble_off_btn);
        connectNotPossibleBtn = (Button) findViewById(R.id.main_alarm_door_connect_not_possible_btn);
        tempUserAlarmBtn = (Button) findViewById(R.id.main_alarm_temp_user_btn);
        lowBatteryLayout = (LinearLayout) findViewById(R.id.main_alarm_low_battery_layout);
        lowBatteryImg = (ImageView) findViewById(R.id.main_alarm_low_battery_img);
        lowBatteryImg.setBackgroundResource(R.drawable.main_alarm_ico_low_battery_ani);
        alarmOffBtn = (Button) findViewById(R.id.main_alarm_off_btn);
        restrictionAlarmBtn = (Button) findViewById(R.id.main_alarm_restriction_btn);
        userPauseLayout = (LinearLayout) findViewById(R.id.main_alarm_user_pause_layout);
        userPauseImg = (ImageView) findViewById(R.id.main_alarm_user_pause_img);
        userPauseImg.setBackgroundResource(R.drawable.main_alarm_ico_user_pause_ani);
        doorOpenLayout = (LinearLayout) findViewById(R.id.main_alarm_door_open_layout);
        doorOpenImg = (ImageView) findViewById(R.id.main_alarm_door_open_img);
        doorOpenImg.setBackgroundResource(R.drawable.main_alarm_ico_door_open_ani);
        connectPossibleBtn = (Button) findViewById(R.id.main_alarm_door_connect_possible_btn);
        smartOpenBtn = (Button) findViewById(R.id.main_alarm_smart_open_btn);
        magicTouchBtn = (Button) findViewById(R.id.main_alarm_magic_touch_btn);
        favoritesBtn = (Button) findViewById(R.id.main_alarm_favorites_btn);
        alarmOnBtn = (Button) findViewById(R.id.main_alarm_on_btn);
        // endregion

        // region events
        automaticDateTimeBtn.setOnClickListener(alarmClickListener);
        // Every alarm icon shares alarmClickListener, which chooses the message by view id in
        // showAlarmInfoDialog. userPauseImg and tempUserAlarmBtn get their own listeners further
        // down, and those replace this one.
        bridgeUsingImg.setOnClickListener(alarmClickListener);
        gpsOffBtn.setOnClickListener(alarmClickListener);
        wifiOffBtn.setOnClickListener(alarmClickListener);
        mobileOffBtn.setOnClickListener(alarmClickListener);
        bleOffBtn.setOnClickListener(alarmClickListener);
        lowBatteryImg.setOnClickListener(alarmClickListener);
        connectNotPossibleBtn.setOnClickListener(alarmClickListener);
        tempUserAlarmBtn.setOnClickListener(alarmClickListener);
        alarmOffBtn.setOnClickListener(alarmClickListener);
        userPauseImg.setOnClickListener(alarmClickListener);
        doorOpenImg.setOnClickListener(alarmClickListener);
        connectPossibleBtn.setOnClickListener(alarmClickListener);
        smartOpenBtn.setOnClickListener(alarmClickListener);
        magicTouchBtn.setOnClickListener(alarmClickListener);
        favoritesBtn.setOnClickListener(alarmClickListener);
        alarmOnBtn.setOnClickListener(alarmClickListener);
        // endregion

        // region id binding
        menuLayout = (LinearLayout) findViewById(R.id.main_menu_layout);
        accessEventBtn = (Button) findViewById(R.id.main_menu_access_event_btn);
        userMgtBtn = (Button) findViewById(R.id.main_menu_user_mgt_btn);
        homeBackgroundBtn = (Button) findViewById(R.id.main_menu_home_background_btn);
        doorConfigBtn = (Button) findViewById(R.id.main_menu_door_config_btn);
        tempUserPeriodBtn = (Button) findViewById(R.id.main_menu_temp_user_period_btn);
        tempUserHelpBtn = (Button) findViewById(R.id.main_menu_temp_user_help_btn);
        tempUserHelpBtn.setOnClickListener(mainMenuClickListener);
        evsaToSiteBtn = (Button) findViewById(R.id.main_menu_evsato_btn);
        evsaToSiteBtn.setOnClickListener(mainMenuClickListener);
        navigationLayout = (RelativeLayout) findViewById(R.id.main_navigation_layout);
        serverFailLayout = (LinearLayout) findViewById(R.id.guide_server_connect_fail_layout);
        serverFailCloseBtn = (ImageView) findViewById(R.id.guide_server_connect_fail_close);
        serverFailCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverFailLayout.setVisibility(View.GONE);
            }
        });

        // This listener replaces topMenuClickListener on the same button, so top-right taps always
        // take this path. With the list open, a tap closes it and reconnects unless register mode
        // is showing. In door-choice mode (tag 0) it opens the list and disconnects, and in exit
        // mode (tag 1) it logs out.
        topRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Server-backed actions start with the same offline check: show the server-failure
                // banner, drop the door connection and go no further.
                if (!com.quavolio.evsato.util.AppUtils.isOnline()) {
                    serverFailLayout.setVisibility(View.VISIBLE);
                    refreshConnectionMode(getCurrentDoor());
                    return;
                }

                if (doorLockList.getVisibility() == View.VISIBLE) {
                    doorLockList.setVisibility(View.GONE);
                    if (doorRegisterLayout.getVisibility() != View.VISIBLE) {
                        refreshDoorAction(getCurrentDoor());
                    }
                } else if ((int) topRightButton.getTag() == 0) {
                    doorLockList.setVisibility(View.VISIBLE);
                    if (doorRegisterLayout.getVisibility() != View.VISIBLE) {
                        refreshConnectionMode(getCurrentDoor());
                    }
                } else {
                    logoutAndFinish();
                }
            }
        });

        userMgtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline()) {
                    serverFailLayout.setVisibility(View.VISIBLE);
                    refreshConnectionMode(getCurrentDoor());
                    return;
                }

                Intent intent = new Intent(v.getContext(), DoorUserMgtActivity.class);
                intent.putExtra("CurrentDoor", getCurrentDoor());
                intent.putExtra("UserModel", userModel);
                startActivityForResultNoAnim(intent, userMgtRequestCode);
            }
        });

        homeBackgroundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline()) {
                    serverFailLayout.setVisibility(View.VISIBLE);
                    refreshConnectionMode(getCurrentDoor());
                    return;
                }

                showPhotoChoiceDialog();
            }
        });

        doorConfigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline()) {
                    serverFailLayout.setVisibility(View.VISIBLE);
                    refreshConnectionMode(getCurrentDoor());
                    return;
                }

                Intent intent = new Intent(v.getContext(), DoorLockConfigActivity.class);
                intent.putExtra("CurrentDoor", getCurrentDoor());
                intent.putExtra("DoorAlarmData", alarmData);
                // Only accounts that isTesterAccount matches pass the current bridge mode flag to
                // the config screen.
                if (isTesterAccount()) {
                    intent.putExtra("BridgeMode", bridgeMode);
                }
                startActivityForResultNoAnim(intent, doorConfigRequestCode);
            }
        });

        tempUserPeriodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check uses the shared one-second debounce window in lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                PermissionRelatedDataModel current = getCurrentDoor();
                if (current == null) {
                    return;
                }

                // The temp key is fetched again by its auth code, so the period dialog shows the
                // dates the server holds now. If the lookup is not SUCCESS, the end-of-use dialog
                // is shown instead.
                requestTempDoorKeyAndRefresh(current.getTempUserAuthCode());
            }
        });

        // 연결 중 모션 클릭
        doorMotionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogFile.saveLogAndView(MainActivity.this,"mDoorMotionImg click");
                // Tapping the spinning motion cancels a connection that is under way. The state
                // becomes DISCONNECTING, so dispatchDoorAction (or performDoorAction in bridge
                // mode) disconnects. Taps in any other state are ignored.
                if (doorUiState != DoorUiState.CONNECTING) {
                    return;
                }

                doorUiState = DoorUiState.DISCONNECTING;
                AppUtils.startVibrator(v.getContext());
                // 상태 검증
                if (checkDoorAvailability(getCurrentDoor())) {
                    return;
                }

                performDoorTap(doorLockBle, getCurrentDoor());
            }
        });

        doorActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogFile.saveLogAndView(MainActivity.this,"mDoorActionBtn click");
                AppUtils.startVibrator(v.getContext());
                // 상태 검증
                if (checkDoorAvailability(getCurrentDoor())) {
                    return;
                }

                performDoorTap(doorLockBle, getCurrentDoor());
            }
        });

        accessEventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline()) {
                    serverFailLayout.setVisibility(View.VISIBLE);
                    refreshConnectionMode(getCurrentDoor());
                    return;
                }

                openAccessHistory(v.getContext());
            }
        });

        // Replaces the alarmClickListener set above: the pause alarm shows a message naming the
        // user of the selected door.
        userPauseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentDoor() == null)
                    return;

                showUserPauseMessage(getCurrentDoor().getUserName());
            }
        });

        restrictionAlarmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentDoor() == null)
                    return;

                String userName = getCurrentDoor().getUserName();
                String datePeriod = String.format("%s ~ %s",
                        AppUtils.getRestrictDate(getCurrentDoor().getPeriodFr(), "yyyy-MM-dd"),
                        AppUtils.getRestrictDate(getCurrentDoor().getPeriodTo(), "yyyy-MM-dd")
                );

                // getWeekdayLabels reads seven flags, so accessWeek must have at least seven
                // characters.
                String weekPeriod = getWeekdayLabels(getCurrentDoor().getAccessWeek());
                // allowedTime holds start and end as HHmmHHmm digits. Zero padding to eight digits
                // restores a leading zero, so 9001800 becomes "09001800" and then "09:00 ~ 18:00".
                String timeStr = String.format(Locale.getDefault(), "%08d", getCurrentDoor().getAllowedTime());

                String timePeriod = timeStr.substring(0, 2) + ":"
                        + timeStr.substring(2, 4) + " ~ "
                        + timeStr.substring(4, 6) + ":"
                        + timeStr.substring(6, 8);

                showRestrictionDialog(userName, datePeriod, weekPeriod, timePeriod);
            }
        });

        // Replaces the alarmClickListener set above with the temp-user message.
        tempUserAlarmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentDoor() == null)
                    return;

                String userName = getCurrentDoor().getUserName();
                showTempUserMessage(userName);
            }
        });
        // endregion
    }

    /**
     * Returns true when the account equals one of the fixed tester addresses listed here;
     * userModel must be non-null. Only the config screen's bridge mode extra depends on it.
     */
    private boolean isTesterAccount() {
        testerEmails.add("tester.one@mail.example");
        testerEmails.add("tester.two@mail.example");
        testerEmails.add("tester.three@mail.example");
        testerEmails.add("tester.four@mail.example");

        String userId = userModel.getAccount();
        for (String tester : testerEmails) {
            if (userId.equals(tester)) {
                return true;
            }
        }

        return false;
    }

    private List<String> testerEmails = new ArrayList<>();

    /**
     * Switches between BLE and bridge control for the current door. Any pending bridge poll is
     * cancelled first, so an older command cannot finish under the new mode. Leaving bridge mode
     * reconnects over BLE; entering it drops the BLE link and starts a bridge status query through
     * connectDoor.
     */
    private void toggleBridgeMode() {
        handler.removeCallbacks(bridgeResultPoller);

        Drawable image;

        if (bridgeMode) {
            bridgeMode = false;
            connectBle(getCurrentDoor());
            image = getResources().getDrawable(R.drawable.main_top_bridge_mode_off);
        } else {
            bridgeMode = true;
            disconnectBleDevice(getCurrentDoor());
            connectDoor(getCurrentDoor());
            image = getResources().getDrawable(R.drawable.main_top_bridge_mode_on);
        }

        bridgeButton.setBackground(image);
        bridgeStatusCheckBtn.setVisibility(bridgeMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Flips bridgeMode and its icon the way toggleBridgeMode does, but when it turns bridge mode
     * on it only drops the BLE link and does not start a status query. The bridge alarm dialogs
     * call it to move out of whichever mode is active.
     */
    private void disableBridgeMode() {
        handler.removeCallbacks(bridgeResultPoller);

        Drawable image;

        if (bridgeMode) {
            bridgeMode = false;
            connectBle(getCurrentDoor());
            image = getResources().getDrawable(R.drawable.main_top_bridge_mode_off);
        } else {
            bridgeMode = true;
            disconnectBleDevice(getCurrentDoor());
            image = getResources().getDrawable(R.drawable.main_top_bridge_mode_on);
        }

        bridgeButton.setBackground(image);
        bridgeStatusCheckBtn.setVisibility(bridgeMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the mode as the button's tag and swaps the icon: 0 shows the door-choice icon and 1
     * the exit icon. Any other value only sets the tag.
     */
    protected void updateTopRightButtonMode(int doorMode) {
        topRightButton.setTag(doorMode);
        if (doorMode == 0) {
            topRightButton.setBackgroundResource(R.drawable.comm_top_door_choice);
        } else if (doorMode == 1) {
            topRightButton.setBackgroundResource(R.drawable.comm_top_exit);
        }
    }

    protected void startActivityNoAnim(Intent intent) {
        startActivity(intent);
        // Passing 0 for both animations removes the transition for the screen being opened.
        overridePendingTransition(0, 0);
    }

    protected void startActivityForResultNoAnim(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    /**
     * Writes the door name and address, resets doorUiState to NOT_CONNECTED and redraws. An empty
     * address hides the location line. selectDoor calls this last, so every door change starts
     * from the not-connected look until a BLE or bridge result reports otherwise.
     */
    protected void showDoorTitle(String doorName, String doorLocation) {
        AppUtils.letterSpacingView(topTitleText, doorName);

        if (doorLocation.equals("")) {
            doorLocationText.setVisibility(View.INVISIBLE);
        } else {
            doorLocationText.setVisibility(View.VISIBLE);
            AppUtils.letterSpacingView(doorLocationText, doorLocation);
        }

        doorUiState = DoorUiState.NOT_CONNECTED;

        runOnUiThread(refreshDoorUiRunnable);
    }

    /**
     * Redraws the BLE-mode status area from doorUiState, then the motion view and the action
     * button. NOT_FOUND is shown briefly and, one second later, falls back to NOT_CONNECTED if
     * nothing has changed the state meanwhile. LOCKING, OPENING and DISCONNECTING leave the status
     * texts as they were and only change the motion.
     */
    protected void refreshDoorUi() {
        switch (doorUiState) {
            case NOT_FOUND:
                showNotFoundState();
                // A Handler created without arguments uses the calling thread's looper; callers
                // reach this method through runOnUiThread, so the delayed check runs on the main
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (doorUiState == DoorUiState.NOT_FOUND) {
                            showNotConnectedState();
                        }
                    }
                }, 1000);
                break;
            case NOT_CONNECTED:
                showNotConnectedState();
                break;
            case PAUSING:
                showPausingState();
                break;
            case NOT_AVAILABLE:
                showNotAvailableState();
                break;
            case CONNECTING:
                showConnectingState();
                break;
            case LOCKED:
            case LOCKED_WAIT:
                showLockedState();
                break;
            case OPENED:
                showOpenedState();
                break;
        }

        updateNormalMotion(doorUiState);
        updateActionButtonBackground(doorUiState);
    }

    /**
     * Same work as refreshDoorUiOnUiRunnable; showDoorTitle posts this one.
     */
    Runnable refreshDoorUiRunnable = new Runnable() {
        @Override
        public void run() {
            refreshDoorUi();
        }
    };

    /**
     * Chooses the action button's image in BLE mode: the locking image when locked and the opening
     * image when opened. LOCKED_WAIT shows the locked image but disables the button. States not
     * listed keep whatever image is already set.
     */
    private void updateActionButtonBackground(DoorUiState uiState) {
        switch (uiState) {
            case NOT_FOUND:
            case NOT_CONNECTED:
            case PAUSING:
            case NOT_AVAILABLE:
                doorActionBtn.setBackgroundResource(R.drawable.main_door_motion_default);
                break;
            case LOCKED:
                doorActionBtn.setBackgroundResource(R.drawable.main_door_locking_13);
                doorActionBtn.setEnabled(true);
                break;
            case LOCKED_WAIT:
                doorActionBtn.setBackgroundResource(R.drawable.main_door_locking_13);
                doorActionBtn.setEnabled(false);
                break;
            case OPENED:
                doorActionBtn.setBackgroundResource(R.drawable.main_door_opening_13);
                break;
        }
    }

    /**
     * Starts, keeps or stops the door animation for a BLE state. When LOCKED or OPENED is reached
     * while the matching LOCKING or OPENING animation still runs, the animation is left alone so
     * motionEndRunnable can end it. CONNECTING, LOCKING and OPENING set motionState before
     * startMotionAnimation runs, because that method reads it to decide on the end timer.
     */
    private void updateNormalMotion(DoorUiState uiState) {
        switch (uiState) {
            case LOCKED:
                if (motionState == DoorMotionState.LOCKING) {
                    break;
                }

                doorMotionImg.setVisibility(View.INVISIBLE);
                doorActionBtn.setVisibility(View.VISIBLE);

                break;
            case OPENED:
                if (motionState == DoorMotionState.OPENING) {
                    break;
                }

                doorMotionImg.setVisibility(View.INVISIBLE);
                doorActionBtn.setVisibility(View.VISIBLE);
                break;
            case CONNECTING:
            case LOCKING:
            case OPENING:
                switch (uiState) {
                    case CONNECTING:
                        doorMotionImg.setBackgroundResource(R.drawable.main_door_connecting_fast);
                        motionState = DoorMotionState.CONNECTING;
                        doorActionBtn.setVisibility(View.INVISIBLE);
                        break;
                    case LOCKING:
                        doorMotionImg.setBackgroundResource(R.drawable.main_door_locking_fast);
                        motionState = DoorMotionState.LOCKING;
                        doorActionBtn.setVisibility(View.INVISIBLE);
                        break;
                    case OPENING:
                        doorMotionImg.setBackgroundResource(R.drawable.main_door_opening_fast);
                        motionState = DoorMotionState.OPENING;
                        doorActionBtn.setVisibility(View.INVISIBLE);
                        break;
                }
                startMotionAnimation(doorMotionImg);
                doorMotionImg.setVisibility(View.VISIBLE);
                break;
            default:
                doorMotionImg.setVisibility(View.INVISIBLE);
                doorActionBtn.setVisibility(View.VISIBLE);
                stopMotionAnimation();
                motionState = DoorMotionState.NONE;
                // Removing motionEndRunnable here keeps an old lock or unlock timer from resetting
                // a state that has since moved on.
                handler.removeCallbacks(motionEndRunnable);
                break;
        }
    }

    /**
     * Bridge-mode counterpart of refreshDoorUi. It shows LOCKING and OPENING with text, and for
     * LOCKED and OPENED it picks the plain or already-locked/unlocked message from resultType. The
     * motion and button updates follow the same order as in BLE mode.
     */
    protected void updateStateFromBridge(BridgeControlResultType resultType, long statusTime) {
        switch (doorUiState) {
            case NOT_FOUND:
                showNotFoundState();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (doorUiState == DoorUiState.NOT_FOUND) {
                            showNotConnectedState();
                        }
                    }
                }, 1000);
                break;
            case NOT_CONNECTED:
                showNotConnectedState();
                break;
            case PAUSING:
                showPausingState();
                break;
            case NOT_AVAILABLE:
                showNotAvailableState();
                break;
            case CONNECTING:
                showConnectingState();
                break;
            case LOCKING:
                showLockingState();
                break;
            case OPENING:
                showUnlockingState();
                break;
            case LOCKED:
                showBridgeLockedStatus(resultType, formatTime(statusTime));
                break;
            case OPENED:
                showBridgeUnlockedStatus(resultType, formatTime(statusTime));
                break;
            default:
                break;
        }

        updateMotionForState(doorUiState);
        updateBridgeActionBackground(doorUiState);
    }

    /**
     * Uses the locale's default date format only to compare days. A time from today prints as
     * HH:mm and anything else as yyyy-MM-dd HH:mm; for example, 14:05 today gives "14:05", while
     * the same time on an earlier day also shows the date.
     */
    private String formatTime(long statusTime) {
        String currentDate = SimpleDateFormat.getDateInstance().format(System.currentTimeMillis());
        String statusDate = SimpleDateFormat.getDateInstance().format(statusTime);

        if (currentDate.equals(statusDate)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(statusTime);
        }

        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(statusTime);
    }

    /**
     * In bridge mode the action button always shows the same bridge image; only LOCKED and
     * LOCKED_WAIT change whether it is enabled.
     */
    private void updateBridgeActionBackground(DoorUiState uiState) {
        switch (uiState) {
            case NOT_FOUND:
            case NOT_CONNECTED:
            case PAUSING:
            case NOT_AVAILABLE:
                doorActionBtn.setBackgroundResource(R.drawable.main_door_bridge_default);
                break;
            case LOCKED:
                doorActionBtn.setBackgroundResource(R.drawable.main_door_bridge_default);
                doorActionBtn.setEnabled(true);
                break;
            case LOCKED_WAIT:
                doorActionBtn.setBackgroundResource(R.drawable.main_door_bridge_default);
                doorActionBtn.setEnabled(false);
                break;
            case OPENED:
                doorActionBtn.setBackgroundResource(R.drawable.main_door_bridge_default);
                break;
        }
    }

    /**
     * Bridge-mode motion. Every waiting state uses the bridge wait animation and records the
     * matching motionState, after any pending hide is cancelled so a new wait is not cut short.
     * LOCKED and OPENED play the bridge action animation and hide it 1.5 seconds later through
     * hideMotionRunnable. Unlike startMotionAnimation, no end timer is scheduled; the poller or a
     * push ends the wait.
     */
    private void updateMotionForState(DoorUiState uiState) {
        switch (uiState) {
            case CONNECTING:
            case LOCKING:
            case OPENING:
                handler.removeCallbacks(hideMotionRunnable);

                switch (uiState) {
                    case CONNECTING:
                        doorMotionImg.setBackgroundResource(R.drawable.main_door_bridge_wait);
                        motionState = DoorMotionState.CONNECTING;
                        doorActionBtn.setVisibility(View.INVISIBLE);
                        break;
                    case LOCKING:
                        doorMotionImg.setBackgroundResource(R.drawable.main_door_bridge_wait);
                        motionState = DoorMotionState.LOCKING;
                        doorActionBtn.setVisibility(View.INVISIBLE);
                        break;
                    case OPENING:
                        doorMotionImg.setBackgroundResource(R.drawable.main_door_bridge_wait);
                        motionState = DoorMotionState.OPENING;
                        doorActionBtn.setVisibility(View.INVISIBLE);
                        break;
                }

                startBridgeMotionAnimation(doorMotionImg);
                doorMotionImg.setVisibility(View.VISIBLE);
                break;
            case LOCKED:
            case OPENED:
                doorMotionImg.setBackgroundResource(R.drawable.main_door_bridge_action);
                startBridgeMotionAnimation(doorMotionImg);
                handler.postDelayed(hideMotionRunnable, 1500);
                break;
            default:
                doorMotionImg.setVisibility(View.INVISIBLE);
                doorActionBtn.setVisibility(View.VISIBLE);
                stopMotionAnimation();
                motionState = DoorMotionState.NONE;
                handler.removeCallbacks(motionEndRunnable);
                break;
        }
    }

    /**
     * Only swaps the motion view back to the action button. The animation and motionState are left
     * as they are.
     */
    private Runnable hideMotionRunnable = new Runnable() {
        @Override public void run() {
            doorMotionImg.setVisibility(View.INVISIBLE);
            doorActionBtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Fires when a lock or unlock animation's time is up and settles the screen on the confirmed
     * state, using the bridge or the BLE reset depending on the current mode.
     */
    private Runnable motionEndRunnable = new Runnable() {
        @Override public void run() {
            if (bridgeMode) {
                resetDoorMotion();
            } else {
                resetDoorMotionAfterLock();
            }
        }
    };

    /**
     * One handler for the drawer's link buttons, chosen by view id after a 500 ms debounce. Every
     * accepted tap closes the drawer, including taps on ids this handler does not list.
     */
    View.OnClickListener navMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.navigation_menu_door_register_btn) {
                // Register mode keeps the top-right button only if at least one door exists.
                showDoorRegisterMode(hasDoors);
            }

            if (v.getId() == R.id.navigation_menu_my_notices_btn) {
                openWebView(getString(R.string.navigation_menu_notices),
                        getString(R.string.navigation_notices_link));
            }

            if (v.getId() == R.id.navigation_menu_my_website_btn) {
                openUrl(getString(R.string.navigation_website_link));
            }

            if (v.getId() == R.id.navigation_menu_my_help_btn) {
                openUrl(getString(R.string.navigation_help_link));
            }

            if (v.getId() == R.id.navigation_mail_btn) {
                sendEmail(getString(R.string.navigation_email_link));
            }

            if (v.getId() == R.id.navigation_blog_btn) {
                openUrl(getString(R.string.navigation_blog_link));
            }

            if (v.getId() == R.id.navigation_facebook_btn) {
                openUrl(getString(R.string.navigation_face_link));
            }

            if (v.getId() == R.id.navigation_instagram_btn) {
                openUrl(getString(R.string.navigation_instagram_link));
            }

            drawerLayout.closeDrawers();
        }
    };

    /**
     * Both register choices start their screen with request code 500, the value of
     * doorRegisterRequestCode, so the result selects the new door. The dialog is then dismissed
     * and its reference dropped.
     */
    View.OnClickListener doorRegisterQrListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), DoorRegisterQRScanActivity.class);
            intent.putExtra("UserModel", userModel);
            startActivityForResult(intent, 500);
            overridePendingTransition(0, 0);
            doorRegisterDialog.dismiss();
            doorRegisterDialog = null;
        }
    };

    View.OnClickListener doorRegisterSerialListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), DoorRegisterSerialActivity.class);
            intent.putExtra("UserModel", userModel);
            startActivityForResult(intent, 500);
            overridePendingTransition(0, 0);
            doorRegisterDialog.dismiss();
            doorRegisterDialog = null;
        }
    };

    /**
     * Goes on only after the terms box is ticked; otherwise the tap does nothing and the dialog
     * stays open. The register screen's result comes back as request code 600.
     */
    private View.OnClickListener tempUserStartListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (tempUserTermsDialog.isTermsChecked()) {
                tempUserTermsDialog.dismiss();
                Intent intent = new Intent(view.getContext(), TempUserKeyRegisterActivity.class);
                intent.setAction("ResultCall");
                startActivityForResult(intent, tempUserRequestCode);
            }
        }
    };

    /**
     * Highlight overlays for the door list. Each overlay carries the same door model as its door
     * image's tag, which is how a tap finds the overlay that belongs to it.
     */
    private List<ImageView> doorChoiceLayers = new ArrayList<>();

    /**
     * Tags are compared by reference. Both tags are the same PermissionRelatedDataModel object,
     * set when addDoorItem builds the entry, so the tapped door's overlay is shown and every other
     * overlay is hidden.
     */
    View.OnClickListener doorImageClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            for (ImageView layer : doorChoiceLayers) {
                if (view.getTag() == layer.getTag()) {
                    layer.setVisibility(View.VISIBLE);
                } else {
                    layer.setVisibility(View.GONE);
                }
            }
            view.setVisibility(View.VISIBLE);

            selectDoorFromView(view);
        }
    };

    /**
     * Starts the drawable already set as the view's background, which must be an
     * AnimationDrawable. For LOCKING and OPENING it also schedules motionEndRunnable after 2700
     * ms, or 1600 ms when the door's model does not use the long animation. For example, unlocking
     * a short-animation model shows the opening motion for 1.6 s before resetDoorMotionAfterLock
     * settles the state.
     */
    private void startMotionAnimation(ImageView imagView) {
        doorMotionAnimation = (AnimationDrawable) imagView.getBackground();
        doorMotionAnimation.start();

        int durationMillis = 2700;
        if (motionState != DoorMotionState.CONNECTING && getCurrentDoor() != null
                && !DoorFunction.isLongAnimation(getCurrentDoor().getDoorLockModel())) {
            durationMillis = 1600;
        }

        switch (motionState) {
            case LOCKING:
            case OPENING:
                handler.postDelayed(motionEndRunnable, durationMillis);
                break;
        }
    }

    /**
     * Same start without the end timer; a bridge motion ends when a result arrives or when
     * hideMotionRunnable runs.
     */
    private void startBridgeMotionAnimation(ImageView imagView) {
        doorMotionAnimation = (AnimationDrawable) imagView.getBackground();
        doorMotionAnimation.start();
    }

    /**
     * The background is cleared even when no animation is being tracked, so the view never keeps
     * an old frame.
     */
    private void stopMotionAnimation() {
        if (doorMotionAnimation == null) {
            doorMotionImg.setBackground(null);
            return;
        }
        doorMotionAnimation.stop();
        doorMotionAnimation = null;
        doorMotionImg.setBackground(null);
    }

    /**
     * Settles the bridge screen after a command ends. If the state was not confirmed while the
     * motion ran, LOCKING falls back to OPENED and OPENING to LOCKED; if it was confirmed, the
     * animation is stopped. A connection wait goes back to NOT_CONNECTED and is redrawn through
     * bridgeStatusRunnable.
     */
    private void resetDoorMotion() {
        switch (motionState) {
            case LOCKING:
                // Example: a close requested from OPENED set doorUiState to LOCKING. If no result
                // turned it into LOCKED, the door is shown as OPENED again.
                if (doorUiState != DoorUiState.LOCKED) {
                    doorUiState = DoorUiState.OPENED;
                } else {
                    stopMotionAnimation();
                }
                motionState = DoorMotionState.NONE;
                break;
            case OPENING:
                // Example: an open requested from LOCKED set doorUiState to OPENING. If no result
                // turned it into OPENED, the door is shown as LOCKED again.
                if (doorUiState != DoorUiState.OPENED) {
                    doorUiState = DoorUiState.LOCKED;
                } else {
                    stopMotionAnimation();
                }
                motionState = DoorMotionState.NONE;
                break;
            case CONNECTING:
                doorUiState = DoorUiState.NOT_CONNECTED;
                runOnUiThread(bridgeStatusRunnable);
                break;
        }

        updateBridgeActionBackground(doorUiState);

        // Outside a connection wait the motion view is hidden and the action button shown again.
        if (motionState != DoorMotionState.CONNECTING) {
            doorMotionImg.setVisibility(View.INVISIBLE);
            doorActionBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * BLE counterpart of resetDoorMotion, run by motionEndRunnable when the animation time ends. A
     * door-state callback during the animation only recorded doorUiState (see
     * updateDoorStateByMode), so LOCKED after a lock or OPENED after an unlock counts as
     * confirmed, and anything else rolls back. CONNECTING is not handled because
     * startMotionAnimation never schedules the timer for it.
     */
    private void resetDoorMotionAfterLock() {
        switch (motionState) {
            case LOCKING:
                if (doorUiState != DoorUiState.LOCKED) {
                    doorUiState = DoorUiState.OPENED;
                } else {
                    stopMotionAnimation();
                }
                motionState = DoorMotionState.NONE;
                break;
            case OPENING:
                if (doorUiState != DoorUiState.OPENED) {
                    doorUiState = DoorUiState.LOCKED;
                } else {
                    stopMotionAnimation();
                }
                motionState = DoorMotionState.NONE;
                break;
        }

        updateActionButtonBackground(doorUiState);

        if (motionState != DoorMotionState.CONNECTING) {
            doorMotionImg.setVisibility(View.INVISIBLE);
            doorActionBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each show method sets the status icon, the message image and the status text, then the image
     * and enabled state of the central action view. The message text view is used only by the
     * bridge LOCKING and UNLOCKING screens, so every other show method hides it.
     */
    private void showNotFoundState() {
        doorStatusImg.setBackgroundResource(R.drawable.main_door_status_not_found);
        doorStatusMsgImg.setBackgroundResource(R.drawable.main_door_msg_not_found);

        AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_not_found));

        doorActionViewImg.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionBtn.setEnabled(true);

        this.doorStatusMsgImg.setVisibility(View.VISIBLE);
        this.doorStatusMsgText.setVisibility(View.INVISIBLE);
    }

    /**
     * In bridge mode only the status icon changes; the message stays the not-connected one.
     */
    private void showNotConnectedState() {
        if (bridgeMode) {
            doorStatusImg.setBackgroundResource(R.drawable.main_door_status_bridge);
            doorStatusMsgImg.setBackgroundResource(R.drawable.main_door_msg_not_connected);
        } else {
            doorStatusImg.setBackgroundResource(R.drawable.main_door_status_not_connection);
            doorStatusMsgImg.setBackgroundResource(R.drawable.main_door_msg_not_connected);
        }

        AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_not_connected));

        doorActionViewImg.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionBtn.setEnabled(true);

        this.doorStatusMsgImg.setVisibility(View.VISIBLE);
        this.doorStatusMsgText.setVisibility(View.INVISIBLE);
    }

    /**
     * In bridge mode the same state shows the status-checking icon, message and text instead of
     * the connecting ones.
     */
    private void showConnectingState() {
        if (bridgeMode) {
            doorStatusImg.setBackgroundResource(R.drawable.main_door_status_bridge);
            doorStatusMsgImg.setBackgroundResource(R.drawable.main_door_msg_checking_status);

            AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_checking));
        } else {
            doorStatusImg.setBackgroundResource(R.drawable.main_door_status_connecting);
            doorStatusMsgImg.setBackgroundResource(R.drawable.main_door_msg_connecting);

            AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_connecting));
        }

        doorActionViewImg.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionBtn.setEnabled(true);

        this.doorStatusMsgImg.setVisibility(View.VISIBLE);
        this.doorStatusMsgText.setVisibility(View.INVISIBLE);
    }

    /**
     * The not-available and pausing states use the detail image and disable the action button, so
     * taps have no effect until the door's availability changes.
     */
    private void showNotAvailableState() {
        doorStatusImg.setBackgroundResource(R.drawable.main_door_status_not_available);
        doorStatusMsgImg.setBackgroundResource(R.drawable.main_door_msg_not_available);

        AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_not_available));

        doorActionViewImg.setBackgroundResource(R.drawable.main_door_not_use_available_detail_btn);
        doorActionBtn.setEnabled(false);

        this.doorStatusMsgImg.setVisibility(View.VISIBLE);
        this.doorStatusMsgText.setVisibility(View.INVISIBLE);
    }

    private void showPausingState() {
        doorStatusImg.setBackgroundResource(R.drawable.main_door_status_pausing);
        doorStatusMsgImg.setBackgroundResource(R.drawable.main_door_msg_pausing);

        AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_pausing));

        doorActionViewImg.setBackgroundResource(R.drawable.main_door_not_use_available_detail_btn);
        doorActionBtn.setEnabled(false);

        this.doorStatusMsgImg.setVisibility(View.VISIBLE);
        this.doorStatusMsgText.setVisibility(View.INVISIBLE);
    }

    private void showLockedState() {
        doorStatusImg.setBackgroundResource(R.drawable.main_door_status_locked);
        doorStatusMsgImg.setBackgroundResource(R.drawable.main_door_msg_locked);

        AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_locked));

        doorActionViewImg.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionBtn.setEnabled(true);

        this.doorStatusMsgImg.setVisibility(View.VISIBLE);
        this.doorStatusMsgText.setVisibility(View.INVISIBLE);
    }

    private void showOpenedState() {
        doorStatusImg.setBackgroundResource(R.drawable.main_door_status_unlocked);
        doorStatusMsgImg.setBackgroundResource(R.drawable.main_door_msg_unlocked);

        AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_unlocked));

        doorActionViewImg.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionBtn.setEnabled(true);

        this.doorStatusMsgImg.setVisibility(View.VISIBLE);
        this.doorStatusMsgText.setVisibility(View.INVISIBLE);
    }

    /**
     * resultType SUCCESS means this command changed the lock. Any other value, which here is
     * ERR_SAME_STATE, selects the already-locked message.
     */
    private void showBridgeLockedStatus(BridgeControlResultType resultType, String updateTime) {
        int resID = resultType == BridgeControlResultType.SUCCESS
                ? R.drawable.main_door_msg_locked
                : R.drawable.main_door_msg_already_locked;

        doorStatusImg.setBackgroundResource(R.drawable.main_door_status_bridge);
        doorStatusMsgImg.setBackgroundResource(resID);

        String statusText = getString(R.string.main_door_status_locked);
        AppUtils.letterSpacingView(doorStatusText, statusText);

        doorActionViewImg.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionBtn.setEnabled(true);

        this.doorStatusMsgImg.setVisibility(View.VISIBLE);
        this.doorStatusMsgText.setVisibility(View.INVISIBLE);
    }

    /**
     * The bridge waiting states show fixed English text in doorStatusMsgText instead of a message
     * image.
     */
    private void showLockingState() {
        doorStatusImg.setBackgroundResource(R.drawable.main_door_status_bridge);

        doorStatusMsgText.setText("LOCKING");

        String statusText = getString(R.string.main_door_status_locking);
        AppUtils.letterSpacingView(doorStatusText, statusText);

        doorActionViewImg.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionBtn.setEnabled(true);

        this.doorStatusMsgImg.setVisibility(View.INVISIBLE);
        this.doorStatusMsgText.setVisibility(View.VISIBLE);
    }

    private void showUnlockingState() {
        doorStatusImg.setBackgroundResource(R.drawable.main_door_status_bridge);

        doorStatusMsgText.setText("UNLOCKING");

        String statusText = getString(R.string.main_door_status_unlocking);
        AppUtils.letterSpacingView(doorStatusText, statusText);

        doorActionViewImg.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionBtn.setEnabled(true);

        this.doorStatusMsgImg.setVisibility(View.INVISIBLE);
        this.doorStatusMsgText.setVisibility(View.VISIBLE);
    }

    private void showBridgeUnlockedStatus(BridgeControlResultType resultType, String updateTime) {
        int resID = resultType == BridgeControlResultType.SUCCESS
                ? R.drawable.main_door_msg_unlocked
                : R.drawable.main_door_msg_already_unlocked;

        doorStatusImg.setBackgroundResource(R.drawable.main_door_status_bridge);
        doorStatusMsgImg.setBackgroundResource(resID);

        String statusText = getString(R.string.main_door_status_unlocked);
        AppUtils.letterSpacingView(doorStatusText, statusText);

        doorActionViewImg.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionBtn.setEnabled(true);

        this.doorStatusMsgImg.setVisibility(View.VISIBLE);
        this.doorStatusMsgText.setVisibility(View.INVISIBLE);
    }

    /**
     * Connection and lock state of the selected door as the screen shows it. LOCKING, OPENING and
     * DISCONNECTING are the short-lived states of a command; LOCKED_WAIT draws like LOCKED but
     * with the button disabled.
     */
    protected enum DoorUiState {
        NOT_FOUND,
        NOT_CONNECTED,
        LOCKING,
        OPENING,
        CONNECTING,
        DISCONNECTING,
        NOT_AVAILABLE,
        PAUSING,
        LOCKED_WAIT,
        LOCKED,
        OPENED
    }

    /**
     * Which animation doorMotionImg is playing. NONE means the action button is shown instead.
     */
    protected enum DoorMotionState {
        NONE,
        CONNECTING,
        LOCKING,
        OPENING
    }

    // endregion

    // region alarm functions

    private void hideAllAlarmViews() {
        // Every alarm indicator starts hidden; updateAlarmViews shows the ones that apply once a
        // door is selected.
        bridgeUsingLayout.setVisibility(View.GONE);
        gpsOffBtn.setVisibility(View.GONE);
        wifiOffBtn.setVisibility(View.GONE);
        mobileOffBtn.setVisibility(View.GONE);
        bleOffBtn.setVisibility(View.GONE);
        connectNotPossibleBtn.setVisibility(View.GONE);
        tempUserAlarmBtn.setVisibility(View.GONE);
        lowBatteryLayout.setVisibility(View.GONE);
        lowBatteryImg.setVisibility(View.GONE);
        alarmOffBtn.setVisibility(View.GONE);
        restrictionAlarmBtn.setVisibility(View.GONE);
        userPauseLayout.setVisibility(View.GONE);
        userPauseImg.setVisibility(View.GONE);
        doorOpenLayout.setVisibility(View.GONE);
        doorOpenImg.setVisibility(View.GONE);
        connectPossibleBtn.setVisibility(View.GONE);
        smartOpenBtn.setVisibility(View.GONE);
        magicTouchBtn.setVisibility(View.GONE);
        favoritesBtn.setVisibility(View.GONE);
        alarmOnBtn.setVisibility(View.GONE);
    }

    View.OnClickListener alarmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlarmInfoDialog(v.getId());
        }
    };

    /**
     * Reads the system automatic-time setting and returns true only when it is 0. If the setting
     * cannot be read, the result is false.
     */
    private boolean isAutoDateTimeOff() {
        int dateAuto;
        try {
            ContentResolver cr = getContentResolver();
            dateAuto = Settings.System.getInt(cr, Settings.System.AUTO_TIME);
            int zoneAuto = Settings.System.getInt(cr, Settings.System.AUTO_TIME_ZONE);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return dateAuto == 0;
    }

    /**
     * Makes each alarm indicator match the flags in data. The alarm-off and alarm-on buttons are
     * exact opposites: alarm-on shows only when isSendAlarm and isResAlarm both hold, and
     * alarm-off shows in every other case. Each animated icon is stopped and started again
     * whenever it is shown, so its animation begins again from the start.
     */
    protected void updateAlarmViews(DoorAlarmData data) {

        this.automaticDateTimeBtn.setVisibility(isAutoDateTimeOff() ? View.VISIBLE : View.GONE);

        // Uses the bridgeUsing field set in selectDoor, not a flag from data. The label reads
        // differently when bridge mode is already on.
        this.bridgeUsingLayout.setVisibility(bridgeUsing? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.main_alarm_bridge_using_text)).setText(
                getString(bridgeMode ? R.string.main_alarm_bridge_mode : R.string.main_alarm_bridge_using_title));

        if (bridgeUsing) {
            // Outside bridge mode the bridge icon animates; inside bridge mode it is static.
            if (!bridgeMode) {
                bridgeUsingImg.setBackgroundResource(R.drawable.main_alarm_bridge_ani);
                AnimationDrawable bridgeAnimation = (AnimationDrawable) bridgeUsingImg.getBackground();
                bridgeAnimation.stop();
                bridgeAnimation.start();
            } else {
                bridgeUsingImg.setBackgroundResource(R.drawable.main_alarm_bridge);
            }
        }

        this.gpsOffBtn.setVisibility(data.isGpsOff() ? View.VISIBLE : View.GONE);
        this.wifiOffBtn.setVisibility(data.isWifiOff() ? View.VISIBLE : View.GONE);
        this.mobileOffBtn.setVisibility(data.isMobileOff() ? View.VISIBLE : View.GONE);
        this.bleOffBtn.setVisibility(data.isBleOff() ? View.VISIBLE : View.GONE);
        this.tempUserAlarmBtn.setVisibility(data.isTempUser() ? View.VISIBLE : View.GONE);
        this.alarmOffBtn.setVisibility(data.isSendAlarm() && data.isResAlarm() ? View.GONE : View.VISIBLE);
        this.restrictionAlarmBtn.setVisibility(data.isRestrictionUser() ? View.VISIBLE : View.GONE);

        this.smartOpenBtn.setVisibility(data.isSmartOpen() ? View.VISIBLE : View.GONE);
        this.magicTouchBtn.setVisibility(data.isMagicTouch() ? View.VISIBLE : View.GONE);
        this.favoritesBtn.setVisibility(data.isFavorites() ? View.VISIBLE : View.GONE);
        this.alarmOnBtn.setVisibility(data.isSendAlarm() && data.isResAlarm() ? View.VISIBLE : View.GONE);

        this.lowBatteryLayout.setVisibility(data.isLowBattery() ? View.VISIBLE : View.GONE);
        this.lowBatteryImg.setVisibility(data.isLowBattery() ? View.VISIBLE : View.GONE);
        if (data.isLowBattery()) {
            AnimationDrawable batteryAnimation = (AnimationDrawable)lowBatteryImg.getBackground();
            batteryAnimation.stop();
            batteryAnimation.start();
        }

        this.userPauseLayout.setVisibility(data.isPausePermStop() ? View.VISIBLE : View.GONE);
        this.userPauseImg.setVisibility(data.isPausePermStop() ? View.VISIBLE : View.GONE);
        if (data.isPausePermStop()) {
            AnimationDrawable batteryAnimation = (AnimationDrawable)userPauseImg.getBackground();
            batteryAnimation.stop();
            batteryAnimation.start();
        }

        this.doorOpenLayout.setVisibility(data.isDoorOpen() ? View.VISIBLE : View.GONE);
        this.doorOpenImg.setVisibility(data.isDoorOpen() ? View.VISIBLE : View.GONE);
        if (data.isDoorOpen()) {
            AnimationDrawable batteryAnimation = (AnimationDrawable)doorOpenImg.getBackground();
            batteryAnimation.stop();
            batteryAnimation.start();
        }
    }

    /**
     * Maps the tapped alarm view's id to its explanation. The date-time alarm also gets an action
     * that opens the system date settings, and the bridge icon opens a confirm or warning dialog
     * instead of a message.
     */
    protected void showAlarmInfoDialog(int resID) {
        String message = "";

        View.OnClickListener onClick = null;

        if (resID == R.id.main_alarm_automatic_date_time_btn) {
            message = getString(R.string.main_restrict_user_time_check_msg);
            onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    closeMessageDialogAlt();
                }
            };
        }

        // In bridge mode, confirming leaves bridge mode. Outside it, the warning dialog opens, and
        // its first two buttons call disableBridgeMode to switch bridge mode on.
        if (resID == R.id.main_alarm_bridge_using_img) {
            if (bridgeMode) {
                showConfirmDialog(getString(R.string.main_alarm_bridge_mode_off_msg), DialogType.INFORMATION,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                disableBridgeMode();
                                closeConfirmDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeConfirmDialog();
                            }
                        }
                );
            } else {
                showBridgeUsingDialog(getString(R.string.main_alarm_bridge_mode_on_msg));
            }
            return;
        }

        if (resID == R.id.main_alarm_gps_off_btn) {
            message = getString(R.string.main_alarm_gps_off_msg);
        }

        if (resID == R.id.main_alarm_wifi_off_btn) {
            message = getString(R.string.main_alarm_wifi_off_msg);
        }

        if (resID == R.id.main_alarm_mobile_off_btn) {
            message = getString(R.string.main_alarm_cellular_off_msg);
        }

        if (resID == R.id.main_alarm_ble_off_btn) {
            message = getString(R.string.main_alarm_bluetooth_off_msg);
        }

        if (resID == R.id.main_alarm_door_connect_not_possible_btn) {
            message = getString(R.string.main_alarm_connect_not_possible_msg);
        }

        if (resID == R.id.main_alarm_low_battery_img) {
            message = getString(R.string.main_alarm_low_battery_msg);
        }

        if (resID == R.id.main_alarm_door_open_img) {
            message = getString(R.string.main_alarm_door_open_msg);
        }

        if (resID == R.id.main_alarm_off_btn) {
            message = getString(R.string.main_alarm_off_msg);
        }

        if (resID == R.id.main_alarm_door_connect_possible_btn) {
            message = getString(R.string.main_alarm_connect_possible_msg);
        }

        if (resID == R.id.main_alarm_smart_open_btn) {
            message = getString(R.string.main_alarm_smart_open_msg);
        }

        if (resID == R.id.main_alarm_magic_touch_btn) {
            message = getString(R.string.main_alarm_magic_touch_msg);
        }

        if (resID == R.id.main_alarm_magic_touch_btn) {
            message = getString(R.string.main_alarm_magic_touch_msg);
        }

        if (resID == R.id.main_alarm_favorites_btn) {
            message = getString(R.string.main_alarm_favorites_msg);
        }

        if (resID == R.id.main_alarm_on_btn) {
            message = getString(R.string.main_alarm_on_msg);
        }

        // An empty message means the id was not one of the alarm views with a message, so no
        // dialog opens.
        if (message.equals("")) {
            return;
        }

        showMessageDialogAlt(message, DialogType.INFORMATION, onClick);
    }

    /**
     * Three buttons: the first switches bridge mode, the second switches it and sets doorUiState
     * to LOCKED, and the third only closes. The dialog is kept in a field so each listener can
     * dismiss it.
     */
    protected void showBridgeUsingDialog(String message) {
        bridgeUsingDialog
                = new BridgeUsingDialog(this, DialogType.INFORMATION, message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disableBridgeMode();
                        bridgeUsingDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disableBridgeMode();
                        // With the state set to LOCKED, the next tap in bridge mode goes straight
                        // to a bridge open in performDoorAction, without a status query first.
                        doorUiState = DoorUiState.LOCKED;
                        bridgeUsingDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bridgeUsingDialog.dismiss();
                    }
                });

        bridgeUsingDialog.show();
    }

    /**
     * The format string takes four arguments in this order: user name, date range, weekdays and
     * time range.
     */
    protected void showRestrictionDialog(String userName, String dateTerm, String dayTerm, String timeTerm) {
        showMessageDialogAlt(
                String.format(getString(R.string.main_alarm_restriction_msg),
                        userName, dateTerm, dayTerm, timeTerm),
                        DialogType.INFORMATION,
                        null);
    }

    protected void showUserPauseMessage(String userName) {
        showMessageDialogAlt(
                String.format(getString(R.string.main_alarm_user_pause_msg), userName),
                DialogType.INFORMATION,
                null);
    }

    protected void showTempUserMessage(String userName) {
        showMessageDialogAlt(
                getString(R.string.main_alarm_temp_user_msg),
                DialogType.INFORMATION,
                null);
    }

    /**
     * accessWeek is a flag string whose index 0 is Sunday and indexes 1 to 6 are Monday to Saturday,
     * with "1" meaning allowed. For example, "0101000" gives the Monday and Wednesday labels joined
     * by a comma. All zeros gives "", and a string shorter than 7 characters throws
     * StringIndexOutOfBoundsException.
     */
    protected String getWeekdayLabels(String accessWeek) {
        String result = "";

        if (accessWeek.substring(0, 1).equals("1")) {
            if ("".equals(result)) {
                result = getString(R.string.door_user_register_weekday_sun);
            } else {
                result += "," + getString(R.string.door_user_register_weekday_sun);
            }
        }

        if (accessWeek.substring(1, 2).equals("1")) {
            if ("".equals(result)) {
                result = getString(R.string.door_user_register_weekday_mon);
            } else {
                result += "," + getString(R.string.door_user_register_weekday_mon);
            }
        }

        if (accessWeek.substring(2, 3).equals("1")) {
            if ("".equals(result)) {
                result = getString(R.string.door_user_register_weekday_tue);
            } else {
                result += "," + getString(R.string.door_user_register_weekday_tue);
            }
        }

        if (accessWeek.substring(3, 4).equals("1")) {
            if ("".equals(result)) {
                result = getString(R.string.door_user_register_weekday_wed);
            } else {
                result += "," + getString(R.string.door_user_register_weekday_wed);
            }
        }

        if (accessWeek.substring(4, 5).equals("1")) {
            if ("".equals(result)) {
                result = getString(R.string.door_user_register_weekday_thu);
            } else {
                result += "," + getString(R.string.door_user_register_weekday_thu);
            }
        }

        if (accessWeek.substring(5, 6).equals("1")) {
            if ("".equals(result)) {
                result = getString(R.string.door_user_register_weekday_fri);
            } else {
                result += "," + getString(R.string.door_user_register_weekday_fri);
            }
        }

        if (accessWeek.substring(6, 7).equals("1")) {
            if ("".equals(result)) {
                result = getString(R.string.door_user_register_weekday_sat);
            } else {
                result += "," + getString(R.string.door_user_register_weekday_sat);
            }
        }

        return result;
    }
    // endregion

    // region menu functions

    private void updateNavProfileImage() {
        // Shows the cached profile image for this user id, rounded, or the default photo when
        // nothing is cached. Nothing happens before userModel is loaded.
        if (userModel == null) {
            return;
        }

        Bitmap profileImage = ProfileImageCacheSave.getProfileImageCache(this, userModel.getUserId());
        if (profileImage == null) {
            navUserPhoto.setImageResource(R.drawable.comm_def_photo);
        } else {
            Bitmap roundImage = BitmapUtil.getRoundedBitmapNoFilter(profileImage);
            navUserPhoto.setImageBitmap(roundImage);
        }
    }

    // endregion

    // region door register functions

    protected ImageButton doorRegisterImg;
    protected RelativeLayout doorRegisterLayout;
    private AnimationDrawable doorRegisterAnimation;
    protected DoorRegisterChoiceDialog doorRegisterDialog;

    /**
     * The register image opens the QR or serial choice, with a one-second debounce.
     */
    private void bindDoorRegisterViews() {
        doorRegisterImg = (ImageButton) findViewById(R.id.door_register_img);
        doorRegisterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showDoorRegisterChoiceDialog();
            }
        });
        doorRegisterLayout = (RelativeLayout) findViewById(R.id.door_register_layout);
    }

    /**
     * The animation resource is set before getBackground is read, because getBackground returns
     * whatever background was set last. stopDoorRegisterAnimation clears it again.
     */
    protected void startDoorRegisterAnimation() {
        doorRegisterImg.setBackgroundResource(R.drawable.door_register);
        doorRegisterAnimation = (AnimationDrawable) doorRegisterImg.getBackground();
        doorRegisterAnimation.start();
    }

    /**
     * The background is cleared and the reference dropped even when no animation was started.
     */
    protected void stopDoorRegisterAnimation() {
        if (doorRegisterAnimation != null) {
            doorRegisterAnimation.stop();
        }
        doorRegisterImg.setBackground(null);
        doorRegisterAnimation = null;
    }

    protected void showDoorRegisterChoice() {
        doorRegisterDialog = new DoorRegisterChoiceDialog(this, doorRegisterQrListener, doorRegisterSerialListener);
        doorRegisterDialog.show();
    }

    // endregion

    // region drawer layout functions

    private void bindDrawerViews() {

        // The drawer's profile photo is reloaded each time the drawer opens, so a change saved on
        // another screen shows without restarting this one.
        drawerLayout = (DrawerLayout) findViewById(R.id.view_root_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override public void onDrawerOpened(View view) {
                updateNavProfileImage();
            }

            @Override public void onDrawerClosed(View view) {
            }

            @Override public void onDrawerSlide(View view, float v) {
            }

            @Override public void onDrawerStateChanged(int i) {
            }
        });

        navUserPhoto = (ImageView) findViewById(R.id.navigation_user_photo);
        navAccountText = (TextView) findViewById(R.id.navigation_account_text);
        navBackgroundImg = (ImageView) findViewById(R.id.navigation_background_img);
        navHeaderLayout = (RelativeLayout) findViewById(R.id.navigation_header_top_layout);

        // region door register button

        menuDoorRegisterBtn = (Button) findViewById(R.id.navigation_menu_door_register_btn);
        menuDoorRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening register mode from the drawer drops the door connection first, clears
                // the list highlight and shows the BLE registration guide.
                refreshConnectionMode(getCurrentDoor());
                showDoorRegisterMode(hasDoors);
                hideDoorChoiceLayers();

                GuideDoorLockRegisterBleDialog dialog;
                dialog = new GuideDoorLockRegisterBleDialog(MainActivity.this, null);
                dialog.show();

                drawerLayout.closeDrawers();
            }
        });

        // endregion

        // region bridge mgt button

        menuBridgeMgtBtn = (Button) findViewById(R.id.navigation_menu_bridge_mgt_btn);
        menuBridgeMgtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android release 4.4.4 bridge management is refused with a warning; any other
                // release opens it.
                if (Build.VERSION.RELEASE.equals("4.4.4")) {
                    String message = getString(R.string.bridge_register_mgt_not_supported);
                    showMessageDialog(message, DialogType.WARRING, null);
                } else {
                    openBridgeRegisterMgt();
                    drawerLayout.closeDrawers();
                }
            }
        });
        // Always visible here. selectDoor checks this visibility before reading a door's bridge
        // settings, so hiding it would turn bridge use off for every door.
        menuBridgeMgtBtn.setVisibility(View.VISIBLE);

        // endregion

        // region temp user key register button

        menuTempUserKeyBtn = (Button) findViewById(R.id.navigation_menu_temp_user_key_btn);
        menuTempUserKeyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openTempUserKeyRegister();
                drawerLayout.closeDrawers();
            }
        });

        // endregion

        // region my page button

        menuMyPageBtn = (Button) findViewById(R.id.navigation_menu_my_page_btn);
        menuMyPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(v.getContext(), MyPageActivity.class);
                intent.putExtra("UserModel", userModel);
                startActivityForResultNoAnim(intent, myPageRequestCode);
                drawerLayout.closeDrawers();
            }
        });

        // endregion

        // region config button

        menuConfigBtn = (Button) findViewById(R.id.navigation_menu_config_btn);
        menuConfigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(v.getContext(), AppConfigActivity.class);
                // Uses plain startActivityForResult, so this screen opens with the default
                // transition.
                startActivityForResult(intent, appConfigRequestCode);
                drawerLayout.closeDrawers();
            }
        });

        // endregion

        ((Button) findViewById(R.id.navigation_menu_my_notices_btn)).setOnClickListener(navMenuClickListener);
        ((Button) findViewById(R.id.navigation_menu_my_website_btn)).setOnClickListener(navMenuClickListener);
        ((Button) findViewById(R.id.navigation_menu_my_help_btn)).setOnClickListener(navMenuClickListener);
        ((ImageButton) findViewById(R.id.navigation_mail_btn)).setOnClickListener(navMenuClickListener);
        ((ImageButton) findViewById(R.id.navigation_blog_btn)).setOnClickListener(navMenuClickListener);
        ((ImageButton) findViewById(R.id.navigation_facebook_btn)).setOnClickListener(navMenuClickListener);
        ((ImageButton) findViewById(R.id.navigation_instagram_btn)).setOnClickListener(navMenuClickListener);

    }

    /**
     * Replaces the door view with the register view: the top bars turn opaque black, the door
     * controls, list and alarms hide, and the register animation starts. hasDoors decides whether
     * the top-right button stays and whether the no-door title shows.
     */
    protected void showDoorRegisterMode(boolean hasDoors) {
        topMarginView.setBackgroundColor(0xff000000);
        topMenuBar.setBackgroundColor(0xff000000);
        AppUtils.letterSpacingView(topTitleText, getString(R.string.door_register_menu_title));
        doorRegisterLayout.setVisibility(View.VISIBLE);
        doorActionBtn.setVisibility(View.INVISIBLE);
        menuLayout.setVisibility(View.INVISIBLE);
        doorLockList.setVisibility(View.INVISIBLE);
        alarmLayout.setVisibility(View.INVISIBLE);
        startDoorRegisterAnimation();
        bridgeButton.setVisibility(View.INVISIBLE);
        setRegisterTitleVisible(hasDoors);
    }

    /**
     * Leaves register mode. It does nothing unless the register layout is showing, so it only has
     * an effect on the first door selection after register mode.
     */
    protected void showDoorHeader(String doorName, String location, boolean hasDoors) {
        if (doorRegisterLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        topMarginView.setBackgroundColor(0x00000000);
        topMenuBar.setBackgroundColor(0x00000000);
        topTitleText.setText(doorName);
        doorLocationText.setText(location);
        doorRegisterLayout.setVisibility(View.GONE);
        doorActionBtn.setVisibility(View.VISIBLE);
        alarmLayout.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.VISIBLE);
        stopDoorRegisterAnimation();
        bridgeButton.setVisibility(View.INVISIBLE);
        setRegisterTitleVisible(hasDoors);
    }

    /**
     * With doors, the top-right button shows and the no-door texts hide; without doors, the
     * reverse.
     */
    private void setRegisterTitleVisible(boolean hasDoors) {
        TextView noneTitle = (TextView) findViewById(R.id.door_register_none_title);
        TextView noneMsg = (TextView) findViewById(R.id.door_register_none_msg);

        if (hasDoors) {
            topRightButton.setVisibility(View.VISIBLE);
            noneTitle.setVisibility(View.INVISIBLE);
            noneMsg.setVisibility(View.INVISIBLE);
        } else {
            topRightButton.setVisibility(View.GONE);
            noneTitle.setVisibility(View.VISIBLE);
            noneMsg.setVisibility(View.VISIBLE);
        }
    }

    // endregion

    // region temp user functions

    protected void showTempUserPeriodDialog(String period) {
        showMessageDialogAlt(
                String.format(Locale.getDefault(), getString(R.string.main_menu_temp_user_period_detail_msg), period),
                DialogType.INFORMATION,
                null);
    }

    /**
     * Posts to the UI thread so it can be called from API callbacks.
     */
    protected void showTempUserEndDialog(final View.OnClickListener onClick) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.temp_user_door_use_end);
                showMessageDialogAlt(message, DialogType.INFORMATION, onClick);
            }
        });
    }

    protected void resetTempUserSession() {
        closeMessageDialogAlt();
    }

    /**
     * Posted with a 1 ms delay on the main looper, so the message opens after the upload callback
     * has finished, including its hideProgress call.
     */
    protected void showHomeTitleMessage() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.main_menu_home_title_msg);
                showMessageDialogAlt(message, DialogType.INFORMATION, null);
            }
        }, 1);
    }

    // endregion

    // region private functions

    private void openBridgeRegisterMgt() {
        // Request code 700 selects the current door again on return.
        Intent intent = new Intent(this, BridgeRegisterMgtActivity.class);
        startActivityForResult(intent, bridgeMgtRequestCode);
    }

    /**
     * A new terms dialog is created on each tap and kept in tempUserTermsDialog for
     * tempUserStartListener.
     */
    private void openTempUserKeyRegister() {
        tempUserTermsDialog = new TempUserTermsCheckDialog(this, tempUserStartListener);
        tempUserTermsDialog.show();
    }

    private void openAccessHistory(Context context) {
        Intent intent = new Intent(context, DoorAccessHistoryActivity.class);
        intent.putExtra("doorId", selectedDoorId);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void showDoorRegisterChoiceDialog() {
        doorRegisterDialog = new DoorRegisterChoiceDialog(MainActivity.this, doorRegisterQrListener, doorRegisterSerialListener);
        doorRegisterDialog.show();
    }

    private List<PermissionRelatedDataModel> getDoorList() {
        return DoorListData.getList();
    }

    /**
     * Copies DoorListData's list into permissionList, selects a door and rebuilds the list, then
     * asks the service to refresh widgets and reload its data. Any exception is only printed, so a
     * failure part way through leaves the screen partly updated.
     */
    private void refreshDoorList() {
        try {
            permissionList = getDoorList();
            updateDoorList(permissionList);
            notifyWidgetUpdate();
            loadSmartEvsaToData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyWidgetUpdate() {
        if (service == null) {
            return;
        }

        service.evsaToNotifyWidgetAndSmartEvsaToLoad();
    }

    private void loadSmartEvsaToData() {
        if (service == null) {
            return;
        }

        service.smartEvsaToDataLoad();
    }

    private void stopSmartEvsaToService() {
        if (service == null) {
            return;
        }

        service.smartEvsaToStop();
    }

    /**
     * With at least one door, the default door is selected and the list overlay rebuilt. With none
     * (null or empty), the door connection is dropped and register mode opens without the
     * top-right button.
     */
    private void updateDoorList(List<PermissionRelatedDataModel> list) {
        hasDoors = (list != null && list.size() > 0);
        if (hasDoors) {
            PermissionRelatedDataModel model = findDefaultDoor(list);
            selectDoor(model);
            populateDoorList(list);
        } else {
            refreshConnectionMode(getCurrentDoor());
            showDoorRegisterMode(false);
        }
    }

    /**
     * Picks by priority: the door whose id equals selectedDoorId, then the favourite door, then
     * the first door. Example: with door ids [5, 7, 9], selectedDoorId 4 and favourite 9, the door
     * with id 9 is returned; with selectedDoorId -1 and a favourite id that is not in the list, id
     * 5 is returned. A null or empty list gives null.
     */
    private PermissionRelatedDataModel findDefaultDoor(List<PermissionRelatedDataModel> list) {
        if (list == null || list.size() <= 0) {
            return null;
        }

        int selectIndexFromId = -1;
        int selectIndexFromFavorite = -1;
        long favoritesDoorId = AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId();

        for (PermissionRelatedDataModel item : list) {
            if (this.selectedDoorId > -1 && item.getDoorId() == this.selectedDoorId) {
                selectIndexFromId = list.indexOf(item);
                break;
            }
        }

        if (selectIndexFromId == -1) {
            for (PermissionRelatedDataModel item : list) {
                if (item.getDoorId() == favoritesDoorId) {
                    selectIndexFromFavorite = list.indexOf(item);
                    break;
                }
            }
        }

        if (selectIndexFromId == -1) {
            if (selectIndexFromFavorite == -1) {
                return list.get(0);
            } else {
                return list.get(selectIndexFromFavorite);
            }
        } else {
            return list.get(selectIndexFromId);
        }
    }

    /**
     * Looks up selectedDoorId in permissionList. When the id is missing it is reset to -1 and
     * findDefaultDoor picks a replacement, but selectedDoorId is not set to that door's id, so
     * each later call repeats the fallback until selectDoor stores one. Returns null only when
     * permissionList is null or empty.
     */
    private PermissionRelatedDataModel getCurrentDoor() {
        if (permissionList == null) {
            return null;
        }

        PermissionRelatedDataModel result = null;
        for (PermissionRelatedDataModel model : permissionList) {
            if (model.getDoorId() == selectedDoorId) {
                result = model;
                break;
            }
        }

        if (result == null) {
            selectedDoorId = -1;
            result = findDefaultDoor(permissionList);
        }

        return result;
    }

    /**
     * Empty when the door has no location; otherwise a geocoded address in the app's language.
     */
    private String getDoorAddress(PermissionRelatedDataModel model) {
        String doorAddress = "";

        if (model.getLocation() != null) {
            String languageCode = com.quavolio.evsato.util.AppUtils.getLanguageCode(this);
            doorAddress = com.quavolio.evsato.util.AppUtils.getGeoAddress(this, model.getDoorId(),
                    model.getLocation().getLatitude(), model.getLocation().getLongitude(), languageCode);
        }

        return doorAddress;
    }

    /**
     * Makes a door current: stores its id, loads its background, leaves register mode, works out
     * bridge use, turns bridge mode off, refreshes the alarms and title, then the menus and guide.
     * A null door changes nothing.
     */
    private void selectDoor(PermissionRelatedDataModel current) {
        if (current == null) {
            return;
        }

        selectedDoorId = current.getDoorId();

        loadDoorBackground(current);
        showDoorHeader(current.getDoorName(), getDoorAddress(current), permissionList.size() > 0);

        if (menuBridgeMgtBtn.getVisibility() == View.VISIBLE) {
            // Temp users, paused users and guests never get bridge use. For every other user the
            // bridge flag and waiting time come from DoorListData, and the countdown restarts at
            // that waiting time.
            if (isTempUser(current) || isUserPaused(current)
                    || current.getUserType() == UserType.getValue(UserType.GUEST)) {
                bridgeUsing = false;
            } else {
                bridgeUsing = DoorListData.isBridgeUsing(current.getDoorId());
                bridgeWaitingTime = DoorListData.getBridgeWaitingTime(current.getDoorId());
                bridgeCountTime = bridgeWaitingTime;
            }
        } else {
            bridgeUsing = false;
        }

        // Every door change goes back to BLE mode with the bridge button hidden.
        bridgeMode = false;
        bridgeButton.setVisibility(View.INVISIBLE);

        Drawable image;
        image = getResources().getDrawable(R.drawable.main_top_bridge_mode_off);
        bridgeButton.setBackground(image);

        updateAlarmData(current);

        long doorId = current.getDoorId();
        Location location = current.getLocation();
        String languageCode = com.quavolio.evsato.util.AppUtils.getLanguageCode(this);
        String doorAddress = "";

        // A coordinate of exactly 0.0 on either axis counts as no location.
        if (location == null || location.getLatitude() == 0.0
                || location.getLongitude() == 0.0) {
            doorAddress = getString(R.string.smart_evsato_not_set_location);
        } else {
            doorAddress = com.quavolio.evsato.util.AppUtils.getGeoAddress(this, doorId,
                    location.getLatitude(), location.getLongitude(), languageCode);
        }

        // Replaces the header that showDoorHeader wrote above with this address and resets the
        // door state to NOT_CONNECTED.
        showDoorTitle(current.getDoorName(), doorAddress);

        updateMenuForUserType();

        updateGuideVisibility();
    }

    /**
     * Chooses the bottom menu buttons by user type. The weight sum matches the number of visible
     * buttons, so they share the width evenly: 4 for types 0 and 1, 2 for type 2 (home background
     * and door config), and 3 for type 3 (period, help and site). Any other type value leaves the
     * menu as it was.
     */
    private void updateMenuForUserType() {
        PermissionRelatedDataModel current;
        current = getCurrentDoor();

        if (current == null) {
            return;
        }

        switch (current.getUserType()) {
            case 0:
                menuLayout.setWeightSum(4);
                doorLocationText.setVisibility(View.VISIBLE);
                accessEventBtn.setVisibility(View.VISIBLE);
                userMgtBtn.setVisibility(View.VISIBLE);
                homeBackgroundBtn.setVisibility(View.VISIBLE);
                doorConfigBtn.setVisibility(View.VISIBLE);
                tempUserPeriodBtn.setVisibility(View.GONE);
                tempUserHelpBtn.setVisibility(View.GONE);
                evsaToSiteBtn.setVisibility(View.GONE);
                navigationLayout.setVisibility(View.VISIBLE);
                leftMenuButton.setVisibility(View.VISIBLE);
                menuDoorRegisterBtn.setVisibility(View.VISIBLE);
                updateTopRightButtonMode(0);
                break;
            case 1:
                menuLayout.setWeightSum(4);
                doorLocationText.setVisibility(View.VISIBLE);
                accessEventBtn.setVisibility(View.VISIBLE);
                userMgtBtn.setVisibility(View.VISIBLE);
                homeBackgroundBtn.setVisibility(View.VISIBLE);
                doorConfigBtn.setVisibility(View.VISIBLE);
                tempUserPeriodBtn.setVisibility(View.GONE);
                tempUserHelpBtn.setVisibility(View.GONE);
                evsaToSiteBtn.setVisibility(View.GONE);
                menuDoorRegisterBtn.setVisibility(View.VISIBLE);
                leftMenuButton.setVisibility(View.VISIBLE);
                menuDoorRegisterBtn.setVisibility(View.VISIBLE);
                updateTopRightButtonMode(0);
                break;
            case 2:
                menuLayout.setWeightSum(2);
                doorLocationText.setVisibility(View.VISIBLE);
                accessEventBtn.setVisibility(View.GONE);
                userMgtBtn.setVisibility(View.GONE);
                homeBackgroundBtn.setVisibility(View.VISIBLE);
                doorConfigBtn.setVisibility(View.VISIBLE);
                tempUserPeriodBtn.setVisibility(View.GONE);
                tempUserHelpBtn.setVisibility(View.GONE);
                evsaToSiteBtn.setVisibility(View.GONE);
                menuDoorRegisterBtn.setVisibility(View.GONE);
                leftMenuButton.setVisibility(View.VISIBLE);
                menuDoorRegisterBtn.setVisibility(View.VISIBLE);
                updateTopRightButtonMode(0);
                break;
            // 임시예약
            case 3:
                menuLayout.setWeightSum(3);
                doorLocationText.setVisibility(View.INVISIBLE);
                accessEventBtn.setVisibility(View.GONE);
                userMgtBtn.setVisibility(View.GONE);
                homeBackgroundBtn.setVisibility(View.GONE);
                doorConfigBtn.setVisibility(View.GONE);
                tempUserPeriodBtn.setVisibility(View.VISIBLE);
                tempUserHelpBtn.setVisibility(View.VISIBLE);
                evsaToSiteBtn.setVisibility(View.VISIBLE);

                // A temp user whose login token checks out keeps the drawer and the door list;
                // without one, the top-right button becomes exit and the drawer controls hide.
                if (ApiServer20.getInstance(this, KAppInfo.getAppType()).isTokenCheck()) {
                    updateTopRightButtonMode(0);
                    leftMenuButton.setVisibility(View.VISIBLE);
                    menuDoorRegisterBtn.setVisibility(View.VISIBLE);
                    navigationLayout.setVisibility(View.VISIBLE);
                } else {
                    updateTopRightButtonMode(1);
                    leftMenuButton.setVisibility(View.GONE);
                    menuDoorRegisterBtn.setVisibility(View.GONE);
                    navigationLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void showDateSettingsDialog() {

        DialogInterface.OnClickListener sendListener
                = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };

        DialogInterface.OnClickListener cancelListener
                = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                dialogInterface.dismiss();
            }
        };

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.main_restrict_user_time_check_msg))
                .setNeutralButton(
                        getString(R.string.main_restrict_user_time_check_send),
                        sendListener)
                .setNegativeButton(
                        getString(R.string.main_restrict_user_time_check_cancel),
                        cancelListener)
                .show();
    }

    // endregion

    // region alarm functions

    private void updateAlarmData(PermissionRelatedDataModel current) {
        // Refills the shared alarm flags for a door from device status, stored settings and the
        // door model, then redraws. The battery and door-open flags are cleared here and set again
        // only by door-state results through updateAlarmFromDoorState.
        if (current == null) {
            return;
        }

        if (alarmData == null) {
            alarmData = new DoorAlarmData();
        }

        alarmData.setBridgeLink(bridgeUsing);

        // The GPS alarm counts only for doors whose stored data has smart open enabled.
        if (AppInfo.getInstance(this).getSmartEvsaToData(current.getDoorId()).getSmartOpen()) {
            alarmData.setGpsOff(AppUtils.isGpsOff(this));
        } else {
            alarmData.setGpsOff(false);
        }

        alarmData.setWifiOff(AppUtils.isWifiOff(this));
        alarmData.setMobileOff(AppUtils.isMobileOff(this));
        alarmData.setBleOff(AppUtils.isBleOff());
        // getTempUserAuthCode must be non-null; an empty code means the door belongs to a regular
        // user.
        alarmData.setTempUser(!current.getTempUserAuthCode().equals(""));
        alarmData.setLowBattery(false);
        alarmData.setDoorOpen(false);
        alarmData.setRestrictionUser(current.getUserType() == 2);
        alarmData.setPausePermStop(current.getPermStop() == 1);
        // Bit 0 of doorActLogConfig controls the received-alarm flag and bit 16 the send-alarm
        // flag, each on when its bit is clear. For example, 0 sets both and shows the alarm-on
        // icon, while 0x10000 clears only the send flag and shows alarm-off.
        alarmData.setResAlarm((current.getDoorActLogConfig() & 0x01) == 0);
        alarmData.setSendAlarm((current.getDoorActLogConfig() & (0x01 << 16)) == 0);
        alarmData.setFavorites(isFavoriteDoor(current.getDoorId()));
        alarmData.setSmartOpen(AppInfo.getInstance(getApplicationContext()).isSmartOpen(current.getDoorId()));
        alarmData.setMagicTouch(AppInfo.getInstance(getApplicationContext()).isMagicTouch(current.getDoorId()));

        updateAlarmViews(alarmData);
    }

    /**
     * Only the battery and door-open flags come from a door state; every other flag keeps the
     * value updateAlarmData gave it.
     */
    private void updateAlarmFromDoorState(DoorStateData data) {
        if (data == null) {
            return;
        }

        if (alarmData == null) {
            alarmData = new DoorAlarmData();
        }

        alarmData.setLowBattery(data.isLowBattery());
        alarmData.setDoorOpen(data.isOpened());

        refreshAlarmOnUi();
    }

    /**
     * Redraws on the UI thread so it can be called from BLE and bridge callbacks.
     */
    private void refreshAlarmOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAlarmViews(alarmData);
            }
        });
    }

    /**
     * Only one door can be the favourite, since the setting stores a single id.
     */
    private boolean isFavoriteDoor(long doorId) {
        return AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId() == doorId;
    }

    /**
     * Used by the left menu button; the top-right button's copy is replaced in bindViews. After
     * the online check the left button opens the drawer from the start edge.
     */
    View.OnClickListener topMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!com.quavolio.evsato.util.AppUtils.isOnline()) {
                serverFailLayout.setVisibility(View.VISIBLE);
                refreshConnectionMode(getCurrentDoor());
                return;
            }

            if (v.getId() == R.id.top_menu_left_button) {
                drawerLayout.openDrawer(Gravity.START);
            }

            if (v.getId() == R.id.top_menu_right_button) {
                if (doorLockList.getVisibility() == View.VISIBLE) {
                    doorLockList.setVisibility(View.INVISIBLE);
                } else {
                    doorLockList.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Both buttons open a web page after the online check; other ids do nothing.
     */
    View.OnClickListener mainMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!AppUtils.isOnline()) {
                serverFailLayout.setVisibility(View.VISIBLE);
                refreshConnectionMode(getCurrentDoor());
                return;
            }

            if (v.getId() == R.id.main_menu_temp_user_help_btn) {
                openUrl(getString(R.string.temp_user_guide_link));
            }

            if (v.getId() == R.id.main_menu_evsato_btn) {
                openUrl(getString(R.string.navigation_website_link));
            }
        }
    };

    // endregion

    // region doorlock list functions

    private void populateDoorList(List<PermissionRelatedDataModel> list) {
        // Rebuilds the list overlay from nothing, one column and one divider per door, then
        // highlights the current door.
        doorLockListItemsLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            PermissionRelatedDataModel doorlock = list.get(i);
            addDoorItem(doorlock);
        }

        PermissionRelatedDataModel current;
        current = getCurrentDoor();
        highlightSelectedDoor(current);
    }

    /**
     * Each entry is a column holding the image with its overlay stacked on top, then the name,
     * followed by a divider.
     */
    private void addDoorItem(PermissionRelatedDataModel doorlock) {
        LinearLayout column = createDoorColumn(this);
        RelativeLayout itemLayout = createDoorRow(this);
        ImageView doorImg = createDoorImage(this, doorlock, R.drawable.main_def_background, doorImageClickListener);
        doorImg.setTag(doorlock);

        ImageView choiceLayer = createChoiceLayer(this, doorlock);
        doorChoiceLayers.add(choiceLayer);

        TextView doorNameText = createDoorNameText(this, doorlock.getDoorName());
        ImageView divImg = createDivider(this);
        itemLayout.addView(doorImg);
        itemLayout.addView(choiceLayer);
        column.addView(itemLayout);
        column.addView(doorNameText);

        doorLockListItemsLayout.addView(column);
        doorLockListItemsLayout.addView(divImg);
    }

    private LinearLayout createDoorColumn(Context context) {
        // Door Column
        LinearLayout.LayoutParams columnLayoutParams;
        columnLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        LinearLayout column = new LinearLayout(context);
        column.setLayoutParams(columnLayoutParams);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    private RelativeLayout createDoorRow(Context context) {
        // Door Row
        RelativeLayout.LayoutParams layerLayoutParams
                = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        RelativeLayout itemLayout = new RelativeLayout(context);
        itemLayout.setLayoutParams(layerLayoutParams);
        return itemLayout;
    }

    /**
     * Square 60 dp thumbnail. Without a background URL, the default resource is decoded at 1/16 of
     * each side (inSampleSize 16) and rounded. With a URL, the cached file is used if present;
     * otherwise ImageLoadTask downloads into this view.
     */
    private ImageView createDoorImage(
            Context context,
            PermissionRelatedDataModel doorlock,
            int resourceId,
            View.OnClickListener onClickListener) {
        // door image size
        float imgViewSizePx = 60;
        int imgViewSize = Math.round(AppUtils.pxFromDp(context, imgViewSizePx));
        // door image params
        RelativeLayout.LayoutParams doorImgLayoutParams
                = new RelativeLayout.LayoutParams(imgViewSize, imgViewSize);
        // create door image
        ImageView doorImg = new ImageView(context);
        doorImg.setTag(doorlock);
        if (doorlock.getDoorBgUrl() == null
                || doorlock.getDoorBgUrl().equals("")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 16;

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);
            doorImg.setImageBitmap(BitmapUtil.getRoundedBitmapNoFilter(bitmap));
        } else {
            String imageUrl = doorlock.getDoorBgUrl();
            Bitmap cacheBitmap = loadBackgroundBitmap(imageUrl);
            if (cacheBitmap == null) {
                loadImageAsync(imageUrl, doorImg);
            } else {
                setImageViewBitmap(cacheBitmap, doorImg);
            }
        }
        doorImg.setLayoutParams(doorImgLayoutParams);
        doorImg.setOnClickListener(onClickListener);

        return doorImg;
    }

    private ImageView createChoiceLayer(Context context, PermissionRelatedDataModel doorlock) {
        RelativeLayout.LayoutParams layoutParams
                = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        ImageView choiceLayer = new ImageView(context);
        choiceLayer.setImageResource(R.drawable.main_door_choice_layer);
        choiceLayer.setLayoutParams(layoutParams);
        choiceLayer.setVisibility(View.GONE);
        choiceLayer.setTag(doorlock);

        return choiceLayer;
    }

    /**
     * Name label as wide as the 60 dp thumbnail, one line, cut with an ellipsis at the end, with a
     * 4 dp gap above.
     */
    private TextView createDoorNameText(Context context, String doorName) {
        float imgViewSizePx = 60;
        int imgViewSize = Math.round(AppUtils.pxFromDp(context, imgViewSizePx));
        int textViewMarginPx = Math.round(AppUtils.pxFromDp(context, 4));

        RelativeLayout.LayoutParams nameTextLayoutParams
                = new RelativeLayout.LayoutParams(
                imgViewSize,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        nameTextLayoutParams.setMargins(0, textViewMarginPx, 0, 0);
        TextView doorNameText = new TextView(context);
        doorNameText.setText(doorName);
        doorNameText.setMaxLines(1);
        doorNameText.setAllCaps(false);
        doorNameText.setTextColor(Color.parseColor("#222222"));
        doorNameText.setTextSize(10);
        doorNameText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        doorNameText.setLayoutParams(nameTextLayoutParams);
        doorNameText.setEllipsize(TextUtils.TruncateAt.END);

        return doorNameText;
    }

    private ImageView createDivider(Context context) {
        LinearLayout.LayoutParams divLayoutParams
                = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        ImageView divImg = new ImageView(context);
        divImg.setImageResource(R.drawable.divie_16_90);
        divImg.setLayoutParams(divLayoutParams);

        return divImg;
    }

    /**
     * A tap in the list selects that door, connects to it, closes the list and updates the
     * status-check button. selectDoor has already turned bridge mode off, so that button ends
     * hidden.
     */
    private void selectDoorFromView(View view) {
        PermissionRelatedDataModel model;
        model = (PermissionRelatedDataModel) view.getTag();
        selectDoor(model);
        refreshDoorAction(getCurrentDoor());
        doorLockList.setVisibility(View.GONE);
        bridgeStatusCheckBtn.setVisibility(bridgeMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Overlays are matched to the door by reference, so only an overlay built from this very model
     * object is shown.
     */
    private void highlightSelectedDoor(PermissionRelatedDataModel current) {
        if (current == null) {
            return;
        }

        for (ImageView layer : doorChoiceLayers) {
            if (current == (PermissionRelatedDataModel) layer.getTag()) {
                layer.setVisibility(View.VISIBLE);
            } else {
                layer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides every overlay, used when register mode opens from the drawer.
     */
    private void hideDoorChoiceLayers() {
        for (ImageView layer : doorChoiceLayers) {
            layer.setVisibility(View.GONE);
        }
    }

    // endregion

    // region bluetooth connect

    private DoorLockBle doorLockBle;
    /**
     * Server time fetched after CONTROL_MODE on OTP models. It is sent once with the next
     * door-state callback and then cleared, and connectBleDevice also clears it on each new
     * connection.
     */
    private byte[] serverTimeBytes;
    /**
     * Reset to 0 by each fresh connection and each disconnect; handleConnectionState counts
     * failures with it.
     */
    private int connectRetryCount;

    /**
     * Every callback returns at once in bridge mode, so BLE events cannot change a screen that the
     * bridge is driving.
     */
    private void initDoorLockBle() {
        doorLockBle = new DoorLockBle(getApplicationContext(), new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String deviceBle, EConnectionState eConnectionState) {
                if (bridgeMode) {
                    return;
                }
                handleConnectionState(deviceBle, eConnectionState);
            }

            @Override public void onReceiveDoorState(String deviceBle, DoorStateData doorStateData) {
                if (bridgeMode) {
                    return;
                }

                handleDoorState(deviceBle, doorStateData);

                if (serverTimeBytes != null) {
                    // dateTimeSet runs only after a door state has arrived, that is once the link
                    // is working, and only once for each fetched time.
                    doorLockBle.dateTimeSet(deviceBle, serverTimeBytes);
                    serverTimeBytes = null;
                }
            }

            @Override public void onCommandResult(String deviceBle, CommandResult commandResult) {
                if (bridgeMode) {
                    return;
                }

                handleCommandResult(deviceBle, commandResult);
            }
        });
    }

    /**
     * Events for a MAC other than the current door's are dropped. CONTROL_MODE fetches server time
     * for OTP models, REGISTRATION_MODE registers with the door's key when it has one, and
     * CONNECTION_FAIL retries. Every event that is not retried is then mapped to a screen state.
     */
    private void handleConnectionState(String deviceBle, EConnectionState eConnectionState) {
        PermissionRelatedDataModel current = getCurrentDoor();
        if (current == null) {
            return;
        }

        String bleMac = current.getBleMac();
        // getEKey holds a hex string; hexToByteArray turns it into the key bytes passed to connect
        // and register.
        byte[] eKey = Utils.hexToByteArray(current.getEKey());

        if (!bleMac.equals(deviceBle)) {
            return;
        }

        DLog.v("eConnectionState = " + eConnectionState);
        switch (eConnectionState) {
            case CONTROL_MODE:
                if (DoorFunction.isUseOtp(current.getDoorLockModel())) {
                    requestServerEnv();
                }
                break;
            case REGISTRATION_MODE:
                if (eKey != null && eKey.length > 0) {
                    doorLockBle.register(bleMac, eKey);
                }
                break;
            case CONNECTED:
                DLog.v("CONNECTED");
                break;
            case CONNECTION_FAIL:
                connectRetryCount++;
                DLog.e("CONNECTION_FAIL mConnectRetryCnt = " + connectRetryCount);
                // connectRetryCount starts at 0, so failures 1 and 2 reconnect without any screen
                // change and failure 3 reaches onConnectionStateUpdated: three attempts in all.
                if (connectRetryCount < 3) {
                    doorLockBle.connect(bleMac, eKey);
                    return;
                }
                break;
        }

        onConnectionStateUpdated(eConnectionState);
    }

    /**
     * Only a state from the current door's MAC is applied, both to the lock view and to the
     * alarms.
     */
    private void handleDoorState(String deviceBle, DoorStateData doorStateData) {
        PermissionRelatedDataModel current = getCurrentDoor();
        if (current == null) {
            return;
        }

        // bleMac가 서로 다르면 처리하지 않는다.
        if (!current.getBleMac().equals(deviceBle)) {
            return;
        }

        // 잠김,열림 업데이트
        updateDoorStateByMode(doorStateData);
        updateAlarmFromDoorState(doorStateData);
    }

    /**
     * Only lock and unlock results are handled; results for other commands are ignored.
     */
    private void handleCommandResult(String deviceBle, CommandResult commandResult) {
        PermissionRelatedDataModel current = getCurrentDoor();
        if (current == null) {
            return;
        }

        // bleMac가 서로 다르면 처리하지 않는다.
        if (!current.getBleMac().equals(deviceBle)) {
            return;
        }

        EDoorCommand command = commandResult.getDoorCommand();
        ECommandResult result = (ECommandResult) commandResult.getResult();

        switch (command) {
            case DOOR_LOCK:
                logLockResult(current, result, (DoorActionData) commandResult.getData());
                break;
            case DOOR_UNLOCK:
                logUnlockResult(current, result, (DoorActionData) commandResult.getData());
                break;
        }
    }

    /**
     * Maps the state by ordinal position, so reordering or inserting constants in EConnectionState
     * changes this mapping. Ordinals 0, 1 and 4 show CONNECTING, and 2 and 3 show NOT_CONNECTED;
     * any other ordinal keeps the current state and only redraws.
     */
    private void onConnectionStateUpdated(EConnectionState connectionState) {
        // EConnectionState 선언 순서 기준
        switch (connectionState.ordinal()) {
            case 0:
            case 1:
            case 4:
                doorUiState = DoorUiState.CONNECTING;
                break;
            case 2:
            case 3:
                doorUiState = DoorUiState.NOT_CONNECTED;
                break;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDoorUi();
            }
        });
    }

    /**
     * A door that does not report locked is shown as OPENED; the BLE redraw runs on the UI thread.
     */
    private void updateLockedOpenState(DoorStateData state) {
        if (state.isLocked()) {
            doorUiState = DoorUiState.LOCKED;
        } else {
            doorUiState = DoorUiState.OPENED;
        }

        runOnUiThread(new Runnable() {
            @Override public void run() {
                refreshDoorUi();
            }
        });
    }

    /**
     * Same choice as updateLockedOpenState, but the redraw goes through the bridge view with the
     * result type and time.
     */
    private void applyBridgeResult(DoorStateData data, final BridgeControlResultType resultType, final long statusTime) {
        if (data.isLocked()) {
            doorUiState = DoorUiState.LOCKED;
        } else {
            doorUiState = DoorUiState.OPENED;
        }

        runOnUiThread(new Runnable() {
            @Override public void run() {
                updateStateFromBridge(resultType, statusTime);
            }
        });
    }

    /**
     * In BLE mode, while a lock or unlock animation runs, the new state is only recorded and the
     * alarm flags are left unchanged; resetDoorMotionAfterLock reads the state when the animation
     * time ends. At any other time the state is drawn at once.
     */
    private void updateDoorStateByMode(DoorStateData state) {
        if (bridgeMode) {
            updateLockedOpenState(state);
            updateAlarmFromDoorState(state);
            return;
        }

        if (motionState == DoorMotionState.LOCKING
                || motionState == DoorMotionState.OPENING) {
            if (state.isLocked()) {
                doorUiState = DoorUiState.LOCKED;
            } else {
                doorUiState = DoorUiState.OPENED;
            }
            return;
        } else {
            updateLockedOpenState(state);
            updateAlarmFromDoorState(state);
        }
    }

    /**
     * Stamps the status-check button with the last-check label and the result time, then applies
     * the state and the alarms.
     */
    private void handleBridgeStatusCheck(final DoorStateData data, final BridgeControlResultType resultType, final long time) {
        String text = getString(R.string.main_door_status_last_check)
                + " " + formatTime(time);
        bridgeStatusCheckBtn.setText(text);

        applyBridgeResult(data, resultType, time);
        updateAlarmFromDoorState(data);
    }

    /**
     * The state carried in the result is drawn whatever the outcome. Only SUCCESS and JAMMED are
     * logged, as UNLOCKED or UNLOCKED_JAMMED, through SendActionLog with the time in /Date(ms)/
     * form, and an unlock also records the door's open time with TriggerFilterService.
     */
    private void logUnlockResult(PermissionRelatedDataModel current, ECommandResult result, DoorActionData actionData) {
        updateLockedOpenState(actionData.getDoorStateData());
        updateAlarmFromDoorState(actionData.getDoorStateData());

        if (result == ECommandResult.SUCCESS || result == ECommandResult.JAMMED) {
            long userId = current.getUserId();
            String userName = current.getUserName();
            // Example: an action time of 1000 ms becomes "/Date(1000)/"; Locale.US keeps the
            // digits ASCII whatever the device locale.
            String actionTime = String.format(Locale.US, "/Date(%d)/", actionData.getActionTime());
            int actionType = (result == ECommandResult.SUCCESS)
                    ? ActionType.UNLOCKED : ActionType.UNLOCKED_JAMMED;
            long doorId = current.getDoorId();
            String doorName = current.getDoorName();
            String doorMac = current.getBleMacSrc();
            String languageCode = com.quavolio.evsato.util.AppUtils.getLanguageCode(getApplicationContext());

            SendActionLog sl = SendActionLog.getInstance(this, userId);
            sl.saveActivityLogDB(userId, userName, actionTime, actionType, doorId, doorName, doorMac, languageCode);

            TriggerFilterService.setLastDoorOpenTime(doorMac);
        }
    }

    /**
     * Same flow as logUnlockResult with LOCKED and LOCKED_JAMMED, and without the open-time
     * record.
     */
    private void logLockResult(PermissionRelatedDataModel current, ECommandResult result, DoorActionData actionData) {
        updateLockedOpenState(actionData.getDoorStateData());
        updateAlarmFromDoorState(actionData.getDoorStateData());

        if (result == ECommandResult.SUCCESS || result == ECommandResult.JAMMED) {
            long userId = current.getUserId();
            String userName = current.getUserName();
            String actionTime = String.format(Locale.US, "/Date(%d)/", actionData.getActionTime());
            int actionType = (result == ECommandResult.SUCCESS)
                    ? ActionType.LOCKED : ActionType.LOCKED_JAMMED;
            long doorId = current.getDoorId();
            String doorName = current.getDoorName();
            String doorMac = current.getBleMacSrc();
            String languageCode = com.quavolio.evsato.util.AppUtils.getLanguageCode(getApplicationContext());

            SendActionLog sl = SendActionLog.getInstance(this, userId);
            sl.saveActivityLogDB(userId, userName, actionTime, actionType, doorId, doorName, doorMac, languageCode);
        }
    }

    Runnable refreshDoorUiOnUiRunnable = new Runnable() {
        @Override public void run() {
            refreshDoorUi();
        }
    };

    /**
     * Redraws the bridge view for the current doorUiState with SUCCESS and the current time; it is
     * used for waits and resets, where there is no server result.
     */
    Runnable bridgeStatusRunnable = new Runnable() {
        @Override public void run() {
            long statusTime = System.currentTimeMillis();
            updateStateFromBridge(BridgeControlResultType.SUCCESS, statusTime);
        }
    };

    /**
     * Whether the selected door may use the bridge, worked out in selectDoor and shown by the
     * bridge alarm.
     */
    private boolean bridgeUsing = false;

    /**
     * Connects the current door in the active mode. In bridge mode, a door already shown as LOCKED
     * goes to handleDoorTap, which opens it, and any other state starts a status query; in BLE
     * mode it connects over Bluetooth.
     */
    private void refreshDoorAction(PermissionRelatedDataModel current) {

        if (!AppUtils.isOnline()) {
            serverFailLayout.setVisibility(View.VISIBLE);
            refreshConnectionMode(getCurrentDoor());
            return;
        }

        if (bridgeMode) {
            if (doorUiState == DoorUiState.LOCKED) {
                handleDoorTap(current);
            } else {
                connectDoor(current);
            }
        } else {
            connectBle(current);
        }
    }

    /**
     * Breaks the current door's link for the active mode: it ends the bridge wait or drops the BLE
     * connection.
     */
    private void refreshConnectionMode(PermissionRelatedDataModel current) {
        if (bridgeMode) {
            disconnectDoor(current);
        } else {
            disconnectBleDevice(current);
        }
    }

    /**
     * The same online check as the menu actions, then the tap goes to the bridge or the BLE state
     * machine.
     */
    private void performDoorTap(DoorLockBle doorLockBle, PermissionRelatedDataModel current) {
        if (!AppUtils.isOnline()) {
            serverFailLayout.setVisibility(View.VISIBLE);
            refreshConnectionMode(getCurrentDoor());
            return;
        }

        if (bridgeMode) {
            performDoorAction(current);
        } else {
            dispatchDoorAction(doorLockBle, current);
        }
    }

    /**
     * Refreshes the alarms, checks availability, shows the waiting state, then runs the bridge
     * action for the current state.
     */
    private void handleDoorTap(PermissionRelatedDataModel current) {
        if (current == null) {
            return;
        }

        updateAlarmData(current);

        if (checkDoorAvailability(current)) {
            return;
        }

        bridgeStatusCheckBtn.setText(R.string.main_door_status_last_checking);
        runOnUiThread(bridgeStatusRunnable);

        performDoorAction(current);
    }

    /**
     * Starts a bridge status query: the state becomes CONNECTING, the wait animation starts and
     * the server call follows.
     */
    private void connectDoor(PermissionRelatedDataModel current) {
        if (current == null) {
            return;
        }

        updateAlarmData(current);

        if (checkDoorAvailability(current)) {
            return;
        }

        bridgeStatusCheckBtn.setText(R.string.main_door_status_last_checking);
        doorUiState = DoorUiState.CONNECTING;
        runOnUiThread(bridgeStatusRunnable);

        requestBridgeDoorStatus(current);
    }

    /**
     * The pending command id and the poller are cleared before the null check, so the wait is
     * cancelled even when there is no door.
     */
    private void disconnectDoor(PermissionRelatedDataModel current) {
        bridgeCmdUid = -1;
        handler.removeCallbacks(bridgeResultPoller);

        if (current == null) {
            return;
        }

        doorUiState = DoorUiState.NOT_CONNECTED;
        runOnUiThread(bridgeStatusRunnable);

        bridgeStatusCheckBtn.setText(R.string.main_door_status_last_check);
    }

    /**
     * Bridge tap. States with no connection run a status query, LOCKED asks the server to open and
     * shows OPENING, OPENED asks it to close and shows LOCKING, and DISCONNECTING cancels. Any
     * other state ignores the tap.
     */
    private void performDoorAction(PermissionRelatedDataModel current) {
        if (current == null) {
            return;
        }

        switch (doorUiState) {
            case NOT_FOUND:
            case NOT_CONNECTED:
            case CONNECTING:
                connectDoor(current);
                break;
            case LOCKED:
                requestBridgeDoorOpen(current);
                doorUiState = DoorUiState.OPENING;
                runOnUiThread(bridgeStatusRunnable);
                break;
            case OPENED:
                requestBridgeDoorClose(current);
                doorUiState = DoorUiState.LOCKING;
                runOnUiThread(bridgeStatusRunnable);
                break;
            case DISCONNECTING:
                disconnectDoor(current);
                break;
        }
    }

    /**
     * The alarms are refreshed before anything else. The connection is skipped when there is no
     * Bluetooth adapter, no door, an availability block, or when the door is bonded in the system
     * settings.
     */
    private void connectBle(PermissionRelatedDataModel current) {
        updateAlarmData(current);

        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        }

        if (current == null) {
            return;
        }

        if (checkDoorAvailability(current)) {
            return;
        }

        if (isPairedDevice(current.getBleMac())) {
            return;
        }

        connectBleDevice(current);
    }

    /**
     * Starts a fresh BLE connection, clearing any server time left from the previous one and
     * resetting the retry count.
     */
    private void connectBleDevice(PermissionRelatedDataModel current) {
        serverTimeBytes = null;
        connectRetryCount = 0;

        String deviceBle = current.getBleMac();
        byte[] eKey = Utils.hexToByteArray(current.getEKey());
        DLog.d("deviceBle = " + deviceBle);
        doorLockBle.connect(deviceBle, eKey);
    }

    /**
     * The screen is set to NOT_CONNECTED before the disconnect is sent, so it does not wait for
     * the callback.
     */
    private void disconnectBleDevice(PermissionRelatedDataModel current) {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        }

        if (current == null) {
            return;
        }

        String deviceBle = current.getBleMac();
        connectRetryCount = 0;

        doorUiState = DoorUiState.NOT_CONNECTED;
        runOnUiThread(refreshDoorUiOnUiRunnable);

        doorLockBle.disconnect(deviceBle);
    }

    /**
     * BLE tap as a small state machine on doorUiState. States with no connection start a fresh
     * connection with the retry count reset; LOCKED sends unlock with 0 as the second argument and
     * shows OPENING; OPENED sends lock and shows LOCKING; DISCONNECTING drops the link. A tap in
     * LOCKED_WAIT or any other state does nothing.
     */
    private void dispatchDoorAction(DoorLockBle doorLockBle, PermissionRelatedDataModel current) {
        if (doorLockBle == null || current == null) {
            return;
        }

        String bleMac = current.getBleMac();
        byte[] eKey = Utils.hexToByteArray(current.getEKey());

        switch (doorUiState) {
            case NOT_FOUND:
            case NOT_CONNECTED:
            case CONNECTING:
                connectRetryCount = 0;
                this.doorLockBle.connect(bleMac, eKey);
                break;
            case LOCKED:
                doorLockBle.unlock(current.getBleMac(), 0);
                doorUiState = DoorUiState.OPENING;
                runOnUiThread(refreshDoorUiOnUiRunnable);
                break;
            case OPENED:
                doorLockBle.lock(current.getBleMac());
                doorUiState = DoorUiState.LOCKING;
                runOnUiThread(refreshDoorUiOnUiRunnable);
                break;
            case DISCONNECTING:
                doorUiState = DoorUiState.NOT_CONNECTED;
                runOnUiThread(refreshDoorUiOnUiRunnable);
                doorLockBle.disconnect(current.getBleMac());
                break;
        }
    }

    /**
     * Returns true when the tap must stop here. A temp user always stops: the key is fetched again
     * and requestTempDoorKeyAndConnect carries on once the server answers. A paused user sees
     * PAUSING and a user outside the allowed time sees NOT_AVAILABLE. A null door returns false.
     */
    private boolean checkDoorAvailability(PermissionRelatedDataModel current) {
        if (current == null) {
            return false;
        }

        if (isTempUser(current)) {
            requestTempDoorKeyAndConnect(current.getTempUserAuthCode());
            return true;
        }

        if (isUserPaused(current)) {
            doorUiState = DoorUiState.PAUSING;
            runOnUiThread(refreshDoorUiOnUiRunnable);
            return true;
        }

        if (isDoorNotAccessible(current)) {
            doorUiState = DoorUiState.NOT_AVAILABLE;
            runOnUiThread(refreshDoorUiOnUiRunnable);
            return true;
        }

        return false;
    }

    /**
     * svrTime arrives Base64-encoded and is kept as raw bytes for dateTimeSet. A failed request
     * leaves serverTimeBytes null, so no time is sent.
     */
    private void requestServerEnv() {
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestServerEnv(new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onSuccess(Object result) {
                RequestServerEnv.Response response = (RequestServerEnv.Response) result;
                if (response.getResultType() == ResultType.SUCCESS) {
                    String svrTime = response.getData().getSvrTime();
                    serverTimeBytes = Base64.decode(svrTime, Base64.DEFAULT);
                }
            }

            @Override
            public void onFail(String resultMsg) {
            }
        });
    }

    // endregion

    // region door available check

    private boolean isUserPaused(PermissionRelatedDataModel current) {
        // A permStop value of 1 means the user is paused; any other value means active.
        return (current.getPermStop() == 1);
    }

    private boolean isTempUser(PermissionRelatedDataModel current) {
        return UserType.getType(current.getUserType()) == UserType.TEMP_USER;
    }

    /**
     * Blocks every door when automatic time is off; if reading the setting fails, the error is
     * only printed and the checks go on. Guests must be within the date range, within the daily
     * time window and on an allowed weekday. Temp users must be within their period, to the
     * minute, and on an allowed weekday. Other user types are never blocked here.
     */
    private boolean isDoorNotAccessible(PermissionRelatedDataModel doorLock) {
        try
        {
            int dateAuto = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);
            int zoneAuto = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
            if (dateAuto == 0) {
                return true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (doorLock == null) {
            return true;
        }

        switch (UserType.getType(doorLock.getUserType())) {
            case GUEST:
                String periodFrStr = AppUtils.getRestrictDate(doorLock.getPeriodFr(), "yyyyMMdd");
                String periodToStr = AppUtils.getRestrictDate(doorLock.getPeriodTo(), "yyyyMMdd");
                String timePeriodFr = AppUtils.getRestrictAllowedTimeStart(doorLock.getAllowedTime());
                String timePeriodTo = AppUtils.getRestrictAllowedTimeEnd(doorLock.getAllowedTime());
                String accessWeek = doorLock.getAccessWeek();

                String now = AppUtils.getRestrictDate(System.currentTimeMillis(), "yyyyMMdd");
                String nowTime = AppUtils.getRestrictTime(System.currentTimeMillis(), "HHmm");
                int weekDay = AppUtils.getDayOfWeek();

                // Dates compare as yyyyMMdd integers, which sort in date order, and times as HHmm
                // integers: 09:30 becomes 930 and passes a 900 to 1800 window, while 18:01 becomes
                // 1801 and fails.
                int periodFr = Integer.valueOf(periodFrStr);
                int periodTo = Integer.valueOf(periodToStr);
                int periodTimeFr = Integer.valueOf(timePeriodFr);
                int periodTimeTo = Integer.valueOf(timePeriodTo);
                int periodNow = Integer.valueOf(now);
                int periodTimeNow = Integer.valueOf(nowTime);

                // Index weekDay - 1 of accessWeek is read, so getDayOfWeek must return 1 to 7 and
                // accessWeek must hold seven flags.
                return periodNow < periodFr || periodNow > periodTo
                        || periodTimeNow < periodTimeFr || periodTimeNow > periodTimeTo
                        || !accessWeek.substring(weekDay - 1, weekDay).equals("1");
            case TEMP_USER:
                periodFrStr = AppUtils.getRestrictDate(doorLock.getPeriodFr(), "yyyyMMddHHmm");
                periodToStr = AppUtils.getRestrictDate(doorLock.getPeriodTo(), "yyyyMMddHHmm");

                accessWeek = doorLock.getAccessWeek();
                weekDay = AppUtils.getDayOfWeek();
                String nowPeriod = AppUtils.getRestrictDate(System.currentTimeMillis(), "yyyyMMddHHmm");

                // yyyyMMddHHmm has 12 digits, more than an int holds, so these values compare as
                // long.
                long periodFrL = Long.valueOf(periodFrStr);
                long periodToL = Long.valueOf(periodToStr);
                long nowPeriodL = Long.valueOf(nowPeriod);

                return nowPeriodL < periodFrL || nowPeriodL > periodToL
                        || !accessWeek.substring(weekDay - 1, weekDay).equals("1");
            default:
                return false;
        }
    }

    /**
     * Fetches the door list and stores it in DoorListData. A stored temp auth code chains into
     * requestTempDoorKey, which finishes the load and hides the progress. Otherwise, and also when
     * the result is not SUCCESS, the screen is built from whatever DoorListData holds. A network
     * failure only hides the progress.
     */
    private void loadDoorPermissions() {
        showProgress();

        ApiServer20 server = ApiServer20.getInstance(this, KAppInfo.getAppType());
        server.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) result;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> doorList = response.getData();
                    DoorListData.setList(getApplicationContext(), doorList);

                    String tempUserAuthCode = AppInfo.getInstance(getApplicationContext()).getTempUserAuthCode();
                    if (tempUserAuthCode != null && !tempUserAuthCode.equals("")) {
                        requestTempDoorKey(tempUserAuthCode);
                        return;
                    }
                }

                loadProfileInfo();
                refreshDoorList();
                hideProgress();
            }

            @Override
            public void onFail(String resultMsg) {
                hideProgress();
            }
        });
    }

    /**
     * Adds the temp door to DoorListData on success, then builds the screen either way. A network
     * failure only hides the progress.
     */
    private void requestTempDoorKey(String authCode) {
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onSuccess(Object result) {
                RequestTmpDoorKeyByAuthCode.Response response = (RequestTmpDoorKeyByAuthCode.Response) result;
                if (response.getResultType() == ResultType.SUCCESS) {
                    TmpDoorKeyModel tempDoorLock = response.getData();
                    DoorListData.setTempDoor(getApplicationContext(), tempDoorLock);
                }

                loadProfileInfo();
                refreshDoorList();
                hideProgress();
            }

            @Override
            public void onFail(String resultMsg) {
                hideProgress();
            }
        });
    }

    /**
     * Fetches the temp key again before a tap. On success the door is checked again for its period
     * and weekday and, if allowed, the tap goes to performDoorTap; in BLE mode that reaches
     * dispatchDoorAction, which does not call checkDoorAvailability again. A result other than
     * SUCCESS shows the end-of-use dialog, whose button clears the temp door. A network failure
     * does nothing.
     */
    private void requestTempDoorKeyAndConnect(String authCode) {
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onSuccess(Object result) {
                RequestTmpDoorKeyByAuthCode.Response response = (RequestTmpDoorKeyByAuthCode.Response) result;
                if (response.getResultType() == ResultType.SUCCESS) {
                    TmpDoorKeyModel tempDoorLock = response.getData();
                    DoorListData.setTempDoor(getApplicationContext(), tempDoorLock);

                    if (isDoorNotAccessible(getCurrentDoor())) {
                        doorUiState = DoorUiState.NOT_AVAILABLE;
                        runOnUiThread(refreshDoorUiOnUiRunnable);
                        return;
                    }

                    PermissionRelatedDataModel current = getCurrentDoor();
                    performDoorTap(doorLockBle, current);
                } else {

                    showTempUserEndDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();

                            resetTempUserSession();
                            clearTempUserAndRefresh();

                        }
                    });
                }
            }

            @Override
            public void onFail(String resultMsg) {
            }
        });
    }

    /**
     * Like requestTempDoorKeyAndConnect, but a successful fetch reloads the screen and shows the
     * key's period instead of acting on the door.
     */
    private void requestTempDoorKeyAndRefresh(String authCode) {
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onSuccess(Object result) {
                RequestTmpDoorKeyByAuthCode.Response response = (RequestTmpDoorKeyByAuthCode.Response) result;
                if (response.getResultType() == ResultType.SUCCESS) {
                    TmpDoorKeyModel tempDoorLock = response.getData();
                    DoorListData.setTempDoor(getApplicationContext(), tempDoorLock);
                    loadProfileInfo();
                    refreshDoorList();
                    showTempUserPeriod();
                } else {

                    showTempUserEndDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();

                            resetTempUserSession();
                            clearTempUserAndRefresh();
                        }
                    });
                }
            }

            @Override
            public void onFail(String resultMsg) {
            }
        });
    }

    /**
     * Shows the current door's period to the minute, formatted as "start ~ end".
     */
    private void showTempUserPeriod() {
        if (getCurrentDoor() == null)
            return;

        String datePeriod = String.format("%s ~ %s",
                AppUtils.getRestrictDate(getCurrentDoor().getPeriodFr(), "yyyy-MM-dd HH:mm"),
                AppUtils.getRestrictDate(getCurrentDoor().getPeriodTo(), "yyyy-MM-dd HH:mm")
            );

        showTempUserPeriodDialog(datePeriod);
    }

    @SuppressWarnings("unused")
    private void updateModelFromTmpKey(TmpDoorKeyModel tempDoor) {
        PermissionRelatedDataModel current = getCurrentDoor();
        if (current == null) {
            return;
        }

        current.setDoorId(tempDoor.getDoorId());
        current.setBleMac(tempDoor.geteBleMac());
        current.setEKey(tempDoor.geteKey());
        current.setModuleDesc(tempDoor.getModuleDesc());
        current.setDoorName(tempDoor.getDoorName());
        current.setUserId(tempDoor.getTmpDoorKeyId());
        current.setUserName(tempDoor.getTmpDoorKeyName());
        current.setUserType(UserType.getValue(UserType.TEMP_USER));
        current.setAccessWeek("1111111");
        current.setPeriodFr(Long.valueOf(tempDoor.getPeriodFr()));
        current.setPeriodTo(Long.valueOf(tempDoor.getPeriodTo()));
        current.setTempUserAuthCode(tempDoor.getAuthCode());
    }

    /**
     * Removes the temp door and its stored auth code. In door-choice mode (tag 0) the remaining
     * doors are reloaded. In exit mode, which updateMenuForUserType sets for a temp user without a
     * login token, the app goes back to FirstActivity and this screen finishes.
     */
    private void clearTempUserAndRefresh() {
        DoorListData.removeTempDoor(this);
        AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode("");
        if ((int) topRightButton.getTag() == 0) {
            refreshDoorList();
        } else {
            startActivity(new Intent(this, FirstActivity.class));
            finish();
        }
    }

    // endregion

    // region permission result

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String[] permissions,
                                                     int[] grantResults) {

        // Code 200 is the camera and storage request, and both of the first two results must be
        // granted to reopen the photo choice. Code 300 is location: a grant reconnects the door,
        // and a denial explains why and asks again once the user confirms.
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    showPhotoChoiceDialog();
                }
                break;
            case 300:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    refreshDoorAction(getCurrentDoor());

                } else {
                    android.support.v7.app.AlertDialog.Builder builder;
                    builder = new android.support.v7.app.AlertDialog.Builder(this);
                    android.support.v7.app.AlertDialog alertDialog;
                    builder.setTitle(getString(R.string.main_gps_permission_title));
                    builder.setMessage(getString(R.string.main_gps_permission_msg));

                    builder.setNegativeButton(getString(R.string.main_gps_permission_ok_btn),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();

                                    dialog.dismiss();
                                    checkLocationPermission();
                                }
                            });
                    alertDialog = builder.create();
                    alertDialog.show();
                }
                break;
        }
    }

    // endregion

    // region home background functions

    protected void showPhotoChoiceDialog() {
        // Offers camera, gallery or a reset to the default image. Without the permissions it
        // returns at once; the 200 branch of onRequestPermissionsResult calls it again once they
        // are granted.
        if (!checkCameraStoragePermission()) {
            return;
        }

        DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                launchCamera();
            }
        };

        DialogInterface.OnClickListener galleryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                launchGallery();
            }
        };

        DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                PermissionRelatedDataModel current = getCurrentDoor();
                if (current == null) {
                    return;
                }

                // Null image bytes ask the server to reset the background; uploadDoorImage shows
                // the default image when the returned URL is empty.
                uploadDoorImage(current.getUserId(), current.getDoorId(), null);
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.photo_upload_title))
                .setPositiveButton(getString(R.string.photo_button_camera_title), cameraListener)
                .setNeutralButton(getString(R.string.photo_button_gallery_title), galleryListener)
                .setNegativeButton(getString(R.string.photo_button_default_title), defaultListener)
                .show();
    }

    /**
     * Builds a unique tmp_<millis>.jpg path under Pictures/imageSample on external storage,
     * creating the folder if needed, and exposes the file through the app's FileProvider.
     * cameraImagePath keeps the plain file path for readCameraResult.
     */
    private void launchCamera() {
        String tmpName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        String extStorageDirectory = Environment.getExternalStorageDirectory() + "/Pictures";
        File file = new File(extStorageDirectory, "imageSample");
        File newfile = new File(file, tmpName);

        Uri outputFileUri = null;
        if (!file.exists()) {
            file.mkdirs();
        }

        outputFileUri = FileProvider.getUriForFile(
                this, this.getPackageName() + ".provider", newfile);

        cameraImagePath = newfile.getPath();

        // 카메라에 일정 권한 부여 안드로이드 7.0
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24, read and write access to the output is granted to these camera packages
            // by name.
            grantUriPermission("com.android.camera", Uri.parse(cameraImagePath), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.android.camera", outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", Uri.parse(cameraImagePath), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is set only above KitKat. Without it, ACTION_IMAGE_CAPTURE returns only a
        // small bitmap in the "data" extra, which onActivityResult passes to
        // readCapturedThumbnail.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri); //저장경로 지정
        }

        startActivityForResult(cameraIntent, 0);
    }

    /**
     * Result code 1 is handled by handleGalleryResult in onActivityResult.
     */
    private void launchGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("vnd.android.cursor.dir/image");
        startActivityForResult(galleryIntent, 1);
    }

    private String cameraImagePath;

    /**
     * The first decode reads only the bounds (inJustDecodeBounds). The real decode uses
     * inSampleSize 4, so a 4000 by 3000 photo loads as 1000 by 750. The EXIF rotation is applied
     * before upload, and an IO error is printed with nothing uploaded.
     */
    private void readCameraResult() {
        Bitmap bmp;
        Bitmap rotatedBmp;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cameraImagePath, options);
            options.inSampleSize = 4;

            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(cameraImagePath, options);

            ExifInterface exif = new ExifInterface(cameraImagePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int exifDegree = exifOrientationToDegrees(exifOrientation);

            rotatedBmp = BitmapUtil.rotateImage(bmp, exifDegree);

            PermissionRelatedDataModel current = getCurrentDoor();
            if (current == null) {
                return;
            }
            uploadDoorImage(current.getUserId(), current.getDoorId(), BitmapUtil.bitmapToByteArray(rotatedBmp));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the small bitmap from the "data" extra and passes its bytes through getResizeBitmap
     * with 0 before upload. Missing extras or no current door stop the upload.
     */
    private void readCapturedThumbnail(Intent data) {
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }

        Bitmap imageBitmap = (Bitmap) extras.get("data");

        PermissionRelatedDataModel current = getCurrentDoor();
        if (current == null) {
            return;
        }
        uploadDoorImage(current.getUserId(), current.getDoorId(), AppUtils.getResizeBitmap(BitmapUtil.bitmapToByteArray(imageBitmap), 0));
    }

    /**
     * Picks from the photos content provider are read through a stream copy, and every other URI
     * by resolving its file path.
     */
    private void handleGalleryResult(Intent data) {
        final Uri imageUri = data.getData();
        if (imageUri == null) {
            return;
        }

        byte[] imageBytes = null;
        if (imageUri.toString().startsWith("content://com.google.android.apps.photos.content")) {
            imageBytes = readGooglePhotoBytes(imageUri);
        } else {
            imageBytes = readImageFromUri(imageUri);
        }

        PermissionRelatedDataModel current = getCurrentDoor();
        if (current == null) {
            return;
        }
        uploadDoorImage(current.getUserId(), current.getDoorId(), imageBytes);
    }

    /**
     * Resolves the file path, reads its EXIF rotation, loads the file reduced by 4 and rotates it.
     * A file whose EXIF cannot be read gives null.
     */
    protected byte[] readImageFromUri(Uri imageUri) {
        String imagePath = getImagePathFromUri(imageUri);

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif == null) {
            return null;
        }

        int exifOrientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int exifDegree = exifOrientationToDegrees(exifOrientation);

        Bitmap rotatedBmp = BitmapUtil.rotateImage(AppUtils.getResizeFileImage(imagePath, 4), exifDegree);

        return BitmapUtil.bitmapToByteArray(rotatedBmp);
    }

    /**
     * Copies the content stream into imageDir/DoorHomeBackImg.png in app-private storage, because
     * ExifInterface and getResizeFileImage here take a file path. That file is overwritten on each
     * pick, and any exception returns null.
     */
    protected byte[] readGooglePhotoBytes(Uri uri) {
        try {
            byte[] result = null;
            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                ContextWrapper cw = new ContextWrapper(this);
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File file = new File(directory, "DoorHomeBackImg.png");
                copyStreamToFile(inputStream, file);

                String imagePath = file.getPath();
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (exif == null) {
                    return null;
                }

                int exifOrientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int exifDegree = exifOrientationToDegrees(exifOrientation);

                Bitmap rotatedBmp = BitmapUtil.rotateImage(AppUtils.getResizeFileImage(imagePath, 4), exifDegree);
                result = BitmapUtil.bitmapToByteArray(rotatedBmp);
            }
            return result;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies in 4 KB chunks until read returns -1. The output is closed by try-with-resources and
     * the input in the finally block, so the caller's stream is always closed. Errors are printed,
     * not thrown, so a partly written file can remain.
     */
    void copyStreamToFile(InputStream inputStream, File outputFile) {
        try {
            try (OutputStream out = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                out.flush();
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the DATA column of the first row for the URI; the cursor is closed in every case.
     */
    protected String getImagePathFromUri(Uri uri) {
        Cursor cursor = null;
        String[] proj = {MediaStore.Images.Media.DATA};

        try {
            cursor = getContentResolver().query(uri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uploads the image bytes (null for a reset) and applies the URL the server returns. An empty
     * URL deletes the cached file and shows the default background. When bytes were given they are
     * decoded, saved under the URL's file name and shown; without bytes, the cached file or a
     * download is shown. The list thumbnails are rebuilt and a confirmation follows, and a
     * non-SUCCESS result or a failure skips all of this.
     */
    private void uploadDoorImage(final long userId, final long doorId, final byte[] dataBytes) {
        showProgress();
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.updateDoorImage(userId, doorId, dataBytes, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onSuccess(Object result) {
                ImageUploadResponse response = (ImageUploadResponse) result;
                if (response.getResultType() == ResultType.SUCCESS) {
                    String backImgUrl = response.getData();
                    if (getCurrentDoor() != null) {
                        getCurrentDoor().setDoorBgUrl(backImgUrl);
                    }

                    if (backImgUrl.equals("")) {
                        clearDoorBackImage(userId, doorId);
                        Bitmap defBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background);
                        setBackgroundBitmap(defBitmap);
                        populateDoorList(permissionList);
                    } else {
                        if (dataBytes != null) {
                            Bitmap bm = BitmapFactory.decodeByteArray(dataBytes, 0, dataBytes.length);
                            saveBackImageFile(backImgUrl, bm);
                            setBackgroundBitmap(bm);
                            populateDoorList(permissionList);
                        } else {
                            Bitmap cacheBitmap = loadBackgroundBitmap(backImgUrl);
                            if (cacheBitmap == null) {
                                loadImageAsync(backImgUrl, null);
                            } else {
                                setBackgroundBitmap(cacheBitmap);
                            }
                            populateDoorList(permissionList);
                        }
                    }

                    showHomeTitleMessage();
                }
                hideProgress();
            }

            @Override
            public void onFail(String resultMsg) {
                hideProgress();
            }
        });
    }

    /**
     * The stored URL and path are cleared only when deleting the file reports success, so a failed
     * delete keeps the old entries.
     */
    private void clearDoorBackImage(long userId, long doorId) {
        AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
        boolean fileDelete = Boolean.valueOf(AppUtils.deleteFileImage(this, appInfo.getDoorBackFilePath(userId, doorId)));
        if (fileDelete) {
            appInfo.setDoorBackUrl(userId, doorId, "");
            appInfo.setDoorBackFilePath(userId, doorId, "");
        }
    }

    private void saveDoorBackImage(long userId, long doorId, String backImgUrl, Bitmap backImg) {
        Uri uriImgUrl = Uri.parse(backImgUrl);
        String fileName = new File(uriImgUrl.getPath()).getName();

        if (AppUtils.isFileExists(this, fileName)) {
            return;
        }

        AppUtils.saveImageToFile(this, backImg, fileName);
    }

    /**
     * The file name is the last path segment of the URL: a URL whose path ends in /img/door1.png
     * is stored as door1.png. An existing file with that name is kept, so a new image needs a new
     * URL to replace what is cached.
     */
    private void saveBackImageFile(String backImgUrl, Bitmap backImg) {
        Uri uriImgUrl = Uri.parse(backImgUrl);
        String fileName = new File(uriImgUrl.getPath()).getName();

        if (AppUtils.isFileExists(this, fileName)) {
            return;
        }

        AppUtils.saveImageToFile(this, backImg, fileName);
    }

    /**
     * Cache lookup with the same file-name rule as saveBackImageFile; returns null when nothing is
     * cached.
     */
    private Bitmap loadBackgroundBitmap(String url) {
        Uri uriImgUrl = Uri.parse(url);
        String fileName = new File(uriImgUrl.getPath()).getName();

        if (AppUtils.isFileExists(this, fileName)) {
            return AppUtils.getFileImage(this, fileName);
        } else {
            return null;
        }
    }

    private Bitmap backgroundBitmap;
    private Bitmap topBackgroundBitmap;

    /**
     * Shows the bitmap as the home background and a crop of its top 23.5 percent as the drawer
     * header: a 1080 by 1920 bitmap gives a 1080 by 451 strip. A null bitmap changes nothing.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }

        backgroundBitmap = bitmap;
        backgroundImg.setImageBitmap(backgroundBitmap);

        int width = backgroundBitmap.getWidth();
        int height = Math.round((float) backgroundBitmap.getHeight() * 0.235f);
        topBackgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, width, height);
        navBackgroundImg.setImageBitmap(topBackgroundBitmap);
    }

    /**
     * Re-encodes the bitmap and decodes it at a quarter of each side, rounds it and shows it. A
     * null bitmap is replaced by the default background.
     */
    private void setImageViewBitmap(Bitmap bitmap, ImageView view) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background);
        }

        byte[] bitmapBytes = BitmapUtil.bitmapToByteArray(bitmap);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap reflection = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);
        reflection = BitmapUtil.getRoundedBitmapNoFilter(reflection);
        view.setImageBitmap(reflection);
    }

    /**
     * With no door or no URL the default image is shown. Otherwise the cached file is used, and a
     * missing file starts a download to the home background.
     */
    private void loadDoorBackground(PermissionRelatedDataModel model) {
        if (model == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background);
            setBackgroundBitmap(bitmap);
            return;
        }

        String backUrl = model.getDoorBgUrl();
        if (backUrl == null || backUrl.equals("")) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background);
            setBackgroundBitmap(bitmap);
            return;
        }

        // Cache First
        Bitmap cachedBitmap = loadBackgroundBitmap(backUrl);
        if (cachedBitmap == null) {
            loadImageAsync(backUrl, null);
        } else {
            setBackgroundBitmap(cachedBitmap);
        }
    }

    /**
     * A null view sends the result to the home background; a view sends it to that list thumbnail.
     */
    private void loadImageAsync(String imageUrl, ImageView view) {
        ImageLoadTask task = new ImageLoadTask();
        task.setTarget(imageUrl, view);
        task.execute(new String[]{imageUrl});
    }

    /**
     * Listens for Bluetooth, connectivity, Wi-Fi and GPS changes and refreshes the matching alarm
     * flags. The receiver is created only while the field is null, and onPause unregisters and
     * clears it, so each resume registers a new one.
     */
    private void registerStatusReceiver() {
        if (statusReceiver == null) {
            statusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts that arrive before the first updateAlarmData are ignored.
                    if (alarmData == null) {
                        return;
                    }

                    alarmData.setWifiOff(AppUtils.isWifiOff(context));
                    alarmData.setMobileOff(AppUtils.isMobileOff(context));
                    alarmData.setBleOff(AppUtils.isBleOff());

                    if (getCurrentDoor() != null) {
                        if (AppInfo.getInstance(context).getSmartEvsaToData(getCurrentDoor().getDoorId()).getSmartOpen()) {
                            alarmData.setGpsOff(AppUtils.isGpsOff(context));
                        } else {
                            alarmData.setGpsOff(false);
                        }
                    }

                    updateAlarmViews(alarmData);
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.location.GPS_ENABLED_CHANGE");
        registerReceiver(statusReceiver, filter);
    }

    /**
     * Must follow registerStatusReceiver; onResume and onPause keep the calls paired.
     */
    private void unregisterStatusReceiver() {
        unregisterReceiver(statusReceiver);
        statusReceiver = null;
    }

    /**
     * The account text is set at once, and ProfileCacheThread is started to fill the profile cache
     * that updateNavProfileImage reads.
     */
    private void loadProfileInfo() {
        if (userModel != null) {
            navAccountText.setText(userModel.getAccount());
        }

        new ProfileCacheThread(this, null).start();
    }

    // endregion

    // region bridge request functions

    private void requestBridgeResult(long cmdUid) {
        // Asks the server for the outcome of bridge command cmdUid. A SUCCESS control result
        // applies the state and ends the countdown. Any other answer waits for the next poll while
        // bridgeCountTime is above 0, and resets the screen once the countdown is spent. A
        // response that is not SUCCESS, or a network failure, resets at once.
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestBridgeResult(cmdUid,
                new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                RequestBridgeResult.Response response = (RequestBridgeResult.Response) result;
                DLog.d("requestBridgeResult result = " + response.getResultType());
                switch (response.getResultType()) {
                    case SUCCESS:
                        DLog.d("requestBridgeResult data = " + response.getData());
                        PushDataModel model = parsePushData(response.getData());
                        if (model != null) {
                            if (model.getBridgeControlResultType() == BridgeControlResultType.SUCCESS) {
                                bridgeCmdUid = -1;
                                DoorStateData data = toDoorStateData(model);
                                long statusTime = model.getMsgTime().getTime();
                                handleBridgeStatusCheck(data, model.getBridgeControlResultType(), statusTime);
                                // With the countdown at 0 the poller runs at most once more, and
                                // that run sends nothing because bridgeCmdUid is -1.
                                bridgeCountTime = 0;
                                break;
                            }

                            // bridgeCountTime is read as it stands when the response arrives,
                            // after the poller has already taken its 2000 ms off.
                            if (bridgeCountTime > 0) {
                                return;
                            }

                            bridgeCmdUid = -1;
                            String text = getString(R.string.main_door_status_last_check)
                                    + " " + formatTime(System.currentTimeMillis());
                            bridgeStatusCheckBtn.setText(text);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetDoorMotion();
                                }
                            });
                            break;
                        }

                        if (bridgeCountTime > 0) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetDoorMotion();
                            }
                        });
                        break;
                    // A response that is not SUCCESS resets the motion, but bridgeCmdUid is kept,
                    // so a later poll can still deliver the result.
                    default:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetDoorMotion();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onFail(String resultMsg) {
                // A network failure ends the wait: the id is cleared, so the remaining poller runs
                // send nothing.
                bridgeCmdUid = -1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetDoorMotion();
                    }
                });
            }
        });
    }

    /**
     * Returns null for null, empty or unparsable JSON.
     */
    private PushDataModel parsePushData(String json) {
        try {
            if (json != null && !json.equals("")) {
                JSONObject object = new JSONObject(json);
                return new PushDataModel(object);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On success, stores the command id and starts polling after bridgePollInterval, with the
     * countdown set to what remains of bridgeWaitingTime: 20000 - 6000 = 14000 ms with the
     * defaults. A rejected or failed request ends the wait through refreshConnectionMode.
     */
    private void requestBridgeDoorStatus(final PermissionRelatedDataModel current) {
        ApiServer20.getInstance(this, AppType.EVSATO_ORG)
                .requestDoorStatusByBridge(current.getDoorId(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                RequestDoorStatusByBridge.Response response = (RequestDoorStatusByBridge.Response) result;
                if (response.getResultType() != ResultType.SUCCESS) {
                    bridgeCmdUid = -1;
                    refreshConnectionMode(current);
                    return;
                }

                bridgeCmdUid = response.getData();
                handler.postDelayed(bridgeResultPoller, bridgePollInterval);
                bridgeCountTime = bridgeWaitingTime - bridgePollInterval;
            }

            @Override
            public void onFail(String resultMsg) {
                bridgeCmdUid = -1;
                refreshConnectionMode(current);
            }
        });
    }

    /**
     * Same flow as requestBridgeDoorStatus for an open command, with 0 passed as the second
     * argument.
     */
    private void requestBridgeDoorOpen(final PermissionRelatedDataModel current) {
        ApiServer20.getInstance(this, AppType.EVSATO_ORG)
                .requestDoorOpenByBridge(current.getDoorId(), 0, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                RequestDoorOpenByBridge.Response response = (RequestDoorOpenByBridge.Response) result;
                if (response.getResultType() != ResultType.SUCCESS) {
                    bridgeCmdUid = -1;
                    refreshConnectionMode(current);
                    return;
                }

                bridgeCmdUid = response.getData();
                handler.postDelayed(bridgeResultPoller, bridgePollInterval);
                bridgeCountTime = bridgeWaitingTime - bridgePollInterval;
            }

            @Override
            public void onFail(String resultMsg) {
                bridgeCmdUid = -1;
                refreshConnectionMode(current);
            }
        });
    }

    /**
     * Same flow as requestBridgeDoorStatus for a close command.
     */
    private void requestBridgeDoorClose(final PermissionRelatedDataModel current) {
        ApiServer20.getInstance(this, AppType.EVSATO_ORG)
                .requestDoorCloseByBridge(current.getDoorId(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                RequestDoorCloseByBridge.Response response = (RequestDoorCloseByBridge.Response) result;
                if (response.getResultType() != ResultType.SUCCESS) {
                    bridgeCmdUid = -1;
                    refreshConnectionMode(current);
                    return;
                }

                bridgeCmdUid = response.getData();
                handler.postDelayed(bridgeResultPoller, bridgePollInterval);
                bridgeCountTime = bridgeWaitingTime - bridgePollInterval;
            }

            @Override
            public void onFail(String resultMsg) {
                bridgeCmdUid = -1;
                refreshConnectionMode(current);
            }
        });
    }

    // endregion

    // region bluetooth pairing

    private boolean isPairedDevice(String bleMac) {
        // When the door's MAC is among the system's bonded devices, asks the user to unpair and
        // returns true, so connectBle stops. The comparison is an exact string match.
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                DLog.d("isPairing bleMac : " + bleMac + " device : " + device.getAddress());
                if (device.getAddress().equals(bleMac)) {
                    showUnpairDialog();
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private void removeBond(BluetoothDevice device) {
        try {
            device.getClass().getMethod("removeBond", (Class[]) null).invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens Bluetooth settings when an activity handles that action, and sets
     * bluetoothSettingsOpened so that the focus gain on return does not reconnect.
     */
    private void showUnpairDialog() {
        showMessageDialogAlt(getString(R.string.main_register_unpaired_confirm_msg), DialogType.WARRING,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        bluetoothSettingsOpened = true;
                        closeMessageDialogAlt();
                    }
                });
    }

    // endregion

    // region image load functions

    private class ImageLoadTask extends AsyncTask {
        /**
         * Downloads one image on a background thread and delivers it on the UI thread. targetView
         * null means the home background, otherwise a list thumbnail, and targetUrl names the
         * cache file.
         */
        ImageView targetView = null;
        String targetUrl;
        long requestTime;
        long responseTime;

        @Override
        protected Object doInBackground(Object[] objects) {
            String[] urls = (String[]) objects;
            return downloadBitmap(urls);
        }

        @Override
        protected void onPostExecute(Object bmp) {
            onDownloaded((Bitmap) bmp);
        }

        public void setTarget(String url, ImageView view) {
            targetView = view;
            targetUrl = url;
        }

        /**
         * Opens the first URL, decodes the body as a bitmap and always disconnects. An IO error or
         * a body that does not decode gives null.
         */
        protected Bitmap downloadBitmap(String... strings) {
            Bitmap result = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream in = connection.getInputStream()) {
                    result = BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return result;
        }

        /**
         * A null bitmap leaves the background unchanged or puts the default image on a thumbnail,
         * and nothing is cached.
         */
        protected void onDownloaded(Bitmap bmp) {
            if (targetView == null) {
                setBackgroundBitmap(bmp);
            } else {
                setImageViewBitmap(bmp, targetView);
            }

            // 비트맵을 파일로 저장한다.
            if (bmp != null) {
                saveBackImageFile(targetUrl, bmp);
            }
        }

        private Bitmap defaultBitmap() {
            return BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background);
        }
    }

    /**
     * Only the three rotation tags map to degrees. Normal, undefined and mirrored orientations
     * give 0, so mirrored images are not flipped.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    // endregion

}
