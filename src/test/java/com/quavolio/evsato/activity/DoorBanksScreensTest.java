/*
 * Drives the bank screens from the door settings against the test server and stub locks. Passcodes
 * and cards are read, shown, set and removed, and each change is checked both on the screen and
 * where it landed: the StubDoorLock over BLE, or the server's bridge record. The GKW-2000 door,
 * which has no bridge, opens the banks screen with the lock's picture. The M1302 door, which is
 * linked to a bridge, opens the passcode-only screen, and its changes are reported only once
 * pushes are delivered to the user.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.ListView;

import com.evsato.stub.lock.StubDoorLock;
import com.quavolio.evsato.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The banks of passcodes and cards (D9): the screen with the lock's picture and the passcode-only
 * one, their passcode and card editors, over BLE and through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorBanksScreensTest extends DoorScreensTestBase {
    // Tag technologies as android.nfc.tech names them: NfcA 1, NfcF 4.
    private static final int NFC_A = 1, NFC_F = 4;

    @Before
    public void setUp() {
        minaLogsIn();
    }

    /**
     * Fills the message's two placeholders with the label of the banks item and a two-digit bank
     * such as "02", so the text can be compared with what waitForText finds on screen.
     */
    private String bankMessage(int resId, String bank) {
        return app.getString(resId, app.getString(R.string.door_config_banks_mgt_item), bank);
    }

    /**
     * Goes from the main menu, through the door settings, to the banks. Which screen the banks
     * button opens depends on the test's door, so the caller names the class it expects.
     */
    private <T extends Activity> T openBanks(Class<T> screen) {
        MainActivity main = startMain();
        tap(main, R.id.main_menu_door_config_btn);
        DoorLockConfigActivity settings = next(DoorLockConfigActivity.class);
        tap(settings, R.id.door_config_banks_btn);
        return next(screen);
    }

    @Test
    public void passcodesAreReadShownDeletedAndSetOverBle() {
        long doorId = registerDoor(server, "Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
        DoorLockConfigBanksMgtMainActivity banks = openBanks(DoorLockConfigBanksMgtMainActivity.class);
        StubDoorLock lock = lockOf(doorId);
        // The passcode 1234 is put into bank 1 of the stub lock before the guide is closed. Once
        // the screen has read the lock, bank 01 shows as registered and bank 02 does not.
        lock.passcodes.put(1, new byte[] {0x12, 0x34, -1, -1, -1});

        tapDialog(R.id.guide_close_btn);
        waitUntil(() -> banks.findViewById(R.id.door_config_bank01_password_register_txt).isShown());
        assertFalse(banks.findViewById(R.id.door_config_bank02_password_register_txt).isShown());

        tap(banks, R.id.door_config_bank01_password_confirm_btn);
        // Confirming bank 01 shows its passcode read back from the lock as the digits 1234.
        waitForText(banks, "1234");
        tapDialog(R.id.door_config_bank_pass_code_del_btn);
        // The delete first asks for a yes. The success message, together with key 1 being gone
        // from the lock, shows that the delete reached the lock.
        tapDialog(R.id.popup_warring_yes_button);
        waitForText(banks, bankMessage(R.string.door_config_banks_mgt_item_passcode_delete_success, "01"));
        assertFalse(lock.passcodes.containsKey(1));
        tapDialog(R.id.popup_confirm_button);

        tap(banks, R.id.door_config_bank02_password_register_btn);
        DoorLockConfigBanksMgtSubPassCodeActivity editor = next(DoorLockConfigBanksMgtSubPassCodeActivity.class);
        type(editor, R.id.door_config_bank_pass_code_input_text, "55661");
        type(editor, R.id.door_config_bank_pass_code_input_confirm_text, "55661");
        tap(editor, R.id.door_config_mgt_bank_password_confirm_btn);
        waitForText(editor, bankMessage(R.string.door_config_banks_mgt_item_passcode_change_success_msg, "02"));
        tapDialog(R.id.popup_confirm_button);
        // Leaving the editor returns to the banks screen, so that its bank 02 label can be checked
        // after the change.
        back();

        // The digits are packed two to a byte. The odd fifth digit of 55661 fills the high half of
        // the third byte and F fills its low half, giving 0x55, 0x66, 0x1F, followed by two unused
        // bytes of -1.
        assertArrayEquals(new byte[] {0x55, 0x66, 0x1F, -1, -1}, lock.passcodes.get(2));
        assertTrue(banks.findViewById(R.id.door_config_bank02_password_register_txt).isShown());
    }

    @Test
    public void cardsAreRegisteredFromTagsAndTheUsersNfcIdAndRemovedOverBle() {
        // The package manager reports NFC, which the card screens use through
        // NfcAdapter.getDefaultAdapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        long doorId = registerDoor(server, "Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
        DoorLockConfigBanksMgtMainActivity banks = openBanks(DoorLockConfigBanksMgtMainActivity.class);
        StubDoorLock lock = lockOf(doorId);
        tapDialog(R.id.guide_close_btn);
        // Waiting for the link to come up and then drop lets the screen's first exchange with the
        // lock end before any card is registered.
        waitUntil(() -> lock.isConnected());
        waitUntil(() -> !lock.isConnected());

        registerCard(banks, R.id.door_config_bank03_card_register_btn, "03",
                Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {NFC_A}, new Bundle[] {new Bundle()}, 0));
        // The NfcA tag's four-byte id is kept in a five-byte bank, padded with a trailing 0.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 0}, lock.cards.get(3));
        registerCard(banks, R.id.door_config_bank04_card_register_btn, "04",
                Tag.createMockTag(new byte[] {1, 46, 0, 0, 0, 0, 0, 9}, new int[] {NFC_F}, new Bundle[] {new Bundle()}, 0));
        // For the NfcF tag's eight-byte id, only its presence in bank 4 is checked.
        assertTrue(lock.cards.containsKey(4));
        assertTrue(banks.findViewById(R.id.door_config_bank04_card_register_txt).isShown());

        tap(banks, R.id.door_config_bank05_nfc_register_btn);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null);
        ListView users = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // populateItems makes the dialog's ListView create its row views, so that the first row's
        // radio button exists to be tapped.
        shadowOf(users).populateItems();
        // Picking the first user registers that user's NFC id as the card in bank 05.
        tap(users.getChildAt(0).findViewById(R.id.item_radio_btn));
        tapDialog(R.id.popup_confirm_button);
        waitForText(banks, bankMessage(R.string.door_config_banks_mgt_item_card_change_success_msg_01, "05"));
        assertTrue(lock.cards.containsKey(5));
        tapDialog(R.id.popup_confirm_button);

        tap(banks, R.id.door_config_bank03_card_remove_btn);
        tapDialog(R.id.popup_warring_yes_button);
        waitForText(banks, bankMessage(R.string.door_config_banks_mgt_item_card_delete_success, "03"));
        assertFalse(lock.cards.containsKey(3));
        // Once bank 03 is removed, only banks 04 and 05 remain on the lock.
        assertEquals(2, lock.cards.size());
    }

    @Test
    public void thePasscodeOnlyScreenKeepsToTheBridgeInItsEditors() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // An M1302 door with a bridge linked opens the passcode-only screen, and its editors send
        // changes through the bridge rather than to a stub lock.
        long doorId = registerDoor(server, "Side door", "EVL0000003", "0C61CFA00003", "M1302");
        linkBridge(doorId, "EVB0000001");
        DoorLockConfigBanksMgtMainPassOnlyActivity banks = openBanks(DoorLockConfigBanksMgtMainPassOnlyActivity.class);
        // The screen's warning is answered yes. The bank 02 button is only waited for after the
        // server's pushes for the user have been delivered.
        tapDialog(R.id.popup_warring_yes_button);
        deliverPushes(server, me.getUserId());
        waitUntil(() -> banks.findViewById(R.id.door_config_bank02_password_register_btn).isShown());

        tap(banks, R.id.door_config_bank02_password_register_btn);
        DoorLockConfigBanksMgtSubPassCodeActivity editor = next(DoorLockConfigBanksMgtSubPassCodeActivity.class);
        type(editor, R.id.door_config_bank_pass_code_input_text, "8080");
        type(editor, R.id.door_config_bank_pass_code_input_confirm_text, "8080");
        tap(editor, R.id.door_config_mgt_bank_password_confirm_btn);
        // The editor reports the new passcode only after the pushes are delivered.
        deliverPushes(server, me.getUserId());
        waitForText(editor, bankMessage(R.string.door_config_banks_mgt_item_passcode_change_success_msg, "02"));
        tapDialog(R.id.popup_confirm_button);
        back();
        // The bridge record keeps the passcode as the typed digits, under slot 2 for bank 02.
        assertEquals("8080", server.bridgePasscode(doorId, 2));
        assertTrue(banks.findViewById(R.id.door_config_bank02_password_register_txt).isShown());

        tap(banks, R.id.door_config_bank03_card_register_btn);
        DoorLockConfigBanksMgtSubCardActivity reader = next(DoorLockConfigBanksMgtSubCardActivity.class);
        shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(
                Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {NFC_A}, new Bundle[] {new Bundle()}, 0));
        deliverPushes(server, me.getUserId());
        waitForText(reader, bankMessage(R.string.door_config_banks_mgt_item_card_change_success_msg_01, "03"));
        // The bridge keeps the card number as a string, which is trimmed before it is compared.
        assertEquals("AQIDBAQ=", server.bridgeCardNo(doorId, 3).trim());
    }

    /**
     * Opens the card reader from the given bank button and hands the tag to the reader's NFC
     * adapter as if the phone had touched it. It then waits for that bank's success message,
     * confirms it and goes back to the banks screen.
     */
    private void registerCard(DoorLockConfigBanksMgtMainActivity banks, int button, String bank, Tag tag) {
        tap(banks, button);
        DoorLockConfigBanksMgtSubCardActivity reader = next(DoorLockConfigBanksMgtSubCardActivity.class);
        shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(tag);
        waitForText(reader, bankMessage(R.string.door_config_banks_mgt_item_card_change_success_msg_01, bank));
        tapDialog(R.id.popup_confirm_button);
        back();
    }
}
