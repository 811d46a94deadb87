/*
 * Exercises the ongoing notification KService shows in the foreground, with five doors so that the
 * door layout has two pages. Its RemoteViews are inflated with shown() and clicked directly.
 * Robolectric only records the services that are started, so deliverStarts hands the KService
 * Intents the clicks produce to the running service. reload() sends the reload action the settings
 * screen sends, so a test can change settings in AppInfo and then read the new notification. The
 * last test switches the widget off and checks that a new KService shows the plain notification
 * text.
 */
package com.quavolio.evsato.widget;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evsato.stub.lock.StubDoorLock;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.service.KService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * S5: the notification-bar widget, KService's ongoing notification: its styles, and its open and
 * page buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyWidgetTest extends AppTestBase {
    /**
     * The lock of Door 1, the only door the tests open.
     */
    private StubDoorLock lock;
    private KService service;

    @Before
    public void setUp() throws Exception {
        // Door 1 is added here and Doors 2 to 5 by the loop. With four doors per page, as the
        // checks below show, page one holds Doors 1 to 4 and page two only Door 5.
        signUpAndLogIn(server, "ann@example.com", "secret1", "Ann");
        lock = doorAtHome(server, "EVL0000001", "0C:61:CF:A0:1B:21", "Door 1");
        for (int i = 2; i <= 5; i++) {
            doorAtHome(server, "EVL000000" + i, "0C:61:CF:A0:1B:2" + i, "Door " + i);
        }
        service = startKService(boot());
        settle();
    }

    @After
    public void tearDown() {
        lock.outOfRange();
    }

    @Test
    public void itsButtonsOpenADoorAndTurnThePage() {
        // Views inflated once; clicking them still fires the notification's pending intents.
        View page = shown(shadowOf(service).getLastForegroundNotification().contentView);
        assertEquals("Door 1", text(page, R.id.service_last_door_name_01));
        assertEquals(View.VISIBLE, page.findViewById(R.id.service_last_door_layout_04).getVisibility());

        page.findViewById(R.id.service_last_lock_01).performClick();
        // The click only records a started service, and delivering it to KService is what sends
        // the unlock to the lock.
        deliverStarts();
        waitUntil(() -> !lock.locked);
        // The unlock's result comes back to KService, which shows the door open.
        waitUntil(() -> {
            deliverStarts();
            return shown(shadowOf(service).getLastForegroundNotification().contentView)
                    .findViewById(R.id.service_last_open_01).getVisibility() == View.VISIBLE;
        });

        // The next-page button is clicked on the old views, and the new page is read from a fresh
        // inflation.
        page.findViewById(R.id.service_last_next_page).performClick();
        deliverStarts();
        page = shown(shadowOf(service).getLastForegroundNotification().contentView);
        assertEquals("Door 5", text(page, R.id.service_last_door_name_01));
        // Five doors at four per page leave Door 5 alone on page two, so the second slot is
        // hidden.
        assertEquals(View.GONE, page.findViewById(R.id.service_last_door_layout_02).getVisibility());
    }

    @Test
    public void theSimpleAndTheListStylesShowTheDoors() {
        // Index 2 of the list, Door 3, is made the favorite, and style 1 must show it in
        // bigContentView.
        AppInfo.getInstance(app).setFavoritesDoorId(DoorListData.getList().get(2).getDoorId());
        AppInfo.getInstance(app).setNotifyWidgetStyle(1);
        reload();
        assertEquals("Door 3", text(shown(shadowOf(service).getLastForegroundNotification().bigContentView),
                R.id.service_door_name));

        AppInfo.getInstance(app).setNotifyWidgetStyle(2);
        reload();
        View list = shown(shadowOf(service).getLastForegroundNotification().bigContentView);
        // The list style must show Door 2 in its second slot.
        assertEquals("Door 2", text(list, R.id.service_list_door_name_02));
    }

    @Test
    public void switchedOffTheWidgetGoesAndKServiceRunsWithAPlainNotification() {
        AppInfo.getInstance(app).setNotifyWidgetUse(false);
        reload();
        // Switching the widget off must take the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());

        // A new instance built without an Intent after the switch must post only the plain
        // notification.
        KService next = Robolectric.buildService(KService.class).create().get();
        Notification plain = shadowOf(next).getLastForegroundNotification();
        assertEquals("EvsaTo service is running.", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** The settings screen tells KService to reload its widget after a change of style. */
    private void reload() {
        app.startService(new Intent(app, KService.class).setAction("notifyWidgetAction").putExtra("action", "reload"));
        deliverStarts();
    }

    /** Android hands the Intents that start KService to the running service. */
    private void deliverStarts() {
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every recorded start and passes on only those aimed at KService.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (start.getComponent().getClassName().equals(KService.class.getName())) {
                // Called on the running instance with start id 2, so the same service handles the
                // command instead of a new one being created.
                service.onStartCommand(start, 0, 2);
            }
        }
    }

    private View shown(RemoteViews views) {
        // Inflated with the app context and no parent view.
        return views.apply(app, null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
