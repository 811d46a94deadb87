/*
 * Receives the notification widget's broadcasts and passes those with the notifyWidgetAction
 * intent action straight to KService through its binder. The widget command travels in a string
 * extra named action, and KService's evsaToNotifyWidgetProcess interprets it. The broadcast is
 * dropped if that extra is missing or KService is not already bound.
 */
package com.quavolio.evsato.widget.notify.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.WidgetActionType;

public class NotifyWidgetReceiver extends BroadcastReceiver
{
    /**
     * Intent action this receiver accepts. The constants below are values of the action extra, not
     * intent actions.
     */
    public final static String  NOTIFY_WIDGET_ACTION =  "notifyWidgetAction";

    public final static String NOTIFY_WIDGET_OPEN_ACTION =  "openAction";
    public final static String NOTIFY_WIDGET_CANCEL_ACTION =    "cancelAction";
    public final static String NOTIFY_WIDGET_NEXT_PAGE =  "nestPage";
    public final static String NOTIFY_WIDGET_PREV_PAGE = "prevPage";
    public final static String NOTIFY_WIDGET_RELOAD =   "reload";

    public final static String NOTIFY_WIDGET_LOCKED =   "locked";

    public final static String NOTIFY_WIDGET_OPENED =   "opened";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ( intent == null || intent.getAction() == null )
            return;

        // Any other intent action is ignored without error.
        if ( intent.getAction().equals(NOTIFY_WIDGET_ACTION) )
            processWidgetIntent(context, intent);
    }

    // Hands the intent to the already running KService, if it is bound
    private void processWidgetIntent(Context context, Intent intent)
    {
        String action = intent.getStringExtra("action");

        if ( action == null )
            return;

        Intent serviceIntent = new Intent(context, KService.class);
        // peekService neither starts nor binds KService. It returns a binder only when the service
        // is already running and bound, and null otherwise.
        IBinder binder = peekService(context, serviceIntent);

        if ( binder == null )
            return;

        // The cast holds only while KService's onBind returns a KServiceBinder.
        KService service = ((KService.KServiceBinder)binder).getService();
        // This runs synchronously on the receiver's main thread, so evsaToNotifyWidgetProcess has
        // to return within the broadcast time limit.
        service.evsaToNotifyWidgetProcess(intent);
    }

    private void startKService(Context context, Intent intent)
    {
        Intent serviceIntent = new Intent(context, KService.class);
        serviceIntent.setAction(intent.getAction());
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        serviceIntent.putExtra("action", intent.getStringExtra("action"));
        // A missing doorId extra is passed on as -1.
        serviceIntent.putExtra("doorId", intent.getLongExtra("doorId", -1));

        // From API 26 a service started this way must call startForeground shortly after it
        // starts, or the system stops it.
        if ( Build.VERSION.SDK_INT >= 26 )
            context.startForegroundService(serviceIntent);
        else
            context.startService(serviceIntent);
    }

    private void requestWidgetReload(Context context)
    {
        Intent serviceIntent = new Intent(context, KService.class);
        serviceIntent.setAction(NOTIFY_WIDGET_ACTION);
        serviceIntent.putExtra("action", NOTIFY_WIDGET_RELOAD);

        if ( Build.VERSION.SDK_INT >= 26 )
            context.startForegroundService(serviceIntent);
        else
            context.startService(serviceIntent);
    }

    private void sendSmartModeUpdate(Context context)
    {
        Intent smartModeIntent = new Intent(context, HomeWidgetReceiver.class);
        smartModeIntent.setAction("widgetAction");
        // Asks HomeWidgetReceiver, through its widgetAction broadcast, to refresh the smart
        // operation mode.
        smartModeIntent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_SMART_OPERATION_MODE));
        context.sendBroadcast(smartModeIntent);
    }
}
