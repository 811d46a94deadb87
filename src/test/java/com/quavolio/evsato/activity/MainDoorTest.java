package com.quavolio.evsato.activity;

import static com.quavolio.evsato.activity.DoorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsato.sdk.server20.api.BridgeService.RegisterBridge;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.RequestDoorStatusByBridge;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.model.DoorActivityLogModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.stub.lock.StubDoorLock;
import com.evsato.stub.server.ApiServerStandIn;
import com.quavolio.evsato.FreshProcess;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The door on MainActivity: D2 open and close over BLE, D3 through the bridge, D4 another door and
 * the home background photo.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDoorTest {
    private ApiServerStandIn server;
    private StubDoorLock lock;
    private PermissionRelatedDataModel door;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        server = new ApiServerStandIn(app().getString(R.string.api_server_url));
        server.start();
        logIn(server);
        lock = new StubDoorLock("0C:61:CF:A0:1B:2C");
        door = addDoor(server, lock, serial("EVL100KR20240101ABCDEF"), "EVL-100", "Front door");
    }

    @After
    public void tearDown() {
        lock.outOfRange();
        server.stop();
    }

    @Test
    public void theDoorOpensAndLocksOverBleAndEachActionIsLogged() {
        ActivityController<MainActivity> main = startMain();
        waitFor(() -> status(main).equals(app().getString(R.string.main_door_status_locked)));

        main.get().findViewById(R.id.main_door_action_btn).performClick();
        waitFor(() -> status(main).equals(app().getString(R.string.main_door_status_unlocked)));
        assertFalse(lock.locked);

        main.get().findViewById(R.id.main_door_action_btn).performClick();
        waitFor(() -> status(main).equals(app().getString(R.string.main_door_status_locked)));
        assertTrue(lock.locked);

        waitFor(() -> log().size() == 2);
        assertEquals(ActionType.LOCKED, log().get(0).getAction());
        assertEquals(ActionType.UNLOCKED, log().get(1).getAction());
    }

    @Test
    public void theDoorIsCheckedOpenedAndLockedThroughTheBridge() {
        BridgeModel bridge = ((RegisterBridge.Response) call(
                callback -> api().registerBridge("GTDLKBRD10000001", "Hall bridge", callback))).getData();
        call(callback -> api().requestLinkBridgeToDoor(door.getDoorId(), bridge.getUid(), callback));
        loadDoors();
        waitFor(() -> DoorListData.isBridgeUsing(door.getDoorId()));
        ActivityController<MainActivity> main = startMain();
        waitFor(() -> status(main).equals(app().getString(R.string.main_door_status_locked)));

        assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_alarm_bridge_using_layout).getVisibility());
        main.get().findViewById(R.id.main_alarm_bridge_using_img).performClick();
        dialog().findViewById(R.id.bridge_door_status_button).performClick();
        TextView lastCheck = main.get().findViewById(R.id.main_door_bridge_status_check_btn);
        assertEquals(View.VISIBLE, lastCheck.getVisibility());
        lastCheck.performClick();
        // The result is polled for from 6 s on.
        waitFor(() -> lastCheck.getText().toString().startsWith(app().getString(R.string.main_door_status_last_check) + " "));
        assertEquals(app().getString(R.string.main_door_status_locked), status(main));

        main.get().findViewById(R.id.main_door_action_btn).performClick();
        waitFor(() -> status(main).equals(app().getString(R.string.main_door_status_unlocked)));
        assertFalse(bridgeReportsLocked());
        assertTrue(lock.locked);

        main.get().findViewById(R.id.main_door_action_btn).performClick();
        waitFor(() -> status(main).equals(app().getString(R.string.main_door_status_locked)));
        assertTrue(bridgeReportsLocked());
    }

    @Test
    public void anotherDoorIsPickedAndGetsAHomePhoto() throws Exception {
        StubDoorLock backLock = new StubDoorLock("0C:61:CF:A0:1B:2D");
        addDoor(server, backLock, serial("EVL100KR20240101ABCDEG"), "EVL-100", "Back door");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = startMain();
        // The newest door shows first; the user picks the other one from the list.
        waitFor(() -> backLock.isConnected());

        main.get().findViewById(R.id.top_menu_right_button).performClick();
        ViewGroup doors = main.get().findViewById(R.id.main_doorlock_list_items_layout);
        for (int i = 0; i < doors.getChildCount(); i += 2) {
            View image = ((ViewGroup) ((ViewGroup) doors.getChildAt(i)).getChildAt(0)).getChildAt(0);
            if (((PermissionRelatedDataModel) image.getTag()).getDoorId() == door.getDoorId()) {
                image.performClick();
            }
        }
        waitFor(() -> lock.isConnected() && status(main).equals(app().getString(R.string.main_door_status_locked)));
        assertEquals("Front door", ((TextView) main.get().findViewById(R.id.top_menu_title)).getText().toString());
        assertFalse(backLock.isConnected());

        // The photo, taken with the camera app, which writes it where the app asks.
        idle(1000);
        main.get().findViewById(R.id.main_menu_home_background_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        Intent capture = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        main.windowFocusChanged(false).pause();
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // It writes to the file behind the app's content URI (external_files: the storage's root).
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main.get()).receiveResult(capture, Activity.RESULT_OK, null);
        main.resume().windowFocusChanged(true);

        assertEquals(app().getString(R.string.main_menu_home_title_msg), message());
        String url = serverDoors().stream().filter(d -> d.getDoorId() == door.getDoorId()).findFirst().get().getDoorBgUrl();
        assertTrue(url, url.startsWith(app().getString(R.string.api_server_url) + "Image/"));
        backLock.outOfRange();
    }

    /** The lock's state as the door's bridge reports it to the server. */
    private boolean bridgeReportsLocked() {
        long cmdUid = ((RequestDoorStatusByBridge.Response) call(
                callback -> api().requestDoorStatusByBridge(door.getDoorId(), callback))).getData();
        String report = ((RequestBridgeResult.Response) call(callback -> api().requestBridgeResult(cmdUid, callback))).getData();
        return report.contains("\"locked\":true");
    }

    private static String status(ActivityController<MainActivity> main) {
        return ((TextView) main.get().findViewById(R.id.main_door_status_text)).getText().toString();
    }

    /** The door's access history on the server, newest first. */
    private List<DoorActivityLogModel> log() {
        RequestDoorActivityLogData query = new RequestDoorActivityLogData();
        query.setDoorId(door.getDoorId());
        query.setQueryCount(10);
        return ((RequestDoorActivityLog.Response) call(callback -> api().requestDoorActivityLog(query, callback))).getData();
    }
}
