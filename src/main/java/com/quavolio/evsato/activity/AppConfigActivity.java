/*
 * Shows and edits the app's settings. Each choice is kept in the AppInfo singleton, and the
 * fingerprint, push-alarm, NFC, widget and favorite-door choices also send a full snapshot to the
 * server through ApiServer20.updateAppConfig. onCreate binds the views and listeners first.
 * loadSettings then copies stored values into the controls, starts a server version check and only
 * at its end clears the initializing flag that the NFC listener checks. Most listeners share one
 * lastClickTime field as a debounce, so a tap on one control within one or two seconds of a tap on
 * another is ignored or undone. When the auth type is EVSATO and the lock setting is stored as on,
 * a fingerprint or password dialog is shown over the loaded screen, and cancelling it finishes the
 * activity with RESULT_CANCELED.
 */
package com.quavolio.evsato.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.DoorListItem;
import com.quavolio.evsato.adapter.NotifyWidgetItem;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.DoorFavoritesChoiceDialog;
import com.quavolio.evsato.dialog.NotifyWidgetItemChoiceDialog;
import com.quavolio.evsato.dialog.OpenSourceLicenseDialog;
import com.quavolio.evsato.dialog.VersionAppUpdateDialog;
import com.quavolio.evsato.dialog.authentication.FingerPrintConfirmDialog;
import com.quavolio.evsato.dialog.authentication.PasswordConfirmDialog;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.MarketVersionChecker;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.api.MobileService.UpdateAppConfig;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.VersionCheckModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings screen: each control writes its value to AppInfo, and most also push the full config to
 * the server. When the auth type is EVSATO and the lock setting is on, the screen asks for a
 * fingerprint or password before use.
 */
public class AppConfigActivity extends BaseActivity {

    /**
     * These view fields are assigned in bindKService and must be set before loadSettings runs,
     * since loadSettings reads and sets every one of them; hiddenOptionLayout is made visible only
     * by onTouchEvent.
     */
    protected ToggleButton autoLoginSwitch;
    protected ToggleButton fingerSwitch;
    protected ToggleButton lockSwitch;
    protected ToggleButton nfcCardSwitch;
    protected ToggleButton alarmSwitch;
    protected ToggleButton notifyWidgetSwitch;
    protected Button notifyWidgetColorBtn;
    protected RelativeLayout notifyWidgetStyleLayout;
    protected Button notifyWidgetStyleBtn;
    protected Button favoritesBtn;
    protected Button openSourceBtn;
    protected Button versionBtn;
    protected TextView updateMsgView;
    protected LinearLayout hiddenOptionLayout;
    protected ToggleButton pathsenseGeofenceSwitch;

    /**
     * Stays true until the end of loadSettings; nfcCheckedListener returns early while it is set,
     * so loading the stored NFC value does not store it again, send it or open the NFC dialogs.
     */
    private boolean initializing = true;
    /**
     * Time of the last accepted tap, in SystemClock.elapsedRealtime milliseconds, shared by nearly
     * every click and check handler below; its starting value of 0 lets the first tap through.
     */
    private long lastClickTime = 0;
    private ToggleButton saveLogFileSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_config);

        // Binding comes before loadSettings because loadSettings calls setChecked on these fields;
        // a checked-change listener attached here runs during loading whenever the stored value
        // differs from the switch's current state.
        bindKService();
        updateLockSettingVisibility();
        loadSettings();

        // The lock prompt uses the same EVSATO condition under which updateLockSettingVisibility
        // shows the lock row.
        if (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO) {
            if (AppInfo.getInstance(getApplicationContext()).isLockSettingsUse()) {
                authenticateOnStart();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /* 뒤로가기 버튼 처리 */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A tap within 1000 ms of the last accepted tap anywhere on the screen is dropped, so
            // a double tap cannot call finish twice.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            finish();
        }
    };

    private long lastTouchTime = 0;
    private int touchCount = 0;

    /**
     * Reveals the hidden options after rapid taps on screen areas that no child view consumes.
     * lastTouchTime marks the start of a one-second window and is not moved by the taps inside it.
     * Example: a down at t=0 opens the window with count 0, and downs at 150, 300, 450, 600 and
     * 750 ms raise the count to 5 and show the layout, so six downs within one second are needed.
     * A down after 1000 ms starts a new window, and nothing here hides the layout again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() <= (lastTouchTime + 1000)) {
                touchCount++;
                if (touchCount >= 5) {
                    hiddenOptionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                lastTouchTime = System.currentTimeMillis();
                touchCount = 0;
            }
        }
        return super.onTouchEvent(event);
    }

    /* 뷰 초기화 및 리스너 등록 */
    private void bindKService() {
        ((ImageButton) findViewById(R.id.top_menu_left_button)).setOnClickListener(backClickListener);

        // Auto-login, alarm and widget switches use click listeners, which run after the
        // ToggleButton has already flipped, so those handlers read the new state and their
        // debounce branch flips it back; the other switches use checked-change listeners, which
        // also fire on programmatic setChecked calls.
        autoLoginSwitch = (ToggleButton) findViewById(R.id.app_auto_login_switch);
        autoLoginSwitch.setOnClickListener(autoLoginClickListener);
        fingerSwitch = (ToggleButton) findViewById(R.id.app_finger_switch);
        fingerSwitch.setOnCheckedChangeListener(fingerCheckedListener);
        lockSwitch = (ToggleButton) findViewById(R.id.app_lock_switch);
        lockSwitch.setOnCheckedChangeListener(lockCheckedListener);
        nfcCardSwitch = (ToggleButton) findViewById(R.id.app_nfc_card_use_switch);
        nfcCardSwitch.setOnCheckedChangeListener(nfcCheckedListener);
        alarmSwitch = (ToggleButton) findViewById(R.id.app_alarm_switch);
        alarmSwitch.setOnClickListener(alarmClickListener);
        notifyWidgetSwitch = (ToggleButton) findViewById(R.id.app_notify_bar_widget_control_use_switch);
        notifyWidgetSwitch.setOnClickListener(notifyWidgetClickListener);
        notifyWidgetColorBtn = (Button) findViewById(R.id.app_notify_bar_widget_bg_color_btn);
        notifyWidgetColorBtn.setOnClickListener(notifyWidgetColorClickListener);

        notifyWidgetStyleLayout = (RelativeLayout) findViewById(R.id.app_notify_bar_widget_style_layout);
        notifyWidgetStyleBtn = (Button) findViewById(R.id.app_notify_bar_widget_style_btn);
        notifyWidgetStyleBtn.setOnClickListener(notifyWidgetStyleClickListener);
        favoritesBtn = (Button) findViewById(R.id.app_favorites_btn);
        favoritesBtn.setOnClickListener(favoritesClickListener);
        openSourceBtn = (Button) findViewById(R.id.app_open_source_btn);
        openSourceBtn.setOnClickListener(openSourceClickListener);
        versionBtn = (Button) findViewById(R.id.app_version_btn);
        updateMsgView = (TextView) findViewById(R.id.app_update_msg_view);
        hiddenOptionLayout = (LinearLayout) findViewById(R.id.app_hidden_option_layout);
        saveLogFileSwitch = (ToggleButton) findViewById(R.id.app_save_to_log_file_switch);
        // The stored value is applied before the listener is attached on the next line, so loading
        // it does not run saveLogCheckedListener.
        saveLogFileSwitch.setChecked(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        saveLogFileSwitch.setOnCheckedChangeListener(saveLogCheckedListener);

        pathsenseGeofenceSwitch = (ToggleButton) findViewById(R.id.app_pathsense_geofence_use_switch);
        pathsenseGeofenceSwitch.setOnCheckedChangeListener(pathsenseGeofenceCheckedListener);
    }

    /* 인증타입에 따라 잠금설정 숨김여부 결정한다. */
    private void updateLockSettingVisibility() {
        // The lock-setting row is visible only for AuthType.EVSATO and set to GONE, taking no
        // layout space, for any other auth type.
        boolean evsatoUsed = (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO);

        RelativeLayout lockSettingLayout = (RelativeLayout) findViewById(R.id.app_lock_setting_layout);
        if (evsatoUsed) {
            lockSettingLayout.setVisibility(View.VISIBLE);
        } else {
            lockSettingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies each stored setting into its control and fills the widget, favorite and version
     * labels. Each setChecked here can run the checked-change listener bound earlier if it changes
     * the switch; only the NFC listener skips that, through initializing, which is cleared as the
     * last step.
     */
    private void loadSettings() {
        // 자동로그인 설정
        boolean autoLogin = AppInfo.getInstance(getApplicationContext()).getAutoLogin();
        autoLoginSwitch.setChecked(autoLogin);

        // 지문사용 설정
        boolean finger = AppInfo.getInstance(getApplicationContext()).getFingerprintUse();
        // The switch shows off when isFingerprintAvailable fails, whatever AppInfo holds for the
        // fingerprint choice.
        if (!isFingerprintAvailable()) {
            finger = false;
        }
        fingerSwitch.setChecked(finger);

        boolean lockSettingsUse = AppInfo.getInstance(getApplicationContext()).isLockSettingsUse();
        lockSwitch.setChecked(lockSettingsUse);

        // NFC사용 설정
        boolean nfcCard = AppInfo.getInstance(getApplicationContext()).isNfcCardUse();
        nfcCardSwitch.setChecked(nfcCard);

        // 푸시알람 설정
        boolean pushUse = AppInfo.getInstance(getApplicationContext()).getPushServiceUse();
        alarmSwitch.setChecked(pushUse);

        // 알림바 위젯 설정
        boolean notifyWidgetUse = AppInfo.getInstance(getApplicationContext()).isNotifyWidgetUse();
        notifyWidgetSwitch.setChecked(notifyWidgetUse);

        // 알림바 위젯 색 설정
        int notifyWidgetColor = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
        String colorName = getNotifyWidgetColorName(notifyWidgetColor);
        notifyWidgetColorBtn.setText(colorName);

        // 알림바 위젯 스타일 설정
        int notifyWidgetStyle = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetStyle();
        String styleName = getNotifyWidgetStyleName(notifyWidgetStyle);
        notifyWidgetStyleBtn.setText(styleName);

        // 알림바 위젯 스타일 기능 막기
        if (Build.MANUFACTURER.equals("OPPO") || Build.MANUFACTURER.equals("HUAWEI") || Build.MANUFACTURER.equals("vivo") || Build.MANUFACTURER.equals("Xiaomi")) {
            // On these four manufacturers, matched case-sensitively against Build.MANUFACTURER,
            // the style button shows the style 0 name, is disabled and has its row hidden; the
            // stored style is not changed, so saveAppConfigToServer still sends it.
            int initStyle = 0;
            styleName = getNotifyWidgetStyleName(initStyle);
            notifyWidgetStyleBtn.setText(styleName);
            notifyWidgetStyleBtn.setEnabled(false);
            notifyWidgetStyleLayout.setVisibility(View.GONE);
        }

        // 즐겨찾기 설정
        long doorId = AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId();
        // The label comes from DoorListData.getDoorName for the stored favorite door id.
        String doorName = DoorListData.getDoorName(doorId);
        favoritesBtn.setText(doorName);

        // 버전 정보 설정
        versionBtn.setText("ver " + AppInfo.getInstance(getApplicationContext()).getCurrentVersion());
        // The label starts from the locally stored version; requestVersionCheck2 asks the server
        // asynchronously, and updateMsgView is filled in later only if that request succeeds.
        requestVersionCheck2();

        AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
        // If this changes the switch, pathsenseGeofenceCheckedListener runs, normally passes its
        // debounce because lastClickTime is still 0, stores the same value and calls
        // reloadSmartKeyData.
        pathsenseGeofenceSwitch.setChecked(appInfo.isPathsenseGeofenceUse());

        // Cleared last so the NFC guard covers only the setChecked calls made while loading.
        initializing = false;
    }

    /* 리스너 등록 */
    View.OnClickListener autoLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toggle has already flipped when onClick runs, so a tap inside the 1000 ms window
            // is undone by flipping it back; setChecked does not call a click listener, so this
            // does not re-enter. Auto-login is only stored in AppInfo and is not part of the
            // server snapshot.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                autoLoginSwitch.setChecked(!autoLoginSwitch.isChecked());
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // 자동로그인 설정 변경
            boolean isChecked = autoLoginSwitch.isChecked();
            AppInfo.getInstance(getApplicationContext()).setAutoLogin(isChecked);
        }
    };

    /* 리스너 등록 */
    CompoundButton.OnCheckedChangeListener fingerCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning on is accepted only when isFingerprintAvailable passes; otherwise
            // setChecked(false) re-enters this listener through the off branch, which stores false
            // and sends the snapshot. This listener has no initializing check, so a change that
            // loadSettings makes to the switch is also stored and sent.
            if (isChecked) {
                if (!isFingerprintAvailable()) {
                    fingerSwitch.setChecked(false);
                } else {
                    AppInfo.getInstance(getApplicationContext()).setFingerprintUse(isChecked);
                    saveAppConfigToServer();
                }
            } else {
                AppInfo.getInstance(getApplicationContext()).setFingerprintUse(isChecked);
                saveAppConfigToServer();
            }
        }
    };

    /* 리스너 등록 */
    CompoundButton.OnCheckedChangeListener nfcCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (initializing) {
                return;
            }

            // Turning on requires AppUtils.isNFCAdapter to pass. Otherwise setChecked(false)
            // re-enters this listener with false, storing and sending that, and the warning
            // follows. When accepted, the value is stored and sent before the guide opens.
            if (isChecked) {
                if (!AppUtils.isNFCAdapter(getApplicationContext())) {
                    nfcCardSwitch.setChecked(false);
                    showNfcNotSupported();
                } else {
                    AppInfo.getInstance(getApplicationContext()).setNfcCardUse(isChecked);
                    saveAppConfigToServer();
                    showNfcGuide();
                }
            } else {
                AppInfo.getInstance(getApplicationContext()).setNfcCardUse(isChecked);
                saveAppConfigToServer();
            }
        }
    };

    /**
     * Stores the lock choice only in AppInfo, where onCreate reads it to decide whether
     * authenticateOnStart runs; it is not included in the server snapshot.
     */
    CompoundButton.OnCheckedChangeListener lockCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppInfo.getInstance(getApplicationContext()).setLockSettingsUse(isChecked);
        }
    };

    /* 리스너 등록 */
    View.OnClickListener alarmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses a 2000 ms window rather than 1000; a rejected tap is undone the same way as for
            // auto-login.
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                alarmSwitch.setChecked(!alarmSwitch.isChecked());
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // 푸시알람 설정 변경
            boolean isChecked = alarmSwitch.isChecked();
            AppInfo.getInstance(getApplicationContext()).setPushServiceUse(isChecked);
            saveAppConfigToServer();
        }
    };

    /* 리스너 등록 */
    View.OnClickListener notifyWidgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Like the alarm switch, a rejected tap within 2000 ms is flipped back.
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                notifyWidgetSwitch.setChecked(!notifyWidgetSwitch.isChecked());
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // 알림바 위젯 설정 변경
            boolean isChecked = notifyWidgetSwitch.isChecked();
            AppInfo.getInstance(getApplicationContext()).setNotifyWidgetUse(isChecked);
            saveAppConfigToServer();

            // After storing and sending, KService is told to reload so the notification-bar widget
            // follows the new switch state.
            sendNotifyWidgetReload();
        }
    };

    /* 리스너 등록 */
    View.OnClickListener notifyWidgetColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only opens the color dialog; the value is stored, sent and the widget reloaded in
            // that dialog's callback.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // 알림바 위젯 배경색 설정
            showNotifyWidgetColorDialog();
        }
    };

    /* 리스너 등록 */
    View.OnClickListener notifyWidgetStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only opens the style dialog; on the four manufacturers handled in loadSettings the
            // button is disabled, so this does not run from it.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // 알림바 위젯 스타일 설정
            showNotifyWidgetStyleDialog();
        }
    };

    /* 리스너 등록 */
    View.OnClickListener favoritesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only opens the favorite-door dialog, which stores and sends the choice itself.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // 즐겨찾기 설정
            showFavoritesDialog();
        }
    };

    /* 리스너 등록 */
    View.OnClickListener openSourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // 오픈소스 라이선스 표시
            showOpenSourceLicense();
        }
    };

    CompoundButton.OnCheckedChangeListener saveLogCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The listener is detached while the switch is flipped back, so the revert is not
            // handled as a new change and lastClickTime is not touched.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!isChecked);
                buttonView.setOnCheckedChangeListener(this);
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // AppInfo is written before updateLogFileSetting because that method reads the value
            // back from AppInfo rather than taking it as an argument.
            AppInfo.getInstance(getApplicationContext()).setSaveLogFile(isChecked);

            updateLogFileSetting();
        }
    };

    CompoundButton.OnCheckedChangeListener pathsenseGeofenceCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same revert as the log-file switch: detach, flip back, reattach inside the window.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!isChecked);
                buttonView.setOnCheckedChangeListener(this);
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The geofence choice is only stored in AppInfo; reloadSmartKeyData then asks the
            // bound service to load its data again.
            AppInfo.getInstance(getApplicationContext()).setPathsenseGeofenceUse(isChecked);

            reloadSmartKeyData();
        }
    };

    // NFC 카드 사용 안내 팝업
    private void showNfcGuide() {
        // Builds one message from nine strings joined by blank lines and single line breaks. Its
        // confirm button passes the shared 1000 ms debounce, closes the guide and then calls
        // checkNfcEnabled. Because that tap sets lastClickTime, a tap on the follow-up prompt's
        // button within 2000 ms is ignored.
        String message = getResources().getString(R.string.app_config_nfc_card_use_guide_msg1) + "\n\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg2) + "\n\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg3) + "\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg4) + "\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg5) + "\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg6) + "\n\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg7) + "\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg8) + "\n "
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg9);
        showMessageDialogAlt(message, DialogType.INFORMATION, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                closeMessageDialogAlt();
                checkNfcEnabled();
            }
        });
    }

    // NFC가 꺼져 있으면 NFC 설정 화면으로 안내
    private void checkNfcEnabled() {
        // The prompt appears only when AppUtils.isNFCEnable reports NFC off; its button opens the
        // system NFC settings screen through the "android.settings.NFC_SETTINGS" action before
        // closing the prompt.
        if (!AppUtils.isNFCEnable(getApplicationContext())) {
            String message = getResources().getString(R.string.app_config_nfc_card_use_setting_msg);
            showMessageDialogAlt(message, DialogType.INFORMATION, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    startActivity(new Intent("android.settings.NFC_SETTINGS"));
                    closeMessageDialogAlt();
                }
            });
        }
    }

    // NFC 미지원 단말 안내
    private void showNfcNotSupported() {
        // The warning is shown with a null button listener.
        String message = getResources().getString(R.string.app_config_nfc_card_use_not_support);
        showMessageDialog(message, DialogType.WARRING, null);
    }

    /**
     * Does nothing while the inherited service field is null; otherwise asks it to load the smart
     * key data again.
     */
    private void reloadSmartKeyData() {
        if (service == null) {
            return;
        }

        service.smartEvsaToDataLoad();
    }


    /**
     * Sends KService an intent with the action "notifyWidgetAction" and the extra action=reload;
     * startService delivers it to the running service or starts the service first.
     */
    private void sendNotifyWidgetReload() {
        // 스마트도어정보 다시 불러오도록 직접 재시작 명령 한다. 알림바 위젯 연결용
        Intent intent = new Intent(AppConfigActivity.this, KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");
        startService(intent);
    }

    /* 서버에 앱 설정 저장 */
    private void saveAppConfigToServer() {
        // Builds the request from AppInfo, not from the switches, so every caller must store its
        // change in AppInfo first; each call sends the whole snapshot, not just the changed field.
        // Booleans become 1 or 0, so push on, widget off and NFC on give useNoti=1,
        // useNotiBarWidget=0 and useSmartNfc=1.
        AppInfo appInfo = AppInfo.getInstance(AppConfigActivity.this);

        long favDoorId = appInfo.getFavoritesDoorId();
        int useFinger = appInfo.getFingerprintUse() ? 1 : 0;
        int useNoti = appInfo.getPushServiceUse() ? 1 : 0;
        int useNotiBarWidget = appInfo.isNotifyWidgetUse() ? 1 : 0;
        int widgetColor = appInfo.getNotifyWidgetColor();
        int widgetStyle = appInfo.getNotifyWidgetStyle();
        int useNfc = appInfo.isNfcCardUse() ? 1 : 0;

        AppConfigModel appConfig = new AppConfigModel();
        appConfig.setFavDoorId(favDoorId);
        appConfig.setUseFingerprint(useFinger);
        appConfig.setUseNoti(useNoti);
        appConfig.setUseNotiBarWidget(useNotiBarWidget);
        appConfig.setNotiBarWidgetBackColorType(widgetColor);
        appConfig.setNotiBarWidgetType(widgetStyle);
        appConfig.setUseSmartNfc(useNfc);

        // The result is set to RESULT_OK only for a SUCCESS response, so the calling screen can
        // tell that the server config changed; a failed request or any other result type is
        // dropped, and AppInfo keeps the value already stored.
        ApiServer20.getInstance(AppConfigActivity.this, KAppInfo.getAppType()).updateAppConfig(appConfig, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                UpdateAppConfig.Response res = (UpdateAppConfig.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    setResult(RESULT_OK);
                }
            }

            @Override
            public void onFail(String errorMessage) {
                return;
            }
        });
    }

    /**
     * Asks the server for version data; only a SUCCESS response reaches applyVersionCheck, and a
     * failure leaves updateMsgView unchanged.
     */
    private void requestVersionCheck2() {
        ApiServer20.getInstance(AppConfigActivity.this, KAppInfo.getAppType()).requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                final RequestVersionCheck.Response res = (RequestVersionCheck.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    applyVersionCheck(res);
                }
            }

            @Override
            public void onFail(String error) {
                return;
            }
        });
    }

    /**
     * Takes the server's latest version as marketVersion and the installed version as
     * currentVersion, then posts updateCheckRunnable with runOnUiThread so the view is changed on
     * the UI thread whatever thread delivers the callback.
     */
    private void applyVersionCheck(RequestVersionCheck.Response res) {
        final VersionCheckModel data = res.getData();
        data.setCurrentVersion(AppInfo.getInstance(getApplicationContext()).getCurrentVersion());

        marketVersion = data.getLastVersion();
        currentVersion = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();

        runOnUiThread(updateCheckRunnable);
    }

    /**
     * Core 로직: 플레이 스토어 버전 확인
     */
    private void checkMarketVersionAsync() {
        // Runs checkMarketVersion on a new thread so the store lookup stays off the UI thread; its
        // result comes back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkMarketVersion();
            }
        }).start();
    }

    /**
     * 마켓버전 확인
     */
    String marketVersion;
    /**
     * marketVersion and currentVersion are written by either applyVersionCheck or
     * checkMarketVersion and read by updateCheckRunnable, so both sources feed the same
     * comparison.
     */
    String currentVersion;

    /**
     * Reads the latest version from MarketVersionChecker for this package instead of the server,
     * logs both versions and posts the same runnable; a null version makes the runnable return
     * without touching the view.
     */
    private void checkMarketVersion() {
        marketVersion = MarketVersionChecker.getMarketVersionFast(getPackageName());
        currentVersion = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();

        DLog.d(String.format(Locale.getDefault(), "App Version marketVersion = %s currentVersion = %s", marketVersion, currentVersion));

        runOnUiThread(updateCheckRunnable);
    }

    /**
     * Needs both versions to be non-null. When the market version is newer, the message becomes
     * tappable and opens the store page after a 2000 ms debounce. Otherwise it shows the
     * newest-version text, and any listener set by an earlier run stays attached.
     */
    Runnable updateCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (marketVersion == null || currentVersion == null) {
                return;
            }

            if (isNewerVersion(marketVersion, currentVersion)) {
                updateMsgView.setText(R.string.app_config_update_version);
                updateMsgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        // 구글 마켓으로 이동
                        openPlayStore();
                    }
                });
            } else {
                updateMsgView.setText(R.string.app_config_newest_version);
            }
        }
    };

    /**
     * 버전 비교.
     *
     * @param market 최신(마켓) 버전
     * @param server 현재 설치된 앱 버전
     */
    private boolean isNewerVersion(final String market, final String server) {
        // Compares major, minor and bugfix of the first argument against the second and returns
        // true only when the first is greater at the first part that differs. Example: "2.1.0"
        // against "1.9.9" is true by major, "1.3.9" against "1.4.0" is false because minor 3 is
        // below 4, and equal versions give false.
        int deviceMajor = parseVersionPart(market, 1);
        int deviceMinor = parseVersionPart(market, 2);
        int deviceBugfix = parseVersionPart(market, 3);

        int serverMajor = parseVersionPart(server, 1);
        int serverMinor = parseVersionPart(server, 2);
        int serverBugfix = parseVersionPart(server, 3);

        if (deviceMajor == serverMajor && deviceMinor == serverMinor && deviceBugfix > serverBugfix) {
            return true;
        } else if (deviceMajor == serverMajor && deviceMinor > serverMinor) {
            return true;
        } else if (deviceMajor > serverMajor) {
            return true;
        }

        return false;
    }

    /**
     * Returns the part-th dot-separated number (counting from 1) by dropping part−1 leading
     * segments, then cutting at the next dot or, in the last segment, at "(". Example:
     * "2.10.3(45)" with part 3 becomes "10.3(45)", then "3(45)", and gives 3. With fewer dots,
     * indexOf returns -1 and substring(0) keeps the last segment, so "2.1" gives 1 for part 3.
     * Each part must be plain digits, or Integer.valueOf throws NumberFormatException.
     */
    private int parseVersionPart(final String ver, int part) {
        String search = ver;
        for (int i = 0; i < part - 1; i++) {
            int pos = search.indexOf(".");
            search = search.substring(pos + 1);
        }

        int pos = search.indexOf(".");
        String result = "";
        if (pos == -1) {
            int pos2 = search.indexOf("(");
            if (pos2 == -1) {
                result = search.substring(0, search.length());
            } else {
                result = search.substring(0, pos2);
            }
        } else {
            result = search.substring(0, pos);
        }

        return Integer.valueOf(result);
    }

    /**
     * Held in a field so the button listeners, created before the dialog object exists, can
     * dismiss it.
     */
    VersionAppUpdateDialog versionUpdateDialog;

    // 최신버전 업데이트 창 표시.
    private void showVersionUpdateDialog() {
        // The first listener dismisses the dialog and opens the store page; the second only
        // dismisses it. Both use the shared 1000 ms debounce.
        versionUpdateDialog = new VersionAppUpdateDialog(AppConfigActivity.this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        versionUpdateDialog.dismiss();
                        openPlayStore();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        versionUpdateDialog.dismiss();
                    }
                });
        versionUpdateDialog.show();
    }

    private void openPlayStore() {
        // Builds the store's https details URL from this app's package name, and ACTION_VIEW lets
        // the system choose which app opens it.
        final String playStoreUrl = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());

        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(playStoreUrl));
        startActivity(viewIntent);
    }

    // 알림바 위젯 배경색 설정 Dialog 팝업 호출
    private void showNotifyWidgetColorDialog() {
        // Offers three choices with values 0, 1 and 2 and pre-checks the one equal to the stored
        // color; none is checked if the stored value is outside that range. A selection stores the
        // value, relabels the button, sends the snapshot and reloads the widget, in that order.
        List<NotifyWidgetItem> items = new ArrayList<>();
        NotifyWidgetItem itemA = new NotifyWidgetItem(getString(R.string.app_config_notify_bar_widget_bg_color_item01), 0);
        NotifyWidgetItem itemB = new NotifyWidgetItem(getString(R.string.app_config_notify_bar_widget_bg_color_item02), 1);
        NotifyWidgetItem itemC = new NotifyWidgetItem(getString(R.string.app_config_notify_bar_widget_bg_color_item03), 2);

        items.add(itemA);
        items.add(itemB);
        items.add(itemC);

        int notifyWidgetColor = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
        for (NotifyWidgetItem item : items) {
            if (item.getValue() == notifyWidgetColor) {
                item.setChecked(true);
                break;
            }
        }

        String title = getString(R.string.app_config_notify_bar_widget_bg_color_dialog_title);
        NotifyWidgetItemChoiceDialog dialog = new NotifyWidgetItemChoiceDialog(title, AppConfigActivity.this, items);
        dialog.setINotifyWidgetItemChoiceCallback(new NotifyWidgetItemChoiceDialog.INotifyWidgetItemChoiceCallback() {
            @Override
            public void onSelectedValue(int type, String colorName) {
                AppInfo.getInstance(getApplicationContext()).setNotifyWidgetColor(type);
                notifyWidgetColorBtn.setText(colorName);
                saveAppConfigToServer();
                sendNotifyWidgetReload();
            }
        });
        dialog.show();

        return;
    }

    // 알림바 위젯 스타일 설정 Dialog 팝업 호출
    private void showNotifyWidgetStyleDialog() {
        // Works like the color dialog, for the widget style: values 0–2, the stored style
        // pre-checked, and the selection stored, sent and followed by a widget reload.
        List<NotifyWidgetItem> items = new ArrayList<>();
        NotifyWidgetItem itemA = new NotifyWidgetItem(getString(R.string.app_config_notify_bar_widget_style_item01), 0);
        NotifyWidgetItem itemB = new NotifyWidgetItem(getString(R.string.app_config_notify_bar_widget_style_item02), 1);
        NotifyWidgetItem itemC = new NotifyWidgetItem(getString(R.string.app_config_notify_bar_widget_style_item03), 2);

        items.add(itemA);
        items.add(itemB);
        items.add(itemC);

        int notifyWidgetStyle = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetStyle();

        for (NotifyWidgetItem item : items) {
            if (item.getValue() == notifyWidgetStyle) {
                item.setChecked(true);
                break;
            }
        }

        String title = getString(R.string.app_config_notify_bar_widget_style_dialog_title);
        NotifyWidgetItemChoiceDialog dialog = new NotifyWidgetItemChoiceDialog(title, AppConfigActivity.this, items);
        dialog.setINotifyWidgetItemChoiceCallback(new NotifyWidgetItemChoiceDialog.INotifyWidgetItemChoiceCallback() {
            @Override
            public void onSelectedValue(int type, String styleName) {
                AppInfo.getInstance(getApplicationContext()).setNotifyWidgetStyle(type);
                notifyWidgetStyleBtn.setText(styleName);
                saveAppConfigToServer();
                sendNotifyWidgetReload();
            }
        });
        dialog.show();

        return;
    }

    // 즐겨찾기 설정할 도어리스트 Dialog 팝업 호출
    private void showFavoritesDialog() {
        // With a null or empty door list it only shows the no-favorites message. Otherwise each
        // door becomes an item, checked when its id equals the stored favorite. A selection is
        // stored in both AppInfo and DoorListData before the snapshot is sent.
        List<PermissionRelatedDataModel> doorList = DoorListData.getList();
        if (doorList == null || doorList.size() == 0) {
            stopSmartEvsaToService();
            return;
        }

        List<DoorListItem> items = new ArrayList<>();
        for (PermissionRelatedDataModel door : doorList) {
            DoorListItem doorItem = new DoorListItem(door.getDoorName(), door.getDoorId());
            if (doorItem.getDoorId() == AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId()) {
                doorItem.setChecked(true);
            }
            items.add(doorItem);
        }

        DoorFavoritesChoiceDialog dialog = new DoorFavoritesChoiceDialog(AppConfigActivity.this, items);
        dialog.setIFavoritesChoice(new DoorFavoritesChoiceDialog.IDoorFavoritesChoiceCallback() {
            @Override
            public void onSelectedValue(long doorId, String doorName) {
                AppInfo.getInstance(getApplicationContext()).setFavoritesDoorId(doorId);
                favoritesBtn.setText(doorName);

                DoorListData.setFavoritesDoorId(doorId);
                saveAppConfigToServer();
            }
        });
        dialog.show();
    }

    /**
     * Applies the log file switch to the server client's logging. Turning it on also asks for
     * storage, where util/LogFile writes.
     */
    private void updateLogFileSetting() {
        boolean saveLogFile = AppInfo.getInstance(getApplicationContext()).isSaveLogFile();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).setLogSaveFile(saveLogFile);
        if (saveLogFile) {
            checkStoragePermission();
        }
    }

    private void showOpenSourceLicense() {
        new OpenSourceLicenseDialog(AppConfigActivity.this).show();
    }

    /**
     * Only shows the no-favorites information message, with no button listener.
     */
    protected void stopSmartEvsaToService() {
        String message = String.format(Locale.getDefault(), getString(R.string.app_config_favorites_list_none));
        showMessageDialogAlt(message, DialogType.INFORMATION, null);
    }

    /**
     * Maps stored colors 0–2 to their labels; any other value falls to the default branch and gets
     * the same label as 1.
     */
    private String getNotifyWidgetColorName(final int type) {
        String name = "";

        switch (type) {
            case 0:
                name = getString(R.string.app_config_notify_bar_widget_bg_color_item01);
                break;
            case 1:
                name = getString(R.string.app_config_notify_bar_widget_bg_color_item02);
                break;
            case 2:
                name = getString(R.string.app_config_notify_bar_widget_bg_color_item03);
                break;
            default:
                name = getString(R.string.app_config_notify_bar_widget_bg_color_item02);
                break;
        }

        return name;
    }

    /**
     * Maps stored styles 0–2 to their labels, and any other value falls to the default branch;
     * loadSettings also calls it with 0 for the four manufacturers.
     */
    private String getNotifyWidgetStyleName(final int type) {
        String name = "";

        switch (type) {
            case 0:
                name = getString(R.string.app_config_notify_bar_widget_style_item01);
                break;
            case 1:
                name = getString(R.string.app_config_notify_bar_widget_style_item02);
                break;
            case 2:
                name = getString(R.string.app_config_notify_bar_widget_style_item03);
                break;
            default:
                name = getString(R.string.app_config_notify_bar_widget_bg_color_item01);
                break;
        }

        return name;
    }

    /*
     * 현재 단말의 지문 사용가능 여부 체크
     * true : 가능
     * false: 불가능
     * */
    private boolean isFingerprintAvailable() {
        // Returns false below Android 6.0 (M), without the USE_FINGERPRINT permission, without
        // detected fingerprint hardware, or when any of these calls throws; it returns true only
        // when the permission is granted and hardware is detected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        try {
            // 지문권한 확인
            if (ActivityCompat.checkSelfPermission(AppConfigActivity.this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 지문하드웨어 확인
                FingerprintManager fingerprintManager = (FingerprintManager) AppConfigActivity.this.getSystemService(AppConfigActivity.FINGERPRINT_SERVICE);
                if (fingerprintManager.isHardwareDetected()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    // 시작시 사용자 인증
    private void authenticateOnStart() {
        // The fingerprint dialog is used only if the user turned fingerprints on and the device
        // passes isFingerprintAvailable now; otherwise the password dialog is shown.
        boolean fingerUse = AppInfo.getInstance(getApplicationContext()).getFingerprintUse();
        if (fingerUse && isFingerprintAvailable()) {
            showFingerprintConfirm();
        } else {
            showPasswordConfirm();
        }
    }

    // 지문 확인창
    private void showFingerprintConfirm() {
        // A successful match dismisses the dialog after a 1300 ms delay, and a false status leaves
        // it open for another try. Cancel finishes the activity with RESULT_CANCELED, and the
        // password option swaps to the password dialog.
        final FingerPrintConfirmDialog fingerprintDialog = new FingerPrintConfirmDialog(AppConfigActivity.this);
        fingerprintDialog.setIFingerCheckCallback(new FingerPrintConfirmDialog.IFingerCheckCallback() {
            @Override
            public void onAuthentication(boolean status) {
                if (status == true) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fingerprintDialog.dismiss();
                        }
                    }, 1300);
                }
            }

            @Override
            public void onCancel() {
                fingerprintDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onUsePassword() {
                fingerprintDialog.dismiss();
                showPasswordConfirm();
            }
        });
        fingerprintDialog.show();
    }

    // 암호 확인창
    PasswordConfirmDialog passwordConfirmDialog;

    /**
     * The dialog is kept in a field so verifyPassword2's callback can close it; entered text goes
     * to verifyPassword2, and cancel finishes with RESULT_CANCELED.
     */
    private void showPasswordConfirm() {
        passwordConfirmDialog = new PasswordConfirmDialog(AppConfigActivity.this, new PasswordConfirmDialog.IPasswordCallback() {
            @Override
            public void onInputValue(String password) {
                verifyPassword2(password);
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        passwordConfirmDialog.show();
    }

    /**
     * Shows progress and sends the entered value to the server. Only a SUCCESS result closes the
     * password dialog; any other result or a failed request shows the warning from
     * handleRootDetection instead. hideProgress runs on both paths.
     */
    private void verifyPassword2(String userPhoneNo) {
        showProgress();

        ApiServer20.getInstance(AppConfigActivity.this, KAppInfo.getAppType()).verifyPassword(userPhoneNo, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                VerifyPassword.Response res = (VerifyPassword.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    passwordConfirmDialog.close();
                } else {
                    handleRootDetection();
                }

                hideProgress();
            }

            @Override
            public void onFail(String error) {
                hideProgress();
                handleRootDetection();
            }
        });
    }

    /**
     * After the shared 1000 ms debounce, it only closes the message dialog.
     */
    View.OnClickListener passwordChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeMessageDialog();
        }
    };

    /**
     * Shows the warning string with passwordChangeListener as its button handler.
     */
    protected void handleRootDetection() {
        String message = getString(R.string.my_page_password_change_confirm_fail_msg1);
        showMessageDialog(message, DialogType.WARRING, passwordChangeListener);
    }
}
