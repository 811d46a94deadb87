package com.quavolio.evsato.activity;

import static com.quavolio.evsato.activity.DoorTestSupport.*;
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
import com.evsato.stub.server.ApiServerStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.quavolio.evsato.FreshProcess;
import com.quavolio.evsato.R;
import com.quavolio.evsato.sdk.doorlock.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * D1: a new lock registered from MainActivity, by its serial number or its QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorRegisterTest {
    private static final String MAC = "0C:61:CF:A0:1B:2C";
    private static final String SERIAL = serial("EVL100KR20240101ABCDEF");

    private ApiServerStandIn server;
    private StubDoorLock lock;
    private long doorLockId;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        server = new ApiServerStandIn(app().getString(R.string.api_server_url));
        server.start();
        logIn(server);
        lock = new StubDoorLock(MAC);
        doorLockId = server.addLock(SERIAL, MAC.replace(":", ""), "EvsaTo", "EVL-100", 1);
        // The user stands at the door.
        standAt(37.5665, 126.978);
    }

    @After
    public void tearDown() {
        lock.outOfRange();
        server.stop();
    }

    @Test
    public void aLockRegisteredBySerialNumberBecomesTheSelectedDoor() {
        ActivityController<MainActivity> main = startMain();
        ActivityController<DoorRegisterSerialActivity> serialScreen = openRegistration(main, R.id.door_register_serial_button,
                DoorRegisterSerialActivity.class);

        ((EditText) serialScreen.get().findViewById(R.id.door_register_serial_input_text)).setText(SERIAL);
        serialScreen.get().findViewById(R.id.door_register_serial_input_next_button).performClick();

        ActivityController<DoorRegisterFinishActivity> finish = open(serialScreen, DoorRegisterFinishActivity.class);
        nameLocateAndRegister(finish, "Front door");
        back(finish, serialScreen);
        back(serialScreen, main);

        assertEquals("Front door", ((TextView) main.get().findViewById(R.id.top_menu_title)).getText().toString());
        DoorLockModel registered = ((RequestDoorLockInfo.Response) call(
                callback -> api().requestDoorLockInfo(doorLockId, null, callback))).getData();
        assertArrayEquals(Utils.hexToByteArray(registered.getEKey()), lock.eKey);
        PermissionRelatedDataModel door = serverDoors().get(0);
        assertEquals("Front door", door.getDoorName());
        assertEquals(37.5665, Double.parseDouble(door.getLocLat()), 1e-6);
    }

    @Test
    public void aLockRegisteredByQrCodeBecomesTheSelectedDoor() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = startMain();
        ActivityController<DoorRegisterQRScanActivity> scanner = openRegistration(main, R.id.door_register_qr_button,
                DoorRegisterQRScanActivity.class);
        idle(1000);
        scanner.get().findViewById(R.id.door_register_qr_guide_close).performClick();

        scan(scanner.get(), SERIAL);
        ActivityController<DoorRegisterFinishActivity> finish = open(scanner, DoorRegisterFinishActivity.class);
        // No location: a user who has not agreed to the location terms registers without one.
        name(finish, "Garage");
        finish.get().findViewById(R.id.door_register_finish_next_button).performClick();
        waitFor(() -> message().equals(app().getString(R.string.door_register_success_msg)));
        confirm();
        back(finish, scanner);
        back(scanner, main);

        assertEquals("Garage", ((TextView) main.get().findViewById(R.id.top_menu_title)).getText().toString());
        PermissionRelatedDataModel door = serverDoors().get(0);
        assertEquals("Garage", door.getDoorName());
        assertArrayEquals(Utils.hexToByteArray(door.getEKey()), lock.eKey);
    }

    @Test
    public void anAlreadyRegisteredLockIsRefusedWithItsMessage() {
        StubDoorLock registered = new StubDoorLock("0C:61:CF:A0:1B:2D");
        String registeredSerial = serial("EVL100KR20240101ABCDEG");
        addDoor(server, registered, registeredSerial, "EVL-100", "Home");
        byte[] key = registered.eKey.clone();
        ActivityController<MainActivity> main = startMain();

        // With a door on the screen, registration starts from the drawer.
        idle(1000);
        main.get().findViewById(R.id.navigation_menu_door_register_btn).performClick();
        dialog().findViewById(R.id.guide_close_btn).performClick();
        ActivityController<DoorRegisterSerialActivity> serialScreen = openRegistration(main, R.id.door_register_serial_button,
                DoorRegisterSerialActivity.class);
        ((EditText) serialScreen.get().findViewById(R.id.door_register_serial_input_text)).setText(registeredSerial);
        serialScreen.get().findViewById(R.id.door_register_serial_input_next_button).performClick();

        assertEquals(app().getString(R.string.door_register_check_fail_msg01), message());
        assertArrayEquals(key, registered.eKey);
        assertEquals(1, serverDoors().size());
        registered.outOfRange();
    }

    @Test
    public void aSerialNumberOfTheWrongFormIsPointedOut() {
        ActivityController<MainActivity> main = startMain();
        ActivityController<DoorRegisterSerialActivity> serialScreen = openRegistration(main, R.id.door_register_serial_button,
                DoorRegisterSerialActivity.class);

        // One character off: the checksum no longer matches.
        ((EditText) serialScreen.get().findViewById(R.id.door_register_serial_input_text)).setText(SERIAL.replace('K', 'X'));
        serialScreen.get().findViewById(R.id.door_register_serial_input_next_button).performClick();
        idle(500);

        assertEquals(View.VISIBLE, serialScreen.get().findViewById(R.id.door_register_serial_input_fail_layout).getVisibility());
        assertNull(dialog());
        assertNull(lock.eKey);
    }

    /** The camera's decoder reading the code: its result goes to the scanner's callback. */
    private static void scan(DoorRegisterQRScanActivity scanner, String text) {
        CompoundBarcodeView view = scanner.findViewById(R.id.door_register_qr_scanner);
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    private static void name(ActivityController<DoorRegisterFinishActivity> finish, String name) {
        idle(1000);
        finish.get().findViewById(R.id.door_register_finish_door_name_btn).performClick();
        idle(1000);
        ((EditText) dialog().findViewById(R.id.popup_input_text)).setText(name);
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        idle(1000);
    }

    /** From the empty main screen, the register image, then the way chosen in its dialog. */
    private <T extends android.app.Activity> ActivityController<T> openRegistration(
            ActivityController<MainActivity> main, int button, Class<T> screen) {
        idle(1000);
        main.get().findViewById(R.id.door_register_img).performClick();
        idle(50);
        dialog().findViewById(button).performClick();
        return open(main, screen);
    }

    /**
     * On the finish screen: the door's name, the location terms and the location where the phone
     * is, then "next"; the success message is confirmed.
     */
    private void nameLocateAndRegister(ActivityController<DoorRegisterFinishActivity> finish, String name) {
        name(finish, name);
        finish.get().findViewById(R.id.door_register_finish_door_location_btn).performClick();
        idle(1000);
        ((CheckBox) dialog().findViewById(R.id.location_check)).setChecked(true);
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        ActivityController<DoorLocationRegisterActivity> map = open(finish, DoorLocationRegisterActivity.class);
        idle(1000);
        map.get().findViewById(R.id.door_location_register_select_this_location_btn).performClick();
        back(map, finish);

        idle(1000);
        finish.get().findViewById(R.id.door_register_finish_next_button).performClick();
        waitFor(() -> message().equals(app().getString(R.string.door_register_success_msg)));
        confirm();
    }
}
