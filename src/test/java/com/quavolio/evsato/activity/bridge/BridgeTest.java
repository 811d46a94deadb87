/*
 * Drives the bridge screens from MainActivity's drawer against a StubWifiBridge and the test
 * server. The tests cover registering a Wi-Fi bridge found over BLE, a wrong Wi-Fi password
 * reported back, and registering a software bridge by scanning a QR code. A last test manages a
 * registered bridge's firmware, linked door, name and removal. Each test opens the list through
 * openBridges, taps through dialogs and screens, and calls later so timers run and background
 * replies arrive before texts are read. The helpers fake the phone's side: scan results, a granted
 * permission, a back camera, a ready preview surface and a camera frame holding a QR code.
 */
package com.quavolio.evsato.activity.bridge;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.TextureView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsato.stub.bridge.StubWifiBridge;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;
import com.evsato.stub.start.AppStart;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

/**
 * The bridge jobs from Main's menu: B1, a user registers a Wi-Fi bridge by BLE or by QR code; B2,
 * the user manages it.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends AppTestBase {

    @Before
    public void setUp() {
        // Each test starts with the owner signed up and logged in, so the app's start lands on
        // MainActivity, as openBridges asserts.
        signUpAndLogIn(server, "owner@example.com", "owner1234", "Owner");
        createKService();
    }

    @Test
    public void registersABridgeFoundByBle() throws Exception {
        // The bridge knows one network and its password; registration only succeeds with that
        // pair, as the wrong-password test shows.
        StubWifiBridge bridge = new StubWifiBridge("GTDLKBRD10A00001", "24:0A:C4:00:00:01");
        bridge.networks.put("HomeNet", "homepass1");
        // Frequencies are in MHz: 2437 is a 2.4 GHz channel and 5180 a 5 GHz one, so the network
        // list below should hold only HomeNet.
        phoneSees(wifi("HomeNet", 2437), wifi("Office5G", 5180));
        Activity bridges = openBridges();

        // findByBle returns the finish screen for the one bridge found, which shows its serial.
        Activity finish = findByBle(bridges);
        assertEquals("GTDLKBRD10A00001", text(finish, R.id.bridge_register_finish_serial_view));
        tap(finish.findViewById(R.id.bridge_register_finish_name_btn));
        type(dialog(), R.id.popup_input_text, "Hall bridge");
        tap(dialog().findViewById(R.id.popup_confirm_button));
        tap(finish.findViewById(R.id.bridge_register_finish_wifi_btn));
        // the 5 GHz network is left out
        assertEquals(1, ((ListView) dialog().findViewById(R.id.list_view)).getCount());
        tap(dialog().findViewById(R.id.popup_confirm_button));
        type(dialog(), R.id.bridge_wifi_password_text, "homepass1");
        tap(dialog().findViewById(R.id.popup_confirm_button));
        tap(finish.findViewById(R.id.Bridge_register_finish_register_btn));
        // The success text appears only once the bridge and server replies are in, and those come
        // back on other threads.
        later(0, finish, app.getString(R.string.bridge_register_success_title));

        // The bridge joined the chosen network and the server holds the name typed in the dialog.
        assertTrue(bridge.joined);
        assertEquals("HomeNet", bridge.staSsid);
        assertEquals("Hall bridge", server.bridgeName("GTDLKBRD10A00001"));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        passTime(600);
        // With the finish screen closed, the bridge list starts BridgeMgtActivity for the new
        // bridge, and backTo returns it.
        Activity detail = backTo(bridges);
        assertEquals(BridgeMgtActivity.class, detail.getClass());
        assertEquals("Hall bridge", text(detail, R.id.bridge_name_btn));
        assertTrue(AppStart.visibleTexts(bridges).contains("Hall bridge"));
    }

    @Test
    public void wrongWifiPasswordIsReportedByTheBridge() throws Exception {
        StubWifiBridge bridge = new StubWifiBridge("GTDLKBRD10A00002", "24:0A:C4:00:00:02");
        bridge.networks.put("HomeNet", "homepass1");
        // Only the 2.4 GHz HomeNet is seen, so confirming the network dialog picks it.
        phoneSees(wifi("HomeNet", 2412));
        Activity finish = findByBle(openBridges());
        tap(finish.findViewById(R.id.bridge_register_finish_name_btn));
        type(dialog(), R.id.popup_input_text, "Hall bridge");
        tap(dialog().findViewById(R.id.popup_confirm_button));
        tap(finish.findViewById(R.id.bridge_register_finish_wifi_btn));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        // The password dialog is kept so the test can check it is still shown after the
        // empty-password warning is declined.
        Dialog password = dialog();

        // an empty password is questioned; "no" goes back to the password
        tap(password.findViewById(R.id.popup_confirm_button));
        assertEquals(app.getString(R.string.bridge_wifi_ssid_password_not_warring), text(dialog(), R.id.popup_message));
        tap(dialog().findViewById(R.id.popup_warring_no_button));
        assertTrue(password.findViewById(R.id.view_root_layout).isShown());

        // One character short of the password the bridge knows, so the bridge refuses it.
        type(password, R.id.bridge_wifi_password_text, "homepass");
        tap(password.findViewById(R.id.popup_confirm_button));
        tap(finish.findViewById(R.id.Bridge_register_finish_register_btn));
        later(0, finish, app.getString(R.string.bridge_wifi_ssid_password_fail_msg));

        // The bridge saw the typed password but did not join, and no bridge was registered on the
        // server.
        assertFalse(bridge.joined);
        assertEquals("homepass", bridge.staPassword);
        assertNull(server.bridgeName("GTDLKBRD10A00002"));
        // OK asks for the password again
        tap(dialog().findViewById(R.id.popup_confirm_button));
        // The reopened password dialog keeps HomeNet as its SSID.
        assertEquals("HomeNet", ((EditText) dialog().findViewById(R.id.bridge_wifi_ssid_input_text)).getText().toString());
    }

    @Test
    public void registersASoftwareBridgeByQrCode() throws Exception {
        Activity bridges = openBridges();
        tap(bridges.findViewById(R.id.bridge_register_btn));
        tap(dialog().findViewById(R.id.dialog_bridge_user_guide_confirm_check));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        // A back camera is added before the software bridge is chosen, ahead of the scan screen
        // that opens next.
        phoneHasCamera();
        tap(dialog().findViewById(R.id.bridge_register_choice_sw_btn));
        Activity scan = next();
        // The scan screen asks for a permission first; the preview is given its surface only after
        // that grant.
        grantAsked(scan);
        previewShows(scan);

        // a code that is not a bridge's is refused, and the scan goes on
        showCode(scan, "https://example.com/GTDLKBRD");
        assertEquals(app.getString(R.string.dialog_bridge_register_qr_scan_not_code), text(dialog(), R.id.popup_message));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        // A code made of a serial, a space and a token is taken: the scan screen finishes and the
        // finish screen shows the part before the space as the serial.
        showCode(scan, "GTDLKBRDSW000001 guest-token-1");

        // backTo returns the finish screen that the bridge list starts once the scan screen is
        // gone.
        Activity finish = backTo(bridges);
        assertEquals("GTDLKBRDSW000001", text(finish, R.id.bridge_register_finish_serial_view));
        // with no name yet, Register asks for one
        tap(finish.findViewById(R.id.Bridge_register_finish_register_btn));
        assertEquals(app.getString(R.string.bridge_information_name_hint), message());
        confirm();
        tap(finish.findViewById(R.id.bridge_register_finish_name_btn));
        type(dialog(), R.id.popup_input_text, "Phone bridge");
        tap(dialog().findViewById(R.id.popup_confirm_button));
        tap(finish.findViewById(R.id.Bridge_register_finish_register_btn));
        later(0, finish, app.getString(R.string.bridge_register_success_title));
        assertEquals("Phone bridge", server.bridgeName("GTDLKBRDSW000001"));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        passTime(600);
        Activity detail = backTo(bridges);
        // Registration ended by opening the detail screen, which shows the new bridge's serial.
        assertEquals("GTDLKBRDSW000001", text(detail, R.id.bridge_mgt_serial_view));
    }

    @Test
    public void managesABridge() throws Exception {
        // The door, the bridge and a newer firmware exist on the server before the app starts, so
        // the list shows the bridge right away.
        long door = registerDoor(server, "Front door", "EVL0000001", "C0:FF:EE:00:00:01", "EVL-100");
        registerBridge("GTDLKBRD10A00003", "Hall bridge");
        server.releaseBridgeFirmware("1.1.0");
        Activity bridges = openBridges();
        later(0, bridges, "Hall bridge");
        tap(((ListView) bridges.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.bridge_item));
        Activity detail = next();
        assertEquals("GTDLKBRD10A00003", text(detail, R.id.bridge_mgt_serial_view));

        // the firmware against the newest: the bridge reports through the server, read after the wait
        tap(detail.findViewById(R.id.bridge_mgt_ota_btn));
        tap(dialog().findViewById(R.id.popup_warring_yes_button));
        // The info request message shows at once; after 20 seconds of app time the update offer
        // names the current 1.0.0 and the new 1.1.0.
        later(0, detail, app.getString(R.string.bridge_ota_request_info_msg));
        later(20, detail, app.getString(R.string.bridge_ota_update_msg));
        assertTrue(text(dialog(), R.id.message_view).contains("1.0.0\n" + app.getString(R.string.bridge_ota_new_version_msg) + " 1.1.0"));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        later(0, detail, app.getString(R.string.bridge_ota_updating));
        // Updating runs on a longer timer: 120 seconds pass before the current version reads
        // 1.1.0, which the server also records.
        later(120, detail, app.getString(R.string.bridge_ota_current_version_msg) + " 1.1.0");
        assertEquals("1.1.0", server.bridgeVersion("GTDLKBRD10A00003"));
        tap(dialog().findViewById(R.id.popup_confirm_button));

        // the one door comes checked
        tap(detail.findViewById(R.id.bridge_mgt_connected_door_btn));
        // The door list is confirmed with its one door checked, then the link is confirmed with
        // yes.
        tap(dialog().findViewById(R.id.popup_confirm_button));
        tap(dialog().findViewById(R.id.popup_warring_yes_button));
        later(0, detail, "was linked");
        assertEquals("GTDLKBRD10A00003", server.doorBridge(door));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        ListView linked = detail.findViewById(R.id.list_view);
        assertEquals("Front door", ((TextView) linked.getChildAt(0).findViewById(R.id.item_view)).getText().toString());

        // Deleting the only link brings up the no-door text and clears the door's bridge on the
        // server.
        tap(linked.getChildAt(0).findViewById(R.id.item_delete_btn));
        tap(dialog().findViewById(R.id.popup_warring_yes_button));
        later(0, detail, app.getString(R.string.lbl_bridge_mgt_no_door));
        assertNull(server.doorBridge(door));

        tap(detail.findViewById(R.id.bridge_name_btn));
        type(dialog(), R.id.popup_input_text, "Porch bridge");
        tap(dialog().findViewById(R.id.popup_confirm_button));
        later(0, detail, app.getString(R.string.bridge_name_changed_msg));
        assertEquals("Porch bridge", text(detail, R.id.bridge_name_btn));
        assertEquals("Porch bridge", server.bridgeName("GTDLKBRD10A00003"));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        // The top left button leaves the detail screen; nothing new starts, so backTo returns the
        // list itself, now showing the new name.
        tap(detail.findViewById(R.id.top_menu_left_button));
        assertEquals(bridges, backTo(bridges));
        assertTrue(AppStart.visibleTexts(bridges).contains("Porch bridge"));

        // removing resets the bridge first
        tap(((ListView) bridges.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.bridge_item));
        detail = next();
        tap(detail.findViewById(R.id.bridge_mgt_remove_btn));
        tap(dialog().findViewById(R.id.popup_warring_yes_button));
        later(0, detail, "was removed");
        assertNull(server.bridgeName("GTDLKBRD10A00003"));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        passTime(600);
        // Back on the list nothing else starts, and the list shows its text for no registered
        // bridge.
        assertEquals(bridges, backTo(bridges));
        assertTrue(AppStart.visibleTexts(bridges).contains(app.getString(R.string.lbl_bridge_not_register_msg)));
    }

    // ############################################################################################
    // What the user does

    /** The networks the phone's Wi-Fi scan finds. */
    private void phoneSees(ScanResult... networks) {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(networks));
    }

    /**
     * Builds a scan result through its public fields; frequency is in MHz and level is a fixed
     * signal strength of -50 dBm.
     */
    private static ScanResult wifi(String ssid, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.frequency = frequency;
        result.level = -50;
        return result;
    }

    private Activity openBridges() throws Exception {
        Activity main = AppStart.runToScreen();
        assertEquals(MainActivity.class, main.getClass());
        // the screens the start went through are behind
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            continue;
        }
        tap(main.findViewById(R.id.top_menu_left_button));
        // The drawer is not opened here, so the bridge entry is tapped whether or not it counts as
        // shown.
        tapEvenIfHidden(main.findViewById(R.id.navigation_menu_bridge_mgt_btn));
        return next();
    }

    /** Terms, then the search over BLE; the one bridge found is chosen. */
    private Activity findByBle(Activity bridges) throws Exception {
        tap(bridges.findViewById(R.id.bridge_register_btn));
        tap(dialog().findViewById(R.id.dialog_bridge_user_guide_confirm_check));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        tap(dialog().findViewById(R.id.bridge_register_choice_device_btn));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        return next();
    }

    /** The user allows what the screen asks for. */
    private void grantAsked(Activity screen) {
        // Robolectric records the request without answering it, so the grant is applied to the app
        // and the callback is delivered by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One result per requested permission, all PERMISSION_GRANTED, in the request's order.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    private static void phoneHasCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The scan screen's camera preview gets its surface, as the window gives it one. */
    private static void previewShows(Activity scan) {
        BarcodeView barcode = ((CompoundBarcodeView) scan.findViewById(R.id.door_register_qr_scanner)).getBarcodeView();
        TextureView view = (TextureView) barcode.getChildAt(0);
        // Setting the texture and calling the view's listener with the view's size does what a
        // shown window would do; showCode then waits for the preview to be active.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
    }

    /** The camera sees a QR code: one preview frame (NV21) with the code in its middle. */
    private static void showCode(Activity scan, String text) throws Exception {
        BarcodeView barcode = ((CompoundBarcodeView) scan.findViewById(R.id.door_register_qr_scanner)).getBarcodeView();
        waitUntil(barcode::isPreviewActive);
        // The camera manager is read through reflection, with setAccessible, to get at the preview
        // size and the camera behind it.
        Method manager = CameraInstance.class.getDeclaredMethod("getCameraManager");
        manager.setAccessible(true);
        CameraManager camera = (CameraManager) manager.invoke(barcode.getCameraInstance());
        int width = camera.getPreviewSize().width, height = camera.getPreviewSize().height;
        // The code takes half the shorter side; for a 640x480 preview, for example, it is 240
        // pixels square.
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame is a full-size luma plane followed by interleaved chroma of half that
        // size, so 640x480 gives 307200 + 153600 = 460800 bytes; filling with 128 leaves the
        // chroma neutral.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The code is centred: for 640x480 and side 240 it starts at x 200 and y 120, and
                // every pixel outside it is written white.
                int cx = x - (width - side) / 2, cy = y - (height - side) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
                // Only the luma plane is written: 0 for a dark module, 255 for light.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera.getCamera()).invokePreviewCallback(frame);
        // The scan either accepts the code and finishes, or shows a dialog such as the
        // not-a-bridge message.
        waitUntil(() -> scan.isFinishing() || shownDialog() != null);
    }

    /** Back from the finished screen in front to the one below; what that one starts next. */
    private static Activity backTo(Activity below) {
        back();
        // The peek leaves the start recorded, so next() can still take it when there is one.
        return shadowOf(below).peekNextStartedActivityForResult() == null ? below : next();
    }

    /**
     * The app waits its seconds; then, while the answers come from other threads, until the screen
     * or its dialog shows a text containing this.
     */
    private static void later(int seconds, Activity screen, String shown) {
        // idleFor advances the main looper's clock and runs each task due within those seconds,
        // such as the 20 and 120 second firmware steps; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        waitUntil(() -> AppStart.visibleTexts(screen).stream().anyMatch(text -> text.contains(shown)));
    }
}
