/*
 * Supplies the rows of the large widget's history list. It loads the door log that WidgetDataMgt
 * stored for the door ID carried in the intent. Each log model becomes a WidgetLargeHistoryItem
 * with a rounded profile image and localized action text, and each item is drawn into its own
 * RemoteViews. The list is rebuilt in onCreate and on every onDataSetChanged, and getCount and
 * getViewAt read that same list, so they reflect the last load.
 */
package com.quavolio.evsato.widget.home.list;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.quavolio.evsato.R;
import com.quavolio.evsato.service.cache.ProfileImageCacheSave;
import com.quavolio.evsato.util.BitmapUtil;
import com.quavolio.evsato.widget.home.WidgetDataMgt;
import com.quavolio.evsato.widget.home.data.WidgetDoorActionLogListData;
import com.evsato.sdk.server20.model.DoorActivityLogModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WidgetLargeHistoryProvider implements RemoteViewsService.RemoteViewsFactory {

    private Context context = null;
    private int appWidgetId = 0;
    private int layoutId = 0;
    private long doorId = 0;

    /**
     * Created on the first load and cleared on each reload.
     */
    private List<WidgetLargeHistoryItem> items;

    public WidgetLargeHistoryProvider(Context context, Intent intent) {
        this.context = context;

        this.layoutId = R.layout.listview_item_history_log;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // A missing extra leaves doorId at -1, so the lookup then reads the log key for door -1.
        this.doorId = intent.getLongExtra("doorId", -1);
    }

    private void loadHistory(Context context, long doorId) {
        if (items == null) {
            items = new ArrayList<>();
        }

        // Clearing before the read means a missing or empty stored log yields an empty list
        // instead of keeping the previous rows.
        items.clear();

        WidgetDoorActionLogListData widgetDoorActionLogListData = WidgetDataMgt.getWidgetDoorLog(context, doorId);

        if (widgetDoorActionLogListData == null) {
            return;
        }

        List<DoorActivityLogModel> activityLogArray = widgetDoorActionLogListData.getActionLogData();

        if (activityLogArray == null) {
            return;
        }

        if (activityLogArray.size() > 0) {
            for (DoorActivityLogModel activityLogModel : activityLogArray) {
                long no = activityLogModel.getSeq();
                // Profile images come only from the local cache by user ID; when none is cached
                // the item keeps null and getViewAt draws the default photo instead.
                Bitmap profileBmp = ProfileImageCacheSave.getProfileImageCache(context, activityLogModel.getUserId());
                if(profileBmp != null) {
                    profileBmp = BitmapUtil.getRoundedBitmapNoFilter(profileBmp);
                }
                String action = getActionText(context, activityLogModel);
                String userName = activityLogModel.getUserName();
                Date eventDate = activityLogModel.getActTimeDate();

                WidgetLargeHistoryItem item = new WidgetLargeHistoryItem(no, profileBmp, action, userName, eventDate);
                items.add(item);
            }
        }
    }

    /**
     * Maps action codes 0 to 4 to string resources; any other code leaves the text empty.
     */
    private String getActionText(Context context, DoorActivityLogModel activityLogModel) {
        String strActionText = "";

        switch (activityLogModel.getAction()) {
            case 0:
                strActionText = context.getString(R.string.door_access_locked);
                break;

            case 1:
                strActionText = context.getString(R.string.door_access_opened);
                break;

            case 2:
                strActionText = context.getString(R.string.door_access_smart_open);
                break;

            case 3:
                strActionText =  context.getString(R.string.door_access_widget);
                break;

            case 4:
                strActionText = context.getString(R.string.door_access_magic_touch);
                break;
        }

        return strActionText;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are just positions, which shift when the log changes, hence hasStableIds returns
        // false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void onCreate() {
        loadHistory(context, doorId);
    }

    @Override
    public void onDataSetChanged() {
        loadHistory(context,doorId);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        WidgetLargeHistoryItem item = items.get(position);

        // Only the first row shows the title view; INVISIBLE on the other rows keeps the space
        // that view takes in the layout.
        if (position == 0) {
            remoteViews.setViewVisibility(R.id.widget_large_log_title_view, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.widget_large_log_title_view, View.INVISIBLE);
        }

        if (item != null) {
            Bitmap profileBmp;

            if (item.getProfileBmp() != null) {
                profileBmp = item.getProfileBmp();
            } else {
                // The default photo is decoded and rounded again for every row that lacks a cached
                // image.
                Bitmap defProfileBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.door_access_history_def_photo);
                profileBmp = BitmapUtil.getRoundedBitmapNoFilter(defProfileBmp);
            }

            remoteViews.setImageViewBitmap(R.id.widget_large_log_profile_img, profileBmp);
            remoteViews.setTextViewText(R.id.widget_large_log_name_view, item.getUserName());
            remoteViews.setTextViewText(R.id.widget_large_log_event_view, item.getAction());
            remoteViews.setTextViewText(R.id.widget_large_log_event_date_view, item.getEventDate());
            remoteViews.setTextViewText(R.id.widget_large_log_event_time_view, item.getEventTime());

            // Rows for today show only the time, and other rows show both date and time.
            if (item.isToday()) {
                remoteViews.setViewVisibility(R.id.widget_large_log_event_date_view, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.widget_large_log_event_date_view, View.VISIBLE);
            }

            int bkgColor = Color.TRANSPARENT;
            // Rows at positions 1, 3, 5 and so on get a translucent black background, and the rest
            // are set transparent explicitly.
            if ((position + 1) % 2 == 0) {
                bkgColor = Color.parseColor("#1d000000");
            }

            remoteViews.setInt(R.id.view_root_layout, "setBackgroundColor", bkgColor);
        }

        return remoteViews;
    }
}
