/*
 * Checks the app settings screen and the lock that guards settings and My page. The device has the
 * fingerprint permission granted, a detected fingerprint sensor and the NFC feature, plus one
 * logged-in account and one registered door. menu() opens either screen from MainActivity's side
 * menu, and choose() picks a row in a list dialog. Settings are checked in the local AppInfo
 * singleton and, through savedConfig(), in the appConfig object the server stores with the
 * account.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.evsato.stub.start.AppStart;
import com.google.gson.JsonObject;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The app settings (A15) and the lock on settings and My page (A8), opened from the main screen's
 * menu by a logged-in user with a door, on a phone with a fingerprint sensor and NFC.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
    private MainActivity main;

    @Before
    public void setUp() {
        phone();
        // The permission, sensor and NFC feature are set before MainActivity starts, so the
        // fingerprint and NFC switches used below are available.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        fingerprintSensor().setIsHardwareDetected(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        signUp(server, "ann@example.com", "secret1", 82, "01012345678", "Ann");
        logIn("ann@example.com", "secret1");
        // The door gives the favorites dialog a row to pick.
        registerDoor(server, "Front door", "EVL0000001", "C0FFEE000001", "EVL-100");
        main = start(MainActivity.class);
    }

    private ShadowFingerprintManager fingerprintSensor() {
        // The Robolectric shadow of the fingerprint service. Tests use it to report hardware as
        // present and to trigger a successful authentication.
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private void menu(int button) {
        tap(main, R.id.top_menu_left_button);
        frames(main);
        tap(main, button);
    }

    /** Picks the row of a list-choice dialog (scrolled to it) and confirms. */
    private void choose(Dialog dialog, int row) {
        ListView list = dialog.findViewById(R.id.list_view);
        // setSelection only scrolls the list, so the wait makes sure the row is laid out. ListView
        // holds only visible rows, so the child index is offset by the first visible position: row
        // 2 with position 1 first on screen is child 1.
        list.setSelection(row);
        waitUntil(() -> list.getLastVisiblePosition() >= row);
        tap(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.item_radio_btn));
        tap(dialog, R.id.popup_confirm_button);
    }

    private JsonObject savedConfig() {
        // Null until the app has sent any settings, which is why the test checks for null before
        // reading favDoorId.
        return server.account("ann@example.com").getAsJsonObject("appConfig");
    }

    @Test
    public void settingsAreSavedOnThePhoneAndOnTheServer() {
        menu(R.id.navigation_menu_config_btn);
        AppConfigActivity settings = next(AppConfigActivity.class);
        AppInfo appInfo = AppInfo.getInstance(app);

        assertTrue(AppStart.visibleTexts(settings).contains("ver 1.0.0"));
        waitUntil(() -> text(settings, R.id.app_update_msg_view).equals(app.getString(R.string.app_config_newest_version)));
        // Each switch tap flips one setting. Auto-login turns off and the settings lock turns on
        // in AppInfo right away.
        tap(settings, R.id.app_auto_login_switch);
        assertFalse(appInfo.getAutoLogin());
        tap(settings, R.id.app_lock_switch);
        assertTrue(appInfo.isLockSettingsUse());
        tap(settings, R.id.app_finger_switch);
        tap(settings, R.id.app_nfc_card_use_switch);
        // Turning NFC on shows a guide message, which must be closed before the next switch is
        // tapped.
        assertTrue(message().startsWith(app.getString(R.string.app_config_nfc_card_use_guide_msg1)));
        tap(dialog(), R.id.popup_confirm_button);
        tap(settings, R.id.app_alarm_switch);
        tap(settings, R.id.app_notify_bar_widget_control_use_switch);
        assertFalse(appInfo.isNotifyWidgetUse());
        tap(settings, R.id.app_notify_bar_widget_bg_color_btn);
        choose(dialog(), 2);
        tap(settings, R.id.app_notify_bar_widget_style_btn);
        choose(dialog(), 1);
        tap(settings, R.id.app_favorites_btn);
        choose(dialog(), 0);
        // The favorite door is the last choice made, so waiting for its id makes sure the whole
        // config has reached the server before the fields are read.
        waitUntil(() -> savedConfig() != null && savedConfig().get("favDoorId").getAsLong() > 0);

        JsonObject config = savedConfig();
        // Switches are stored as 1 or 0: fingerprint and NFC are on, notifications and the
        // notification-bar widget are off. The two list choices store the row picked, 2 and 1.
        assertEquals(1, config.get("useFingerprint").getAsInt());
        assertEquals(1, config.get("useSmartNfc").getAsInt());
        assertEquals(0, config.get("useNoti").getAsInt());
        assertEquals(0, config.get("useNotiBarWidget").getAsInt());
        assertEquals(2, config.get("notiBarWidgetBackColorType").getAsInt());
        assertEquals(1, config.get("notiBarWidgetType").getAsInt());
        assertEquals(appInfo.getFavoritesDoorId(), config.get("favDoorId").getAsLong());
        assertEquals("Front door", text(settings, R.id.app_favorites_btn));
        tap(settings, R.id.app_open_source_btn);
        tap(dialog(), R.id.popup_confirm_button);

        // Six quick taps on the empty screen show the hidden options.
        for (int touch = 0; touch < 6; touch++) {
            // Each touch gets the current uptime as its time, and only ACTION_DOWN events are
            // sent.
            long now = SystemClock.uptimeMillis();
            settings.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        tap(settings, R.id.app_save_to_log_file_switch);
        assertTrue(appInfo.isSaveLogFile());
    }

    @Test
    public void lockedSettingsOpenOnTheFingerprintAndCloseOnCancel() {
        // With both the lock and fingerprint turned on before opening, the settings screen opens
        // behind a fingerprint dialog.
        AppInfo.getInstance(app).setLockSettingsUse(true);
        AppInfo.getInstance(app).setFingerprintUse(true);
        menu(R.id.navigation_menu_config_btn);
        AppConfigActivity settings = next(AppConfigActivity.class);

        Dialog fingerprint = dialog();
        fingerprintSensor().authenticationSucceeds();
        assertTrue(AppStart.visibleTexts(settings).contains(app.getString(R.string.dialog_fingerprint_success)));
        // After a success the message shows. 1.5 s later the dialog is gone and settings stay
        // open.
        passTime(1500);
        assertFalse(fingerprint.isShowing());
        assertFalse(settings.isFinishing());
        tap(settings, R.id.top_menu_left_button);

        menu(R.id.navigation_menu_config_btn);
        AppConfigActivity again = next(AppConfigActivity.class);
        // Cancelling the lock dialog closes the settings screen instead.
        tap(dialog(), R.id.popup_cancel_button);
        assertTrue(again.isFinishing());
    }

    @Test
    public void lockedMyPageOpensOnTheRightPassword() {
        AppInfo.getInstance(app).setLockSettingsUse(true);
        AppInfo.getInstance(app).setFingerprintUse(true);
        menu(R.id.navigation_menu_my_page_btn);
        MyPageActivity page = next(MyPageActivity.class);

        // The lock dialog offers a password route. A wrong password shows the failure message and
        // leaves the password dialog open for another try.
        tap(dialog(), R.id.popup_use_password_button);
        Dialog password = dialog();
        type(password, R.id.popup_input_text, "wrong1");
        tap(password, R.id.popup_confirm_button);
        assertEquals(app.getString(R.string.my_page_password_change_confirm_fail_msg1), message());
        tap(dialog(), R.id.popup_confirm_button);
        type(password, R.id.popup_input_text, "secret1");
        tap(password, R.id.popup_confirm_button);
        waitUntil(() -> !password.isShowing());

        assertFalse(page.isFinishing());
        assertEquals("Ann", text(page, R.id.my_page_name_btn));
    }
}
