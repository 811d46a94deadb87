/*
 * Drives the large home-screen widget for a door: it handles broadcasts that carry an action code,
 * a door id, a door status and a smart operation mode, and turns each into a redraw of the
 * matching widget instances. Per-widget state lives in WidgetDataMgt, keyed by widget id. Status
 * and mode changes are written there first, and then refreshLargeWidget rebuilds the whole
 * RemoteViews from that stored state, or draws an unavailable view when nothing is stored. Buttons
 * on the drawn widget send broadcasts to HomeWidgetReceiver, and WidgetLargeService fills the
 * event list through a remote adapter.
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
import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.BitmapUtil;
import com.quavolio.evsato.widget.home.data.WidgetData;
import com.quavolio.evsato.widget.home.data.WidgetDoorActionLogListData;
import com.quavolio.evsato.widget.home.list.WidgetLargeService;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetDoorStatus;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EvsaToWidgetLarge extends AppWidgetProvider {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Calling the base class first lets the standard widget broadcasts reach onUpdate and
        // onDeleted. The custom extras below are then read for every broadcast, and -1 is used
        // when an extra is absent.
        super.onReceive(context, intent);

        if (intent == null) {
            return;
        }

        int iAction = intent.getIntExtra("action", -1);
        long lDoorId = intent.getLongExtra("doorId", -1);
        int iDoorStatus = intent.getIntExtra("doorStatus", -1);
        int iSmartOperationMode = intent.getIntExtra("smartOperationMode", -1);
        WidgetActionType eWidgetActionType = WidgetActionType.getType(iAction);
        WidgetDoorStatus eWidgetDoorStatus = WidgetDoorStatus.getType(iDoorStatus);
        ESmartOperationMode eSmartOperationMode = ESmartOperationMode.getType(iSmartOperationMode);
        String action = intent.getAction();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Every instance of this provider that is currently placed, as known to the manager; each
        // branch below works over this array.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));

        // The two "_ALL" codes fan out to every instance as their single-widget counterparts, and
        // the door id extra is not used for them.
        if (eWidgetActionType == WidgetActionType.CLEAR_ALL_DATA) {
            for (int appWidgetId : appWidgetIds) {
                processLargeWidgetAction(context, appWidgetManager, WidgetActionType.CLEAR_DATA, appWidgetId, eWidgetDoorStatus, eSmartOperationMode);
            }
        } else if (eWidgetActionType == WidgetActionType.ACTION_LOG_UPDATE_ALL) {
            for (int appWidgetId : appWidgetIds) {
                processLargeWidgetAction(context, appWidgetManager, WidgetActionType.ACTION_LOG_UPDATE, appWidgetId, eWidgetDoorStatus, eSmartOperationMode);
            }
        } else {
            // Any other action reaches only instances whose stored door id equals the doorId
            // extra. Every matching instance is processed, so two large widgets for the same door
            // both change. Instances with no stored data are skipped.
            for (int appWidgetId : appWidgetIds) {
                WidgetData widgetData = WidgetDataMgt.getWidgetData(context, appWidgetId);

                if (widgetData != null && widgetData.getDoorId() == lDoorId) {
                    processLargeWidgetAction(context, appWidgetManager, eWidgetActionType, appWidgetId, eWidgetDoorStatus, eSmartOperationMode);
                }
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Stored data is dropped for each removed instance, so nothing is kept for a widget the
        // host no longer shows.
        for (int i = 0; i < appWidgetIds.length; i++) {
            WidgetDataMgt.removeAppWidgetData(context, appWidgetIds[i]);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The ids passed in are not used; every placed instance of this provider is redrawn from
        // its own stored data.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));

        for (int i = 0; i < widgetIds.length; i++) {
            int appWidgetId = widgetIds[i];
            refreshLargeWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Draws the full view when WidgetDataMgt has data for this id, and the unavailable view
     * otherwise.
     */
    private void refreshLargeWidget(Context context, AppWidgetManager appWidgetManager, final int appWidgetId) {
        WidgetData widgetData = WidgetDataMgt.getWidgetData(context, appWidgetId);

        if (widgetData != null) {
            bindLargeWidgetData(context, appWidgetManager, appWidgetId, widgetData);
        } else {
            showLargeUnavailable(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Action types not listed here are ignored. A new door status or mode is stored first, then
     * the widget is drawn whole from the stored data.
     */
    private void processLargeWidgetAction(Context context, AppWidgetManager appWidgetManager, WidgetActionType widgetActionType, final int appWidgetId, final WidgetDoorStatus eWidgetDoorStatus, ESmartOperationMode eSmartOperationMode) {
        switch (widgetActionType) {
            case SET_WIDGET:
                refreshLargeWidget(context, appWidgetManager, appWidgetId);
                break;

            case UPDATE_DOOR_STATUS:
                WidgetDataMgt.updateAppWidgetDoorStatus(context, appWidgetId, eWidgetDoorStatus);
                refreshLargeWidget(context, appWidgetManager, appWidgetId);
                break;

            case ACTION_LOG_WAIT:
                // Only switches the reload area to its loading state; the rest of the widget keeps
                // its last full draw.
                showLargeLogUpdating(context, appWidgetManager, appWidgetId);
                break;

            case ACTION_LOG_UPDATE:
                // Does a full redraw, which also reloads the list and swaps the spinner back for
                // the reload button.
                updateLargeActionLog(context, appWidgetManager, appWidgetId);
                break;

            case CLEAR_DATA:
                // The unavailable view does not read stored data, so it can be drawn before the
                // record is removed. Any later refresh then also finds no data and draws the same
                // view.
                showLargeUnavailable(context, appWidgetManager, appWidgetId);
                WidgetDataMgt.removeAppWidgetData(context, appWidgetId);
                break;

            case UPDATE_SMART_OPERATION_MODE:
                WidgetDataMgt.updateAppWidgetSmartOperationMode(context, appWidgetId, eSmartOperationMode);
                refreshLargeWidget(context, appWidgetManager, appWidgetId);
                break;
        }
    }

    /**
     * Builds the time shown after the "updated" label from the door's log record. The current time
     * and the log's update time are both formatted with the default locale's date-only format, so
     * equal strings mean the same calendar day. A log updated earlier today shows only
     * getUpdateTime(), and one from yesterday shows getUpdateDateTime(). With no log record, the
     * literal "none" is returned.
     */
    private String formatLargeUpdateTime(Context context, WidgetData widgetData) {
        WidgetDoorActionLogListData widgetDoorActionLogListData = WidgetDataMgt.getWidgetDoorLog(context, widgetData.getDoorId());

        String dDateOrTime = "none";
        if (widgetDoorActionLogListData != null) {
            DateFormat simpleDateFormat = SimpleDateFormat.getDateInstance();
            String sToday = simpleDateFormat.format(System.currentTimeMillis());
            String sUpdateDate = simpleDateFormat.format(widgetDoorActionLogListData.getUpdateTimeMillis());

            if (sToday.equals(sUpdateDate)) {
                dDateOrTime = widgetDoorActionLogListData.getUpdateTime();
            } else {
                dDateOrTime = widgetDoorActionLogListData.getUpdateDateTime();
            }
        }

        return dDateOrTime;
    }

    private void showLargeUnavailable(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Bitmap bBackgroundImage = loadLargeBackgroundBitmap(context, "");

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_large_layout);

        // Shows the "can not use" panel and hides the preparing panel, the list and the
        // update-time text. The door name, the mode label and the time text are then grayed.
        remoteViews.setViewVisibility(R.id.widget_large_can_not_use, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_preparing, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_large_event_list_view, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_history_update_time_view, View.INVISIBLE);
        remoteViews.setImageViewBitmap(R.id.widget_large_background_img, bBackgroundImage);
        Bitmap bmLogoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_logo);
        // The logo goes through BitmapUtil.getFilterBitmap before it is set, which gives this
        // state its own look.
        bmLogoIcon = BitmapUtil.getFilterBitmap(bmLogoIcon);
        remoteViews.setImageViewBitmap(R.id.widget_large_logo, bmLogoIcon);

        remoteViews.setTextColor(R.id.widget_large_door_name, Color.GRAY);
        remoteViews.setTextColor(R.id.widget_large_smart_evsato, Color.GRAY);
        remoteViews.setTextColor(R.id.widget_large_history_update_time_view, Color.GRAY);
        // Click targets are cleared as well as hidden, so neither button sends a broadcast from
        // this view.
        remoteViews.setOnClickPendingIntent(R.id.widget_large_door_open_btn, null);
        remoteViews.setOnClickPendingIntent(R.id.widget_large_event_reload_btn, null);
        remoteViews.setViewVisibility(R.id.widget_large_door_open_btn, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_large_event_reload_btn, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_large_progress_action, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_large_progress_reload, View.GONE);

        // A full update replaces whatever views the widget showed before, including any earlier
        // click targets.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    private void showLargeLogUpdating(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_large_layout);

        remoteViews.setViewVisibility(R.id.widget_large_event_reload_btn, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_progress_reload, View.VISIBLE);
        remoteViews.setTextViewText(R.id.widget_large_history_update_time_view, context.getString(R.string.widget_large_updating_msg));
        remoteViews.setViewVisibility(R.id.widget_large_history_update_time_view, View.VISIBLE);

        // partiallyUpdateAppWidget merges only these changes into the views already shown. The
        // door name, background and list from the last full draw stay, while the spinner and the
        // "updating" text replace the reload button.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    private void updateLargeActionLog(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        WidgetData widgetData = WidgetDataMgt.getWidgetData(context, appWidgetId);
        // Without stored data nothing is drawn, and the widget keeps its current views, including
        // the spinner from the loading state.
        if (widgetData == null) {
            return;
        }

        bindLargeWidgetData(context, appWidgetManager, appWidgetId, widgetData);
    }

    /**
     * Full redraw from stored data.
     */
    private void bindLargeWidgetData(Context context, AppWidgetManager appWidgetManager, final int appWidgetId, WidgetData widgetData) {
        long lDoorIdx = widgetData.getDoorId();
        String sDoorName = widgetData.getDoorName();
        WidgetDoorStatus eWidgetDoorStatus = widgetData.getWidgetDoorStatus();
        String sUpdateTime = formatLargeUpdateTime(context, widgetData);
        ESmartOperationMode eSmartOperationMode = widgetData.getSmartOperationMode();
        String sSmartOperationModeName = "";
        // Only the two known modes get a label. Any other mode leaves the name empty, and the
        // check below then hides the label; INVISIBLE keeps its space in the layout.
        switch (eSmartOperationMode) {
            case MAGIC_TOUCH:
                sSmartOperationModeName = context.getString(R.string.door_config_magic_touch);
                break;
            case SMART_OPEN:
                sSmartOperationModeName = context.getString(R.string.door_config_smart_open);
                break;
        }
        Bitmap bBackgroundImage = loadLargeBackgroundBitmap(context, widgetData.getBackGroupImagePath());

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_large_layout);

        remoteViews.setViewVisibility(R.id.widget_large_can_not_use, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_large_preparing, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_large_event_list_view, View.VISIBLE);
        remoteViews.setImageViewBitmap(R.id.widget_large_background_img, bBackgroundImage);
        remoteViews.setTextViewText(R.id.widget_large_door_name, sDoorName);
        remoteViews.setTextViewText(R.id.widget_large_smart_evsato, sSmartOperationModeName);
        if (sSmartOperationModeName.equals("")) {
            remoteViews.setViewVisibility(R.id.widget_large_smart_evsato, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.widget_large_smart_evsato, View.VISIBLE);
        }

        // For CLOSE and OPEN, the open button sends an open broadcast and its spinner is hidden.
        // For OPENING, the same button sends a cancel and the spinner shows. Any other status sets
        // no click target in this draw.
        switch (eWidgetDoorStatus) {
            case CLOSE:
                remoteViews.setOnClickPendingIntent(R.id.widget_large_door_open_btn, createLargeOpenIntent(context, appWidgetId, lDoorIdx));
                remoteViews.setViewVisibility(R.id.widget_large_progress_action, View.GONE);
                break;
            case OPENING:
                remoteViews.setOnClickPendingIntent(R.id.widget_large_door_open_btn, createLargeOpenCancelIntent(context, appWidgetId, lDoorIdx));
                remoteViews.setViewVisibility(R.id.widget_large_progress_action, View.VISIBLE);
                break;
            case OPEN:
                remoteViews.setOnClickPendingIntent(R.id.widget_large_door_open_btn, createLargeOpenIntent(context, appWidgetId, lDoorIdx));
                remoteViews.setViewVisibility(R.id.widget_small_progress, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_large_progress_action, View.GONE);
                break;
        }

        // The reload button doubles as the "updated" label: the updated message, a space, then the
        // value from formatLargeUpdateTime. The separate update-time text and the reload spinner,
        // both used while loading, are hidden again.
        remoteViews.setTextViewText(R.id.widget_large_event_reload_btn, String.format(Locale.getDefault(), "%s %s", context.getString(R.string.widget_large_updated_msg), sUpdateTime));
        remoteViews.setViewVisibility(R.id.widget_large_history_update_time_view, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_event_reload_btn, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_progress_reload, View.INVISIBLE);
        remoteViews.setOnClickPendingIntent(R.id.widget_large_event_reload_btn, createLargeActionLogIntent(context, appWidgetId, lDoorIdx));

        // This service intent hands the widget id and the door id to WidgetLargeService for the
        // list rows.
        Intent intent = new Intent(context, WidgetLargeService.class);

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("doorId", widgetData.getDoorId());
        // Putting the intent's own URI into its data makes the intents for different widgets
        // unequal under Intent.filterEquals. The host then binds a separate list adapter for each
        // widget instead of reusing one.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        remoteViews.setRemoteAdapter(R.id.widget_large_event_list_view, intent);
        // The empty view replaces the list whenever the adapter reports no rows.
        remoteViews.setEmptyView(R.id.widget_large_event_list_view, R.id.widget_large_action_empty_view);

        // Tells the host that the list's data changed, so the adapter reloads its rows. The full
        // update that follows replaces the other views.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_large_event_list_view);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    private PendingIntent createLargeOpenIntent(Context context, final int appWidgetId, final long lDoorIdx) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.DOOR_WIDGET_OPEN));
        intent.putExtra("doorId", lDoorIdx);

        // The request code is the widget id plus an offset for each action, so each widget and
        // each button gets its own PendingIntent. For widget id 42 this gives 110042, while the
        // cancel and log intents use 210042 and 310042. PendingIntent matching ignores extras, and
        // FLAG_UPDATE_CURRENT replaces the extras of a matching intent, so a shared code would let
        // one widget's door id overwrite another's.
        return PendingIntent.getBroadcast(context, appWidgetId + 110000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createLargeOpenCancelIntent(Context context, final int appWidgetId, final long lDoorIdx) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.DOOR_WIDGET_OPEN_CANCEL));
        intent.putExtra("doorId", lDoorIdx);

        return PendingIntent.getBroadcast(context, appWidgetId + 210000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createLargeActionLogIntent(Context context, final int appWidgetId, final long lDoorIdx) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.ACTION_LOG_CALL));
        intent.putExtra("doorId", lDoorIdx);

        // The log button uses the 310000 offset, which keeps it apart from the open and cancel
        // intents of the same widget.
        return PendingIntent.getBroadcast(context, appWidgetId + 310000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only the last name segment of the stored path is used: AppUtils looks the file up by that
     * name. When no file of that name is found, the bundled default background is decoded instead.
     */
    private Bitmap loadLargeBackgroundBitmap(Context context, String sFilePath) {
        Bitmap bResultBitmap = null;
        Uri fileUri = Uri.parse(sFilePath);
        File file = new File(fileUri.getPath());
        String sFileNm = file.getName();
        boolean isFile = AppUtils.isFileExists(context, sFileNm);

        if (isFile) {
            bResultBitmap = AppUtils.getFileImage(context, sFileNm);
        } else {
            bResultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_def_background);
        }

        return bResultBitmap;
    }
}
