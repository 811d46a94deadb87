package com.quavolio.evsato.activity;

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

import com.evsato.sdk.server20.model.UserModel;
import com.evsato.stub.lock.StubDoorLock;
import com.quavolio.evsato.R;

import org.junit.After;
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
public class DoorBanksScreensTest {
    // Tag technologies as android.nfc.tech names them: NfcA 1, NfcF 4.
    private static final int NFC_A = 1, NFC_F = 4;

    private DoorUserTestSupport user;
    private UserModel me;

    @Before
    public void setUp() throws Exception {
        user = new DoorUserTestSupport();
        me = user.signUpAndLogIn("mina@mail.example", "1012345678");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private String bankMessage(int resId, String bank) {
        return user.app.getString(resId, user.app.getString(R.string.door_config_banks_mgt_item), bank);
    }

    private <T extends Activity> T openBanks(Class<T> screen) {
        MainActivity main = user.openMain(me);
        user.tap(main, R.id.main_menu_door_config_btn);
        DoorLockConfigActivity settings = user.next(DoorLockConfigActivity.class);
        user.tap(settings, R.id.door_config_banks_btn);
        return user.next(screen);
    }

    @Test
    public void passcodesAreReadShownDeletedAndSetOverBle() {
        long doorId = user.addDoor("Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
        DoorLockConfigBanksMgtMainActivity banks = openBanks(DoorLockConfigBanksMgtMainActivity.class);
        StubDoorLock lock = user.lockOf(doorId);
        lock.passcodes.put(1, new byte[] {0x12, 0x34, -1, -1, -1});

        user.tapDialog(R.id.guide_close_btn);
        user.await(() -> banks.findViewById(R.id.door_config_bank01_password_register_txt).isShown());
        assertFalse(banks.findViewById(R.id.door_config_bank02_password_register_txt).isShown());

        user.tap(banks, R.id.door_config_bank01_password_confirm_btn);
        user.awaitMessage(banks, "1234");
        user.tapDialog(R.id.door_config_bank_pass_code_del_btn);
        user.tapDialog(R.id.popup_warring_yes_button);
        user.awaitMessage(banks, bankMessage(R.string.door_config_banks_mgt_item_passcode_delete_success, "01"));
        assertFalse(lock.passcodes.containsKey(1));
        user.tapDialog(R.id.popup_confirm_button);

        user.tap(banks, R.id.door_config_bank02_password_register_btn);
        DoorLockConfigBanksMgtSubPassCodeActivity editor = user.next(DoorLockConfigBanksMgtSubPassCodeActivity.class);
        user.type(editor, R.id.door_config_bank_pass_code_input_text, "55661");
        user.type(editor, R.id.door_config_bank_pass_code_input_confirm_text, "55661");
        user.tap(editor, R.id.door_config_mgt_bank_password_confirm_btn);
        user.awaitMessage(editor, bankMessage(R.string.door_config_banks_mgt_item_passcode_change_success_msg, "02"));
        user.tapDialog(R.id.popup_confirm_button);
        user.back();

        assertArrayEquals(new byte[] {0x55, 0x66, 0x1F, -1, -1}, lock.passcodes.get(2));
        assertTrue(banks.findViewById(R.id.door_config_bank02_password_register_txt).isShown());
    }

    @Test
    public void cardsAreRegisteredFromTagsAndTheUsersNfcIdAndRemovedOverBle() {
        shadowOf(user.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        long doorId = user.addDoor("Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
        DoorLockConfigBanksMgtMainActivity banks = openBanks(DoorLockConfigBanksMgtMainActivity.class);
        StubDoorLock lock = user.lockOf(doorId);
        user.tapDialog(R.id.guide_close_btn);
        user.await(() -> lock.isConnected());
        user.await(() -> !lock.isConnected());

        registerCard(banks, R.id.door_config_bank03_card_register_btn, "03",
                Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {NFC_A}, new Bundle[] {new Bundle()}, 0));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 0}, lock.cards.get(3));
        registerCard(banks, R.id.door_config_bank04_card_register_btn, "04",
                Tag.createMockTag(new byte[] {1, 46, 0, 0, 0, 0, 0, 9}, new int[] {NFC_F}, new Bundle[] {new Bundle()}, 0));
        assertTrue(lock.cards.containsKey(4));
        assertTrue(banks.findViewById(R.id.door_config_bank04_card_register_txt).isShown());

        user.tap(banks, R.id.door_config_bank05_nfc_register_btn);
        user.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null);
        ListView users = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        shadowOf(users).populateItems();
        user.tap(users.getChildAt(0).findViewById(R.id.item_radio_btn));
        user.tapDialog(R.id.popup_confirm_button);
        user.awaitMessage(banks, bankMessage(R.string.door_config_banks_mgt_item_card_change_success_msg_01, "05"));
        assertTrue(lock.cards.containsKey(5));
        user.tapDialog(R.id.popup_confirm_button);

        user.tap(banks, R.id.door_config_bank03_card_remove_btn);
        user.tapDialog(R.id.popup_warring_yes_button);
        user.awaitMessage(banks, bankMessage(R.string.door_config_banks_mgt_item_card_delete_success, "03"));
        assertFalse(lock.cards.containsKey(3));
        assertEquals(2, lock.cards.size());
    }

    @Test
    public void thePasscodeOnlyScreenKeepsToTheBridgeInItsEditors() {
        shadowOf(user.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        long doorId = user.addDoor("Side door", "EVL0000003", "0C61CFA00003", "M1302");
        user.linkBridge(doorId, "EVB0000001");
        DoorLockConfigBanksMgtMainPassOnlyActivity banks = openBanks(DoorLockConfigBanksMgtMainPassOnlyActivity.class);
        user.tapDialog(R.id.popup_warring_yes_button);
        user.deliverPushes(me.getUserId());
        user.await(() -> banks.findViewById(R.id.door_config_bank02_password_register_btn).isShown());

        user.tap(banks, R.id.door_config_bank02_password_register_btn);
        DoorLockConfigBanksMgtSubPassCodeActivity editor = user.next(DoorLockConfigBanksMgtSubPassCodeActivity.class);
        user.type(editor, R.id.door_config_bank_pass_code_input_text, "8080");
        user.type(editor, R.id.door_config_bank_pass_code_input_confirm_text, "8080");
        user.tap(editor, R.id.door_config_mgt_bank_password_confirm_btn);
        user.deliverPushes(me.getUserId());
        user.awaitMessage(editor, bankMessage(R.string.door_config_banks_mgt_item_passcode_change_success_msg, "02"));
        user.tapDialog(R.id.popup_confirm_button);
        user.back();
        assertEquals("8080", user.server.bridgePasscode(doorId, 2));
        assertTrue(banks.findViewById(R.id.door_config_bank02_password_register_txt).isShown());

        user.tap(banks, R.id.door_config_bank03_card_register_btn);
        DoorLockConfigBanksMgtSubCardActivity reader = user.next(DoorLockConfigBanksMgtSubCardActivity.class);
        shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(
                Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {NFC_A}, new Bundle[] {new Bundle()}, 0));
        user.deliverPushes(me.getUserId());
        user.awaitMessage(reader, bankMessage(R.string.door_config_banks_mgt_item_card_change_success_msg_01, "03"));
        assertEquals("AQIDBAQ=", user.server.bridgeCardNo(doorId, 3).trim());
    }

    private void registerCard(DoorLockConfigBanksMgtMainActivity banks, int button, String bank, Tag tag) {
        user.tap(banks, button);
        DoorLockConfigBanksMgtSubCardActivity reader = user.next(DoorLockConfigBanksMgtSubCardActivity.class);
        shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(tag);
        user.awaitMessage(reader, bankMessage(R.string.door_config_banks_mgt_item_card_change_success_msg_01, bank));
        user.tapDialog(R.id.popup_confirm_button);
        user.back();
    }
}
