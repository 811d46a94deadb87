/*
 * Drives the small home-screen widget, which shows one door's background, name and lock button,
 * redrawn from per-widget data kept in WidgetDataMgt. Broadcasts carrying an action code, a door
 * id and a door status are routed to the matching instance. A status change is stored first and
 * the whole view is then rebuilt, or an unavailable view is drawn when no data is stored. Tapping
 * the lock icon sends an open or cancel broadcast to HomeWidgetReceiver.
 */
package com.quavolio.evsato.widget.home;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.quavolio.evsato.R;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.BitmapUtil;
import com.quavolio.evsato.widget.home.data.WidgetData;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetDoorStatus;

import java.io.File;

public class EvsaToWidgetSmall extends AppWidgetProvider {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate and onDeleted
        // first. The custom extras are read for every broadcast, defaulting to -1.
        super.onReceive(context, intent);

        if (intent == null) {
            return;
        }

        int iAction = intent.getIntExtra("action", -1);
        long lDoorId = intent.getLongExtra("doorId", -1);
        int iDoorStatus = intent.getIntExtra("doorStatus", -1);
        WidgetActionType eWidgetActionType = WidgetActionType.getType(iAction);
        WidgetDoorStatus eWidgetDoorStatus = WidgetDoorStatus.getType(iDoorStatus);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));

        // A clear-all request fans out to every placed small instance as a single clear, whatever
        // door id is sent.
        if (eWidgetActionType == WidgetActionType.CLEAR_ALL_DATA) {
            for (int appWidgetId : appWidgetIds) {
                processSmallWidgetAction(context, appWidgetManager, WidgetActionType.CLEAR_DATA, appWidgetId, eWidgetDoorStatus);
            }
        } else {
            // Only the first instance whose stored door id matches doorId is processed, because
            // the loop stops there. A second small widget bound to the same door is not reached by
            // this broadcast.
            for (int appWidgetId : appWidgetIds) {
                WidgetData widgetData = WidgetDataMgt.getWidgetData(context, appWidgetId);

                if (widgetData != null && widgetData.getDoorId() == lDoorId) {
                    processSmallWidgetAction(context, appWidgetManager, eWidgetActionType, appWidgetId, eWidgetDoorStatus);
                    break;
                }
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Removes the stored data of each deleted instance, so a later lookup for that id returns
        // nothing.
        for (int i = 0; i < appWidgetIds.length; i++) {
            WidgetDataMgt.removeAppWidgetData(context, appWidgetIds[i]);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Here only the ids that the host passes are redrawn, each from its own stored data.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            refreshSmallWidget(context, appWidgetManager, appWidgetId);
        }
    }

    private void refreshSmallWidget(Context context, AppWidgetManager appWidgetManager, final int appWidgetId) {
        WidgetData widgetData = WidgetDataMgt.getWidgetData(context, appWidgetId);

        if (widgetData != null) {
            bindSmallWidgetData(context, appWidgetManager, appWidgetId, widgetData);
        } else {
            showSmallUnavailable(context, appWidgetManager, appWidgetId);
        }
    }

    private void processSmallWidgetAction(Context context, AppWidgetManager appWidgetManager, WidgetActionType widgetActionType, final int appWidgetId, final WidgetDoorStatus eWidgetDoorStatus) {
        // Action codes other than these three are ignored. The status is stored before the redraw,
        // so the redraw reads the new value.
        switch (widgetActionType) {
            case SET_WIDGET:
                refreshSmallWidget(context, appWidgetManager, appWidgetId);
                break;

            case UPDATE_DOOR_STATUS:
                WidgetDataMgt.updateAppWidgetDoorStatus(context, appWidgetId, eWidgetDoorStatus);
                refreshSmallWidget(context, appWidgetManager, appWidgetId);
                break;

            case CLEAR_DATA:
                // The unavailable view is drawn from fixed resources, so removing the record
                // afterwards does not affect it.
                showSmallUnavailable(context, appWidgetManager, appWidgetId);
                WidgetDataMgt.removeAppWidgetData(context, appWidgetId);
                break;
        }
    }

    private void showSmallUnavailable(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_small_layout);

        remoteViews.setViewVisibility(R.id.widget_small_can_not_use, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_small_preparing, View.GONE);
        remoteViews.setTextColor(R.id.widget_small_door_name, Color.GRAY);
        remoteViews.setImageViewBitmap(R.id.widget_small_background_img, loadSmallBackgroundBitmap(context, ""));
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_ico_lock);
        // The lock icon goes through BitmapUtil.getFilterBitmap to mark the unavailable state, and
        // the click target is cleared below so a tap does nothing.
        bitmap = BitmapUtil.getFilterBitmap(bitmap);
        remoteViews.setImageViewBitmap(R.id.widget_small_action_img, bitmap);
        remoteViews.setOnClickPendingIntent(R.id.widget_small_action_img, null);
        remoteViews.setViewVisibility(R.id.widget_small_progress, View.GONE);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Full redraw from stored data.
     */
    private void bindSmallWidgetData(Context context, AppWidgetManager appWidgetManager, final int appWidgetId, WidgetData widgetData) {
        long lDoorIdx = widgetData.getDoorId();
        String sDoorName = widgetData.getDoorName();
        WidgetDoorStatus eWidgetDoorStatus = widgetData.getWidgetDoorStatus();
        Bitmap bBackgroundImage = loadSmallBackgroundBitmap(context, widgetData.getBackGroupImagePath());

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_small_layout);

        remoteViews.setImageViewBitmap(R.id.widget_small_background_img, bBackgroundImage);
        remoteViews.setTextViewText(R.id.widget_small_door_name, sDoorName);
        // The action icon is shown and the preparing panel hidden, and this full update replaces
        // any unavailable view drawn earlier.
        remoteViews.setViewVisibility(R.id.widget_small_action_img, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_small_preparing, View.GONE);

        // CLOSE shows the lock icon, and a tap sends open. OPENING keeps the lock icon, shows the
        // spinner, and a tap sends cancel. OPEN shows the open icon, and a tap also sends cancel.
        // Other statuses set no icon or click target.
        switch (eWidgetDoorStatus) {
            case CLOSE:
                remoteViews.setImageViewResource(R.id.widget_small_action_img, R.drawable.widget_ico_lock);
                remoteViews.setOnClickPendingIntent(R.id.widget_small_action_img, createSmallOpenIntent(context, appWidgetId, lDoorIdx));
                remoteViews.setViewVisibility(R.id.widget_small_progress, View.GONE);
                break;
            case OPENING:
                remoteViews.setImageViewResource(R.id.widget_small_action_img, R.drawable.widget_ico_lock);
                remoteViews.setOnClickPendingIntent(R.id.widget_small_action_img, createSmallOpenCancelIntent(context, appWidgetId, lDoorIdx));
                remoteViews.setViewVisibility(R.id.widget_small_progress, View.VISIBLE);
                break;
            case OPEN:
                remoteViews.setImageViewResource(R.id.widget_small_action_img, R.drawable.widget_ico_open);
                remoteViews.setOnClickPendingIntent(R.id.widget_small_action_img, createSmallOpenCancelIntent(context, appWidgetId, lDoorIdx));
                remoteViews.setViewVisibility(R.id.widget_small_progress, View.GONE);
                break;
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    private PendingIntent createSmallOpenIntent(Context context, final int appWidgetId, final long lDoorIdx) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.DOOR_WIDGET_OPEN));
        intent.putExtra("doorId", lDoorIdx);

        // The widget id plus 100000 (200000 for cancel) gives a separate PendingIntent for each
        // widget and button; widget id 7 gets 100007 and 200007. These offsets also differ from
        // the large widget's 110000, 210000 and 310000.
        return PendingIntent.getBroadcast(context, appWidgetId + 100000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Cancel of the door opening process
    private PendingIntent createSmallOpenCancelIntent(Context context, final int appWidgetId, final long lDoorIdx) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.DOOR_WIDGET_OPEN_CANCEL));
        intent.putExtra("doorId", lDoorIdx);

        return PendingIntent.getBroadcast(context, appWidgetId + 200000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The stored file is looked up by the last name segment of its path. When no file of that name
     * is found, the default background is loaded through AppUtils.getResizeBitmap with the
     * argument 8.
     */
    private Bitmap loadSmallBackgroundBitmap(Context context, String sFilePath) {
        Bitmap bBackgroundImage = null;
        Uri fileUri = Uri.parse(sFilePath);
        File file = new File(fileUri.getPath());
        String sFileNm = file.getName();
        boolean isFile = AppUtils.isFileExists(context, sFileNm);
        if (isFile) {
            bBackgroundImage = AppUtils.getFileImage(context, sFileNm);
        } else {
            bBackgroundImage = AppUtils.getResizeBitmap(context.getResources(), R.drawable.main_def_background, 8);
        }

        // Both branches pass through BitmapUtil.getRoundedBitmap, so the stored image and the
        // default background get the same rounded treatment.
        return BitmapUtil.getRoundedBitmap(bBackgroundImage);
    }
}
