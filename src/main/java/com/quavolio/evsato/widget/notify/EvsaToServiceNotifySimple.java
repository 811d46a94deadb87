/*
 * Builds and shows the foreground-service notification that displays one door at a time, with
 * previous and next arrows, a lock button, an open view and a progress bar. reloadNotify creates a
 * launch PendingIntent and four KService PendingIntents, inflates a collapsed and an expanded
 * RemoteViews, and builds the Notification. It then calls showNotify, which sets the expanded
 * view's controls for the door's action state and starts the service in the foreground. The
 * notification, the views and the intents are fields shared between these calls, so showNotify
 * works only after reloadNotify has run once. The list lookup methods pick the door to show and
 * write onto it which arrows should be visible, values that showNotify later reads.
 */
package com.quavolio.evsato.widget.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.quavolio.evsato.R;
import com.quavolio.evsato.service.KService;

import java.util.List;

/**
 * Tied to the single Service passed to the constructor, which supplies the context, the resources
 * and the foreground calls; each Intent, PendingIntent and view field is rebuilt on every
 * reloadNotify, so it always belongs to the door passed most recently.
 */
public class EvsaToServiceNotifySimple {
    private final int notifyMode = 1;
    private Service service;
    private RemoteViews firstRemoteViews;
    private RemoteViews remoteViews;
    private Intent launchIntent;
    private PendingIntent launchPendingIntent;
    private Intent prevIntent;
    private PendingIntent prevPendingIntent;
    private Intent nextIntent;
    private PendingIntent nextPendingIntent;
    private Intent lockIntent;
    private PendingIntent lockPendingIntent;
    private Intent cancelIntent;
    private PendingIntent cancelPendingIntent;
    private Notification notification;

    public EvsaToServiceNotifySimple(Service service) {
        this.service = service;
    }

    // ============== 오레오 이상 적용시 ================
    private void createNotificationChannel() {
        // API 26 and later need the channel to exist before a notification can be posted on it; on
        // older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id "EvsaToNCIFore" must match the id passed to the builder in reloadNotify and to
            // deleteNotificationChannel, or the notification goes to a channel that does not
            // exist. IMPORTANCE_MIN shows it only in the shade, without sound.
            NotificationChannel notificationChannel = new NotificationChannel("EvsaToNCIFore", "EvsaTo Notify Widget Channel", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            // Two entries of 100 ms: the first is the delay before vibrating and the second is how
            // long it vibrates.
            notificationChannel.setVibrationPattern(new long[] {1000 / 10, 1000 / 10});
            notificationChannel.setShowBadge(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Removes the channel by the same id that createNotificationChannel uses; posting on that id
     * again needs the channel to be created again first.
     */
    private void deleteNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.deleteNotificationChannel("EvsaToNCIFore");
            }
        }
    }

    /**
     * Rebuilds every PendingIntent and both RemoteViews for doorData, builds the notification and
     * shows it. A null doorData returns before any field is touched, so whatever notification was
     * shown before stays. A backgroundMode of 1 paints both layouts white and 2 paints them black;
     * any other value keeps each layout's own background.
     */
    public void reloadNotify(NotifyDoorData doorData, int backgroundMode) {
        if (doorData == null) {
            return;
        }

        // 1. 이동해야 하는 액티비티 정보 가져오기.
        ComponentName componentName = new ComponentName("com.quavolio.evsato", "com.quavolio.evsato.activity.IntroActivity");
        // MAIN plus LAUNCHER on an explicit component starts IntroActivity the same way a launcher
        // entry would.
        launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(componentName);

        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras,
        // so repeated reloads refresh it instead of creating new ones.
        launchPendingIntent = PendingIntent.getActivity(service, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 1-1. left(prev) PendingIntent Type.Service (이전 도어로 이동할때 사용)
        prevIntent = new Intent(service, KService.class);
        prevIntent.setAction("notifyWidgetAction");
        prevIntent.putExtra("action", "prevPage");
        // All four KService intents share the component and the action and differ only in extras,
        // which Intent matching ignores, so the distinct request codes 10, 11, 20 and 21 keep them
        // from collapsing into one PendingIntent.
        prevPendingIntent = PendingIntent.getService(service, 10, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 1-2. right(next) PendingIntent Type.Service (다음 도어로 이동할때 사용)
        nextIntent = new Intent(service, KService.class);
        nextIntent.setAction("notifyWidgetAction");
        nextIntent.putExtra("action", "nestPage");
        nextPendingIntent = PendingIntent.getService(service, 11, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 1-3. lock(open) PendingIntent Type.Service (해당도어의 상태를 직접 변경하는 경우에 사용)
        lockIntent = new Intent(service, KService.class);
        lockIntent.setAction("notifyWidgetAction");
        lockIntent.putExtra("action", "openAction");
        lockIntent.putExtra("doorId", doorData.getDoorId());
        // Because of FLAG_UPDATE_CURRENT, the doorId extra on the request-20 PendingIntent is
        // replaced on every reload, so a tap carries the id of the door passed last.
        lockPendingIntent = PendingIntent.getService(service, 20, lockIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 1-4. Locking(open) Cancel PendingIntent Type.Service
        cancelIntent = new Intent(service, KService.class);
        cancelIntent.setAction("notifyWidgetAction");
        cancelIntent.putExtra("action", "cancelAction");
        cancelIntent.putExtra("doorId", doorData.getDoorId());
        // Carries the same doorId as the lock intent, so a cancel always targets the door whose
        // lock was shown in this build.
        cancelPendingIntent = PendingIntent.getService(service, 21, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 2. RemoteView생성.
        firstRemoteViews = new RemoteViews(service.getPackageName(), R.layout.activity_service_notification_first);
        // firstRemoteViews is the collapsed layout and only gets a background below; every click
        // target and text goes on remoteViews, the expanded layout.
        remoteViews = new RemoteViews(service.getPackageName(), R.layout.activity_service_notification);

        // 2-1. 위젯의 배경이 화이트 일때
        if (backgroundMode == 1) {
            firstRemoteViews.setInt(R.id.service_notification_first_back, "setBackgroundResource", android.R.color.white);
            remoteViews.setInt(R.id.service_notification_back, "setBackgroundResource", android.R.color.white);
        }
        // 2-2. 위젯의 배경이 블랙 일때
        if (backgroundMode == 2) {
            firstRemoteViews.setInt(R.id.service_notification_first_back, "setBackgroundResource", android.R.color.black);
            remoteViews.setInt(R.id.service_notification_back, "setBackgroundResource", android.R.color.black);
        }

        // 2-3. 리모트 런치 버튼과 해당 펜딩인텐트 매칭.
        // 전체뷰에서 이미지뷰에 해당하는 상단 아이콘 런치 클릭 상태시 액티비티 구동.
        remoteViews.setOnClickPendingIntent(R.id.service_icon, launchPendingIntent);
        // 최초 노티 구동시 상태 매칭.
        remoteViews.setOnClickPendingIntent(R.id.service_btn_prev, prevPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.service_btn_next, nextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.service_lock, lockPendingIntent);
        // The progress bar holds the cancel intent, and it is visible only in the Locking and
        // Opening states, so that tap is available only while an action is in progress.
        remoteViews.setOnClickPendingIntent(R.id.service_def_progressBar, cancelPendingIntent);

        Resources resources = service.getResources();
        remoteViews.setTextViewText(R.id.service_title, resources.getString(R.string.app_name));

        // 3. NotificationCompat.Builder Setting
        if (Build.VERSION.SDK_INT >= 26) {
            // 오레오 이상시 적용
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, "EvsaToNCIFore")
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.noti_bar_appicon))
                    .setSmallIcon(R.drawable.notify_small)
                    .setOngoing(true);
            notificationBuilder.setCustomContentView(firstRemoteViews);
            notificationBuilder.setCustomBigContentView(remoteViews);
            notificationBuilder.setShowWhen(true);
            // Kept in a field because showNotify posts this object; on API 26 and later the
            // builder's channel id must match the id used in createNotificationChannel.
            notification = notificationBuilder.build();
        } else {
            // 오레오 이하시 적용
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, null)
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.noti_bar_appicon))
                    .setSmallIcon(R.drawable.notify_small)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setOngoing(true);
            // Before API 26 there is no channel, so setContent supplies the collapsed view and
            // PRIORITY_MIN stands in for the channel's minimum importance.
            notificationBuilder.setContent(firstRemoteViews);
            notificationBuilder.setCustomBigContentView(remoteViews);
            notification = notificationBuilder.build();
        }
        // The door's action must already be set, because updateViewsByAction switches on it.
        showNotify(doorData);
    }

    /**
     * Needs reloadNotify to have run first, since remoteViews and notification are assigned only
     * there. Posting under the fixed id 1 replaces this service's earlier foreground notification
     * instead of adding a second one.
     */
    public void showNotify(NotifyDoorData doorData) {
        String doorName = doorData.getDoorName();
        updateViewsByAction(doorData.getAction(), doorName, doorData.getPrevVisibility(), doorData.getNextVisibility());
        service.startForeground(1, notification);
    }

    public void destroy() {
        // Passing true also removes the notification posted under id 1; the channel is left in
        // place.
        service.stopForeground(true);
    }

    /**
     * A switch on a null enum throws NullPointerException, so the door data must have had
     * setAction called. The four apply methods differ only in which of the lock button, the
     * progress bar and the open view are visible; the arrows and the door name are set the same
     * way in each.
     */
    private void updateViewsByAction(NotifyActionType action, String doorName, int prevVisibility, int nextVisibility) {
        switch (action) {
            case LOCK:
                applyLockState(doorName, prevVisibility, nextVisibility);
                break;
            case Locking:
                applyLockingState(doorName, prevVisibility, nextVisibility);
                break;
            case OPEN:
                applyOpenState(doorName, prevVisibility, nextVisibility);
                break;
            case Opening:
                applyOpeningState(doorName, prevVisibility, nextVisibility);
                break;
        }
    }

    /**
     * Locked at rest: among the three state views, only the lock button shows.
     */
    private void applyLockState(String doorName, int prevVisibility, int nextVisibility) {
        remoteViews.setViewVisibility(R.id.service_btn_prev, prevVisibility);
        remoteViews.setViewVisibility(R.id.service_lock, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.service_def_progressBar, View.GONE);
        remoteViews.setViewVisibility(R.id.service_open, View.GONE);
        remoteViews.setViewVisibility(R.id.service_btn_next, nextVisibility);
        remoteViews.setTextViewText(R.id.service_door_name, doorName);
    }

    /**
     * Locking: the lock button hides while the open view and the progress bar show, which exposes
     * the cancel tap target.
     */
    private void applyLockingState(String doorName, int prevVisibility, int nextVisibility) {
        remoteViews.setViewVisibility(R.id.service_btn_prev, prevVisibility);
        remoteViews.setViewVisibility(R.id.service_lock, View.GONE);
        remoteViews.setViewVisibility(R.id.service_def_progressBar, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.service_open, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.service_btn_next, nextVisibility);
        remoteViews.setTextViewText(R.id.service_door_name, doorName);
    }

    /**
     * Open at rest: among the three state views, only the open view shows.
     */
    private void applyOpenState(String doorName, int prevVisibility, int nextVisibility) {
        remoteViews.setViewVisibility(R.id.service_btn_prev, prevVisibility);
        remoteViews.setViewVisibility(R.id.service_lock, View.GONE);
        remoteViews.setViewVisibility(R.id.service_def_progressBar, View.GONE);
        remoteViews.setViewVisibility(R.id.service_open, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.service_btn_next, nextVisibility);
        remoteViews.setTextViewText(R.id.service_door_name, doorName);
    }

    /**
     * Opening: the lock button and the progress bar show while the open view hides.
     */
    private void applyOpeningState(String doorName, int prevVisibility, int nextVisibility) {
        remoteViews.setViewVisibility(R.id.service_btn_prev, prevVisibility);
        remoteViews.setViewVisibility(R.id.service_lock, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.service_def_progressBar, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.service_open, View.GONE);
        remoteViews.setViewVisibility(R.id.service_btn_next, nextVisibility);
        remoteViews.setTextViewText(R.id.service_door_name, doorName);
    }

    /**
     * Returns the entry with doorId, with its arrow visibility set. If no entry has that id, it
     * falls back to the first entry at index 0. A null or empty list returns null. Example: three
     * doors with the id at index 2 give prev VISIBLE and next GONE.
     */
    public NotifyDoorData getNotifyDoor(List<NotifyDoorData> dataSet, long doorId) {
        if (dataSet == null) {
            return null;
        }
        if (dataSet.size() == 0) {
            return null;
        }

        int currentIdx = 0;
        NotifyDoorData notifyDoor = dataSet.get(0);
        for (int i = 0; i < dataSet.size(); i++) {
            NotifyDoorData next = dataSet.get(i);
            if (next.getDoorId() == doorId) {
                notifyDoor = next;
                currentIdx = i;
                break;
            }
        }

        // The arrows hide at the ends: prev shows only past index 0, and next only before the last
        // index, so a one-door list hides both.
        int prevVisibility = View.GONE;
        int nextVisibility = View.GONE;

        if (currentIdx > 0) {
            prevVisibility = View.VISIBLE;
        }

        if (currentIdx < dataSet.size() - 1) {
            nextVisibility = View.VISIBLE;
        }

        if (notifyDoor != null) {
            notifyDoor.setPrevVisibility(prevVisibility);
            notifyDoor.setNextVisibility(nextVisibility);
        }

        return notifyDoor;
    }

    /**
     * Returns the door before originDoor and stays on the first door if originDoor is already
     * first. originDoor must be non-null, since its id is read on every pass. Example: ids [5,7,9]
     * with origin 7 give i=1, index 0, door 5, prev GONE and next VISIBLE.
     */
    public NotifyDoorData getPrevNotifyDoor(List<NotifyDoorData> dataSet, NotifyDoorData originDoor) {
        if (dataSet == null) {
            return null;
        }
        if (dataSet.size() == 0) {
            return null;
        }
        // Starting at the last index keeps a miss consistent, because the loop then leaves
        // notifyDoor on the last element as well.
        int currentIdx = dataSet.size() - 1;
        NotifyDoorData notifyDoor = null;

        int size = dataSet.size();
        for (int i = 0; i < size; i++) {
            notifyDoor = dataSet.get(i);
            if (notifyDoor.getDoorId() == originDoor.getDoorId()) {
                // 도어를 찾은경우
                currentIdx = i - 1;
                if (currentIdx < 0) {
                    currentIdx = i;
                }
                notifyDoor = dataSet.get(currentIdx);
                break;
            }
        }
        int prevVisibility = View.GONE;
        int nextVisibility = View.GONE;

        if (currentIdx > 0) {
            prevVisibility = View.VISIBLE;
        }

        if (currentIdx < dataSet.size() - 1) {
            nextVisibility = View.VISIBLE;
        }

        if (notifyDoor != null) {
            notifyDoor.setPrevVisibility(prevVisibility);
            notifyDoor.setNextVisibility(nextVisibility);
        }

        return notifyDoor;
    }

    /**
     * Finds originDoor's entry in the list by id and returns that list object with fresh arrow
     * visibility. If the id is absent, it returns the last entry with index size - 1, which gives
     * next GONE.
     */
    public NotifyDoorData getNowNotifyDoor(List<NotifyDoorData> dataSet, NotifyDoorData originDoor) {
        if (dataSet == null) {
            return null;
        }
        if (dataSet.size() == 0) {
            return null;
        }
        int currentIdx = dataSet.size() - 1;
        NotifyDoorData notifyDoor = null;

        int size = dataSet.size();
        for (int i = 0; i < size; i++) {
            notifyDoor = dataSet.get(i);
            if (notifyDoor.getDoorId() == originDoor.getDoorId()) {
                // 도어를 찾은경우
                currentIdx = i;
                notifyDoor = dataSet.get(currentIdx);
                break;
            }
        }
        int prevVisibility = View.GONE;
        int nextVisibility = View.GONE;

        if (currentIdx > 0) {
            prevVisibility = View.VISIBLE;
        }
        if (currentIdx < dataSet.size() - 1) {
            nextVisibility = View.VISIBLE;
        }
        if (notifyDoor != null) {
            notifyDoor.setPrevVisibility(prevVisibility);
            notifyDoor.setNextVisibility(nextVisibility);
        }
        return notifyDoor;
    }

    /**
     * Returns the door after originDoor, clamped to the last door. Example: ids [5,7,9] with
     * origin 9 give i+1 = 3, which is at least size, so the index stays 2 and returns door 9 with
     * prev VISIBLE and next GONE. A miss returns the last entry, as in getPrevNotifyDoor.
     */
    public NotifyDoorData getNextNotifyDoor(List<NotifyDoorData> dataSet, NotifyDoorData originDoor) {
        if (dataSet == null) {
            return null;
        }
        if (dataSet.size() == 0) {
            return null;
        }

        int currentIdx = dataSet.size() - 1;
        NotifyDoorData notifyDoor = null;

        int size = dataSet.size();
        for (int i = 0; i < size; i++) {
            notifyDoor = dataSet.get(i);
            if (notifyDoor.getDoorId() == originDoor.getDoorId()) {
                // 도어를 찾은경우
                currentIdx = i + 1;
                if (currentIdx >= size) {
                    currentIdx = i;
                }
                notifyDoor = dataSet.get(currentIdx);
                break;
            }
        }
        int prevVisibility = View.GONE;
        int nextVisibility = View.GONE;

        if (currentIdx > 0) {
            prevVisibility = View.VISIBLE;
        }

        if (currentIdx < dataSet.size() - 1) {
            nextVisibility = View.VISIBLE;
        }

        if (notifyDoor != null) {
            notifyDoor.setPrevVisibility(prevVisibility);
            notifyDoor.setNextVisibility(nextVisibility);
        }
        return notifyDoor;
    }
}
