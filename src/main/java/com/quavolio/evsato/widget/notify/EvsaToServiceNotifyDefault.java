/*
 * Builds and refreshes an ongoing foreground-service notification whose custom RemoteViews layout
 * shows one page of at most four doors from a shared door list. createNotifyList picks the page
 * slice and stores each slot's door id and name. It turns those into PendingIntents aimed at
 * KService with action "notifyWidgetAction", then lays out the views and builds the Notification;
 * the constructor runs it once. showLockNotify later copies per-door actions into the page, sets
 * each slot's lock, open and progress views, and calls startForeground, which is what actually
 * shows the notification. A page change means calling createNotifyList again and then
 * showLockNotify, and destroy removes the notification by leaving the foreground.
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

import java.util.ArrayList;
import java.util.List;

public class EvsaToServiceNotifyDefault {

    private Service                 service;
    private Notification            notification;
    /**
     * Foreground notification id, set to 1 in the constructor and passed to startForeground, so
     * every refresh replaces the same notification.
     */
    private int                     notifyId;
    /**
     * Explicit launch intent for IntroActivity and its PendingIntent, rebuilt on each
     * createIntents call and bound to the notification icon.
     */
    private Intent                  launchIntent;
    private PendingIntent           launchPendingIntent;

    private final String            notifyTag = "ServiceNotifyLast";

    /**
     * The 1-based page currently laid out; page n covers list indexes (n-1)*4 to n*4-1.
     */
    private int                     pageNumber;
    /**
     * Slot count per page. The slot switches below only address view ids for slots 0 to 3, so
     * raising this needs matching views and cases.
     */
    private final int               doorsPerPage = 4;
    /**
     * The door list as passed in, kept by reference and read again on every createNotifyList call.
     */
    private List<NotifyDoorData>    doorList;
    /**
     * Doors of the current page, rebuilt by each createNotifyList. List position equals slot index
     * 0 to 3, which showLockNotify relies on to choose the views.
     */
    private List<NotifyDoorData>    pageDoors;
    private final int 				startPage = 1;
    /**
     * Layout for the notification body. It is replaced with a fresh instance on every
     * createNotifyList, so view changes made before that call are lost.
     */
    private RemoteViews             remoteViews;

    /**
     * Page navigation intents; KService tells them apart by the "action" extra, "prevPage" or
     * "nestPage".
     */
    private Intent prevPageIntent;
    private Intent nextPageIntent;

    private Intent firstDoorOpenIntent;
    private Intent secondDoorOpenIntent;
    private Intent thirdDoorOpenIntent;
    private Intent fourthDoorOpenIntent;
    private Intent fifthDoorOpenIntent;

    private PendingIntent prevPageAction;
    private PendingIntent nextPageAction;

    private PendingIntent firstDoorOpenAction;
    private PendingIntent secondDoorOpenAction;
    private PendingIntent thirdDoorOpenAction;
    private PendingIntent fourthDoorOpenAction;
    private PendingIntent fifthDoorOpenAction;

    private Intent firstDoorCancelIntent;
    private Intent secondDoorCancelIntent;
    private Intent thirdDoorCancelIntent;
    private Intent fourthDoorCancelIntent;
    private Intent fifthDoorCancelIntent;

    private PendingIntent firstDoorCancelAction;
    private PendingIntent secondDoorCancelAction;
    private PendingIntent thirdDoorCancelAction;
    private PendingIntent fourthDoorCancelAction;
    private PendingIntent fifthDoorCancelAction;

    /**
     * Door id held by each slot, -1 until a door fills that slot. These values go into the doorId
     * extra of the slot's open and cancel intents.
     */
    private long firstDoorId  = -1;
    private long secondDoorId = -1;
    private long thirdDoorId  = -1;
    private long fourthDoorId = -1;
    private long fifthDoorId  = -1;

    /**
     * Door name written into each slot's name text view; empty until a door fills that slot.
     */
    private String firstDoorName  = "";
    private String secondDoorName = "";
    private String thirdDoorName  = "";
    private String fourthDoorName = "";
    private String fifthDoorName  = "";

    /**
     * Stores the service and the list and lays out the requested page. pageNumber must be 1 or
     * more, and nothing is shown until showLockNotify runs.
     */
    public EvsaToServiceNotifyDefault(Service service, List<NotifyDoorData> doorList, int pageNumber, int backgroundType) {
        this.service = service;
        this.notifyId = 1;
        this.doorList = doorList;
        this.pageDoors = new ArrayList<>();

        // 특정 도어 범위에 대한 노티바 생성
        createNotifyList(pageNumber, backgroundType);
    }

    /**
     * Registers channel "EvsaToNCIFore", the id the API 26+ builder in createNotifyList names,
     * with minimal importance, lights, vibration and no badge. Below API 26 it does nothing, and a
     * null NotificationManager is skipped.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId   = "EvsaToNCIFore";
            String channelName = "EvsaTo Notify Widget Channel";
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long [] {100,100});
            channel.setShowBadge(false);

            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Removes the same channel id on API 26 and later. It does nothing on older versions or when
     * the manager is null.
     */
    private void deleteNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            if(notificationManager != null) {
                String channelId   = "EvsaToNCIFore";
                notificationManager.deleteNotificationChannel(channelId);
            }
        }
    }

    /**
     * Lays out page pageNumber of doorList and rebuilds the Notification. The steps run in a fixed
     * order: slot ids must be stored before createIntents reads them, and the RemoteViews must
     * exist before the background, buttons and click handlers touch it. hideDoorSlots must also
     * come before showDoorSlots so that only filled slots end up visible. Example with 6 doors and
     * page 2: first is 4, indexes 4 and 5 fill slots 0 and 1, and index 6 ends the loop.
     */
    public void createNotifyList(int pageNumber, int backgroundType) {

        // Read later by updatePageButtons to decide which page arrows to show.
        this.pageNumber = pageNumber;

        // Cleared because pageDoors is reused across pages. Without this, new doors would be
        // appended after the old ones and pageDoors.get(ii) would read the wrong door.
        pageDoors.clear();

        // 페이지 번호로 범위 탐색
        int first = (pageNumber * doorsPerPage) - doorsPerPage; // 첫번째 인덱스

        // ii = 0 ~ 3
        for(int ii = 0; ii < doorsPerPage; ++ii) {

            // Absolute list index of slot ii. A pageNumber of 0 or less makes it negative, and
            // doorList.get then throws IndexOutOfBoundsException.
            int index = first + ii;

            // 탐색한 인덱스가 전체 도어 개수보다 크면 종료함
            if(index >= doorList.size())
                break;

            // 도어 정보 하나 가져옴
            NotifyDoorData doorData = doorList.get(index);

            // 페이지 내 위치로 도어 정보 생성함
            NotifyDoorData door = new NotifyDoorData(doorData.getDoorPermissionModel(), ii);

            // 각 페이지별 도어 정보 리스트에 추가함
            pageDoors.add(door);

            // Slot fields are only written for the slots this page fills. A slot left empty keeps
            // the id and name from an earlier page, but its layout stays hidden because
            // showDoorSlots only shows the first pageDoors.size() slots.
            switch (ii) {
                case 0:
                    firstDoorId  = pageDoors.get(ii).getDoorId();
                    break;
                case 1:
                    secondDoorId = pageDoors.get(ii).getDoorId();
                    break;
                case 2:
                    thirdDoorId  = pageDoors.get(ii).getDoorId();
                    break;
                case 3:
                    fourthDoorId = pageDoors.get(ii).getDoorId();
                    break;
                case 4:
                    fifthDoorId  = pageDoors.get(ii).getDoorId();
                    break;
            }

            // 도어명 저장함
            switch (ii) {
                case 0:
                    firstDoorName  = pageDoors.get(ii).getDoorName();
                    break;
                case 1:
                    secondDoorName = pageDoors.get(ii).getDoorName();
                    break;
                case 2:
                    thirdDoorName  = pageDoors.get(ii).getDoorName();
                    break;
                case 3:
                    fourthDoorName = pageDoors.get(ii).getDoorName();
                    break;
                case 4:
                    fifthDoorName  = pageDoors.get(ii).getDoorName();
                    break;
            }
        }

        // 인텐트 생성함
        createIntents();

        // A fresh layout on each call drops every visibility state set for the previous page, so
        // showLockNotify has to run again afterwards to redraw the lock and progress views.
        remoteViews = new RemoteViews(service.getPackageName(), R.layout.activity_service_notification_last);

        // 주간 / 야간 배경 설정함
        setBackgroundByTheme(backgroundType);

        // 이전, 다음 페이지 보이거나 감춤함
        updatePageButtons();

        // 클릭 이벤트 설정함
        bindClickIntents();

        // 도어 초기 상태 설정함
        hideDoorSlots();

        // 도어 재배치함
        showDoorSlots();

        Resources resources = service.getResources();
        // API 26 and later needs the channel id on the builder and uses setCustomContentView;
        // older versions use PRIORITY_MIN and setContent instead. Both variants are ongoing, so
        // the user cannot swipe them away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "EvsaToNCIFore")
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.noti_bar_appicon))
                    .setSmallIcon(R.drawable.notify_small)
                    .setNumber(0)
                    .setOngoing(true);
            builder.setCustomContentView(remoteViews);
            builder.setShowWhen(true);

            // The notification is only built here, not posted; showLockNotify hands it to
            // startForeground.
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service, null)
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.noti_bar_appicon))
                    .setSmallIcon(R.drawable.notify_small)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setOngoing(true);
            builder.setContent(remoteViews);
            builder.setShowWhen(true);

            notification = builder.build();
        }
    }

    /**
     * Leaves the foreground state and, because of the true argument, removes the notification. The
     * notification channel is not touched.
     */
    public void destroy() {
        service.stopForeground(true);
    }

    /**
     * A value of 1 gives a white root background and 2 a black one; any other value keeps the
     * layout's own background.
     */
    private void setBackgroundByTheme(int backgroundType) {
        if(backgroundType == 1) {
            remoteViews.setInt(R.id.notify_default_root_layout, "setBackgroundResource", android.R.color.white);
        } else if (backgroundType == 2) {
            remoteViews.setInt(R.id.notify_default_root_layout, "setBackgroundResource", android.R.color.black);
        }
    }

    /**
     * Rebuilds all launch, page and per-slot PendingIntents from the current slot ids. Every door
     * intent shares the same component and action and differs only in extras, which Android
     * ignores when matching PendingIntents. Each one therefore gets its own request code: slot n,
     * counted from 0, uses n*10+1 for open and n*10+2 for cancel, for example 21 and 22 for slot
     * 2. FLAG_UPDATE_CURRENT then swaps in the new doorId when a page change rebuilds them.
     */
    private void createIntents() {
        // 실행 인텐트 생성함
        ComponentName componentName = new ComponentName("com.quavolio.evsato", "com.quavolio.evsato.activity.IntroActivity");
        // The explicit component together with MAIN and LAUNCHER opens the app through
        // IntroActivity, as if it were started from the launcher.
        launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(componentName);
        launchPendingIntent = PendingIntent.getActivity(service, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 페이지 인텐트 생성함
        prevPageIntent = new Intent(service, KService.class);
        prevPageIntent.setAction("notifyWidgetAction");
        prevPageIntent.putExtra("action", "prevPage");

        // Page request codes 91 and 92 lie outside the door range 1 to 42, so the arrows never
        // match a door intent.
        int prevPageRequestId = 91;
        prevPageAction = PendingIntent.getService(service, prevPageRequestId, prevPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        nextPageIntent = new Intent(service, KService.class);
        nextPageIntent.setAction("notifyWidgetAction");
        nextPageIntent.putExtra("action", "nestPage");

        int nextPageRequestId = 92;
        nextPageAction = PendingIntent.getService(service, nextPageRequestId, nextPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 첫번째 도어 잠금해제, 취소 인텐트 생성함
        firstDoorOpenIntent = new Intent(service, KService.class);
        firstDoorOpenIntent.setAction("notifyWidgetAction");
        firstDoorOpenIntent.putExtra("action", "openAction");
        firstDoorOpenIntent.putExtra("doorId", firstDoorId);

        int firstOpenRequestId = 1;
        firstDoorOpenAction = PendingIntent.getService(service, firstOpenRequestId, firstDoorOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        firstDoorCancelIntent = new Intent(service, KService.class);
        firstDoorCancelIntent.setAction("notifyWidgetAction");
        firstDoorCancelIntent.putExtra("action", "cancelAction");
        firstDoorCancelIntent.putExtra("doorId", firstDoorId);

        int firstCancelRequestId = 2;
        firstDoorCancelAction = PendingIntent.getService(service, firstCancelRequestId, firstDoorCancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 두번째 도어 잠금해제, 취소 인텐트 생성함
        secondDoorOpenIntent = new Intent(service, KService.class);
        secondDoorOpenIntent.setAction("notifyWidgetAction");
        secondDoorOpenIntent.putExtra("action", "openAction");
        secondDoorOpenIntent.putExtra("doorId", secondDoorId);

        int secondOpenRequestId = 11;
        secondDoorOpenAction = PendingIntent.getService(service, secondOpenRequestId, secondDoorOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        secondDoorCancelIntent = new Intent(service, KService.class);
        secondDoorCancelIntent.setAction("notifyWidgetAction");
        secondDoorCancelIntent.putExtra("action", "cancelAction");
        secondDoorCancelIntent.putExtra("doorId", secondDoorId);

        int secondCancelRequestId = 12;
        secondDoorCancelAction = PendingIntent.getService(service, secondCancelRequestId, secondDoorCancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 세번째 도어 잠금해제, 취소 인텐트 생성함
        thirdDoorOpenIntent = new Intent(service, KService.class);
        thirdDoorOpenIntent.setAction("notifyWidgetAction");
        thirdDoorOpenIntent.putExtra("action", "openAction");
        thirdDoorOpenIntent.putExtra("doorId", thirdDoorId);

        int thirdOpenRequestId = 21;
        thirdDoorOpenAction = PendingIntent.getService(service, thirdOpenRequestId, thirdDoorOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        thirdDoorCancelIntent = new Intent(service, KService.class);
        thirdDoorCancelIntent.setAction("notifyWidgetAction");
        thirdDoorCancelIntent.putExtra("action", "cancelAction");
        thirdDoorCancelIntent.putExtra("doorId", thirdDoorId);

        int thirdCancelRequestId = 22;
        thirdDoorCancelAction = PendingIntent.getService(service, thirdCancelRequestId, thirdDoorCancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 네번째 도어 잠금해제, 취소 인텐트 생성함
        fourthDoorOpenIntent = new Intent(service, KService.class);
        fourthDoorOpenIntent.setAction("notifyWidgetAction");
        fourthDoorOpenIntent.putExtra("action", "openAction");
        fourthDoorOpenIntent.putExtra("doorId", fourthDoorId);

        int fourthOpenRequestId = 31;
        fourthDoorOpenAction = PendingIntent.getService(service, fourthOpenRequestId, fourthDoorOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        fourthDoorCancelIntent = new Intent(service, KService.class);
        fourthDoorCancelIntent.setAction("notifyWidgetAction");
        fourthDoorCancelIntent.putExtra("action", "cancelAction");
        fourthDoorCancelIntent.putExtra("doorId", fourthDoorId);

        int fourthCancelRequestId = 32;
        fourthDoorCancelAction = PendingIntent.getService(service, fourthCancelRequestId, fourthDoorCancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 다섯번째 도어 잠금해제, 취소 인텐트 생성함
        fifthDoorOpenIntent = new Intent(service, KService.class);
        fifthDoorOpenIntent.setAction("notifyWidgetAction");
        fifthDoorOpenIntent.putExtra("action", "openAction");
        fifthDoorOpenIntent.putExtra("doorId", fifthDoorId);

        int fifthOpenRequestId = 41;
        fifthDoorOpenAction = PendingIntent.getService(service, fifthOpenRequestId, fifthDoorOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        fifthDoorCancelIntent = new Intent(service, KService.class);
        fifthDoorCancelIntent.setAction("notifyWidgetAction");
        fifthDoorCancelIntent.putExtra("action", "cancelAction");
        fifthDoorCancelIntent.putExtra("doorId", fifthDoorId);

        int fifthCancelRequestId = 42;
        fifthDoorCancelAction = PendingIntent.getService(service, fifthCancelRequestId, fifthDoorCancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Wires the taps: the icon launches the app, each slot's lock image sends that slot's open
     * intent, and each progress bar sends its cancel intent. Only slots 0 to 3 are bound, matching
     * the four slot layouts.
     */
    private void bindClickIntents() {
        remoteViews.setOnClickPendingIntent(R.id.service_last_icon, launchPendingIntent);

        remoteViews.setOnClickPendingIntent(R.id.service_last_prev_page, prevPageAction);
        remoteViews.setOnClickPendingIntent(R.id.service_last_next_page, nextPageAction);

        remoteViews.setOnClickPendingIntent(R.id.service_last_lock_01, firstDoorOpenAction);
        remoteViews.setOnClickPendingIntent(R.id.service_last_progressBar_01, firstDoorCancelAction);

        remoteViews.setOnClickPendingIntent(R.id.service_last_lock_02, secondDoorOpenAction);
        remoteViews.setOnClickPendingIntent(R.id.service_last_progressBar_02, secondDoorCancelAction);

        remoteViews.setOnClickPendingIntent(R.id.service_last_lock_03, thirdDoorOpenAction);
        remoteViews.setOnClickPendingIntent(R.id.service_last_progressBar_03, thirdDoorCancelAction);

        remoteViews.setOnClickPendingIntent(R.id.service_last_lock_04, fourthDoorOpenAction);
        remoteViews.setOnClickPendingIntent(R.id.service_last_progressBar_04, fourthDoorCancelAction);
    }

    /**
     * Hides all four slot layouts and writes each slot's stored name, including the names of slots
     * this page leaves empty.
     */
    private void hideDoorSlots() {
        // First
        remoteViews.setViewVisibility(R.id.service_last_door_layout_01, View.GONE);
        remoteViews.setTextViewText(R.id.service_last_door_name_01, firstDoorName);
        // Second
        remoteViews.setViewVisibility(R.id.service_last_door_layout_02, View.GONE);
        remoteViews.setTextViewText(R.id.service_last_door_name_02, secondDoorName);
        // Third
        remoteViews.setViewVisibility(R.id.service_last_door_layout_03, View.GONE);
        remoteViews.setTextViewText(R.id.service_last_door_name_03, thirdDoorName);
        // Fourth
        remoteViews.setViewVisibility(R.id.service_last_door_layout_04, View.GONE);
        remoteViews.setTextViewText(R.id.service_last_door_name_04, fourthDoorName);
    }

    /**
     * Makes visible the layout of each slot that holds a door on this page; for example, 2 page
     * doors show only slots 01 and 02.
     */
    private void showDoorSlots() {
        for(int ii = 0; ii < pageDoors.size(); ++ii) {

            pageDoors.get(ii).getDoorId();
            pageDoors.get(ii).getDoorName();

            switch (ii) {
                case 0:
                    remoteViews.setViewVisibility(R.id.service_last_door_layout_01, View.VISIBLE);
                    break;
                case 1:
                    remoteViews.setViewVisibility(R.id.service_last_door_layout_02, View.VISIBLE);
                    break;
                case 2:
                    remoteViews.setViewVisibility(R.id.service_last_door_layout_03, View.VISIBLE);
                    break;
                case 3:
                    remoteViews.setViewVisibility(R.id.service_last_door_layout_04, View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Shows the next arrow only when doors exist beyond this page, and the prev arrow on every
     * page after the first. INVISIBLE rather than GONE keeps the arrow's space, so the layout does
     * not shift. Example: with 8 doors on page 2, 8 > 8 is false, so next is hidden, and pageStart
     * 4 shows prev.
     */
    private void updatePageButtons() {

        int pageStart = (pageNumber * doorsPerPage) - doorsPerPage;

        if(doorList.size() > pageNumber * doorsPerPage) {
            remoteViews.setViewVisibility(R.id.service_last_next_page, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.service_last_next_page, View.INVISIBLE);
        }

        if(pageStart == 0) {
            remoteViews.setViewVisibility(R.id.service_last_prev_page, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.service_last_prev_page, View.VISIBLE);
        }
    }

    /*
    * 도어 하나의 정보를 전달받으면 도어 리스트 중 하나의 상태를 전달된 도어 상태로 변경하고 호출함
    * */
    public void showLockNotify(List<NotifyDoorData> doorDataList) {

        // A null list returns before startForeground, so the notification is neither shown nor
        // refreshed.
        if(doorDataList == null) {
            return;
        }

        // Copies the action of each incoming door onto the page door with the same id. Ids not on
        // the current page are ignored, and if an id appears twice in the input, the later action
        // wins.
        for(NotifyDoorData data : doorDataList) {
            for(NotifyDoorData door : pageDoors) {
                if(door.getDoorId() == data.getDoorId()) {
                    door.setAction(data.getAction());
                    break;
                }
            }
        }

        // Every page slot is redrawn from its stored action, not only the doors just updated.
        // After createNotifyList, the fresh layout holds none of the earlier icon states.
        for(int ii = 0; ii < pageDoors.size(); ++ii) {

            NotifyActionType action = pageDoors.get(ii).getAction();

            // A null action throws NullPointerException at this switch, and a value with no case
            // below leaves the slot's views as they were.
            switch (action) {
                // LOCK shows the lock image only, with the open image and progress bar hidden.
                case LOCK:
                    switch (ii) {
                        case 0:
                            remoteViews.setViewVisibility(R.id.service_last_lock_01, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_open_01, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_01, View.GONE);
                            break;
                        case 1:
                            remoteViews.setViewVisibility(R.id.service_last_lock_02, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_open_02, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_02, View.GONE);
                            break;
                        case 2:
                            remoteViews.setViewVisibility(R.id.service_last_lock_03, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_open_03, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_03, View.GONE);
                            break;
                        case 3:
                            remoteViews.setViewVisibility(R.id.service_last_lock_04, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_open_04, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_04, View.GONE);
                            break;
                    }
                    break;
                // Locking shows the open image together with the progress bar, and no lock image.
                case Locking:
                    switch (ii) {
                        case 0:
                            remoteViews.setViewVisibility(R.id.service_last_lock_01, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_open_01, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_01, View.VISIBLE);
                            break;
                        case 1:
                            remoteViews.setViewVisibility(R.id.service_last_lock_02, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_open_02, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_02, View.VISIBLE);
                            break;
                        case 2:
                            remoteViews.setViewVisibility(R.id.service_last_lock_03, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_open_03, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_03, View.VISIBLE);
                            break;
                        case 3:
                            remoteViews.setViewVisibility(R.id.service_last_lock_04, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_open_04, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_04, View.VISIBLE);
                            break;
                    }
                    break;
                // OPEN shows the open image only.
                case OPEN:
                    switch (ii) {
                        case 0:
                            remoteViews.setViewVisibility(R.id.service_last_lock_01, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_open_01, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_01, View.GONE);
                            break;
                        case 1:
                            remoteViews.setViewVisibility(R.id.service_last_lock_02, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_open_02, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_02, View.GONE);
                            break;
                        case 2:
                            remoteViews.setViewVisibility(R.id.service_last_lock_03, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_open_03, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_03, View.GONE);
                            break;
                        case 3:
                            remoteViews.setViewVisibility(R.id.service_last_lock_04, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_open_04, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_04, View.GONE);
                            break;
                    }
                    break;
                // Opening shows the lock image together with the progress bar, and no open image.
                case Opening:
                    switch (ii) {
                        case 0:
                            remoteViews.setViewVisibility(R.id.service_last_lock_01, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_open_01, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_01, View.VISIBLE);
                            break;
                        case 1:
                            remoteViews.setViewVisibility(R.id.service_last_lock_02, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_open_02, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_02, View.VISIBLE);
                            break;
                        case 2:
                            remoteViews.setViewVisibility(R.id.service_last_lock_03, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_open_03, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_03, View.VISIBLE);
                            break;
                        case 3:
                            remoteViews.setViewVisibility(R.id.service_last_lock_04, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.service_last_open_04, View.GONE);
                            remoteViews.setViewVisibility(R.id.service_last_progressBar_04, View.VISIBLE);
                            break;
                    }
                    break;
            }
        }

        // Posts the notification under notifyId 1 and puts the service in the foreground; repeated
        // calls replace the same notification.
        service.startForeground(notifyId, notification);
    }
}
