package com.quavolio.evsato.activity;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A temporary key used by its auth code (D18), from MainActivity's menu and from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TempUserKeyScreensTest {
    private static final long HOUR = 3600000L;

    private DoorUserTestSupport user;
    private long guestDoorId;
    private TmpDoorKeyModel key;

    @Before
    public void setUp() throws Exception {
        user = new DoorUserTestSupport();
        // Jun's door, and the key Jun issued for it
        user.signUpAndLogIn("jun@mail.example", "1022223333");
        guestDoorId = user.addDoor("Jun's door", "EVL0000002", "0C61CFA00002", "GKW-2000");
        key = user.issueTempKey(guestDoorId, "Mina", System.currentTimeMillis() - HOUR, System.currentTimeMillis() + HOUR);
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.top_menu_title)).getText().toString();
    }

    private void openMenu(MainActivity main) {
        user.tap(main, R.id.top_menu_left_button);
        // the drawer slides open: Robolectric draws no frames to move it
        ((DrawerLayout) main.findViewById(R.id.view_root_layout)).openDrawer(GravityCompat.START, false);
    }

    private TempUserKeyRegisterActivity enterCode(String authCode) {
        TempUserKeyRegisterActivity screen = user.next(TempUserKeyRegisterActivity.class);
        user.type(screen, R.id.temp_user_key_register_input, authCode);
        user.tap(screen, R.id.temp_user_key_register_btn);
        return screen;
    }

    @Test
    public void aKeyFromTheMenuOpensItsDoor() {
        user.signUp("mina@mail.example", "1012345678");
        UserModel mina = user.logIn("mina@mail.example");
        user.addDoor("Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
        MainActivity main = user.openMain(mina);
        assertEquals("Front door", title(main));

        openMenu(main);
        user.tap(main, R.id.navigation_menu_temp_user_key_btn);
        TempUserKeyRegisterActivity screen = enterCode(key.getAuthCode());
        user.await(screen::isFinishing);
        user.back();

        assertEquals("Jun's door", title(main));
        assertEquals(key.getAuthCode(), AppInfo.getInstance(user.app).getTempUserAuthCode());
        assertTrue(DoorListData.isTempDoor(guestDoorId));
    }

    @Test
    public void aKeyForADoorOfTheUsersOwnOpensThatDoor() {
        UserModel jun = user.logIn("jun@mail.example");
        user.addDoor("Garage", "EVL0000003", "0C61CFA00003", "GKW-2000");
        MainActivity main = user.openMain(jun);
        assertEquals("Garage", title(main));

        openMenu(main);
        user.tap(main, R.id.navigation_menu_temp_user_key_btn);
        TempUserKeyRegisterActivity screen = enterCode(key.getAuthCode());
        user.awaitMessage(screen, screen.getString(R.string.temp_user_key_register_door_not_empty));
        user.tapDialog(R.id.popup_confirm_button);
        user.back();

        assertEquals("Jun's door", title(main));
        assertFalse(DoorListData.isTempDoor(guestDoorId));
    }

    @Test
    public void aKeyFromTheLoginScreenOpensItsDoorWithoutAnAccount() {
        user.api.removeAllToken();
        FirstActivity login = user.open(FirstActivity.class);

        user.tap(login, R.id.login_choice_temporary_user_register);
        enterCode(key.getAuthCode());
        user.await(() -> shadowOf(user.app).peekNextStartedActivity() != null);
        MainActivity main = user.next(MainActivity.class);

        assertEquals("Jun's door", title(main));
        assertTrue(AppInfo.getInstance(user.app).getAutoLogin());
    }

    @Test
    public void anExpiredKeyShowsItsMessage() {
        TmpDoorKeyModel expired = user.issueTempKey(guestDoorId, "Mina", System.currentTimeMillis() - 3 * HOUR,
                System.currentTimeMillis() - 2 * HOUR);
        user.api.removeAllToken();
        FirstActivity login = user.open(FirstActivity.class);

        user.tap(login, R.id.login_choice_temporary_user_register);
        TempUserKeyRegisterActivity screen = enterCode(expired.getAuthCode());

        user.await(() -> screen.findViewById(R.id.temp_user_key_warring_layout).isShown());
        assertEquals("", AppInfo.getInstance(user.app).getTempUserAuthCode());
        assertTrue(DoorListData.isEmpty());
    }
}
