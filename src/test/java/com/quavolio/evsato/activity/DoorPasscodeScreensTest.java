/*
 * Sets the door's passcodes from the settings screens and checks where they land. Over BLE, the
 * check is the bytes on the stub lock. Through the bridge, it is the server's record, read after
 * the user's pushes are delivered. Without a bridge each screen opens with a guide that is closed;
 * with one it opens with a warning that is answered yes. The last test types a three-digit master
 * passcode and checks for the warning and the absence of any success message.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsato.stub.lock.StubDoorLock;
import com.evsato.stub.start.AppStart;
import com.quavolio.evsato.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The door's passcodes from the door settings: the master passcode (D8), the door password (D10)
 * and the one-time passcode (D11), over BLE and through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorPasscodeScreensTest extends DoorScreensTestBase {

    @Before
    public void setUp() {
        minaLogsIn();
    }

    /**
     * Starts MainActivity and opens the door settings from its menu. Each test registers its door
     * before calling this.
     */
    private DoorLockConfigActivity openDoorSettings() {
        MainActivity main = startMain();
        tap(main, R.id.main_menu_door_config_btn);
        return next(DoorLockConfigActivity.class);
    }

    @Test
    public void masterPasscodeIsSetOverBle() {
        long doorId = registerDoor(server, "Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
        DoorLockConfigActivity settings = openDoorSettings();
        StubDoorLock lock = lockOf(doorId);

        tap(settings, R.id.door_config_master_password_btn);
        DoorLockConfigMasterPassCodeActivity screen = next(DoorLockConfigMasterPassCodeActivity.class);
        tapDialog(R.id.guide_close_btn);
        type(screen, R.id.door_master_password_input_text, "2468");
        type(screen, R.id.door_master_password_confirm_input_text, "2468");
        tap(screen, R.id.door_config_master_password_confirm_btn);

        waitForText(screen, screen.getString(R.string.door_config_master_password_change_success_msg));
        // Master passcode 2468 lands in slot 0 of the lock's passcodes, packed two digits to a
        // byte with the unused bytes set to -1.
        assertArrayEquals(new byte[] {0x24, 0x68, -1, -1, -1}, lock.passcodes.get(0));
    }

    @Test
    public void masterPasscodeIsSetThroughTheBridge() {
        long doorId = registerDoor(server, "Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
        linkBridge(doorId, "EVB0000001");
        DoorLockConfigActivity settings = openDoorSettings();

        tap(settings, R.id.door_config_master_password_btn);
        DoorLockConfigMasterPassCodeActivity screen = next(DoorLockConfigMasterPassCodeActivity.class);
        // With a bridge linked, the screen opens with a warning instead of the guide, and the
        // warning is answered yes.
        tapDialog(R.id.popup_warring_yes_button);
        type(screen, R.id.door_master_password_input_text, "13579");
        type(screen, R.id.door_master_password_confirm_input_text, "13579");
        tap(screen, R.id.door_config_master_password_confirm_btn);
        // The screen shows success only after the pushes for the user are delivered.
        deliverPushes(server, me.getUserId());

        waitForText(screen, screen.getString(R.string.door_config_master_password_change_success_msg));
        // The bridge record keeps the master passcode as the typed digits, in slot 0.
        assertEquals("13579", server.bridgePasscode(doorId, 0));
    }

    @Test
    public void doorPasswordIsSetThroughTheBridge() {
        long doorId = registerDoor(server, "Back door", "EVL0000002", "0C61CFA00002", "EVL-100");
        linkBridge(doorId, "EVB0000001");
        DoorLockConfigActivity settings = openDoorSettings();

        tap(settings, R.id.door_config_password_btn);
        DoorLockPasswordActivity screen = next(DoorLockPasswordActivity.class);
        tapDialog(R.id.popup_warring_yes_button);
        type(screen, R.id.door_password_input_text, "975310");
        type(screen, R.id.door_password_confirm_input_text, "975310");
        tap(screen, R.id.door_password_confirm_btn);
        deliverPushes(server, me.getUserId());

        waitForText(screen, screen.getString(R.string.door_config_def_password_change_success));
        // The door password is kept in bridge slot 1, next to the master passcode's slot 0.
        assertEquals("975310", server.bridgePasscode(doorId, 1));
    }

    @Test
    public void oneTimePasscodeIsSetOverBle() {
        long doorId = registerDoor(server, "Back door", "EVL0000002", "0C61CFA00002", "EVL-100");
        DoorLockConfigActivity settings = openDoorSettings();
        StubDoorLock lock = lockOf(doorId);

        tap(settings, R.id.door_config_onetime_btn);
        DoorLockOnetimePassCodeActivity screen = next(DoorLockOnetimePassCodeActivity.class);
        tapDialog(R.id.guide_close_btn);
        type(screen, R.id.door_onetime_input_text, "4821");
        type(screen, R.id.door_onetime_confirm_input_text, "4821");
        tap(screen, R.id.door_onetime_confirm_btn);

        waitForText(screen, screen.getString(R.string.door_config_def_onetime_msg));
        // Only the first two bytes are compared: 4821 packs into 0x48, 0x21, and the rest of the
        // lock's one-time password buffer is not checked.
        assertArrayEquals(new byte[] {0x48, 0x21}, Arrays.copyOf(lock.oneTimePassword, 2));
    }

    @Test
    public void aMasterPasscodeTooShortIsRefusedOnTheScreen() {
        registerDoor(server, "Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
        DoorLockConfigActivity settings = openDoorSettings();

        tap(settings, R.id.door_config_master_password_btn);
        DoorLockConfigMasterPassCodeActivity screen = next(DoorLockConfigMasterPassCodeActivity.class);
        tapDialog(R.id.guide_close_btn);
        type(screen, R.id.door_master_password_input_text, "246");
        type(screen, R.id.door_master_password_confirm_input_text, "246");
        tap(screen, R.id.door_config_master_password_confirm_btn);

        // Three digits are refused on the screen with its warning layout, while the four-digit
        // 2468 in the BLE test is accepted.
        assertTrue(screen.findViewById(R.id.door_master_password_warring_msg_layout).isShown());
        // AppStart.visibleTexts gathers the texts shown on the screen, and the success message
        // must not be among them.
        assertFalse(AppStart.visibleTexts(screen).contains(screen.getString(R.string.door_config_master_password_change_success_msg)));
    }
}
