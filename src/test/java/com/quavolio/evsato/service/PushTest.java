package com.quavolio.evsato.service;

import static com.quavolio.evsato.service.LoggedInUser.call;
import static com.quavolio.evsato.service.LoggedInUser.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evsato.sdk.server20.api.MobileService.RegisterDoor;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.UpdateDoorData;
import com.evsato.stub.server.ApiServerStandIn;
import com.quavolio.evsato.FreshProcess;
import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.FirstActivity;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.push.data.PushType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * S2: push messages, handed to MyFcmService as Firebase hands them, change what KService's code
 * changes and post their notices.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ApiServerStandIn server;
    private LoggedInUser user;
    private KService service;
    private long userId;
    private long doorId;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        app = RuntimeEnvironment.getApplication();
        server = new ApiServerStandIn(app.getString(R.string.api_server_url));
        server.start();
        user = new LoggedInUser(server, "ann@example.com");
        user.addDoor("EVL0000001", "0C:61:CF:A0:1B:2C", "Front door");
        service = user.startKService(user.boot());
        LoggedInUser.settle();
        userId = AppInfo.getInstance(app).getUserId();
        doorId = DoorListData.getList().get(0).getDoorId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void doorPermissionPushesChangeTheDoorList() throws Exception {
        RegisterDoorData door = new RegisterDoorData();
        door.setDoorLockId(server.addLock("EVL0000002", "0C61CFA01B2D", "EvsaTo", "EVL-100", 1));
        door.setName("Garage");
        long garage = LoggedInUser.<RegisterDoor.Response>call(callback -> user.api.registerDoor(door, callback)).getData();

        user.push("msgId", "0", "msgString", "Garage is yours", "userId", "" + userId, "doorId", "" + garage,
                "doorName", "Garage", "adminName", "Ann", "userName", "Ann");
        until(() -> DoorListData.getDoorInfo(garage) != null);
        assertTrue(titles().contains(app.getString(R.string.notification_title_doorlock_permission)));

        UpdateDoorData rename = new UpdateDoorData();
        rename.setDoorId(garage);
        rename.setName("Carport");
        call(callback -> user.api.updateDoorInfo(rename, callback));
        user.push("msgId", "1", "msgString", "Carport changed", "userId", "" + userId, "doorId", "" + garage,
                "doorName", "Carport", "adminName", "Ann", "userName", "Ann");
        until(() -> DoorListData.getDoorInfo(garage).getDoorName().equals("Carport"));

        user.push("msgId", "6", "msgString", "Carport stopped", "userId", "" + userId, "doorId", "" + garage,
                "doorName", "Carport", "userName", "Ann", "activated", "false");
        assertEquals(1, DoorListData.getDoorInfo(garage).getPermStop());

        user.push("msgId", "2", "msgString", "Carport is gone", "userId", "" + userId, "doorId", "" + garage,
                "doorName", "Carport", "userName", "Ann");
        assertNull(DoorListData.getDoorInfo(garage));

        // Another user opened the front door: the door's large widget is told to reload its log.
        user.push("msgId", "3", "msgString", "Bob opened Front door", "userId", "" + (userId + 1000), "doorId", "" + doorId,
                "doorName", "Front door", "userName", "Bob", "actionCode", "1");
        assertTrue(titles().contains(app.getString(R.string.door_access_opened)));
        Intent widget = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("widgetAction", widget.getAction());
        assertEquals(doorId, widget.getLongExtra("doorId", -1));
    }

    @Test
    public void aLoginElsewhereLogsOut() {
        user.push("msgId", "4", "msgString", "Logged in on another phone", "userId", "" + userId, "userName", "Ann");

        assertTrue(titles().contains(app.getString(R.string.notification_title_login)));
        assertTrue(DoorListData.isEmpty());
        assertEquals(-1, AppInfo.getInstance(app).getUserId());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void aPushTestIsAnsweredAndANoticeAndABridgeResultArrive() {
        user.push("msgId", "50", "msgString", "test", "msgUid", "77", "extData", "probe");
        until(() -> !server.reports("PushTestResult").isEmpty());
        assertEquals(77, server.reports("PushTestResult").get(0).get("msgUid").getAsLong());
        assertEquals("probe", server.reports("PushTestResult").get(0).get("extData").getAsString());

        user.push("msgId", "8", "msgString", "New firmware is out");
        assertTrue(titles().contains(app.getString(R.string.notification_title_notice)));

        List<PushDataModel> bridgeResults = new ArrayList<>();
        service.setServiceCallback(new IKService() {
            @Override
            public void onPushData(PushType pushType, long doorId) {
            }

            @Override
            public void onBridgePushData(PushDataModel model) {
                bridgeResults.add(model);
            }
        });
        user.push("msgId", "112", "msgString", "", "bridgeCmdUid", "9", "bridgeControlResult", "0", "locked", "false",
                "opened", "false", "needBattChange", "false", "openDuration", "5", "succeed", "true");
        assertEquals(9, bridgeResults.get(0).getBridgeCmdUid());
        assertTrue(bridgeResults.get(0).isSucceed());
    }

    @Test
    public void aPushWithoutAMessageIdIsDropped() {
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        List<String> titles = titles();

        user.push("msgString", "no id", "userId", "" + userId);

        assertEquals(titles, titles());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        assertFalse(DoorListData.isEmpty());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }
}
