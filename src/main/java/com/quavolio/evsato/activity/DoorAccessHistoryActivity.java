/*
 * Shows the activity log of one door as a list, with each entry's user photo, name, time and an
 * action label. The door id comes from a VIEW intent's URI or from an intent extra. The first page
 * is loaded on create and again on pull-to-refresh, and that page replaces the list. Stopping a
 * scroll at the bottom appends the next page, requested relative to the last entry's sequence
 * number. The scroll listener and the paging callbacks share three flags, loadMoreReady,
 * pageLoading and allPagesLoaded, which decide when another page may be requested.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.HistoryListAdapter;
import com.quavolio.evsato.adapter.HistoryListItem;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.service.cache.ProfileImageCacheSave;
import com.quavolio.evsato.service.notificationlog.NotificationLogViewActivity;
import com.quavolio.evsato.util.AppUtils;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.evsato.sdk.server20.model.DoorActivityLogModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoorAccessHistoryActivity extends BaseActivity {
    /**
     * Holds -1 when no usable id was resolved; only ids greater than -1 trigger the first request.
     */
    private long doorId;
    protected List<HistoryListItem> historyItems;
    protected HistoryListAdapter adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;
    protected ImageView backgroundImage;
    /**
     * Sent as the query count for the first page and for every later page.
     */
    private final int pageSize = 10;
    private TextView emptyView;

    // 히든 액티비티 호출을 위한 변수
    private long lastTapTime = 0;
    /**
     * Counts ACTION_DOWN events that land within one second of lastTapTime; it is reset to 0
     * whenever a tap falls outside that window.
     */
    private int tapCount = 0;

    //끝까지 스크롤 했을경우
    private boolean loadMoreReady = false;
    //다음 페이지 요청 중
    private boolean pageLoading = false;
    //마지막 페이지까지 받은 경우
    private boolean allPagesLoaded = false;
    //중복클릭 방지용
    private long lastBackClickTime = 0;

    /**
     * The views and listeners have to be set up by handleRootDetection before any request runs,
     * because the callbacks write into historyItems, adapter and emptyView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_access_history);

        handleRootDetection();

        Intent intent = getIntent();

        // For a VIEW intent, a null URI, a missing or empty doorId parameter, or a value Long
        // cannot parse all leave doorId at -1; the NullPointerException from a null URI is caught
        // by the same catch block.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            try {
                if (uri.getQueryParameter("doorId") != null) {
                    String sdoorId = uri.getQueryParameter("doorId");
                    if (sdoorId != null && !sdoorId.equals("")) {
                        doorId = Long.valueOf(sdoorId).longValue();
                    }else{
                        doorId = -1;
                    }
                }else{
                    doorId = -1;
                }
            }catch (Exception e){
                doorId = -1;
            }
        } else{
            doorId = getIntent().getLongExtra("doorId", -1);
        }

        // With no valid door, no request is made, and the list and the empty view stay as the
        // layout left them.
        if(doorId > -1)
        {
            findDoorPermissionData(doorId);
        }

        if(DoorListData.getDoorInfo(doorId) != null){
            AppUtils.setTopMenuBackground(this, DoorListData.getDoorInfo(doorId).getDoorBgUrl(),backgroundImage);
        }

        currentDoorId = doorId;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The one-second window is measured from the tap that opened it, because later taps do not
        // move lastTapTime. For example, a tap at 0 ms sets the window, and taps at 200, 400, 600,
        // 800 and 900 ms bring tapCount to 5 and start the log screen. Each further tap before
        // 1000 ms starts it again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() <= lastTapTime + 1000) {
                tapCount++;
                if (tapCount >= 5) {
                    Intent intent = new Intent(getApplicationContext(), NotificationLogViewActivity.class);
                    startActivity(intent);
                }
            } else {
                lastTapTime = System.currentTimeMillis();
                tapCount = 0;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Wires the back button, the list and its adapter, pull-to-refresh and the scroll-based
     * paging. It also caches the background and empty views that onCreate and showHistory use
     * later.
     */
    private void handleRootDetection(){
        ImageButton _tempBtn = findViewById(R.id.top_menu_left_button);
        _tempBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A second tap on back within one second of the last accepted tap is ignored, so
                // repeated taps call finish once.
                if(SystemClock.elapsedRealtime() - lastBackClickTime < 1000){
                    return;
                }
                lastBackClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });

        backgroundImage = findViewById(R.id.top_menu_background_img);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) findViewById(R.id.door_access_history_list);
        historyItems = new ArrayList<>();
        // The adapter is backed by the historyItems list itself, so later code mutates that list
        // in place and then notifies the adapter instead of creating a new adapter.
        adapter = new HistoryListAdapter(this, R.layout.door_access_history_item, historyItems);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                findDoorPermissionData(doorId);
                // Turns off the swipe spinner as soon as the request is sent; while the request
                // runs, progress is shown through showProgress.
                swipeRefreshLayout.setRefreshing(false);

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The next page is asked for only when scrolling has stopped at the bottom, no
                // page request is pending, and the last page has not returned empty.
                if (i == SCROLL_STATE_IDLE) {
                    // ScrollState is stopped 라는 뜻
                    if(loadMoreReady && !pageLoading && !allPagesLoaded) {
                        openMainWithDoor(doorId);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The i2 > 0 check means an empty list never counts as scrolled to the end, so
                // openMainWithDoor always finds at least one item. For example, first visible 5,
                // visible count 5 and total 10 give 5 + 5 >= 10, so the flag is true.
                loadMoreReady = i2 > 0 && (i + i1 >= i2);
            }
        });
        emptyView = findViewById(R.id.door_access_history_is_empty);

    }



    /**
     * Requests the newest pageSize entries between AppUtils.getStartTime(-90) and
     * AppUtils.getEndTime(0). On SUCCESS, showHistory replaces the list with the response. On
     * other result types or on failure, the list stays unchanged and only the progress indicator
     * is hidden.
     */
    private void findDoorPermissionData(long doorId)
    {
        showProgress();

        String startTime = AppUtils.getStartTime(-90);
        String endTime = AppUtils.getEndTime(0);

        RequestDoorActivityLogData requestDoorActivityLogData = new RequestDoorActivityLogData();
        requestDoorActivityLogData.setDoorId(doorId);
        requestDoorActivityLogData.setQueryCount(pageSize);
        requestDoorActivityLogData.setStartTime(startTime);
        requestDoorActivityLogData.setEndTime(endTime);

        ApiServer20.getInstance(DoorAccessHistoryActivity.this, KAppInfo.getAppType()).requestDoorActivityLog(requestDoorActivityLogData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestDoorActivityLog.Response response = (RequestDoorActivityLog.Response) data;
                if(response.getResultType() == ResultType.SUCCESS)
                {
                    showHistory(response.getData());
                }
                hideProgress();
            }

            @Override
            public void onFail(String s) {
                hideProgress();
            }
        });
    }

    /**
     * Loads the page that follows the current last entry by sending its sequence number as
     * seqNumTo. No time range is set here. The returned entries are appended in server order.
     */
    private void openMainWithDoor(long doorId)
    {
        int index = historyItems.size() - 1;
        long lastSeq = historyItems.get(index).getSeqNo();
        RequestDoorActivityLogData requestDoorActivityLogData = new RequestDoorActivityLogData();
        requestDoorActivityLogData.setDoorId(doorId);
        requestDoorActivityLogData.setQueryCount(pageSize);
        requestDoorActivityLogData.setSeqNumTo(lastSeq);
        // Set before the request is sent, so scroll stops during the round trip do not start
        // duplicate requests. Both callbacks clear it.
        pageLoading = true;

        ApiServer20.getInstance(DoorAccessHistoryActivity.this, KAppInfo.getAppType()).requestDoorActivityLog(requestDoorActivityLogData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestDoorActivityLog.Response response = (RequestDoorActivityLog.Response) data;
                pageLoading = false;
                if(response.getResultType() == ResultType.SUCCESS)
                {
                    List<HistoryListItem> histories = toListItems(response.getData());
                    // An empty page marks the end of the log, which stops further scroll-triggered
                    // requests until showHistory resets the flag.
                    if (histories.isEmpty()) {
                        allPagesLoaded = true;
                    }
                    for (HistoryListItem history : histories) {
                        historyItems.add(history);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String s) {
                pageLoading = false;
                // A failed page leaves allPagesLoaded false, so the next idle stop at the bottom
                // retries the same seqNumTo.
                showMessageDialog(s, DialogType.WARRING, null);
            }
        });
    }

    /**
     * Rebuilds the whole list from a first-page response. It clears allPagesLoaded so paging can
     * resume after a refresh, and it toggles the empty view depending on whether any entries
     * arrived.
     */
    private void showHistory(List<DoorActivityLogModel> data)
    {
        historyItems.clear();
        allPagesLoaded = false;

        for (DoorActivityLogModel item : data) {

            long _seq = item.getSeq();
            // The profile bitmap is read from the local cache keyed by user id; no download
            // happens here.
            Bitmap _userprofile = ProfileImageCacheSave.getProfileImageCache(this, item.getUserId());
            String _action = getActionText(item);
            String _username = item.getUserName();
            Date _date = item.getActTimeDate();

            HistoryListItem _tempItem = new HistoryListItem(_seq, _userprofile, _action, _username, _date);

            historyItems.add(_tempItem);
        }

        // Invalidation rather than notifyDataSetChanged is used because the list was cleared and
        // rebuilt, not extended.
        adapter.notifyDataSetInvalidated();

        if(historyItems.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);

        }else{
            emptyView.setVisibility(View.GONE);

        }
    }

    /**
     * Does the same mapping as showHistory but returns a new list, so the caller can detect an
     * empty page before appending.
     */
    private List<HistoryListItem> toListItems(List<DoorActivityLogModel> items)
    {
        List<HistoryListItem> histories = new ArrayList<>();

        for (DoorActivityLogModel item : items)
        {
            long _seq = item.getSeq();
            Bitmap _userprofile = ProfileImageCacheSave.getProfileImageCache(this, item.getUserId());
            String _action = getActionText(item);
            String _username = item.getUserName();
            Date _date = item.getActTimeDate();
            HistoryListItem _tempItem = new HistoryListItem(_seq, _userprofile, _action, _username, _date);
            histories.add(_tempItem);
        }
        return histories;
    }

    /**
     * Maps the numeric action code to a localized label. Judging by the string names, codes 0 to 4
     * are plain actions, 100 to 103 their jammed variants, the 10000s bridge actions and the
     * 20000s third-party actions. Any code not listed returns an empty string.
     */
    private String getActionText(DoorActivityLogModel item)
    {
        String lockStatus = "";
        switch(item.getAction()) {
            case 0: {
                lockStatus = getString(R.string.door_access_locked);
                break;
            }

            case 1: {
                lockStatus = getString(R.string.door_access_opened);
                break;
            }

            case 2: {
                lockStatus = getString(R.string.door_access_smart_open);
                break;
            }

            case 3: {
                lockStatus = getString(R.string.door_access_widget);
                break;
            }

            case 4: {
                lockStatus = getString(R.string.door_access_magic_touch);
                break;
            }

            case 100: {
                lockStatus = getString(R.string.door_access_locked_jammed);
                break;
            }

            case 101: {
                lockStatus = getString(R.string.door_access_opened_jammed);
                break;
            }

            case 102: {
                lockStatus = getString(R.string.door_access_smart_open_jammed);
                break;
            }

            case 103: {
                lockStatus = getString(R.string.door_access_widget_jammed);
                break;
            }

            case 10000: {
                lockStatus = getString(R.string.door_access_locked_bridge);
                break;
            }

            case 10001: {
                lockStatus = getString(R.string.door_access_opened_bridge);
                break;
            }

            case 10100: {
                lockStatus = getString(R.string.door_access_locked_bridge_jammed);
                break;
            }

            case 10101: {
                lockStatus = getString(R.string.door_access_opened_bridge_jammed);
                break;
            }

            case 20000: {
                lockStatus = getString(R.string.door_access_locked_third_party);
                break;
            }

            case 20001: {
                lockStatus = getString(R.string.door_access_opened_third_party);
                break;
            }

            case 20100: {
                lockStatus = getString(R.string.door_access_locked_third_party_jammed);
                break;
            }

            case 20101: {
                lockStatus = getString(R.string.door_access_opened_third_party_jammed);
                break;
            }
        }

        return lockStatus;
    }
}
