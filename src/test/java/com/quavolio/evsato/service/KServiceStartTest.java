/*
 * Checks that KService comes up with the signed-up user's data after a boot or after its restart
 * alarm. boot() returns the Intent that starts KService, and each test runs it through
 * Robolectric's ServiceController. widgetDoorName then waits for the foreground notification and
 * inflates its RemoteViews to read the first door's name. One test stores a null door list and
 * checks that the list helpers report no doors. The restart test destroys the first service and
 * calls FreshProcess.reset before the alarm, then checks that the door name and a positive user id
 * are back.
 */
package com.quavolio.evsato.service;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.FreshProcess;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * S1: the phone's boot, the app's update and KService's own restart alarm start KService with the
 * logged-in user's data loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class KServiceStartTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        annWithFrontDoorAtHome(server);
    }

    @Test
    public void bootLoadsTheUserAndStartsKServiceWithItsNotificationWidget() {
        Intent start = boot();

        // The Intent boot() returns must target KService itself.
        assertEquals(KService.class.getName(), start.getComponent().getClassName());
        assertEquals("Ann", UserData.getUserModel(app).getName());
        assertEquals("Front door", DoorListData.getList().get(0).getDoorName());
        // Flags 0 and start id 1, as for the service's first start.
        KService service = Robolectric.buildService(KService.class, start).create().startCommand(0, 1).get();
        assertEquals("Front door", widgetDoorName(service));
    }

    @Test
    public void aDoorListThatCameAsNullLeavesNoDoors() {
        boot();

        // Stores a door list that arrived as null.
        DoorListData.setList(app, null);

        // After the null list every helper answers as for no doors, and the lookup of door id 1
        // returns false rather than failing.
        assertTrue(DoorListData.isEmpty());
        assertFalse(DoorListData.isDoorList(app));
        assertFalse(DoorListData.isTempDoor(1));
    }

    @Test
    public void theRestartAlarmBringsKServiceBackInANewProcess() throws Exception {
        // This first instance is destroyed right away, so only the alarm can bring KService back.
        ServiceController<KService> first = Robolectric.buildService(KService.class, boot()).create().startCommand(0, 1);
        first.destroy();
        FreshProcess.reset();

        alarmGoesOff("ACTION.Restart.EvsaToService");
        Intent[] start = new Intent[1];
        // The one-element array lets the lambda keep the Intent it polls, and each poll consumes
        // the next recorded start until one is found.
        waitUntil(() -> (start[0] = shadowOf(app).getNextStartedService()) != null);

        assertEquals("ACTION.Restart.EvsaToService", start[0].getAction());
        KService service = Robolectric.buildService(KService.class, start[0]).create().startCommand(0, 1).get();
        assertEquals("Front door", widgetDoorName(service));
        // -1 marks no signed-in user, as after a logout in PushTest, so a positive id shows the
        // user was loaded again after the reset.
        assertTrue(AppInfo.getInstance(app).getUserId() > 0);
    }

    /** Waits for KService's foreground notification and reads the first door's name in it. */
    private String widgetDoorName(KService service) {
        // Polls until the door list is non-empty and a foreground notification exists, so the name
        // is read only once both are present.
        waitUntil(() -> !DoorListData.isEmpty() && shadowOf(service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // contentView is the notification's RemoteViews, and applying it with the app context and
        // no parent inflates real views whose text can be read.
        TextView name = notification.contentView.apply(app, null).findViewById(R.id.service_last_door_name_01);
        return name.getText().toString();
    }
}
