/*
 * Checks that a temporary key's auth code, typed on TempUserKeyRegisterActivity, adds the key's
 * door, reached either from MainActivity's drawer by a logged-in user or from FirstActivity with
 * no login. setUp logs Jun in to register a guest door and issue a key valid from an hour ago to
 * an hour ahead. Each test then logs in as whoever it needs and gets through the terms with
 * enterCode. It then checks the title, the stored auth code, auto-login and DoorListData.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.model.DoorListData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A temporary key used by its auth code (D18), from MainActivity's menu and from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TempUserKeyScreensTest extends DoorScreensTestBase {
    /**
     * One hour in milliseconds, used to place key validity windows around the current time.
     */
    private static final long HOUR = 3600000L;

    private long guestDoorId;
    private TmpDoorKeyModel key;

    @Before
    public void setUp() {
        // Jun's door, and the key Jun issued for it
        signUpDoorUser("jun@mail.example", "1022223333");
        logInDoorUser("jun@mail.example");
        guestDoorId = registerDoor(server, "Jun's door", "EVL0000002", "0C61CFA00002", "GKW-2000");
        // The window spans now, so the key is valid while a test runs; anExpiredKeyShowsItsMessage
        // issues one whose window ended two hours ago.
        key = issueTempKey(guestDoorId, "Mina", System.currentTimeMillis() - HOUR, System.currentTimeMillis() + HOUR);
    }

    /**
     * The top bar title names the door MainActivity is showing, which is how the tests see which
     * door a key switched to.
     */
    private String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.top_menu_title)).getText().toString();
    }

    private void openMenu(MainActivity main) {
        tap(main, R.id.top_menu_left_button);
        // the drawer slides open: Robolectric draws no frames to move it
        ((DrawerLayout) main.findViewById(R.id.view_root_layout)).openDrawer(GravityCompat.START, false);
    }

    /** The terms agreed to (both, through "all"), then the auth code on the key screen. */
    private TempUserKeyRegisterActivity enterCode(String authCode) {
        tapDialog(R.id.terms_total_check);
        tapDialog(R.id.popup_confirm_button);
        // The key screen is the next started activity once the terms are confirmed; the code is
        // typed into it and sent with the register button.
        TempUserKeyRegisterActivity screen = next(TempUserKeyRegisterActivity.class);
        type(screen, R.id.temp_user_key_register_input, authCode);
        tap(screen, R.id.temp_user_key_register_btn);
        return screen;
    }

    @Test
    public void aKeyFromTheMenuOpensItsDoor() {
        signUpDoorUser("mina@mail.example", "1012345678");
        UserModel mina = logInDoorUser("mina@mail.example");
        registerDoor(server, "Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
        MainActivity main = startMain();
        assertEquals("Front door", title(main));

        openMenu(main);
        tap(main, R.id.navigation_menu_temp_user_key_btn);
        tapDialog(R.id.popup_confirm_button);
        assertEquals(app.getString(R.string.dialog_temp_user_accept_terms_msg), message());
        confirm();
        TempUserKeyRegisterActivity screen = enterCode(key.getAuthCode());
        // The key screen finishes on success; back() then returns to MainActivity, whose title now
        // shows the guest door.
        waitUntil(screen::isFinishing);
        back();

        assertEquals("Jun's door", title(main));
        assertEquals(key.getAuthCode(), AppInfo.getInstance(app).getTempUserAuthCode());
        assertTrue(DoorListData.isTempDoor(guestDoorId));
    }

    @Test
    public void aKeyForADoorOfTheUsersOwnOpensThatDoor() {
        UserModel jun = logInDoorUser("jun@mail.example");
        registerDoor(server, "Garage", "EVL0000003", "0C61CFA00003", "GKW-2000");
        MainActivity main = startMain();
        assertEquals("Garage", title(main));

        openMenu(main);
        tap(main, R.id.navigation_menu_temp_user_key_btn);
        TempUserKeyRegisterActivity screen = enterCode(key.getAuthCode());
        // A key for one of the user's own doors is answered with the door_not_empty text; after it
        // is dismissed, Main shows Jun's door, but it is not marked as a temporary door.
        waitForText(screen, screen.getString(R.string.temp_user_key_register_door_not_empty));
        tapDialog(R.id.popup_confirm_button);
        back();

        assertEquals("Jun's door", title(main));
        assertFalse(DoorListData.isTempDoor(guestDoorId));
    }

    @Test
    public void aKeyFromTheLoginScreenOpensItsDoorWithoutAnAccount() {
        // With every token removed the app has no login, so the key flow starts from
        // FirstActivity.
        api().removeAllToken();
        FirstActivity login = open(FirstActivity.class);

        tap(login, R.id.login_choice_temporary_user_register);
        tapDialog(R.id.terms_privacy_right_icon);
        // The privacy icon's started intent carries the privacy link in its Url extra.
        assertEquals(app.getString(R.string.signup01_terms_privacy_link), nextIntent().getStringExtra("Url"));
        enterCode(key.getAuthCode());
        // peekNextStartedActivity only looks, so the MainActivity start is still recorded for
        // next() to take.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = next(MainActivity.class);

        assertEquals("Jun's door", title(main));
        assertTrue(AppInfo.getInstance(app).getAutoLogin());
    }

    @Test
    public void anExpiredKeyShowsItsMessage() {
        // A window from three hours ago to two hours ago has already closed.
        TmpDoorKeyModel expired = issueTempKey(guestDoorId, "Mina", System.currentTimeMillis() - 3 * HOUR,
                System.currentTimeMillis() - 2 * HOUR);
        api().removeAllToken();
        FirstActivity login = open(FirstActivity.class);

        tap(login, R.id.login_choice_temporary_user_register);
        TempUserKeyRegisterActivity screen = enterCode(expired.getAuthCode());

        waitUntil(() -> screen.findViewById(R.id.temp_user_key_warring_layout).isShown());
        // No auth code is stored and no door is added for an expired key.
        assertEquals("", AppInfo.getInstance(app).getTempUserAuthCode());
        assertTrue(DoorListData.isEmpty());
    }
}
