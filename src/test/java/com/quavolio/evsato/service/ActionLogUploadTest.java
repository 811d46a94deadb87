/*
 * Checks that KService uploads door actions queued in the local activity log database and deletes
 * each row once it is sent. Each test signs up a user with one door on the server, starts KService
 * after a boot, seeds rows through ActivityLogDBHelper, and calls doorActionLogSendAll as a bound
 * screen would. It then waits for the queue to empty. The first test reads the door's log back
 * from the server, the second checks that a row with a different user id stays queued, and the
 * third runs the upload under a Persian default locale and restores the locale afterwards.
 */
package com.quavolio.evsato.service;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;

import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.service.sendlog.sqlite.ActivityLogDBHelper;
import com.quavolio.evsato.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * S7: the door actions the app logged are sent to the server one by one, and removed, once a
 * screen binds KService.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLogUploadTest extends AppTestBase {
    /**
     * Started in setUp and used by each test to trigger the upload.
     */
    private KService service;

    @Before
    public void setUp() throws Exception {
        annWithFrontDoorAtHome(server);
        service = startKService(boot());
        settle();
    }

    @Test
    public void loggedActionsAreSentOneByOneAndRemoved() {
        // Two widget opens an earlier run logged while the server could not be reached.
        long userId = AppInfo.getInstance(app).getUserId();
        long doorId = serverDoors().get(0).getDoorId();
        ActivityLogDBHelper log = ActivityLogDBHelper.getInstance(app);
        // The two rows are stamped one minute apart, with the widget open earlier, so the
        // assertions below can check the order the server returns them in.
        long now = System.currentTimeMillis();
        log.insert(userId, "Ann", "/Date(" + (now - 60_000) + ")/", ActionType.UNLOCKED_WIDGET, doorId, "Front door", "0C61CFA01B2C", "en");
        log.insert(userId, "Ann", "/Date(" + now + ")/", ActionType.UNLOCKED_SMART_OPEN, doorId, "Front door", "0C61CFA01B2C", "en");

        // What MainActivity does once it has bound KService.
        service.doorActionLogSendAll();

        // select() with no argument returns null only when no row is left, so this waits until
        // every seeded row has been sent and deleted.
        waitUntil(() -> log.select() == null);
        RequestDoorActivityLogData query = new RequestDoorActivityLogData();
        query.setDoorId(doorId);
        query.setQueryCount(10);
        // AppUtils gets the offsets -1 and 0 for the start and end of the window, and the count of
        // 10 is above the two entries expected.
        query.setStartTime(AppUtils.getStartTime(-1));
        query.setEndTime(AppUtils.getEndTime(0));
        RequestDoorActivityLog.Response sent = call(callback -> api().requestDoorActivityLog(query, callback));
        // A count of exactly two shows each row was sent once. Index 0 is the SMART_OPEN stamped
        // now and index 1 is the WIDGET stamped now minus 60000, so the server lists the later
        // entry first.
        assertEquals(2, sent.getData().size());
        assertEquals(ActionType.UNLOCKED_SMART_OPEN, sent.getData().get(0).getAction());
        assertEquals(ActionType.UNLOCKED_WIDGET, sent.getData().get(1).getAction());
    }

    @Test
    public void anotherAccountsRowIsKeptAndDoesNotBlockTheQueue() throws Exception {
        long userId = AppInfo.getInstance(app).getUserId();
        long doorId = serverDoors().get(0).getDoorId();
        ActivityLogDBHelper log = ActivityLogDBHelper.getInstance(app);
        long now = System.currentTimeMillis();
        // The other account's row is inserted first and stamped earlier, yet the current user's
        // newer row must still be sent.
        log.insert(userId + 1000, "Bob", "/Date(" + (now - 60_000) + ")/", ActionType.UNLOCKED_WIDGET, doorId, "Front door", "0C61CFA01B2C", "en");
        log.insert(userId, "Ann", "/Date(" + now + ")/", ActionType.UNLOCKED_SMART_OPEN, doorId, "Front door", "0C61CFA01B2C", "en");

        service.doorActionLogSendAll();

        // select(userId) only looks at the current user's rows, so null here means that user's row
        // is gone while other rows may remain.
        waitUntil(() -> log.select(userId) == null);
        // The unfiltered select() must still find the row with userId + 1000, so it was kept
        // rather than deleted.
        assertEquals(userId + 1000, log.select().getLong("userId"));
    }

    @Test
    public void loggedActionsAreSentUnderAPersianLocale() {
        // Saved so the finally block can put it back and later tests do not run under Persian.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("fa"));
            ActivityLogDBHelper log = ActivityLogDBHelper.getInstance(app);
            log.insert(AppInfo.getInstance(app).getUserId(), "Ann", "/Date(" + System.currentTimeMillis() + ")/",
                    ActionType.UNLOCKED_WIDGET, serverDoors().get(0).getDoorId(), "Front door", "0C61CFA01B2C", "en");

            service.doorActionLogSendAll();

            // The queue has to empty with this default locale in force, the same as under the
            // others.
            waitUntil(() -> log.select() == null);
        } finally {
            Locale.setDefault(before);
        }
    }
}
