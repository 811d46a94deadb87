/*
 * Drives MainActivity for a signed-up user who has one registered door and a lock object bound to
 * that door. The tests open and lock the door directly, open and lock it through a linked bridge,
 * and pick a second door and upload a home background photo for it. setUp must create the account
 * and the door before any test starts the activity. tearDown takes the lock out of range after
 * each test. Each test waits on the screen's status text, then checks the lock object's own state
 * and what the server reports through log() and bridgeReportsLocked().
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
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

import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.RequestDoorStatusByBridge;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.evsato.sdk.server20.model.DoorActivityLogModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.stub.lock.StubDoorLock;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
public class MainDoorTest extends AppTestBase {
    /**
     * The front door's lock, created in setUp. Tests read its locked flag and connection state,
     * and tearDown calls outOfRange on it after every test.
     */
    private StubDoorLock lock;
    /**
     * The server's model of the registered door. Its id keys the lock, the bridge link, the
     * activity-log query and the lookups in the door list.
     */
    private PermissionRelatedDataModel door;

    @Before
    public void setUp() throws Exception {
        screensChangeAsAndroidDoes();
        signUpAndLogIn(server, "dora@example.com", "secret1", "Dora");
        keepUser();
        // registerDoor's result goes through serverDoor to get the door's model, and the next line
        // ties the lock to that model's id.
        door = serverDoor(registerDoor(server, "Front door", serial("EVL100KR20240101ABCDEF"), "0C61CFA01B2C", "EVL-100"));
        // The address given here is the registered twelve-character value with a colon after every
        // two characters.
        lock = lockOf(door.getDoorId(), "0C:61:CF:A0:1B:2C");
    }

    @After
    public void tearDown() {
        // Runs after every test, including failing ones, so the front door's lock does not stay in
        // range into the next test.
        lock.outOfRange();
    }

    @Test
    public void theDoorOpensAndLocksOverBleAndEachActionIsLogged() {
        MainActivity main = startMain();
        // Waiting for the locked status first makes sure the screen has read the lock's state
        // before the action button is pressed.
        waitUntil(() -> status(main).equals(app.getString(R.string.main_door_status_locked)));

        // The same button toggles. The first press must unlock, and both the status text and the
        // lock's own flag confirm it.
        main.findViewById(R.id.main_door_action_btn).performClick();
        waitUntil(() -> status(main).equals(app.getString(R.string.main_door_status_unlocked)));
        assertFalse(lock.locked);

        main.findViewById(R.id.main_door_action_btn).performClick();
        waitUntil(() -> status(main).equals(app.getString(R.string.main_door_status_locked)));
        assertTrue(lock.locked);

        // The log is polled rather than read once, since its entries may reach the server after
        // the status text changes. One entry is expected per press.
        waitUntil(() -> log().size() == 2);
        // log() returns the newest entry first, so index 0 is the second press (lock) and index 1
        // is the first press (unlock).
        assertEquals(ActionType.LOCKED, log().get(0).getAction());
        assertEquals(ActionType.UNLOCKED, log().get(1).getAction());
    }

    @Test
    public void theDoorIsCheckedOpenedAndLockedThroughTheBridge() {
        // Linking the bridge and reloading the door list must both happen before MainActivity
        // starts. The wait makes sure DoorListData already marks the door as using the bridge.
        linkBridge(door.getDoorId(), "GTDLKBRD10000001");
        loadDoors();
        waitUntil(() -> DoorListData.isBridgeUsing(door.getDoorId()));
        MainActivity main = startMain();
        waitUntil(() -> status(main).equals(app.getString(R.string.main_door_status_locked)));

        assertEquals(View.VISIBLE, main.findViewById(R.id.main_alarm_bridge_using_layout).getVisibility());
        // The bridge icon opens a dialog, and that dialog's status button makes the last-check
        // control on the main screen appear.
        main.findViewById(R.id.main_alarm_bridge_using_img).performClick();
        dialog().findViewById(R.id.bridge_door_status_button).performClick();
        TextView lastCheck = main.findViewById(R.id.main_door_bridge_status_check_btn);
        assertEquals(View.VISIBLE, lastCheck.getVisibility());
        lastCheck.performClick();
        // The result is polled for from 6 s on.
        waitUntil(() -> lastCheck.getText().toString().startsWith(app.getString(R.string.main_door_status_last_check) + " "));
        assertEquals(app.getString(R.string.main_door_status_locked), status(main));

        main.findViewById(R.id.main_door_action_btn).performClick();
        waitUntil(() -> status(main).equals(app.getString(R.string.main_door_status_unlocked)));
        // Through the bridge, only the state the bridge reports changes. The lock object's own
        // flag stays true, which shows the command did not reach the lock directly.
        assertFalse(bridgeReportsLocked());
        assertTrue(lock.locked);

        main.findViewById(R.id.main_door_action_btn).performClick();
        waitUntil(() -> status(main).equals(app.getString(R.string.main_door_status_locked)));
        assertTrue(bridgeReportsLocked());
    }

    @Test
    public void anotherDoorIsPickedAndGetsAHomePhoto() throws Exception {
        // This second lock is not covered by tearDown, so the test calls outOfRange on it itself
        // at its end.
        StubDoorLock backLock = lockOf(registerDoor(server, "Back door", serial("EVL100KR20240101ABCDEG"), "0C61CFA01B2D",
                "EVL-100"), "0C:61:CF:A0:1B:2D");
        // Camera and storage permissions are granted up front so the photo flow below does not
        // stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        // The newest door shows first; the user picks the other one from the list.
        waitUntil(() -> backLock.isConnected());

        // The right top button opens the list of doors.
        main.findViewById(R.id.top_menu_right_button).performClick();
        ViewGroup doors = main.findViewById(R.id.main_doorlock_list_items_layout);
        // Only even-indexed children are read as door rows. The nested getChildAt(0) calls reach
        // the row's image view, whose tag holds the door's model.
        for (int i = 0; i < doors.getChildCount(); i += 2) {
            View image = ((ViewGroup) ((ViewGroup) doors.getChildAt(i)).getChildAt(0)).getChildAt(0);
            // Only the row whose tagged door id matches the front door is clicked.
            if (((PermissionRelatedDataModel) image.getTag()).getDoorId() == door.getDoorId()) {
                image.performClick();
            }
        }
        // Picking the front door connects its lock and shows it as locked. The next lines check
        // that the title shows the front door and the back lock has disconnected.
        waitUntil(() -> lock.isConnected() && status(main).equals(app.getString(R.string.main_door_status_locked)));
        assertEquals("Front door", ((TextView) main.findViewById(R.id.top_menu_title)).getText().toString());
        assertFalse(backLock.isConnected());

        // The photo, taken with the camera app, which writes it where the app asks.
        passTime(1000);
        main.findViewById(R.id.main_menu_home_background_btn).performClick();
        // Confirming this dialog is what leads to the camera intent checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passTime(50);
        // The camera activity was started for a result, so the test takes its intent here and
        // hands the result back later with receiveResult.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        leaveForAnotherApp(main);
        // A small solid blue 64 by 48 bitmap is enough content for a JPEG the app can read back.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // It writes to the file behind the app's content URI (external_files: the storage's root).
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // For example, an output path of /external_files/X becomes file X directly under the
        // external storage directory, since the substring drops the 16-character prefix.
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external_files/".length()));
        // try-with-resources closes the file before the result is delivered, so the app reads a
        // complete JPEG.
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null, so the app must read the photo from the file it chose, not from
        // the intent.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        returnFromAnotherApp(main);

        assertEquals(app.getString(R.string.main_menu_home_title_msg), message());
        // Reads the door back from the server by id. get() fails the test if the door is missing,
        // and the URL must lie under the API server's Image/ path.
        String url = serverDoors().stream().filter(d -> d.getDoorId() == door.getDoorId()).findFirst().get().getDoorBgUrl();
        assertTrue(url, url.startsWith(app.getString(R.string.api_server_url) + "Image/"));
        backLock.outOfRange();
    }

    /** The lock's state as the door's bridge reports it to the server. */
    private boolean bridgeReportsLocked() {
        // Two calls are needed. The first asks the server for a bridge status request and returns
        // its command id, and the second fetches that command's result as text.
        long cmdUid = ((RequestDoorStatusByBridge.Response) call(
                callback -> api().requestDoorStatusByBridge(door.getDoorId(), callback))).getData();
        String report = ((RequestBridgeResult.Response) call(callback -> api().requestBridgeResult(cmdUid, callback))).getData();
        // The answer is a plain substring match on the report text.
        return report.contains("\"locked\":true");
    }

    private static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.main_door_status_text)).getText().toString();
    }

    /** The door's access history on the server, newest first. */
    private List<DoorActivityLogModel> log() {
        // Asks for up to 10 entries for this door, more than the two the first test waits for.
        RequestDoorActivityLogData query = new RequestDoorActivityLogData();
        query.setDoorId(door.getDoorId());
        query.setQueryCount(10);
        return ((RequestDoorActivityLog.Response) call(callback -> api().requestDoorActivityLog(query, callback))).getData();
    }
}
