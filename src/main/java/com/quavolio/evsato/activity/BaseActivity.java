/*
 * Base screen that keeps a KService bound while it is in the foreground and routes that service's
 * door-permission pushes to MainActivity. onResume binds the service, cancels any active
 * SmartEvsaTo process with a notice, and checks for root. onPause clears the push callback and
 * unbinds, so each resume makes a fresh binding. Once the service connects, it gets currentDoorId
 * and serviceCallback; a door-permission push then reopens MainActivity on a door and closes this
 * screen through finish. The rest are shared helpers for runtime permissions, app-wide dialogs and
 * progress, and intents for SMS, email, URLs and the in-app web view.
 */
package com.quavolio.evsato.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.DoorLocationDialog;
import com.quavolio.evsato.dialog.DoorNameDialog;
import com.quavolio.evsato.dialog.GuideDoorLockBleDialog;
import com.quavolio.evsato.dooraction.SmartEvsaToAction;
import com.quavolio.evsato.service.IKService;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.push.data.PushType;
import com.quavolio.evsato.util.ActivityMgt;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.RootTool;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * Starts at -1 when no door is chosen. Its value is read only in onServiceConnected, so the
     * service sees whatever it holds at that moment; later changes are not forwarded by this
     * class.
     */
    protected long currentDoorId = -1L;         // 현재 선택된 doorId

    /**
     * Request codes come back in onActivityResult or onRequestPermissionsResult so subclasses can
     * tell requests apart. checkWriteSettingsPermission and checkGetAccountsPermission both use
     * requestCodeSettings (100).
     */
    protected final int requestCodeSettings = 100;

    protected final int requestCodeCamera = 200;

    protected final int requestCodeLocation = 300;

    protected final int requestCodeStorage = 400;

    protected final int requestCodePhoneState = 500;

    protected final int requestCodeForegroundService = 600;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so the uses in
     * onPause and handleRootDetection check it first.
     */
    KService service = null;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            KService.KServiceBinder kServiceBinder = (KService.KServiceBinder) service;
            BaseActivity.this.service = kServiceBinder.getService();
            // The door id and this activity's push listener go to the service as soon as it is
            // reachable; before this, pushes cannot reach this screen.
            BaseActivity.this.service.setPushCheckCurrentDoorId(currentDoorId);
            BaseActivity.this.service.setServiceCallback(serviceCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service's process is lost, not on unbindService;
            // the callback is cleared before the reference is dropped.
            BaseActivity.this.service.setServiceCallback(null);
            BaseActivity.this.service = null;
        }
    };

    /**
     * Push listener handed to the service. Assigned, updated and activation pushes reopen
     * MainActivity on the pushed door, while a removal reopens it with -1 instead of the removed
     * door's id. Push types not listed fall through the switch and do nothing.
     */
    IKService serviceCallback = new IKService() {
        @Override
        public void onPushData(PushType pushType, long doorId) {
            switch (pushType) {
                case ADDED_DOOR_PERMISSION:  // 서브 유저 도어 배정
                    openMainWithDoor(doorId);
                    break;

                case UPDATED_DOOR_PERMISSION: // 서브 유저 도어 도어 수정
                    openMainWithDoor(doorId);
                    break;

                case REMOVED_DOOR_PERMISSION: // 서브 유저 도어 삭제
                    openMainWithDoor(-1L);
                    break;
                case DOOR_PERMISSION_ACTIVATION: // 서브 유저 도어 권한 활성/비활성
                    openMainWithDoor(doorId);
                    break;
            }
        }

        @Override
        public void onBridgePushData(PushDataModel pushData) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMgt.getInstance().add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is bound on every resume and unbound on every pause, so the bind and unbind
        // calls stay paired.
        bindKService();

        // An active SmartEvsaTo process is cancelled whenever one of these screens comes to the
        // front, and the user is told why.
        if (SmartEvsaToAction.isSmartEvsaToActive()) {
            String message = getString(R.string.smart_evsato_process_smart_evsato_cancel_msg);
            BaseApplication.getInstance().messageDialogShow(this, DialogType.INFORMATION, message, null);
            stopSmartEvsaToService();
        }

        handleRootDetection();
    }

    /**
     * Handle device rooting detection.
     * @return true if the device is rooted, false otherwise
     */
    private boolean handleRootDetection() {
        // On a rooted device the service's work is stopped and a warning is shown. Its button
        // closes the dialog and finishes this activity, so the screen stays open until the user
        // taps it.
        if (RootTool.isRooted()) {
            // The service binding completes asynchronously, so it may not be connected yet
            if (service != null) {
                service.allClearStop();
            }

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

    /**
     * Show rooting warning message on UI thread.
     * @param listener The view listener to handle the warning dialog action.
     */
    protected void showRootingWarning(View.OnClickListener listener) {
        // Posted to the UI thread so it can be called from any thread; the message text is read
        // inside the Runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String message = getString(R.string.rooting_check_msg);
                showMessageDialog(message, DialogType.WARRING, listener);
            }
        });
    }

    /**
     * Stop SmartEvsaTo service via LocalBroadcast.
     */
    private void stopSmartEvsaToService() {
        // The intent names KService as its target, but it is sent only through
        // LocalBroadcastManager. Only in-process receivers registered for the "SmartEvsaToStop"
        // action get it, and no service is started.
        Intent stopIntent = new Intent(getApplicationContext(), KService.class);
        stopIntent.setAction("SmartEvsaToStop");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stopIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before unbinding so that pushes arriving while the screen is
        // paused no longer restart MainActivity from it.
        if (service != null) {
            service.setServiceCallback(null);
        }
        // onResume always binds before any pause, so a matching binding exists here.
        unbindService(serviceConnection);
    }

    @Override
    public void finish() {
        super.finish();
        // The activity is removed from ActivityMgt after super.finish, pairing with the add in
        // onCreate. Closes through openMainWithDoor and the rooting warning also pass through
        // here.
        ActivityMgt.getInstance().remove(this);

        // Zero resource ids turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void bindKService() {
        Intent intent = new Intent(this, KService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so binding alone starts it.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private PermissionRelatedDataModel findDoorPermissionData(long doorId) {
        List<PermissionRelatedDataModel> doorList = DoorListData.getList();
        if (doorList == null) {
            return null;
        }

        for (PermissionRelatedDataModel data : doorList) {
            if (data.getDoorId() == doorId) {
                return data;
            }
        }
        return null;
    }


    /**
     * The door id goes in the "doorId" extra, -1 when there is none. finish then closes this
     * screen, so MainActivity replaces it instead of stacking on top.
     */
    private void openMainWithDoor(long doorId) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("doorId", doorId);
        startActivity(intent);
        finish();
    }

    protected void setLowProfileUi(AppCompatDialog appCompatDialog) {
        // This hides the navigation bar in the dialog's own window; with immersive sticky, an edge
        // swipe shows the bar briefly and it hides again.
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
        // Returns true below API 23 or when already granted. Otherwise it requests the permission
        // and returns false, and the answer arrives in onRequestPermissionsResult under
        // requestCodeSettings.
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either permission is missing, both are requested at once. The single result
            // arrives under requestCodeCamera, with grant results in the array's order.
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
        // The starting false is always replaced. The result is true below API 23 or when fine
        // location is held, and false after a request under requestCodeLocation. The log prints
        // fine and coarse states, but only fine decides the result.
        boolean rtn = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DLog.d(String.format(Locale.getDefault(), "ACCESS_FINE_LOCATION = %d, ACCESS_COARSE_LOCATION = %d", checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION), checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)));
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
        // Progress and dialogs go through the BaseApplication singleton. The close calls take no
        // activity, so they close whatever that singleton currently shows.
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
     * sms 전송
     */
    protected void sendSms(String number, String message) {
        Uri smsUri = Uri.parse("smsto:" + number);
        Intent sms = new Intent(Intent.ACTION_VIEW, smsUri);
        sms.putExtra("sms_body", message);

        // The chooser, titled "SMS", makes the user pick the app each time; the resolve check
        // below tests the inner SMS intent.
        Intent smsChooser = Intent.createChooser(sms, "SMS");

        // Without an app that takes smsto, nothing is started.
        if (sms.resolveActivity(getPackageManager()) != null) {
            startActivity(smsChooser);
        }
    }

    /**
     * email 전송
     */
    protected void sendEmail(String email) {
        Uri sendEmailUri = Uri.parse("mailto:" + email);
        // No handler check is made, so startActivity throws ActivityNotFoundException when no app
        // takes mailto URIs.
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

    /**
     * The shown dialog is returned so the caller can keep it and dismiss it later.
     */
    protected GuideDoorLockBleDialog showGuideDoorLockBleDialog(View.OnClickListener nextListener) {
        GuideDoorLockBleDialog dialog = new GuideDoorLockBleDialog(this, nextListener);
        dialog.show();
        return dialog;
    }

    /**
     * url 연결
     */
    protected void openUrl(String url) {
        // Uri.parse does not validate the string; if no app handles the URI, startActivity throws
        // ActivityNotFoundException.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * WebView 화면 열기
     */
    protected void openWebView(String title, String url) {
        // Title and URL are sent as the extras "Title" and "Url", case as written.
        Intent webView = new Intent(this, WebViewActivity.class);
        webView.putExtra("Title", title);
        webView.putExtra("Url", url);

        startActivity(webView);
    }
}
