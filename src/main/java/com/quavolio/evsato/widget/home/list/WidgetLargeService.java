/*
 * Bound service that gives the widget host a new WidgetLargeHistoryProvider for each request,
 * built with the application context and the requesting intent, which carries the door ID.
 */
package com.quavolio.evsato.widget.home.list;

import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViewsService;

public class WidgetLargeService extends RemoteViewsService {

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new WidgetLargeHistoryProvider(this.getApplicationContext(), intent));
    }

}
