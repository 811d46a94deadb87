/*
 * Flow runs from viewMsg to a storage step and a display step. viewMsg casts the payload according
 * to the state code, resolves a title and message, and writes a log row through saveLog. For door
 * control pushes it uses getDoorAccessText for the title and getActionType for the log type. If a
 * title was resolved, it hands off to showNotificationWithChannel on Android 8.0+ or
 * showNotification below that, and each of these checks the AppInfo push settings before posting.
 * One shared instance holds the Context, the lazily fetched log helper and a running notification
 * id, which both display paths read.
 */
package com.quavolio.evsato.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.sendlog.sqlite.NotifyLogDBHelper;
import com.quavolio.evsato.service.smartkeywe.data.SmartEvsaToInfo;

/**
 * Turns incoming state codes into notification log rows and, when allowed by the user's push
 * settings, into system notifications on the "EvsaToNCI" channel.
 */
public class NotificationMsg {
    private final String logTag = "NotificationMsg";
    /**
     * Set only when null and never reset, so the Context from the very first getInstance call is
     * the one used afterwards for resources, AppInfo settings and the log database.
     */
    private static NotificationMsg instance;
    private Context context;
    /**
     * Left null by the constructor; saveLog and getLogCount each fetch it on first use, so either
     * may run first.
     */
    NotifyLogDBHelper dbHelper;

    private NotificationMsg(Context context) {
        this.context = context;
    }

    /**
     * synchronized so two threads calling at the same moment cannot each create an instance; the
     * context argument of later calls is ignored.
     */
    public static synchronized NotificationMsg getInstance(Context context) {
        if(instance == null) {
            instance = new NotificationMsg(context);
        }

        return instance;
    }

    /**
     * Advances by one only in the branch where push service and location push are both on, giving
     * those notifications fresh slots (10002, 10003, ...); every other branch posts under the
     * current value and replaces whatever notification already holds it.
     */
    private int notificationId = 10001;

    /**
     * 상태 코드별 메시지를 처리하는 함수 (로그 저장 및 알림 출력)
     *
     * @param stateCode 메시지 분류 코드
     * @param msgData 들어온 메시지 데이터
     */
    public void viewMsg(int stateCode, Object msgData){
        // An empty title is the signal, checked after the switch, that nothing is to be shown;
        // unknown state codes never set it, so they do nothing.
        String title = "";
        String ticker = "";
        String message = "";
        // Stays null for every code except PUSH_DATA; the show methods read it only when the type
        // is PUSH_DATA.
        PushDataModel data = null;
        int type = -1;

        switch (stateCode){
            case MessageStateCodes.PUSH_DATA:
                // The cast depends on the caller passing a payload that matches the code:
                // PushDataModel here, SmartEvsaToInfo for smart feature codes, and a plain String
                // for 600, 400 and 401. A mismatch throws ClassCastException.
                data = (PushDataModel) msgData;
                // The shown text carries a time prefix, while saveLog stores only the raw text.
                // For example, time "09:30" and text "Door opened" display as "[09:30] Door
                // opened" but are logged as "Door opened".
                message = "[" + data.getMsgTimeStr() + "] " + data.getMsgString();
                type = MessageStateCodes.PUSH_DATA;

                switch(data.getPushType()){
                    // 계정 활성화 요청 코드
                    case ACCOUNT_ACTIVATION:
                        title = context.getResources().getString(R.string.notification_title_account);
                        // Log type 1 is used for account, login, password, permission and notice
                        // pushes. Smart feature events use 0, and door control uses
                        // getActionType's result of 0 or 2.
                        saveLog(1, data.getMsgTime().getTime(), title, data.getMsgString());
                        break;
                    // 로그인 알림
                    case LOGIN:
                        title = context.getResources().getString(R.string.notification_title_login);
                        saveLog(1, data.getMsgTime().getTime(), title, data.getMsgString());
                        break;
                    // 비밀번호 재설정
                    case RESET_PASSWORD:
                        title = context.getResources().getString(R.string.notification_title_password);
                        saveLog(1, data.getMsgTime().getTime(), title, data.getMsgString());
                        break;
                    // 도어락 관련 알림
                    case REMOVED_DOOR_PERMISSION:
                    case ADDED_DOOR_PERMISSION:
                    case DOOR_PERMISSION_ACTIVATION:
                    case UPDATED_DOOR_PERMISSION:
                        title = context.getResources().getString(R.string.notification_title_doorlock_permission);
                        saveLog(1, data.getMsgTime().getTime(), title, data.getMsgString());
                        break;
                    // 도어락 제어
                    case CONTROL_DOOR:
                        // The title depends on the action code. An unlisted code yields an empty
                        // title, so the log row below is still written with that empty title, but
                        // no notification follows.
                        title = getDoorAccessText(data.getActionCode());
                        saveLog(getActionType(data.getActionCode()), data.getMsgTime().getTime(), title, data.getMsgString());
                        break;
                    // 공지사항
                    case NOTICE:
                        title = context.getResources().getString(R.string.notification_title_notice);
                        saveLog(1, data.getMsgTime().getTime(), title, data.getMsgString());
                        break;
                    // Any other push type leaves the title empty, so nothing is logged and nothing
                    // is shown.
                    default:
                        break;
                }
                ticker = title;
                break;
            case MessageStateCodes.AUTO_OPEN:
                // Smart open logs first and is always handed to the display step, which then
                // applies the push settings.
                SmartEvsaToInfo info = (SmartEvsaToInfo) msgData;
                title = context.getResources().getString(R.string.notification_title_smart_open);
                message = (info.getMessage());
                saveLog(0, info.getMessageTime(), title, info.getMessage());

                ticker = title;
                type = MessageStateCodes.AUTO_OPEN;
                break;
            case MessageStateCodes.MAGIC_TOUCH_OPEN:
                SmartEvsaToInfo mainfo = (SmartEvsaToInfo) msgData;
                title = context.getResources().getString(R.string.notification_title_magic_touch);
                message = (mainfo.getMessage());
                saveLog(0, mainfo.getMessageTime(), title, mainfo.getMessage());

                ticker = title;
                type = MessageStateCodes.MAGIC_TOUCH_OPEN;
                break;
            case MessageStateCodes.GEO_FENCE_IN:
                SmartEvsaToInfo inInfo = (SmartEvsaToInfo) msgData;
                title = context.getResources().getString(R.string.notification_title_radious_in);
                message = (inInfo.getMessage());
                saveLog(0, inInfo.getMessageTime(), title, inInfo.getMessage());

                // The log row is already written at this point, so with the radius alarm off the
                // geofence entry is recorded but not shown.
                if (!inInfo.isRadiusAlarm()){
                    return;
                }

                ticker = title;
                type = MessageStateCodes.GEO_FENCE_IN;
                break;
            case MessageStateCodes.GEO_FENCE_OUT:
                SmartEvsaToInfo outInfo = (SmartEvsaToInfo) msgData;
                title = context.getResources().getString(R.string.notification_title_radious_out);
                message = (outInfo.getMessage());
                saveLog(0, outInfo.getMessageTime(), title, outInfo.getMessage());

                // Same rule as geofence entry: the exit is logged regardless, and shown only when
                // the radius alarm is on.
                if (!outInfo.isRadiusAlarm()){
                    return;
                }

                ticker = title;
                type = MessageStateCodes.GEO_FENCE_OUT;
                break;
            // Temporary user end is shown but never logged; its payload is the message String
            // itself.
            case MessageStateCodes.TEMP_USER_END:
                title = context.getResources().getString(R.string.notification_title_temp_user_title);
                message = (String)msgData;
                ticker = title;
                type = MessageStateCodes.TEMP_USER_END;
                break;
            // GEO_FENCE_START and GEO_FENCE_STOP set no title, so the check after the switch stops
            // them and nothing is logged or shown.
            case MessageStateCodes.GEO_FENCE_START:
                message = (String)msgData;
                type = MessageStateCodes.GEO_FENCE_START;
                break;
            case MessageStateCodes.GEO_FENCE_STOP:
                message = (String)msgData;
                type = MessageStateCodes.GEO_FENCE_STOP;
                break;
            // Cancel and timeout events for smart open and magic touch are only logged, with an
            // empty title, and return before the display step.
            case MessageStateCodes.AUTO_OPEN_OTHER_USE_CANCEL:
            case MessageStateCodes.AUTO_OPEN_TIME_OUT:
                SmartEvsaToInfo autoInfo = (SmartEvsaToInfo) msgData;
                saveLog(0, autoInfo.getMessageTime(), "", autoInfo.getMessage());
                return;
            case MessageStateCodes.MAGIC_TOUCH_OPEN_CANCEL:
            case MessageStateCodes.MAGIC_TOUCH_OPEN_TIME_OUT:
                SmartEvsaToInfo magicInfo = (SmartEvsaToInfo) msgData;
                saveLog(0, magicInfo.getMessageTime(), "", magicInfo.getMessage());
                return;
        }

        // Only cases that did not return early reach this point, and an empty title ends the call
        // here.
        if (!title.equals("")){
            // Android 8.0+ 이상 버전 설정
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showNotificationWithChannel(title, ticker, message, type, data);
            } else {
                showNotification(title, ticker, message, type, data);
            }
        }
    }

    // 100번대: 잼 상태, 10000번대: 브릿지, 20000번대: 서드파티 도어락
    private String getDoorAccessText(int code){
        // Codes are grouped in families, with jammed variants sitting 100 above their base code.
        // For example, 1 is opened, 101 is opened and jammed, 10001 is bridge opened and 10101 is
        // bridge opened and jammed. Any code not listed, such as 5 or 104, returns the empty
        // string.
        String result = "";
        switch (code){
            case DoorAction.DOOR_ACTION_CLOSE:
                result = context.getResources().getString(R.string.door_access_locked);
                break;
            case DoorAction.DOOR_ACTION_OPEN:
                result = context.getResources().getString(R.string.door_access_opened);
                break;
            case DoorAction.DOOR_ACTION_AUTO_OPEN:
                result = context.getResources().getString(R.string.door_access_smart_open);
                break;
            case DoorAction.DOOR_ACTION_WIDGET_OPEN:
                result = context.getResources().getString(R.string.door_access_widget);
                break;
            case DoorAction.DOOR_ACTION_MAGIC_TOUCH_OPEN:
                result = context.getResources().getString(R.string.door_access_magic_touch);
                break;
            case 100:
                result = context.getResources().getString(R.string.door_access_locked_jammed);
                break;
            case 101:
                result = context.getResources().getString(R.string.door_access_opened_jammed);
                break;
            case 102:
                result = context.getResources().getString(R.string.door_access_smart_open_jammed);
                break;
            case 103:
                result = context.getResources().getString(R.string.door_access_widget_jammed);
                break;
            case 10000:
                result = context.getResources().getString(R.string.door_access_locked_bridge);
                break;
            case 10001:
                result = context.getResources().getString(R.string.door_access_opened_bridge);
                break;
            case 10100:
                result = context.getResources().getString(R.string.door_access_locked_bridge_jammed);
                break;
            case 10101:
                result = context.getResources().getString(R.string.door_access_opened_bridge_jammed);
                break;
            case 20000:
                result = context.getResources().getString(R.string.door_access_locked_third_party);
                break;
            case 20001:
                result = context.getResources().getString(R.string.door_access_opened_third_party);
                break;
            case 20100:
                result = context.getResources().getString(R.string.door_access_locked_third_party_jammed);
                break;
            case 20101:
                result = context.getResources().getString(R.string.door_access_opened_third_party_jammed);
                break;
        }

        return result;
    }

    /**
     * 단말 OS버전이 8.0 미만 하위호환성을 위한 코드
     *
     * @param title 메시지 제목
     * @param ticker 메시지 보일때 효과텍스트
     * @param message 메시지 본문
     */
    private void showNotification(String title, String ticker, String message, int type, PushDataModel data){
        // A tap launches IntroActivity through an explicit MAIN/LAUNCHER intent that names the
        // component directly.
        Intent intent;
        Intent startActivityIntent;
        ComponentName compName = new ComponentName("com.quavolio.evsato", "com.quavolio.evsato.activity.IntroActivity");

        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(compName);
        startActivityIntent = intent;

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this class share
        // one PendingIntent. The intent carries no extras, so each tap leads to the same place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder;

        // A null channel id is accepted here because this path runs only below Android 8.0, where
        // notification channels do not exist.
        notificationBuilder = new NotificationCompat.Builder(context, null);
        // DEFAULT_ALL requests the default sound, vibration and lights, and setAutoCancel removes
        // the notification once it is tapped.
        notificationBuilder.setSmallIcon(R.drawable.notify_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.noti_bar_appicon))
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setNumber(0)
                .setAutoCancel(true);

        // Category, high priority and private lockscreen visibility are added only from Lollipop
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PRIVATE);
        }

        // BigTextStyle lets the expanded notification show the whole message instead of a single
        // truncated line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);

        notificationBuilder.setStyle(bigTextStyle);

        // The notification is fully built before this check; if no NotificationManager is
        // available, the method returns without posting.
        if (notificationManager == null) return;

        // Settings table: with push service and location push both on, every type is posted under
        // a new id. With push service on and location push off, posting uses the current id. With
        // push service off, only geofence in and out, smart open and LOGIN pushes are posted.
        if (AppInfo.getInstance(context).getPushServiceUse()){
            // 일반 push 든 위치기반 push 든 PUSH 사용 하면서 푸시일 경우 위치기반 푸시 노티 사용 설정을 확인해야한다.
            if (AppInfo.getInstance(context).getAutoOpenLocationPush()) {
                notificationId += 1;
                notificationManager.notify(notificationId, notificationBuilder.build());
            } else {
                // 위치기반일 경우 무조건 보내야 하지만 현재 설정이 사용할 경우가 아니기 때문에 그 이외의 값들을 검색한다.
                switch (type){
                    // Every arm here, default included, posts, so on pre-8.0 devices each type
                    // reaches the screen in this branch.
                    case MessageStateCodes.GEO_FENCE_IN:
                    case MessageStateCodes.GEO_FENCE_OUT:
                    case MessageStateCodes.AUTO_OPEN:
                    case MessageStateCodes.MAGIC_TOUCH_OPEN:
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        break;
                    case MessageStateCodes.PUSH_DATA:
                    default:
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        break;
                }

            }
        } else {
            // 일반 push 든 위치기반 push 든 PUSH 사용하지 않을 경우 위치기반일 때만 사용해야함.
            switch (type){
                // MAGIC_TOUCH_OPEN and TEMP_USER_END have no arm in this switch, so they are not
                // shown while push service is off.
                case MessageStateCodes.GEO_FENCE_IN:
                case MessageStateCodes.GEO_FENCE_OUT:
                case MessageStateCodes.AUTO_OPEN:
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    break;
                case MessageStateCodes.PUSH_DATA:
                    // data is non-null only for PUSH_DATA, and among push types only LOGIN is
                    // posted while push service is off.
                    if (data != null) {
                        // 등록 되었을 경우만 푸시 메시지 받는다.
                        switch (data.getPushType()){
                            // 로그인 알림
                            case LOGIN:
                                notificationManager.notify(notificationId, notificationBuilder.build());
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Android 8.0+ 이상 버전 설정
     */
    private void createNotificationChannel(){
        // Android 8.0+ 이상 버전 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Builds the "EvsaToNCI" channel that showNotificationWithChannel posts to. On 8.0+ a
            // notification appears only if its channel exists, and creating an existing channel id
            // again leaves the user's own changes to that channel in place.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String id = "EvsaToNCI";
            CharSequence name = "EvsaTo Notify Channel";

            // IMPORTANCE_HIGH lets this channel play sound and show heads-up alerts; once the
            // channel exists, code cannot raise its importance.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // In the pattern {100, 100}, the first value is a 100 ms wait and the second is a 100
            // ms vibration.
            notificationChannel.setVibrationPattern(new long[]{100, 100});
            notificationChannel.setShowBadge(false);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Removes the "EvsaToNCI" channel; does nothing below Android 8.0 or without a
     * NotificationManager.
     */
    public void deleteNotificationChannels(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String id = "EvsaToNCI";

            if (notificationManager != null) {
                notificationManager.deleteNotificationChannel(id);
            }
        }

    }

    /**
     * 단말 OS버전이 8.0 이상에 대한 노티 처리
     *
     * @param title
     * @param ticker
     * @param message
     */
    private void showNotificationWithChannel(String title, String ticker, String message, int type, PushDataModel data){
        // Repeats the caller's version check, so this method does nothing below 8.0 even on its
        // own.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        Intent intent;
        Intent startActivityIntent;
        ComponentName compName = new ComponentName("com.quavolio.evsato", "com.quavolio.evsato.activity.IntroActivity");

        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(compName);
        startActivityIntent = intent;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder;

        // Posts to "EvsaToNCI"; on 8.0+ the channel's importance and vibration settings govern how
        // the alert behaves.
        notificationBuilder = new NotificationCompat.Builder(context, "EvsaToNCI");
        notificationBuilder.setSmallIcon(R.drawable.notify_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.noti_bar_appicon))
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setNumber(0)
                .setAutoCancel(true)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setVibrate(new long[]{100, 100})
                .setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);

        notificationBuilder.setStyle(bigTextStyle);

        if (notificationManager == null) return;

        // Uses the same settings table as showNotification, with one difference in the middle
        // branch.
        if (AppInfo.getInstance(context).getPushServiceUse()){
            // 일반 push 든 위치기반 push 든 PUSH 사용 하면서 푸시일 경우 위치기반 푸시 노티 사용 설정을 확인해야한다.
            if (AppInfo.getInstance(context).getAutoOpenLocationPush()) {
                notificationId += 1;
                notificationManager.notify(notificationId, notificationBuilder.build());
            } else {
                // 위치기반일 경우 무조건 보내야 하지만 현재 설정이 사용할 경우가 아니기 때문에 그 이외의 값들을 검색한다.
                switch (type){
                    // Unlike the pre-8.0 path, the default arm here returns without posting. As a
                    // result, with push service on but location push off, a TEMP_USER_END (600)
                    // notification is not shown on 8.0+.
                    case MessageStateCodes.GEO_FENCE_IN:
                    case MessageStateCodes.GEO_FENCE_OUT:
                    case MessageStateCodes.AUTO_OPEN:
                    case MessageStateCodes.MAGIC_TOUCH_OPEN:
                    case MessageStateCodes.PUSH_DATA:
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        break;
                    default:
                        return;
                }
            }
        } else {
            // 일반 push 든 위치기반 push 든 PUSH 사용하지 않을 경우 위치기반일 때만 사용해야함.
            switch (type){
                // Matches the pre-8.0 path: while push service is off, only geofence in and out,
                // smart open and LOGIN pushes are posted.
                case MessageStateCodes.GEO_FENCE_IN:
                case MessageStateCodes.GEO_FENCE_OUT:
                case MessageStateCodes.AUTO_OPEN:
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    break;
                case MessageStateCodes.PUSH_DATA:
                    if (data != null) {
                        // 등록 되었을 경우만 푸시 메시지 받는다.
                        switch (data.getPushType()){
                            // 로그인 알림
                            case LOGIN:
                                notificationManager.notify(notificationId, notificationBuilder.build());
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * DB에 저장된 로그의 개수를 반환하는 코드
     *
     * @return 저장된 로그 개수
     */
    private int getLogCount(){
        // Fetches the helper the same way saveLog does, so the two share one helper reference
        // whichever runs first.
        if(dbHelper == null){
            dbHelper = NotifyLogDBHelper.getInstance(context);
        }
        return dbHelper.getCount();
    }

    /**
     * 로그 저장하는 함수
     *
     * @param type 로그 타입
     * @param dayTime 시간
     * @param title 제목
     * @param content 본문
     */
    private void saveLog(int type, long dayTime, String title, String content){
        if(dbHelper == null){
            dbHelper = NotifyLogDBHelper.getInstance(context);
        }
        // deleteLimit on the helper runs before every insert, once for each row saved.
        dbHelper.deleteLimit();

        // Each row is tagged with the user id AppInfo holds at the moment of saving.
        long uid = AppInfo.getInstance(context).getUserId();
        dbHelper.insert(uid, type, dayTime, title, content);
    }

    /**
     * 로그 타입을 검색하는 코드
     *
     * @param actionCode 도어 동작 코드
     * @return 로그 타입[스마트 열기 계열 : 2, 그 외 : 0]
     */
    private int getActionType(int actionCode) {
        // Worked values: codes 2, 102 and 4 give 2, while 0, 1, 3, 101 and every other code give
        // 0. No bridge or third-party code maps to 2.
        int action = 0;
        switch(actionCode) {
            case DoorAction.DOOR_ACTION_AUTO_OPEN:
            case 102:
            case DoorAction.DOOR_ACTION_MAGIC_TOUCH_OPEN:
                action = 2;
                break;
        }
        return action;
    }
}
