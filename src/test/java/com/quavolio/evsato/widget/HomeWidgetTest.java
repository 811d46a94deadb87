/*
 * Adds small and large home widgets through Robolectric's ShadowAppWidgetManager, runs each
 * widget's configuration screen to bind it to the single door, and then clicks the widget's views.
 * setUp signs up a user whose one door is served by StubDoorLock and starts KService, and tearDown
 * calls outOfRange on the lock after each test. An open shows as the lock's locked flag turning
 * false and as the widget's status saved in WidgetDataMgt. With no network, the status must stay
 * CLOSE and the lock stay locked. The large widget's log is read through WidgetLargeService's
 * factory, and the widget must still be set up while the server is stopped.
 */
package com.quavolio.evsato.widget;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.evsato.stub.lock.StubDoorLock;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.widget.home.EvsaToWidgetConfigActivity;
import com.quavolio.evsato.widget.home.EvsaToWidgetConfigLargeActivity;
import com.quavolio.evsato.widget.home.EvsaToWidgetLarge;
import com.quavolio.evsato.widget.home.EvsaToWidgetSmall;
import com.quavolio.evsato.widget.home.WidgetDataMgt;
import com.quavolio.evsato.widget.home.list.WidgetLargeService;
import com.quavolio.evsato.widget.home.type.WidgetDoorStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * S4: home widgets, small and large. Added through AppWidgetManager and configured for a door,
 * a tap opens the door over BLE and the widget shows the door's status and (large) its log.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetTest extends AppTestBase {
    /**
     * Returned by the setup helper; tests read its locked flag to see whether an unlock reached
     * it.
     */
    private StubDoorLock lock;
    private long doorId;
    /**
     * Creates widgets and inflates their current views.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        lock = annWithFrontDoorAtHome(server);
        startKService(boot());
        doorId = DoorListData.getList().get(0).getDoorId();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        // @After runs after every test, including one that fails.
        lock.outOfRange();
    }

    @Test
    public void theSmallWidgetOpensItsDoor() {
        int widgetId = addWidget(EvsaToWidgetSmall.class, R.layout.widget_evsato_small_layout, EvsaToWidgetConfigActivity.class);
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Front door", ((TextView) widget.findViewById(R.id.widget_small_door_name)).getText().toString());

        widget.findViewById(R.id.widget_small_action_img).performClick();

        // The lock opening and the widget's saved status are waited for separately.
        waitUntil(() -> !lock.locked);
        waitUntil(() -> WidgetDataMgt.getWidgetData(app, widgetId).getWidgetDoorStatus() == WidgetDoorStatus.OPEN);
        // The views are fetched again because the ones inflated before the click do not show later
        // updates.
        ImageView button = widgets.getViewFor(widgetId).findViewById(R.id.widget_small_action_img);
        // getCreatedFromResId tells which drawable resource the image was set from.
        assertEquals(R.drawable.widget_ico_open, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSmallWidgetStaysClosedWhenItCannotOpenOffline() {
        int widgetId = addWidget(EvsaToWidgetSmall.class, R.layout.widget_evsato_small_layout, EvsaToWidgetConfigActivity.class);
        // A null active network makes the phone look offline before the tap.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        widgets.getViewFor(widgetId).findViewById(R.id.widget_small_action_img).performClick();
        // Runs the work the click queued on the main looper, so the checks below see its outcome
        // and not the state before it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WidgetDoorStatus.CLOSE, WidgetDataMgt.getWidgetData(app, widgetId).getWidgetDoorStatus());
        assertTrue(lock.locked);
    }

    @Test
    public void theLargeWidgetOpensItsDoorAndShowsTheNewLogEntry() {
        int widgetId = addWidget(EvsaToWidgetLarge.class, R.layout.widget_evsato_large_layout, EvsaToWidgetConfigLargeActivity.class);

        widgets.getViewFor(widgetId).findViewById(R.id.widget_large_door_open_btn).performClick();

        waitUntil(() -> !lock.locked);
        // The unlock is logged, sent to the server, and the widget reloads the door's log.
        waitUntil(() -> WidgetDataMgt.getWidgetDoorLog(app, doorId).getActionLogData().size() == 1);
        // The factory is requested with the widget id and door id extras, as the widget's list
        // would request it, and onCreate has to run before getViewAt.
        RemoteViewsService.RemoteViewsFactory list = Robolectric.setupService(WidgetLargeService.class).onGetViewFactory(
                new Intent(app, WidgetLargeService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra("doorId", doorId));
        list.onCreate();
        // Row 0 is the only entry, and its text must be the widget-access string.
        TextView action = list.getViewAt(0).apply(app, null).findViewById(R.id.widget_large_log_event_view);
        assertEquals(app.getString(R.string.door_access_widget), action.getText().toString());
    }

    @Test
    public void theLargeWidgetIsSetUpWhenItsLogCannotBeLoaded() {
        // The server is stopped before the widget is added, so configuration runs while the log
        // cannot be fetched, and the door name must still appear.
        server.stop();

        int widgetId = addWidget(EvsaToWidgetLarge.class, R.layout.widget_evsato_large_layout, EvsaToWidgetConfigLargeActivity.class);

        assertEquals("Front door", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_large_door_name)).getText().toString());
    }

    /**
     * The home screen adds the widget, then runs its configuration screen, where the user picks
     * the door and confirms.
     */
    private int addWidget(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> configure) {
        // Creates the widget id and its first views before any configuration.
        int widgetId = widgets.createWidget(provider, layout);
        Intent configuration = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity screen = Robolectric.buildActivity(configure, configuration).setup().get();
        ListView doors = screen.findViewById(R.id.list_view);
        shadowOf(doors).populateItems();
        // The first row is the only door in these tests.
        doors.getChildAt(0).findViewById(R.id.item_radio_btn).performClick();
        screen.findViewById(R.id.popup_confirm_button).performClick();
        // Waits until the screen finishes, then idles the main looper so the queued widget updates
        // are applied before a test reads the views.
        waitUntil(screen::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        // RESULT_OK is what tells the home screen the configuration succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return widgetId;
    }
}
