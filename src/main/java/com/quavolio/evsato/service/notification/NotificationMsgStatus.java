/*
 * Posts and removes two status notifications, one for Bluetooth and one for location, and both
 * open the system location settings screen when tapped. viewMsgBLE and viewMsgGPS choose the
 * channel path on Android 8.0+ or the compat path below it, and each passes its own fixed id.
 * cancelBLE and cancelGPS remove notifications by those same ids. Posting again with the same id
 * replaces the earlier notification of that kind instead of adding another.
 */
package com.quavolio.evsato.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.quavolio.evsato.R;

/**
 * Shows and cancels the Bluetooth and location status notifications on the "EvsaToNCIStatus"
 * channel. The Context from the first getInstance call is kept.
 */
public class NotificationMsgStatus {
	private static NotificationMsgStatus instance;
	private Context context;
	
	private NotificationMsgStatus(Context context) {
		this.context = context;
	}
	
	/**
	 * synchronized so two threads making the first call at the same moment cannot create two
	 * instances.
	 */
	public static synchronized NotificationMsgStatus getInstance(Context context) {
		if(instance == null) {
			instance = new NotificationMsgStatus(context);
		}
		
		return instance;
	}

    /**
     * These ids are never changed, so each view call replaces the earlier status notification of
     * its kind, and the cancel methods can find it again.
     */
    private int bleNotificationId = 30001;
    private int gpsNotificationId = 30002;

    /**
     * 블루투스 상태 알림 출력
     *
     * @param message 출력할 메시지
     */
	public void viewMsgBLE(String message){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Title and ticker are both the fixed word "Bluetooth"; only the message comes from
            // the caller.
            showNotificationWithChannel(bleNotificationId, "Bluetooth", "Bluetooth", message);
        } else {
            showNotification(bleNotificationId, "Bluetooth", "Bluetooth", message);
        }
    }

    /**
     * 위치 서비스 상태 알림 출력
     *
     * @param message
     */
    public void viewMsgGPS(String message){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Title and ticker are both the fixed word "Location"; only the message comes from the
            // caller.
            showNotificationWithChannel(gpsNotificationId, "Location", "Location", message);
        } else {
            showNotification(gpsNotificationId, "Location", "Location", message);
        }
    }

    /**
     * 블루투스 에러 노티피케이션 취소
     */
    public void cancelBLE(){
        // Cancelling an id that has nothing posted has no effect, so this can be called whatever
        // the current state.
        NotificationManager tNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (tNM != null) {
            tNM.cancel(bleNotificationId);
        }
    }

    /**
     * gps 에러 노티피케이션 취소
     */
    public void cancelGPS(){
        NotificationManager tNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (tNM != null) {
            tNM.cancel(gpsNotificationId);
        }
    }

    /**
     * 단말 OS버전이 8.0 미만 하위호환성을 위한 코드
     *
     * @param notificationId
     * @param title 메시지 제목
     * @param ticker 메시지 보일때 효과텍스트
     * @param message 메시지 본문
     */
    private void showNotification(int notificationId, String title, String ticker, String message){
        Intent intent;
        PendingIntent pendingIntent;
        // Both the Bluetooth and location notifications open the location source settings screen.
        // Request code 0 with FLAG_UPDATE_CURRENT makes them share one PendingIntent.
        intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder;

        // A null channel id is fine here because this path runs only below 8.0.
        notificationBuilder = new NotificationCompat.Builder(context, null);
        // Without setAutoCancel, tapping leaves the notification in place; it goes away through
        // cancelBLE, cancelGPS or the user dismissing it.
        notificationBuilder.setSmallIcon(R.drawable.notify_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.noti_bar_appicon))
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setNumber(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PRIVATE);
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);

        notificationBuilder.setStyle(bigTextStyle);

        // If no NotificationManager is available, the built notification is dropped without
        // posting.
        if(notificationManager == null) return;

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Android 8.0+ 이상 버전 설정
     */
    private void createNotificationChannel(){
        // Android 8.0+ 이상 버전 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creates "EvsaToNCIStatus", the channel showNotificationWithChannel posts to; on 8.0+
            // notifications aimed at a missing channel are not displayed.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String id = "EvsaToNCIStatus";
            CharSequence name = "EvsaTo Status Channel";

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setVibrationPattern(new long[]{100, 100});
            notificationChannel.setShowBadge(false);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Removes the "EvsaToNCIStatus" channel on 8.0+, and does nothing on older versions or when no
     * NotificationManager is available.
     */
    public void deleteNotificationChannels(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String id = "EvsaToNCIStatus";

            if (notificationManager != null) {
                notificationManager.deleteNotificationChannel(id);
            }
        }

    }

    /**
     * 단말 OS버전이 8.0 이상에 대한 노티 처리
     *
     * @param notificationId
     * @param title
     * @param ticker
     * @param message
     */
    private void showNotificationWithChannel(int notificationId, String title, String ticker, String message){
        // Repeats the callers' version check, so this method does nothing below 8.0 even on its
        // own.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        Intent intent;
        PendingIntent pendingIntent;
        intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder;

        // The channel id must match the id in createNotificationChannel for the system to display
        // the notification.
        notificationBuilder = new NotificationCompat.Builder(context, "EvsaToNCIStatus");
        notificationBuilder.setSmallIcon(R.drawable.notify_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.noti_bar_appicon))
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setNumber(0)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setVibrate(new long[]{100, 100})
                .setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);

        notificationBuilder.setStyle(bigTextStyle);

        if(notificationManager == null) return;

        // Uses the same fixed id as the cancel methods, so this replaces any earlier notification
        // of the same kind.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
