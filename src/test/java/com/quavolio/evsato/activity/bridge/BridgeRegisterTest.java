package com.quavolio.evsato.activity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsato.stub.bridge.StubWifiBridge;
import com.evsato.stub.server.ApiServerStandIn;
import com.evsato.stub.start.AppStart;
import com.quavolio.evsato.FreshProcess;
import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * B1: a user registers a Wi-Fi bridge from Main's menu, by BLE or by QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeRegisterTest {
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private Application app;
    private ApiServerStandIn server;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        app = RuntimeEnvironment.getApplication();
        server = new ApiServerStandIn(app.getString(R.string.api_server_url));
        server.start();
        LoggedInUser.logIn(server);
        LoggedInUser.serviceBinds();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registersABridgeFoundByBle() throws Exception {
        StubWifiBridge bridge = new StubWifiBridge("GTDLKBRD10A00001", "24:0A:C4:00:00:01");
        bridge.networks.put("HomeNet", "homepass1");
        phoneSees(wifi("HomeNet", 2437), wifi("Office5G", 5180));
        Activity bridges = openBridges();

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
        idle(3000);

        assertTrue(bridge.joined);
        assertEquals("HomeNet", bridge.staSsid);
        assertEquals("Hall bridge", server.bridgeName("GTDLKBRD10A00001"));
        assertEquals(app.getString(R.string.bridge_register_success_title), text(dialog(), R.id.popup_message));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        idle(600);
        Activity detail = back(bridges, finish);
        assertEquals(BridgeMgtActivity.class, detail.getClass());
        assertEquals("Hall bridge", text(detail, R.id.bridge_name_btn));
        assertTrue(AppStart.visibleTexts(bridges).contains("Hall bridge"));
    }

    @Test
    public void wrongWifiPasswordIsReportedByTheBridge() throws Exception {
        StubWifiBridge bridge = new StubWifiBridge("GTDLKBRD10A00002", "24:0A:C4:00:00:02");
        bridge.networks.put("HomeNet", "homepass1");
        phoneSees(wifi("HomeNet", 2412));
        Activity finish = findByBle(openBridges());
        tap(finish.findViewById(R.id.bridge_register_finish_name_btn));
        type(dialog(), R.id.popup_input_text, "Hall bridge");
        tap(dialog().findViewById(R.id.popup_confirm_button));
        tap(finish.findViewById(R.id.bridge_register_finish_wifi_btn));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        Dialog password = dialog();

        // an empty password is questioned; "no" goes back to the password
        tap(password.findViewById(R.id.popup_confirm_button));
        assertEquals(app.getString(R.string.bridge_wifi_ssid_password_not_warring), text(dialog(), R.id.popup_message));
        tap(dialog().findViewById(R.id.popup_warring_no_button));
        assertTrue(password.findViewById(R.id.view_root_layout).isShown());

        type(password, R.id.bridge_wifi_password_text, "homepass");
        tap(password.findViewById(R.id.popup_confirm_button));
        tap(finish.findViewById(R.id.Bridge_register_finish_register_btn));
        idle(3000);

        assertFalse(bridge.joined);
        assertEquals("homepass", bridge.staPassword);
        assertNull(server.bridgeName("GTDLKBRD10A00002"));
        assertEquals(app.getString(R.string.bridge_wifi_ssid_password_fail_msg), text(dialog(), R.id.popup_message));
        // OK asks for the password again
        tap(dialog().findViewById(R.id.popup_confirm_button));
        assertEquals("HomeNet", ((EditText) dialog().findViewById(R.id.bridge_wifi_ssid_input_text)).getText().toString());
    }

    // ############################################################################################
    // What the user does

    private void phoneSees(ScanResult... networks) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        for (ScanResult network : networks) {
            results.add(network);
        }
        shadowOf(wifi).setScanResults(results);
    }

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
        main.findViewById(R.id.navigation_menu_bridge_mgt_btn).performClick();
        return next(main);
    }

    /** Terms, then the search over BLE; the one bridge found is chosen. */
    private Activity findByBle(Activity bridges) throws Exception {
        tap(bridges.findViewById(R.id.bridge_register_btn));
        tap(dialog().findViewById(R.id.dialog_bridge_user_guide_confirm_check));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        tap(dialog().findViewById(R.id.bridge_register_choice_device_btn));
        tap(dialog().findViewById(R.id.popup_confirm_button));
        return next(bridges);
    }

    /** A tap, a second after the last one (the screens drop quicker taps). */
    private static void tap(View view) throws InterruptedException {
        idle(1000);
        view.performClick();
        idle(200);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The screen the last one started, running. */
    private Activity next(Activity from) throws Exception {
        idle(100);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Intent intent = started.intent;
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        requestCodes.put(screen, started.requestCode);
        return screen;
    }

    /** A finished screen's result goes back to the one that started it; what that one starts next. */
    private Activity back(Activity to, Activity finished) throws Exception {
        assertTrue(finished.isFinishing());
        shadowOf(to).callOnActivityResult(requestCodes.get(finished), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        return shadowOf(to).peekNextStartedActivityForResult() == null ? to : next(to);
    }

    /** Time passes; the server's answers arrive on other threads meanwhile. */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
