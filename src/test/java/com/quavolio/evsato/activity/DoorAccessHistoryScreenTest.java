/*
 * Drives the door's access history screen against the test server. Twelve log entries are put
 * through the API and the screen is opened from the main menu. The test then checks three things:
 * the first page holds ten rows, reaching the end of the list loads the remaining rows exactly
 * once, and a swipe refresh reloads from the first page so that a newly logged entry shows on top.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evsato.sdk.server20.data.PutDoorActivityLogData;
import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.HistoryListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The door's access history (D14): the log from the server, a page at a time, refreshed by a
 * swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorAccessHistoryScreenTest extends DoorScreensTestBase {

    @Before
    public void setUp() {
        minaLogsIn();
    }

    /**
     * Puts one log entry for the door, under the logged-in user's name, through the API with call.
     */
    private void logAction(long doorId, int action) {
        PutDoorActivityLogData entry = new PutDoorActivityLogData();
        entry.setDoorId(doorId);
        entry.setAction(action);
        entry.setUserName(me.getName());
        call(cb -> api().putDoorActivityLog(entry, cb));
    }

    @Test
    public void theLogIsShownPagedAndRefreshed() {
        long doorId = registerDoor(server, "Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
        for (int i = 0; i < 12; i++) {
            // The actions alternate 0, 1, 0, and so on. The last entry, i = 11, logs action 1,
            // which the first row later shows as opened, so the newest entry is listed first.
            logAction(doorId, i % 2);
        }
        MainActivity main = startMain();

        tap(main, R.id.main_menu_access_event_btn);
        DoorAccessHistoryActivity history = next(DoorAccessHistoryActivity.class);
        ListView list = history.findViewById(R.id.door_access_history_list);
        waitUntil(() -> list.getAdapter().getCount() == 10);
        assertFalse(history.findViewById(R.id.door_access_history_is_empty).isShown());
        assertEquals(history.getString(R.string.door_access_opened), ((HistoryListItem) list.getAdapter().getItem(0)).getAction());

        // The user scrolls to the end of the list and lets go, twice before the page comes.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The first visible row is 2 and 8 rows are visible, which adds up to the total of 10, so
        // the list reads as scrolled to its end.
        scroll.onScroll(list, 2, 8, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second idle event comes before the page has arrived. The later check that the count
        // stays at 12 after two more seconds shows the page was not fetched twice.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> list.getAdapter().getCount() >= 12);
        passTime(2000);
        assertEquals(12, list.getAdapter().getCount());

        logAction(doorId, 0);
        SwipeRefreshLayout swipe = history.findViewById(R.id.swipeRefreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The server now holds thirteen entries, yet the count goes back to 10: the refresh
        // reloads only the first page, which is now topped by the new action 0, shown as locked.
        waitUntil(() -> list.getAdapter().getCount() == 10
                && ((HistoryListItem) list.getAdapter().getItem(0)).getAction().equals(history.getString(R.string.door_access_locked)));
    }
}
