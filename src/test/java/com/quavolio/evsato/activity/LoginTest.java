/*
 * Starts the app from its entry activities against the test server and checks where each start
 * ends. The outcomes are main with the user's doors, the app settings after a denied location
 * permission, forced or optional update dialogs, the maintenance and account-stop notices, and the
 * e-mail, phone and Google logins. Before each test a phone is set up and one account is signed
 * up, and tests that need a door add it through the API. The last test checks that leaving takes
 * two back presses within two seconds.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.evsato.stub.start.AppStart;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and the logins (A1 to A4), from the launcher, on the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Before
    public void setUp() {
        phone();
        signUp(server, "ann@example.com", "secret1", 82, "01012345678", "Ann");
    }

    /** Ann's front door, registered by her (through the API); the app is left as it was. */
    private void annsFrontDoor() {
        // The token state is read first, so the helper logs out again only if it logged in itself
        // and leaves a logged-out test logged out.
        boolean loggedIn = api().isTokenCheck();
        logIn("ann@example.com", "secret1");
        registerDoor(server, "Front door", "EVL0000001", "C0FFEE000001", "EVL-100");
        if (!loggedIn) {
            call(callback -> api().removeAccessToken(callback));
        }
    }

    @Test
    public void aLoggedInUserStartsOnMainWithHerDoors() {
        logIn("ann@example.com", "secret1");
        annsFrontDoor();

        MainActivity main = start(MainActivity.class);
        passTime(500);

        assertTrue(AppStart.visibleTexts(main).contains("Front door"));
    }

    @Test
    public void aDeniedLocationLeadsToTheAppsSettings() {
        // Location is denied beforehand, so the intro screen asks for it with request code 300.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IntroActivity intro = open(IntroActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        passTime(100);
        assertEquals(300, shadowOf(intro).getLastRequestedPermission().requestCode);

        // The denial is delivered by calling the callback directly, as the system would after its
        // prompt.
        intro.onRequestPermissionsResult(300, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The negative button of the dialog that follows has to open the app's details settings
        // and finish intro.
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE));

        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextIntent().getAction());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aStartBelowTheMinimumVersionShowsTheForcedUpdate() {
        logIn("ann@example.com", "secret1");
        // Raising both versions to 2.0.0 puts the app below the minimum, so the update is forced
        // and its button starts a VIEW intent.
        server.setAppVersions("2.0.0", "2.0.0", false);

        FirstActivity first = start(FirstActivity.class);
        Dialog update = dialog();
        tap(update, R.id.popup_update_button);

        assertEquals(Intent.ACTION_VIEW, nextIntent().getAction());
        assertFalse(update.isShowing());
    }

    @Test
    public void aNewerVersionIsOfferedAndLaterGoesOnToMain() {
        logIn("ann@example.com", "secret1");
        // A newer version above an unchanged minimum only offers the update, so choosing later
        // goes on to main.
        server.setAppVersions("1.1.0", "1.0.0", false);

        start(IntroActivity.class);
        tap(dialog(), R.id.popup_later_button);

        next(MainActivity.class);
    }

    @Test
    public void aStartDuringMaintenanceShowsTheServerCheck() {
        logIn("ann@example.com", "secret1");
        // The last argument, true, turns maintenance on.
        server.setAppVersions("1.0.0", "1.0.0", true);

        FirstActivity first = start(FirstActivity.class);

        assertTrue(shown(first, R.id.guide_server_check_layout));
    }

    @Test
    public void aStoppedAccountStartsOnTheAccountStopNotice() {
        logIn("ann@example.com", "secret1");
        server.setAccountStop("ann@example.com", true);

        FirstActivity first = start(FirstActivity.class);

        assertTrue(shown(first, R.id.guide_account_stop_layout));
    }

    @Test
    public void anEmailLoginEndsOnMainWithTheDoors() {
        annsFrontDoor();
        FirstActivity first = start(FirstActivity.class);
        tap(first, R.id.login_choice_email);
        LoginActivity login = next(LoginActivity.class);

        type(login, R.id.login_account_text, "ann@example.com");
        // A wrong password first makes the failure message show, and typing again hides it before
        // the second try.
        type(login, R.id.login_password_text, "wrong1");
        tap(login, R.id.login_action_button);
        waitUntil(() -> shown(login, R.id.login_fail_msg_layout));
        type(login, R.id.login_password_text, "secret1");
        assertFalse(shown(login, R.id.login_fail_msg_layout));
        tap(login, R.id.login_action_button);
        MainActivity main = next(MainActivity.class);
        passTime(500);

        assertTrue(AppStart.visibleTexts(main).contains("Front door"));
        assertEquals(1, server.account("ann@example.com").get("sessions").getAsInt());
    }

    @Test
    public void aPhoneLoginEndsOnMainWithTheDoors() {
        annsFrontDoor();
        FirstActivity first = start(FirstActivity.class);
        tap(first, R.id.login_choice_phone_number);
        LoginPhoneNumberActivity login = next(LoginPhoneNumberActivity.class);
        // The phone login screen fills in the number from the phone, so only the password is
        // typed.
        passTime(200);

        type(login, R.id.login_password_text, "secret1");
        tap(login, R.id.login_action_button);
        MainActivity main = next(MainActivity.class);
        passTime(500);

        assertTrue(AppStart.visibleTexts(main).contains("Front door"));
        assertEquals(1, server.account("ann@example.com").get("sessions").getAsInt());
    }

    @Test
    public void aNationalLineNumberIsOfferedWhole() {
        phone("kr", "01082345678");
        FirstActivity first = start(FirstActivity.class);
        tap(first, R.id.login_choice_phone_number);
        LoginPhoneNumberActivity login = next(LoginPhoneNumberActivity.class);
        passTime(200);

        // Non-digits are stripped before the comparison, so any spacing or dashes the field adds
        // do not matter, but the leading 0 must stay.
        assertEquals("01082345678", text(login, R.id.login_phone_input_text).replaceAll("[^0-9]", ""));
    }

    @Test
    public void aGoogleLoginEndsOnMainWithTheDoors() {
        Intent gina = googleAccount("gina@example.com", "Gina");
        signUpWithGoogle(gina);
        FirstActivity first = start(FirstActivity.class);

        tap(first, R.id.login_choice_external_google);
        Intent signIn = nextIntent();
        // The sign-in result is handed back to the first screen as if the Google flow had returned
        // this account.
        shadowOf(first).receiveResult(signIn, Activity.RESULT_OK, gina);
        MainActivity main = next(MainActivity.class);

        assertEquals(1, server.account("gina@example.com").get("sessions").getAsInt());
        // The account's photo URL has to end up as the profile URL stored on the server.
        assertEquals(gina.getStringExtra("photoUrl"), server.account("gina@example.com").get("profileUrl").getAsString());
    }

    @Test
    public void twoBackPressesWithinTwoSecondsLeaveTheApp() throws Exception {
        logIn("ann@example.com", "secret1");
        MainActivity main = start(MainActivity.class);

        main.onBackPressed();
        assertEquals(app.getString(R.string.app_close_guide_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Sleeping just past two seconds lets the window run out, so this press only warns again;
        // the next press falls within the new window and finishes.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();

        assertTrue(main.isFinishing());
    }
}
