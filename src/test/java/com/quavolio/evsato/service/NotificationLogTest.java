/*
 * Posts two pushes, opens the access history screen for the user's door, and sends it six
 * ACTION_DOWN touches, expecting NotificationLogViewActivity to be started. The log screen's list
 * is populated and each row is read as title, colon, detail. Both notices must appear under the
 * titles the app uses for a notice and for an opened door. Clicking the confirm button must then
 * leave NotifyLogDBHelper with a count of zero.
 */
package com.quavolio.evsato.service;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.DoorAccessHistoryActivity;
import com.quavolio.evsato.service.notificationlog.NotificationLogViewActivity;
import com.quavolio.evsato.service.sendlog.sqlite.NotifyLogDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * S8: the notification log screen, opened by six quick taps on the access history screen, lists
 * the notices posted.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationLogTest extends AppTestBase {
    /**
     * The server's first door, read in setUp and used both in the door-open push and as the
     * history screen's extra.
     */
    private long doorId;

    @Before
    public void setUp() throws Exception {
        annWithFrontDoorAtHome(server);
        doorId = serverDoors().get(0).getDoorId();
        startKService(boot());
        settle();
    }

    @Test
    public void theLogScreenListsThePostedNotices() {
        // A push with no user or door fields, whose row must appear under the notice title.
        push("msgId", "8", "msgString", "New firmware is out");
        // A door-open push from a user id other than the signed-in one, whose row must appear
        // under the door-opened title.
        push("msgId", "3", "msgString", "Bob opened Front door", "userId", "999", "doorId", "" + doorId,
                "doorName", "Front door", "userName", "Bob", "actionCode", "1");

        Activity history = Robolectric.buildActivity(DoorAccessHistoryActivity.class,
                new Intent(app, DoorAccessHistoryActivity.class).putExtra("doorId", doorId)).setup().get();
        // Each touch is stamped with the current uptime, so the six arrive back to back on the
        // same screen instance.
        for (int tap = 0; tap < 6; tap++) {
            history.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        // The Intent the history screen fired is reused to build the log screen, so any extras it
        // carries reach that screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationLogViewActivity.class.getName(), next.getComponent().getClassName());
        Activity logScreen = Robolectric.buildActivity(NotificationLogViewActivity.class, next).setup().get();

        ListView list = logScreen.findViewById(R.id.notification_list_view);
        // populateItems makes the ListView create its row views, and without it getChildCount
        // would be zero.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.notification_log_title)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.notification_log_detail)).getText());
        }
        // rows.toString() is the failure message, so a failing run lists the rows that were
        // actually shown.
        assertTrue(rows.toString(), rows.contains(app.getString(R.string.notification_title_notice) + ": New firmware is out"));
        assertTrue(rows.toString(), rows.contains(app.getString(R.string.door_access_opened) + ": Bob opened Front door"));

        // Its button clears what it listed.
        logScreen.findViewById(R.id.notification_confirm).performClick();
        assertEquals(0, NotifyLogDBHelper.getInstance(app).getCount());
    }

}
