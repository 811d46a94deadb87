/*
 * Registers a new lock from MainActivity against the test server and a stub lock, either by typed
 * serial number or by a scanned QR code. The tests check that the door is named at the top of the
 * main screen, that the server holds it, and that the lock got the server's eKey. Other tests
 * check refusals: a lock the user has already registered, which keeps its key; a serial that fails
 * its check; and a pasted text that is too long. setUp adds the lock to the server and stands the
 * user at the door, and tearDown takes the lock out of range.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.stub.lock.StubDoorLock;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;
import com.quavolio.evsato.sdk.doorlock.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * D1: a new lock registered from MainActivity, by its serial number or its QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorRegisterTest extends AppTestBase {
    /**
     * The lock's MAC with colons, as the stub lock takes it; the server gets it without them.
     */
    private static final String MAC = "0C:61:CF:A0:1B:2C";
    /**
     * The serial the server lists for this lock, produced by serial from the given text.
     */
    private static final String SERIAL = serial("EVL100KR20240101ABCDEF");

    private StubDoorLock lock;
    /**
     * The server's id for the added lock, used to read back the eKey it issued.
     */
    private long doorLockId;

    @Before
    public void setUp() throws Exception {
        screensChangeAsAndroidDoes();
        signUpAndLogIn(server, "dora@example.com", "secret1", "Dora");
        keepUser();
        lock = new StubDoorLock(MAC);
        // Adds the lock to the server's locks; the tests register it as the user's door through
        // the screens.
        doorLockId = server.addLock(SERIAL, MAC.replace(":", ""), "EvsaTo", "EVL-100", 1);
        // The user stands at the door.
        standAt(37.5665, 126.978);
    }

    @After
    public void tearDown() {
        lock.outOfRange();
    }

    @Test
    public void aLockRegisteredBySerialNumberBecomesTheSelectedDoor() {
        MainActivity main = startMain();
        DoorRegisterSerialActivity serialScreen = openRegistration(main, R.id.door_register_serial_button,
                DoorRegisterSerialActivity.class);

        ((EditText) serialScreen.findViewById(R.id.door_register_serial_input_text)).setText(SERIAL);
        serialScreen.findViewById(R.id.door_register_serial_input_next_button).performClick();

        DoorRegisterFinishActivity finish = next(DoorRegisterFinishActivity.class);
        nameLocateAndRegister(finish, "Front door");
        back();
        back();

        assertEquals("Front door", ((TextView) main.findViewById(R.id.top_menu_title)).getText().toString());
        DoorLockModel registered = ((RequestDoorLockInfo.Response) call(
                callback -> api().requestDoorLockInfo(doorLockId, null, callback))).getData();
        // The eKey the server holds for the lock, in hex, matches the bytes written into the stub
        // lock.
        assertArrayEquals(Utils.hexToByteArray(registered.getEKey()), lock.eKey);
        PermissionRelatedDataModel door = serverDoors().get(0);
        assertEquals("Front door", door.getDoorName());
        // The stored latitude is where the user stood. The server keeps it as a string, so it is
        // parsed and compared within 1e-6.
        assertEquals(37.5665, Double.parseDouble(door.getLocLat()), 1e-6);
    }

    @Test
    public void aLockRegisteredByQrCodeBecomesTheSelectedDoor() {
        // Camera and storage permissions are granted before the scanner screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        DoorRegisterQRScanActivity scanner = openRegistration(main, R.id.door_register_qr_button,
                DoorRegisterQRScanActivity.class);
        passTime(1000);
        scanner.findViewById(R.id.door_register_qr_guide_close).performClick();

        // The serial arrives as the text of a scanned QR code.
        scan(scanner, SERIAL);
        DoorRegisterFinishActivity finish = next(DoorRegisterFinishActivity.class);
        // No location: a user who has not agreed to the location terms registers without one.
        name(finish, "Garage");
        finish.findViewById(R.id.door_register_finish_next_button).performClick();
        waitUntil(() -> message().equals(app.getString(R.string.door_register_success_msg)));
        confirm();
        back();
        back();

        assertEquals("Garage", ((TextView) main.findViewById(R.id.top_menu_title)).getText().toString());
        PermissionRelatedDataModel door = serverDoors().get(0);
        assertEquals("Garage", door.getDoorName());
        assertArrayEquals(Utils.hexToByteArray(door.getEKey()), lock.eKey);
    }

    @Test
    public void anAlreadyRegisteredLockIsRefusedWithItsMessage() {
        String registeredSerial = serial("EVL100KR20240101ABCDEG");
        // Another lock is first registered as the user's door. Its key is copied so the test can
        // show that the refusal leaves it unchanged.
        StubDoorLock registered = lockOf(registerDoor(server, "Home", registeredSerial, "0C61CFA01B2D", "EVL-100"),
                "0C:61:CF:A0:1B:2D");
        byte[] key = registered.eKey.clone();
        MainActivity main = startMain();

        // With a door on the screen, registration starts from the drawer.
        passTime(1000);
        // With a door already on the main screen, registration is opened from the navigation
        // drawer, and its guide is closed before the register image is used.
        main.findViewById(R.id.navigation_menu_door_register_btn).performClick();
        dialog().findViewById(R.id.guide_close_btn).performClick();
        DoorRegisterSerialActivity serialScreen = openRegistration(main, R.id.door_register_serial_button,
                DoorRegisterSerialActivity.class);
        ((EditText) serialScreen.findViewById(R.id.door_register_serial_input_text)).setText(registeredSerial);
        serialScreen.findViewById(R.id.door_register_serial_input_next_button).performClick();

        // The lock is refused with the already-registered message, its key stays as it was, and
        // the user still has one door.
        assertEquals(app.getString(R.string.door_register_check_fail_msg01), message());
        assertArrayEquals(key, registered.eKey);
        assertEquals(1, serverDoors().size());
        // This second lock is not the one tearDown handles, so it is put out of range here.
        registered.outOfRange();
    }

    @Test
    public void aSerialNumberOfTheWrongFormIsPointedOut() {
        MainActivity main = startMain();
        DoorRegisterSerialActivity serialScreen = openRegistration(main, R.id.door_register_serial_button,
                DoorRegisterSerialActivity.class);

        // One character off: the checksum no longer matches.
        ((EditText) serialScreen.findViewById(R.id.door_register_serial_input_text)).setText(SERIAL.replace('K', 'X'));
        serialScreen.findViewById(R.id.door_register_serial_input_next_button).performClick();
        passTime(500);

        // The wrong form shows the screen's fail layout, with no dialog, and no key is written to
        // the lock.
        assertEquals(View.VISIBLE, serialScreen.findViewById(R.id.door_register_serial_input_fail_layout).getVisibility());
        assertNull(shownDialog());
        assertNull(lock.eKey);
    }

    @Test
    public void aSerialPastedTooLongIsRefusedOnTheScreen() {
        MainActivity main = startMain();
        DoorRegisterSerialActivity serialScreen = openRegistration(main, R.id.door_register_serial_button,
                DoorRegisterSerialActivity.class);

        EditText field = serialScreen.findViewById(R.id.door_register_serial_input_text);
        field.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");

        // The 36 characters are more than the field takes, and the whole text is dropped rather
        // than cut short, leaving the field empty.
        assertEquals("", field.getText().toString());
    }

    /** The camera's decoder reading the code: its result goes to the scanner's callback. */
    private static void scan(DoorRegisterQRScanActivity scanner, String text) {
        CompoundBarcodeView view = scanner.findViewById(R.id.door_register_qr_scanner);
        // The scanner view's decode callback is read by reflection and handed a QR result
        // directly, so no camera frame is decoded.
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    /**
     * Opens the name dialog on the finish screen, types the name and confirms it.
     */
    private static void name(DoorRegisterFinishActivity finish, String name) {
        passTime(1000);
        finish.findViewById(R.id.door_register_finish_door_name_btn).performClick();
        passTime(1000);
        ((EditText) dialog().findViewById(R.id.popup_input_text)).setText(name);
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        passTime(1000);
    }

    /** From the empty main screen, the register image, then the way chosen in its dialog. */
    private <T extends android.app.Activity> T openRegistration(MainActivity main, int button, Class<T> screen) {
        passTime(1000);
        main.findViewById(R.id.door_register_img).performClick();
        passTime(50);
        dialog().findViewById(button).performClick();
        return next(screen);
    }

    /**
     * On the finish screen: the door's name, the location terms and the location where the phone
     * is, then "next"; the success message is confirmed.
     */
    private void nameLocateAndRegister(DoorRegisterFinishActivity finish, String name) {
        name(finish, name);
        finish.findViewById(R.id.door_register_finish_door_location_btn).performClick();
        passTime(1000);
        ((CheckBox) dialog().findViewById(R.id.location_check)).setChecked(true);
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        DoorLocationRegisterActivity map = next(DoorLocationRegisterActivity.class);
        passTime(1000);
        // The map picks the place where the phone stands, set by standAt in setUp.
        map.findViewById(R.id.door_location_register_select_this_location_btn).performClick();
        back();

        passTime(1000);
        finish.findViewById(R.id.door_register_finish_next_button).performClick();
        // Registration ends with the success message, which is waited for and then confirmed.
        waitUntil(() -> message().equals(app.getString(R.string.door_register_success_msg)));
        confirm();
    }
}
