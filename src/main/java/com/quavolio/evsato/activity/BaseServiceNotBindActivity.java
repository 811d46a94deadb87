/*
 * Base screen with the same permission, dialog, progress and intent helpers as the service-binding
 * base, but it never binds KService. Its only resume work is root detection. On a rooted device it
 * removes all tokens held by ApiServer20, per-door SmartEvsaTo data, the door list, the user model
 * and app info. It then shows a warning whose button closes the dialog and finishes the activity.
 * onCreate and finish register and deregister the activity with ActivityMgt, and finish suppresses
 * the exit animation.
 */
package com.quavolio.evsato.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.DoorLocationDialog;
import com.quavolio.evsato.dialog.DoorNameDialog;
import com.quavolio.evsato.dialog.GuideDoorLockBleDialog;
import com.quavolio.evsato.service.smartkeywe.data.SmartEvsaToDoorInfo;
import com.quavolio.evsato.util.ActivityMgt;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.RootTool;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.type.AppType;

import java.util.List;
import java.util.Locale;

public class BaseServiceNotBindActivity extends AppCompatActivity {
    protected final int requestCodeSettings = 100;

    protected final int requestCodeCamera = 200;

    protected final int requestCodeLocation = 300;

    protected final int requestCodeStorage = 400;

    protected final int requestCodePhoneState = 500;

    protected final int requestCodeForegroundService = 600;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMgt.getInstance().add(this);
    }

    /**
     * Protected, so subclasses may override or call it. It returns true only on a rooted device,
     * once the data is cleared and the warning is posted.
     */
    protected boolean handleRootDetection() {
        if (RootTool.isRooted()) {
            // Remove tokens and reset app info
            ApiServer20.getInstance(this, AppType.EVSATO_ORG).removeAllToken();
            // Each door's SmartEvsaTo data is cleared by the id from this list before the id list
            // itself is cleared, and AppInfo.allClear runs last.
            List<SmartEvsaToDoorInfo> list = AppInfo.getInstance(getApplicationContext()).getSmartEvsaToDoorInfoList();
            for (SmartEvsaToDoorInfo data : list) {
                AppInfo.getInstance(getApplicationContext()).clearSmartEvsaToData(data.getDoorId());
            }
            AppInfo.getInstance(getApplicationContext()).clearSmartEvsaToDoorIdList();
            DoorListData.release();
            // Sets the stored user model to null, using this activity as context.
            UserData.setUserModel(this, null);
            AppInfo.getInstance(getApplicationContext()).allClear();

            // Show warning message
            showRootingWarning(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMessageDialog();
                    finish();
                }
            });
            return true;
        }
        return false;
    }

    protected void showRootingWarning(View.OnClickListener listener) {
        // Posted to the UI thread so it works when called from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String message = getString(R.string.rooting_check_msg);
                showMessageDialog(message, DialogType.WARRING, listener);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Root is checked on every resume, so returning to a screen on a rooted device repeats the
        // clearing and shows the warning again.
        handleRootDetection();
    }

    @Override
    protected void onPause() {
        // There is nothing to unbind here, since this class binds no service.
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the add in onCreate; closing through the rooting warning's button also
        // deregisters the activity here.
        ActivityMgt.getInstance().remove(this);

        // Zero resource ids disable the exit transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    protected void setLowProfileUi(AppCompatDialog appCompatDialog) {
        // This hides the dialog window's navigation bar; immersive sticky lets the bar reappear on
        // an edge swipe and hide again.
        final int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        View decorView = appCompatDialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags);
    }


    /**
     * 정보 수정 권한
     */
    protected boolean checkWriteSettingsPermission() {
        // Returns true when the permission is already granted or the device is below API 23.
        // Otherwise it opens the system screen that grants it and returns false, and the answer
        // arrives later by request code.
        boolean rtn = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                rtn = false;
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), requestCodeSettings);
            }
        }
        return rtn;
    }


    /**
     * 계정 정보 조회 권한
     */
    protected boolean checkGetAccountsPermission() {
        // Without the grant it asks and returns false. The answer comes under requestCodeSettings
        // (100), the same code the write-settings screen returns with.
        boolean rtn = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                rtn = false;
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, requestCodeSettings);
            }
        }
        return rtn;
    }


    /**
     * 카메라 권한
     */
    protected boolean checkCameraStoragePermission() {
        boolean rtn = true;

        // If either permission is missing, both are requested. Grant results come back in the
        // array's order under requestCodeCamera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                rtn = false;
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCodeCamera);
            }
        }
        return rtn;
    }

    /**
     * 위치 권한
     */
    protected boolean checkLocationPermission() {
        // The result is true below API 23 or with fine location held, and false after asking under
        // requestCodeLocation. Coarse location is neither checked nor requested.
        boolean rtn = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DLog.d(String.format(Locale.getDefault(), "ACCESS_FINE_LOCATION = %d", checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)));
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                rtn = false;
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCodeLocation);
            } else {
                rtn = true;
            }
        } else {
            rtn = true;
        }
        return rtn;
    }


    /**
     * 외부 저장소 쓰기 권한
     */
    protected boolean checkStoragePermission() {
        boolean rtn = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                rtn = false;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCodeStorage);
            }
        }
        return rtn;
    }

    /**
     * Phone State 권한
     */
    protected boolean checkPhoneStatePermission() {
        boolean rtn = true;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                rtn = false;
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, requestCodePhoneState);
            }
        }
        return rtn;
    }

    /**
     * Foreground Service 권한 체크
     */
    protected boolean checkForegroundServicePermission() {
        boolean rtn = true;

        // FOREGROUND_SERVICE exists from API 28, so older devices return true without asking.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            if (checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                rtn = false;
                requestPermissions(new String[]{Manifest.permission.FOREGROUND_SERVICE}, requestCodeForegroundService);
            }
        }
        return rtn;
    }

    protected void showProgress() {
        // Progress and dialogs live in the BaseApplication singleton; the close calls take no
        // activity and close whatever it currently shows.
        BaseApplication.getInstance().progressOn(this);
    }

    protected void hideProgress() {
        BaseApplication.getInstance().progressOff();
    }

    protected void showConfirmDialog(@NonNull String message, @NonNull DialogType type, View.OnClickListener onClickOkBt, View.OnClickListener onClickCancelBt) {
        BaseApplication.getInstance().confirmDialogShow(this, type, message, onClickOkBt, onClickCancelBt);
    }

    protected void closeConfirmDialog() {
        BaseApplication.getInstance().confirmDialogClose();
    }

    protected void showMessageDialog(@NonNull String message, @NonNull DialogType type, View.OnClickListener onClickOkBt) {
        BaseApplication.getInstance().messageDialogShow(this, type, message, onClickOkBt);
    }

    protected void closeMessageDialog() {
        BaseApplication.getInstance().messageDialogClose();
    }

    protected void showMessageDialogAlt(@NonNull String message, @NonNull DialogType type, View.OnClickListener onClickOkBt) {
        BaseApplication.getInstance().messageDialogShow(this, type, message, onClickOkBt);
    }

    protected void closeMessageDialogAlt() {
        BaseApplication.getInstance().messageDialogClose();
    }

    /**
     * url 연결
     */
    protected void openUrl(String url) {
        Uri uri = Uri.parse(url);
        // No handler check is made; if no app takes the URI, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * WebView 화면 열기
     */
    protected void openWebView(String title, String url) {
        Intent webView = new Intent(this, WebViewActivity.class);
        // The extras use the keys "Title" and "Url", exactly as written.
        webView.putExtra("Title", title);
        webView.putExtra("Url", url);

        startActivity(webView);
    }

    /**
     * sms 전송
     */
    protected void sendSms(String number, String message) {
        Uri smsUri = Uri.parse("smsto:" + number);
        Intent sms = new Intent(Intent.ACTION_VIEW, smsUri);
        sms.putExtra("sms_body", message);
        // Started directly with no chooser, and only when an app handles smsto.
        if (sms.resolveActivity(getPackageManager()) != null) {
            startActivity(sms);
        }
    }

    /**
     * email 전송
     */
    protected void sendEmail(String email) {
        Uri sendEmailUri = Uri.parse("mailto:" + email);
        Intent urlIntent = new Intent(Intent.ACTION_VIEW, sendEmailUri);
        startActivity(urlIntent);
    }

    /**
     * 도어명 변경 다이얼로그 호출
     */
    protected void showDoorNameDialog(View view) {
        // The view must be a Button, or the cast throws ClassCastException.
        DoorNameDialog dialog = new DoorNameDialog(this, (Button) view);
        dialog.show();
    }

    /**
     * Door 장소 리스트 다이얼로그 열기
     */
    protected void showDoorLocationDialog(View view, boolean initFlag) {
        DoorLocationDialog dialog = new DoorLocationDialog(this, (Button) view, initFlag);
        dialog.show();
    }

    protected GuideDoorLockBleDialog showGuideDoorLockBleDialog(View.OnClickListener nextListener) {
        // The shown dialog is returned so the caller can dismiss it later.
        GuideDoorLockBleDialog dialog = new GuideDoorLockBleDialog(this, nextListener);
        dialog.show();
        return dialog;
    }
}
