/*
 * Feeds push payloads to the app through push() as key and value pairs. It checks their effects on
 * the door list, the signed-in user, the posted notification titles, the broadcasts, and the
 * reports sent to the server. setUp starts KService and records the user id and the first door's
 * id for the payloads. The permission test runs one sequence on a second registered door in which
 * each step depends on the one before: the door is added, renamed on the server and then in the
 * list, stopped, and removed. The other tests cover a login on another phone, a push probe, a
 * notice, a bridge result sent to the service callback, and a push without a msgId.
 */
package com.quavolio.evsato.service;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.evsato.sdk.server20.data.UpdateDoorData;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.FirstActivity;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.push.data.PushType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * S2: push messages, handed to MyFcmService as Firebase hands them, change what KService's code
 * changes and post their notices.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {
    /**
     * The running KService, kept so the bridge test can install its callback on it.
     */
    private KService service;
    private long userId;
    private long doorId;

    @Before
    public void setUp() throws Exception {
        annWithFrontDoorAtHome(server);
        service = startKService(boot());
        settle();
        userId = AppInfo.getInstance(app).getUserId();
        doorId = DoorListData.getList().get(0).getDoorId();
    }

    @Test
    public void doorPermissionPushesChangeTheDoorList() throws Exception {
        // Registered on the server but not yet in the user's list, so the first push below is what
        // adds it.
        long garage = registerDoor(server, "Garage", "EVL0000002", "0C61CFA01B2D", "EVL-100");

        push("msgId", "0", "msgString", "Garage is yours", "userId", "" + userId, "doorId", "" + garage,
                "doorName", "Garage", "adminName", "Ann", "userName", "Ann");
        // The list is updated after the push returns, so this waits before the later steps that
        // expect the door to be present.
        waitUntil(() -> DoorListData.getDoorInfo(garage) != null);
        assertTrue(titles().contains(app.getString(R.string.notification_title_doorlock_permission)));

        UpdateDoorData rename = new UpdateDoorData();
        rename.setDoorId(garage);
        rename.setName("Carport");
        // The rename is made on the server first, and the push that follows only tells the app;
        // the wait shows the list ends up with the new name.
        call(callback -> api().updateDoorInfo(rename, callback));
        push("msgId", "1", "msgString", "Carport changed", "userId", "" + userId, "doorId", "" + garage,
                "doorName", "Carport", "adminName", "Ann", "userName", "Ann");
        waitUntil(() -> DoorListData.getDoorInfo(garage).getDoorName().equals("Carport"));

        push("msgId", "6", "msgString", "Carport stopped", "userId", "" + userId, "doorId", "" + garage,
                "doorName", "Carport", "userName", "Ann", "activated", "false");
        // Checked with no wait, so the stop push must have set getPermStop to 1 by the time push
        // returns.
        assertEquals(1, DoorListData.getDoorInfo(garage).getPermStop());

        push("msgId", "2", "msgString", "Carport is gone", "userId", "" + userId, "doorId", "" + garage,
                "doorName", "Carport", "userName", "Ann");
        // Also checked right after push, so the door must be out of the list by then.
        assertNull(DoorListData.getDoorInfo(garage));

        // Another user opened the front door: the door's large widget is told to reload its log.
        push("msgId", "3", "msgString", "Bob opened Front door", "userId", "" + (userId + 1000), "doorId", "" + doorId,
                "doorName", "Front door", "userName", "Bob", "actionCode", "1");
        assertTrue(titles().contains(app.getString(R.string.door_access_opened)));
        // The last recorded broadcast is read, so broadcasts from the earlier pushes do not affect
        // the check.
        Intent widget = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("widgetAction", widget.getAction());
        assertEquals(doorId, widget.getLongExtra("doorId", -1));
    }

    @Test
    public void aLoginElsewhereLogsOut() {
        push("msgId", "4", "msgString", "Logged in on another phone", "userId", "" + userId, "userName", "Ann");

        assertTrue(titles().contains(app.getString(R.string.notification_title_login)));
        assertTrue(DoorListData.isEmpty());
        // -1 is the user id after the logout, and the door list is cleared with it.
        assertEquals(-1, AppInfo.getInstance(app).getUserId());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void aPushTestIsAnsweredAndANoticeAndABridgeResultArrive() {
        // The msgUid and extData values must come back unchanged in the PushTestResult report.
        push("msgId", "50", "msgString", "test", "msgUid", "77", "extData", "probe");
        waitUntil(() -> !server.reports("PushTestResult").isEmpty());
        assertEquals(77, server.reports("PushTestResult").get(0).get("msgUid").getAsLong());
        assertEquals("probe", server.reports("PushTestResult").get(0).get("extData").getAsString());

        push("msgId", "8", "msgString", "New firmware is out");
        assertTrue(titles().contains(app.getString(R.string.notification_title_notice)));

        List<PushDataModel> bridgeResults = new ArrayList<>();
        // The callback is installed only now, so only the bridge push below reaches bridgeResults;
        // onPushData is left empty because door pushes are not checked here.
        service.setServiceCallback(new IKService() {
            @Override
            public void onPushData(PushType pushType, long doorId) {
            }

            @Override
            public void onBridgePushData(PushDataModel model) {
                bridgeResults.add(model);
            }
        });
        push("msgId", "112", "msgString", "", "bridgeCmdUid", "9", "bridgeControlResult", "0", "locked", "false",
                "opened", "false", "needBattChange", "false", "openDuration", "5", "succeed", "true");
        // Read with no wait, so the callback must have run during push; of the payload's fields,
        // only the command uid and succeed are checked.
        assertEquals(9, bridgeResults.get(0).getBridgeCmdUid());
        assertTrue(bridgeResults.get(0).isSucceed());
    }

    @Test
    public void aPushWithoutAMessageIdIsDropped() {
        // The baselines are taken after setUp, so only changes made by this push would count.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        List<String> titles = titles();

        push("msgString", "no id", "userId", "" + userId);

        // Without a msgId nothing changes: the titles and the broadcast count stay the same, and
        // the door list keeps its doors although the payload carries the user's id.
        assertEquals(titles, titles());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        assertFalse(DoorListData.isEmpty());
    }

    /**
     * Titles of the posted notifications, as read by notificationTexts under EXTRA_TITLE.
     */
    private static List<String> titles() {
        return notificationTexts(Notification.EXTRA_TITLE);
    }
}
