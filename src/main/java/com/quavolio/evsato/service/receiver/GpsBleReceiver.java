/*
 * Shows or removes a GPS notification depending on whether location is currently off, each time it
 * receives a broadcast. The intent's action is not checked.
 */
package com.quavolio.evsato.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavolio.evsato.R;
import com.quavolio.evsato.service.notification.NotificationMsgStatus;
import com.quavolio.evsato.util.AppUtils;

public class GpsBleReceiver extends BroadcastReceiver {
    /**
     * Custom action name that senders can use to ask for this check.
     */
    public static final String ACTION_GPS_AND_BLE_CHECK = "ACTION.gps.and.ble.check";

    @Override
    public void onReceive(Context context, Intent intent) {
        // GPS off shows the message. GPS on cancels any GPS notification already shown, so the
        // notification follows the current state.
        if (AppUtils.isGpsOff(context)) {
            String msg = context.getString(R.string.notification_gps_ble_msg);
            NotificationMsgStatus.getInstance(context).viewMsgGPS(msg);
        } else {
            NotificationMsgStatus.getInstance(context).cancelGPS();
        }
    }
}
