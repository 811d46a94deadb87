/*
 * Builds and keeps up to date a foreground-service notification whose expanded view lists up to
 * four doors per page, each slot with open and cancel buttons, plus previous and next page
 * buttons. createNotifyList cuts the shared door list down to the current page and stores each
 * slot's id and name in per-slot fields. It then builds PendingIntents that carry those ids back
 * to KService, inflates fresh collapsed and expanded RemoteViews, themes them, sets the paging
 * buttons, binds clicks, reveals only filled slots and builds the Notification. showLockNotify
 * later merges door states into the page entries, restyles each slot by its state and posts the
 * notification through startForeground. Views and intents are rebuilt only inside
 * createNotifyList, so a page or theme change needs that call before the next showLockNotify.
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

/**
 * One instance is reused across page changes, so firstPageShown and the per-slot id and name
 * fields keep their values between createNotifyList calls.
 */
public class EvsaToServiceNotifyList{

    // number of doors shown on one page of the notification
    private static final int TOTAL_ITEM_COUNT = 4;

    /**
     * Supplies the package name, resources and strings, and is the service moved into and out of
     * the foreground.
     */
    private Service service;
    private Notification notification;
    /**
     * The caller's list itself is held, not a copy, so paging always reads its current contents
     * and size.
     */
    private List<NotifyDoorData> doorList;
    /**
     * Fresh NotifyDoorData entries for the current page only, where list position equals slot
     * number 0 to 3; showLockNotify writes actions into these entries.
     */
    private List<NotifyDoorData> pageDoorList;

    /**
     * Collapsed layout, shown as the normal content view.
     */
    private RemoteViews firstRemoteViews;
    /**
     * Expanded layout that holds the four door rows and the paging and launch buttons; every
     * per-slot change in this class goes here.
     */
    private RemoteViews listRemoteViews;
    /**
     * Set on a page whose start index is 0 and cleared on the else branch of updatePageButtons; it
     * picks which paging branch later pages take.
     */
    boolean firstPageShown;
    private final int stateFlag            = 1;
    /**
     * Holds a color resource id, not an ARGB value, because it is passed to setBackgroundResource;
     * applyTheme assigns it in all of its branches, replacing the -1 default.
     */
    private int backgroundColor            = -1;

    /**
     * One-based: page 1 covers doorList indices 0 to 3, page 2 covers indices 4 to 7.
     */
    private int page;
    /**
     * Fixed id, so each startForeground call replaces the same notification instead of adding
     * another.
     */
    private int notificationId;
    /**
     * -1 until a door fills this slot; the value is copied into the open and cancel intents as the
     * doorId extra.
     */
    private long doorId1                   = -1;
    private long doorId2                   = -1;
    private long doorId3                   = -1;
    private long doorId4                   = -1;
    /**
     * Empty until a door fills the slot; resetItemViews writes these into the row title views.
     */
    private String doorName1               = "";
    private String doorName2               = "";
    private String doorName3               = "";
    private String doorName4               = "";
    /**
     * Each Intent is kept next to its PendingIntent; createPendingIntents rebuilds all of them on
     * every createNotifyList call.
     */
    private Intent launchIntent;
    private PendingIntent launchPendingIntent;
    private Intent prevPageIntent;
    private PendingIntent prevPagePendingIntent;
    private Intent nextPageIntent;
    private PendingIntent nextPagePendingIntent;
    private Intent openDoorIntent1;
    private PendingIntent openDoorPendingIntent1;
    private Intent cancelDoorIntent1;
    private PendingIntent cancelDoorPendingIntent1;
    private Intent openDoorIntent2;
    private PendingIntent openDoorPendingIntent2;
    private Intent cancelDoorIntent2;
    private PendingIntent cancelDoorPendingIntent2;
    private Intent openDoorIntent3;
    private PendingIntent openDoorPendingIntent3;
    private Intent cancelDoorIntent3;
    private PendingIntent cancelDoorPendingIntent3;
    private Intent openDoorIntent4;
    private PendingIntent openDoorPendingIntent4;
    private Intent cancelDoorIntent4;
    private PendingIntent cancelDoorPendingIntent4;

    /**
     * Builds the whole notification at once, so showLockNotify can post it right after
     * construction; theme 1 is white, 2 is black, anything else transparent.
     */
    public EvsaToServiceNotifyList(Service service, List<NotifyDoorData> doorList, int page, int theme){
        this.service = service;
        this.notificationId = 1;
        this.doorList = doorList;
        this.pageDoorList = new ArrayList<>();

        // Fills this.page and builds the views and the notification; pageDoorList must exist
        // before this call because it is cleared and filled there.
        createNotifyList(page, theme);
    }

    /**
     * On API 26 and above, registers the channel whose id the builder in createNotifyList passes;
     * on older versions it does nothing.
     */
    private void createNotificationChannel() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "EvsaTo Notify Widget Channel";
            // Lowest importance, the channel-level match for the PRIORITY_MIN set on the pre-26
            // builder.
            int importance = NotificationManager.IMPORTANCE_MIN;

            NotificationChannel mChannel = new NotificationChannel("EvsaToNCIFore", name, importance);

            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 100});
            mChannel.setShowBadge(false);

            // getSystemService can return null, in which case no channel is registered.
            if(notificationManager != null) notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Removes the channel with the same id on API 26 and above; older versions have no channels,
     * so nothing happens there.
     */
    private void deleteNotificationChannel(){

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null) notificationManager.deleteNotificationChannel("EvsaToNCIFore");
        }
    }

    /**
     * Rebuilds the notification for the given one-based page and theme, discarding the views made
     * by any earlier call. Steps run in order: page entries and slot fields, then intents that
     * read those fields, then views that use the intents.
     */
    public void createNotifyList(int page, int theme){

        this.page = page;

        pageDoorList.clear();
        // For page 2 this is 2*4-4 = 4; with six doors the loop takes indices 4 and 5, breaks at
        // 6, and leaves two entries in pageDoorList.
        int startIndex = page*TOTAL_ITEM_COUNT - TOTAL_ITEM_COUNT;
        for (int i = 0; i < TOTAL_ITEM_COUNT; i++){

            int index = startIndex + i;
            // Stops at the end of the list, so a last partial page gets fewer than four entries
            // and an empty list gives none.
            if(index >= doorList.size()){
                break;
            }

            NotifyDoorData t = doorList.get(index);

            // A new entry tagged with its slot number i rather than the shared object, so actions
            // set through showLockNotify stay on this page's copy.
            NotifyDoorData temp = new NotifyDoorData(t.getDoorPermissionModel(), i);
            pageDoorList.add(temp);

            // Copies the slot's id into the matching field, since createPendingIntents reads the
            // four fields rather than the list.
            switch (i) {

                case 0: doorId1 = pageDoorList.get(i).getDoorId();
                    break;

                case 1: doorId2 = pageDoorList.get(i).getDoorId();
                    break;

                case 2: doorId3 = pageDoorList.get(i).getDoorId();
                    break;

                case 3: doorId4 = pageDoorList.get(i).getDoorId();
                    break;
                default: break;
            }

            switch (i) {

                case 0: doorName1 = pageDoorList.get(i).getDoorName();
                    break;

                case 1: doorName2 = pageDoorList.get(i).getDoorName();
                    break;

                case 2: doorName3 = pageDoorList.get(i).getDoorName();
                    break;

                case 3: doorName4 = pageDoorList.get(i).getDoorName();
                    break;

                default: break;
            }
        }
        // Must follow the loop: each open and cancel intent captures the doorId field at the
        // moment it is built.
        createPendingIntents();

        // New RemoteViews each call, so theme, button visibility and slot styling from earlier
        // calls are dropped and must all be applied again below.
        this.firstRemoteViews = new RemoteViews(service.getPackageName(), R.layout.activity_service_notification_first);
        this.listRemoteViews = new RemoteViews(service.getPackageName(), R.layout.activity_service_notification_list);

        // Runs before any slot styling because showLockedDoor and showLockingProgress use the
        // backgroundColor it sets.
        applyTheme(theme);

        updatePageButtons();

        bindClickActions();

        // Hides all four rows and writes the names before showVisibleItems reveals only the rows
        // that have an entry on this page.
        resetItemViews();

        showVisibleItems();

        Resources res = service.getResources();

        // On API 26 and above the builder takes the channel id, and the channel's importance takes
        // the place of the priority set in the else branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationCompat.Builder builder;

            // Ongoing keeps the notification from being swiped away while the service is in the
            // foreground.
            builder = new NotificationCompat.Builder(service, "EvsaToNCIFore")
                    .setContentTitle(res.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.noti_bar_appicon))
                    .setSmallIcon(R.drawable.notify_small)
                    .setOngoing(true);

            // Collapsed view uses the small layout and the expanded view holds the door list.
            builder.setCustomContentView(firstRemoteViews);
            builder.setCustomBigContentView(listRemoteViews);
            builder.setShowWhen(true);
            notification = builder.build();
        }
        else{

            NotificationCompat.Builder builder;

            // No channel id below API 26; the null is ignored there and PRIORITY_MIN orders the
            // entry instead.
            builder = new NotificationCompat.Builder(service, null)
                    .setContentTitle(res.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.noti_bar_appicon))
                    .setSmallIcon(R.drawable.notify_small)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setOngoing(true);

            // setContent is the older call for the collapsed custom view, matching
            // setCustomContentView in the other branch.
            builder.setContent(firstRemoteViews);
            builder.setCustomBigContentView(listRemoteViews);
            builder.setShowWhen(true);
            notification = builder.build();
        }
    }

    /**
     * Passing true also removes the notification along with leaving the foreground.
     */
    public void destroy(){
        service.stopForeground(true);
    }

    /**
     * Sets the root backgrounds of both layouts for themes 1 and 2 and records the color resource
     * for later row restyling. Any other value leaves the layout backgrounds untouched and stores
     * transparent for the rows.
     */
    private void applyTheme(int theme){

        if(theme == 1){
            this.firstRemoteViews.setInt(R.id.service_notification_first_back, "setBackgroundResource", android.R.color.white);
            this.listRemoteViews.setInt(R.id.notify_list_root_layout, "setBackgroundResource", android.R.color.white);
            backgroundColor = android.R.color.white;
        }
        else if(theme == 2){
            this.firstRemoteViews.setInt(R.id.service_notification_first_back, "setBackgroundResource", android.R.color.black);
            this.listRemoteViews.setInt(R.id.notify_list_root_layout, "setBackgroundResource", android.R.color.black);
            backgroundColor = android.R.color.black;
        }
        else backgroundColor = android.R.color.transparent;
    }

    /**
     * Builds the launch intent and ten service intents that all go to KService with the same
     * action and differ only in their extras.
     */
    private void createPendingIntents(){

        // Explicit component with MAIN and LAUNCHER, so tapping the icon starts that activity the
        // way the launcher would.
        ComponentName componentName = new ComponentName("com.quavolio.evsato", "com.quavolio.evsato.activity.IntroActivity");
        launchIntent = new Intent("android.intent.action.MAIN");
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        launchIntent.setComponent(componentName);
        launchPendingIntent = PendingIntent.getActivity(service, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        prevPageIntent = new Intent(service, KService.class);
        prevPageIntent.setAction("notifyWidgetAction");
        prevPageIntent.putExtra("action","prevPage");
        // Extras do not make PendingIntents distinct, so each service intent gets its own request
        // code (91, 92, then 1, 2, 11, 12, 21, 22, 31, 32); reusing a code would make
        // FLAG_UPDATE_CURRENT overwrite the other intent's extras.
        prevPagePendingIntent = PendingIntent.getService(service, 91, prevPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        nextPageIntent = new Intent(service, KService.class);
        nextPageIntent.setAction("notifyWidgetAction");
        nextPageIntent.putExtra("action","nestPage");
        nextPagePendingIntent = PendingIntent.getService(service, 92, nextPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The doorId extra is a copy taken now; a later change to doorId1 does not reach this
        // intent until createNotifyList runs again.
        openDoorIntent1 = new Intent(service, KService.class);
        openDoorIntent1.setAction("notifyWidgetAction");
        openDoorIntent1.putExtra("action","openAction");
        openDoorIntent1.putExtra("doorId", doorId1);
        openDoorPendingIntent1 = PendingIntent.getService(service, 1, openDoorIntent1, PendingIntent.FLAG_UPDATE_CURRENT);

        cancelDoorIntent1 = new Intent(service, KService.class);
        cancelDoorIntent1.setAction("notifyWidgetAction");
        cancelDoorIntent1.putExtra("action","cancelAction");
        cancelDoorIntent1.putExtra("doorId", doorId1);
        cancelDoorPendingIntent1 = PendingIntent.getService(service, 2, cancelDoorIntent1, PendingIntent.FLAG_UPDATE_CURRENT);

        openDoorIntent2 = new Intent(service, KService.class);
        openDoorIntent2.setAction("notifyWidgetAction");
        openDoorIntent2.putExtra("action","openAction");
        openDoorIntent2.putExtra("doorId", doorId2);
        openDoorPendingIntent2 = PendingIntent.getService(service, 11, openDoorIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

        cancelDoorIntent2 = new Intent(service, KService.class);
        cancelDoorIntent2.setAction("notifyWidgetAction");
        cancelDoorIntent2.putExtra("action","cancelAction");
        cancelDoorIntent2.putExtra("doorId", doorId2);
        cancelDoorPendingIntent2 = PendingIntent.getService(service, 12, cancelDoorIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

        openDoorIntent3 = new Intent(service, KService.class);
        openDoorIntent3.setAction("notifyWidgetAction");
        openDoorIntent3.putExtra("action","openAction");
        openDoorIntent3.putExtra("doorId", doorId3);
        openDoorPendingIntent3 = PendingIntent.getService(service, 21, openDoorIntent3, PendingIntent.FLAG_UPDATE_CURRENT);

        cancelDoorIntent3 = new Intent(service, KService.class);
        cancelDoorIntent3.setAction("notifyWidgetAction");
        cancelDoorIntent3.putExtra("action","cancelAction");
        cancelDoorIntent3.putExtra("doorId", doorId3);
        cancelDoorPendingIntent3 = PendingIntent.getService(service, 22, cancelDoorIntent3, PendingIntent.FLAG_UPDATE_CURRENT);

        openDoorIntent4 = new Intent(service, KService.class);
        openDoorIntent4.setAction("notifyWidgetAction");
        openDoorIntent4.putExtra("action","openAction");
        openDoorIntent4.putExtra("doorId", doorId4);
        openDoorPendingIntent4 = PendingIntent.getService(service, 31, openDoorIntent4, PendingIntent.FLAG_UPDATE_CURRENT);

        cancelDoorIntent4 = new Intent(service, KService.class);
        cancelDoorIntent4.setAction("notifyWidgetAction");
        cancelDoorIntent4.putExtra("action","cancelAction");
        cancelDoorIntent4.putExtra("doorId", doorId4);
        cancelDoorPendingIntent4 = PendingIntent.getService(service, 32, cancelDoorIntent4, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Binds every button of the expanded view; each row's open button sends openAction, and a tap
     * on its progress bar sends cancelAction for that slot's door.
     */
    private void bindClickActions(){

        listRemoteViews.setOnClickPendingIntent(R.id.service_list_icon, launchPendingIntent);
        listRemoteViews.setOnClickPendingIntent(R.id.service_list_prev_page, prevPagePendingIntent);
        listRemoteViews.setOnClickPendingIntent(R.id.service_list_next_page, nextPagePendingIntent);

        listRemoteViews.setOnClickPendingIntent(R.id.service_list_opening_action_01, openDoorPendingIntent1);
        listRemoteViews.setOnClickPendingIntent(R.id.service_list_progressBar_01, cancelDoorPendingIntent1);

        listRemoteViews.setOnClickPendingIntent(R.id.service_list_opening_action_02, openDoorPendingIntent2);
        listRemoteViews.setOnClickPendingIntent(R.id.service_list_progressBar_02, cancelDoorPendingIntent2);

        listRemoteViews.setOnClickPendingIntent(R.id.service_list_opening_action_03, openDoorPendingIntent3);
        listRemoteViews.setOnClickPendingIntent(R.id.service_list_progressBar_03, cancelDoorPendingIntent3);

        listRemoteViews.setOnClickPendingIntent(R.id.service_list_opening_action_04, openDoorPendingIntent4);
        listRemoteViews.setOnClickPendingIntent(R.id.service_list_progressBar_04, cancelDoorPendingIntent4);
    }

    /**
     * Hides all four rows first, so rows past the end of a short page stay hidden once
     * showVisibleItems runs.
     */
    private void resetItemViews(){

        listRemoteViews.setViewVisibility(R.id.service_list_item_layout_01, View.GONE);
        listRemoteViews.setTextViewText(R.id.service_list_door_name_01, doorName1);

        listRemoteViews.setViewVisibility(R.id.service_list_item_layout_02, View.GONE);
        listRemoteViews.setTextViewText(R.id.service_list_door_name_02, doorName2);

        listRemoteViews.setViewVisibility(R.id.service_list_item_layout_03, View.GONE);
        listRemoteViews.setTextViewText(R.id.service_list_door_name_03, doorName3);

        listRemoteViews.setViewVisibility(R.id.service_list_item_layout_04, View.GONE);
        listRemoteViews.setTextViewText(R.id.service_list_door_name_04, doorName4);
    }

    /**
     * Shows rows 1 to pageDoorList.size() in order; a page holding three doors shows rows 1 to 3
     * and keeps row 4 hidden.
     */
    private void showVisibleItems(){

        for(int i = 0; i < pageDoorList.size(); i++){

            long tempId = pageDoorList.get(i).getDoorId();
            String doorName = pageDoorList.get(i).getDoorName();

            switch (i){

                case 0: listRemoteViews.setViewVisibility(R.id.service_list_item_layout_01, View.VISIBLE);

                    break;

                case 1: listRemoteViews.setViewVisibility(R.id.service_list_item_layout_02, View.VISIBLE);

                    break;

                case 2: listRemoteViews.setViewVisibility(R.id.service_list_item_layout_03, View.VISIBLE);

                    break;

                case 3: listRemoteViews.setViewVisibility(R.id.service_list_item_layout_04, View.VISIBLE);

                    break;

                default: break;
            }
        }
    }

    /**
     * Works from index bounds: page 1 with six doors gives start 0 and end 4, so prev is hidden
     * and next shown because 6 > 4. Page 2 then gives start 4 and end 8; with firstPageShown true
     * but 6 not above 8 it takes the else branch, showing prev, hiding next and clearing the flag.
     */
    private void updatePageButtons() {

        int currentEndIndex = page*TOTAL_ITEM_COUNT;
        int currentStartIndex = page*TOTAL_ITEM_COUNT - TOTAL_ITEM_COUNT;

        if(currentStartIndex == 0){

            firstPageShown = true;
            listRemoteViews.setViewVisibility(R.id.service_list_prev_page, View.GONE);

            // More doors exist after index currentEndIndex - 1, so there is a following page.
            if(doorList.size() > currentEndIndex){

                listRemoteViews.setViewVisibility(R.id.service_list_next_page, View.VISIBLE);
            }
            else{

                listRemoteViews.setViewVisibility(R.id.service_list_next_page, View.GONE);
            }
        }
        else if(firstPageShown && (doorList.size() > currentEndIndex)){

            listRemoteViews.setViewVisibility(R.id.service_list_next_page, View.VISIBLE);
        }
        else{

            listRemoteViews.setViewVisibility(R.id.service_list_prev_page, View.VISIBLE);
            listRemoteViews.setViewVisibility(R.id.service_list_next_page, View.GONE);
            firstPageShown = false;
        }
    }

    /**
     * Copies each reported door's action onto the matching entry of the current page by door id;
     * doors not on this page are skipped and entries not reported keep their last action. Then it
     * restyles every slot and posts the notification, so createNotifyList must already have run.
     */
    public void showLockNotify(List<NotifyDoorData> activeDoorList){

        for (NotifyDoorData t : activeDoorList){

            for (NotifyDoorData u : pageDoorList){

                // Ids are compared with ==, and the inner break stops at the first page entry with
                // that id.
                if(u.getDoorId() == t.getDoorId()){

                    u.setAction(t.getAction());
                    break;
                }
            }
        }

        // Chooses one styling per slot: OPEN shows the locking button, Opening shows the progress
        // state with the locked look, Locking shows the opened look with the progress bar, and
        // LOCK shows the idle locked row; other actions leave the slot as it is.
        for(int i = 0; i < pageDoorList.size(); i++){

            NotifyActionType actionType = pageDoorList.get(i).getAction();

            switch (actionType){

                case OPEN:
                    showLockingAction(i);
                    break;
                case Opening:
                    showLockingProgress(i);
                    break;
                case Locking:
                    showOpenedDoor(i);
                    break;
                case LOCK:
                    showLockedDoor(i);
                    break;
                default:
                    break;
            }
        }

        // Posting again with the same id replaces the shown notification with the restyled views
        // and keeps the service in the foreground.
        service.startForeground(notificationId, notification);
    }

    /**
     * Idle locked row: theme background, open button shown, locking button and progress bar
     * hidden, locked text and lock icon; pageId past 3 changes nothing.
     */
    private void showLockedDoor(int pageId) {

        String closedTitle = service.getString(R.string.door_access_locked);

        switch (pageId){

            case 0:
                listRemoteViews.setInt(R.id.service_list_item_layout_01, "setBackgroundResource", backgroundColor);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_01, View.VISIBLE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_01, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_01, View.GONE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_01, closedTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_01, R.drawable.noti_bar_icon_lock);
                break;
            case 1:
                listRemoteViews.setInt(R.id.service_list_item_layout_02, "setBackgroundResource", backgroundColor);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_02, View.VISIBLE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_02, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_02, View.GONE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_02, closedTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_02, R.drawable.noti_bar_icon_lock);
                break;
            case 2:
                listRemoteViews.setInt(R.id.service_list_item_layout_03, "setBackgroundResource", backgroundColor);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_03, View.VISIBLE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_03, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_03, View.GONE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_03, closedTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_03, R.drawable.noti_bar_icon_lock);
                break;
            case 3:
                listRemoteViews.setInt(R.id.service_list_item_layout_04, "setBackgroundResource", backgroundColor);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_04, View.VISIBLE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_04, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_04, View.GONE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_04, closedTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_04, R.drawable.noti_bar_icon_lock);
                break;
            default: break;
        }
    }

    /**
     * Opened look with the highlight color, both buttons hidden and the progress bar shown, so a
     * tap on it sends that slot's cancelAction.
     */
    private void showOpenedDoor(int pageId) {

        String openedTitle = service.getString(R.string.door_access_opened);

        switch (pageId){

            case 0:
                listRemoteViews.setInt(R.id.service_list_item_layout_01, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_01, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_01, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_01, View.VISIBLE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_01, openedTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_01, R.drawable.noti_bar_icon_open);
                break;
            case 1:
                listRemoteViews.setInt(R.id.service_list_item_layout_02, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_02, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_02, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_02, View.VISIBLE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_02, openedTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_02, R.drawable.noti_bar_icon_open);
                break;
            case 2:
                listRemoteViews.setInt(R.id.service_list_item_layout_03, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_03, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_03, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_03, View.VISIBLE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_03, openedTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_03, R.drawable.noti_bar_icon_open);
                break;
            case 3:
                listRemoteViews.setInt(R.id.service_list_item_layout_04, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_04, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_04, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_04, View.VISIBLE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_04, openedTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_04, R.drawable.noti_bar_icon_open);
                break;
            default: break;
        }
    }

    /**
     * Opened highlight and icon with only the locking button shown; open button and progress bar
     * are hidden.
     */
    private void showLockingAction(int pageId) {

        String lockingTitle = service.getString(R.string.door_access_opened);

        switch (pageId){

            case 0:
                listRemoteViews.setInt(R.id.service_list_item_layout_01, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_01, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_01, View.VISIBLE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_01, View.GONE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_01, lockingTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_01, R.drawable.noti_bar_icon_open);
                break;
            case 1:
                listRemoteViews.setInt(R.id.service_list_item_layout_02, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_02, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_02, View.VISIBLE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_02, View.GONE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_02, lockingTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_02, R.drawable.noti_bar_icon_open);
                break;
            case 2:
                listRemoteViews.setInt(R.id.service_list_item_layout_03, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_03, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_03, View.VISIBLE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_03, View.GONE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_03, lockingTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_03, R.drawable.noti_bar_icon_open);
                break;
            case 3:
                listRemoteViews.setInt(R.id.service_list_item_layout_04, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_04, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_04, View.VISIBLE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_04, View.GONE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_04, lockingTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_04, R.drawable.noti_bar_icon_open);
                break;
            default: break;
        }
    }

    /**
     * Locked text, icon and theme background, with both buttons hidden and the progress bar shown,
     * so the cancel target stays tappable while it is in this state.
     */
    private void showLockingProgress(int pageId) {

        String closedTitle = service.getString(R.string.door_access_locked);

        switch (pageId){

            case 0:
                listRemoteViews.setInt(R.id.service_list_item_layout_01, "setBackgroundResource", backgroundColor);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_01, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_01, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_01, View.VISIBLE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_01, closedTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_01, R.drawable.noti_bar_icon_lock);
                break;
            case 1:
                listRemoteViews.setInt(R.id.service_list_item_layout_02, "setBackgroundResource", backgroundColor);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_02, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_02, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_02, View.VISIBLE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_02, closedTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_02, R.drawable.noti_bar_icon_lock);
                break;
            case 2:
                listRemoteViews.setInt(R.id.service_list_item_layout_03, "setBackgroundResource", backgroundColor);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_03, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_03, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_03, View.VISIBLE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_03, closedTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_03, R.drawable.noti_bar_icon_lock);
                break;
            case 3:
                listRemoteViews.setInt(R.id.service_list_item_layout_04, "setBackgroundResource", backgroundColor);
                listRemoteViews.setViewVisibility(R.id.service_list_opening_action_04, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_locking_action_04, View.GONE);
                listRemoteViews.setViewVisibility(R.id.service_list_progressBar_04, View.VISIBLE);
                listRemoteViews.setTextViewText(R.id.service_list_door_action_04, closedTitle);
                listRemoteViews.setImageViewResource(R.id.service_list_icon_lock_04, R.drawable.noti_bar_icon_lock);
                break;
            default: break;
        }
    }
}
