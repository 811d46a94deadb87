/*
 * Decides when to start an automatic door-opening action based on where the device is and how it
 * is moving. autoOpenDoorProcessApply builds the list of doors that have smart open switched on,
 * either from the current door list or from a cached copy, and then restarts activity recognition
 * and the trigger filter. A moving activity with enough confidence starts one location provider
 * after a one-second delay, and a 20-second timeout stops it again. Each accurate fix is checked
 * against every door. Entering a radius may start the BLE open action after a permission check,
 * while five fixes outside the radius confirm that the device has left. The shared state field
 * decides whether the provider keeps running, and notifications report each entry, exit and
 * callback event.
 */
package com.quavolio.evsato.service.smartkeywe;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.google.android.gms.location.DetectedActivity;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.FirstActivity;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.smart.SmartEvsaToData;
import com.quavolio.evsato.dooraction.SmartEvsaToAction;
import com.quavolio.evsato.service.notification.NotificationMsg;
import com.quavolio.evsato.service.notification.NotificationMsgStatus;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.smartkeywe.activity.google.ActivityRecognitionClass;
import com.quavolio.evsato.service.smartkeywe.activity.google.DetectedActivityData;
import com.quavolio.evsato.service.smartkeywe.activity.google.IActivityRecognitionCallback;
import com.quavolio.evsato.service.smartkeywe.data.EgressData;
import com.quavolio.evsato.service.smartkeywe.data.GeofenceState;
import com.quavolio.evsato.service.smartkeywe.data.IngressData;
import com.quavolio.evsato.service.smartkeywe.data.SmartEvsaToDoorInfo;
import com.quavolio.evsato.service.smartkeywe.data.SmartEvsaToInfo;
import com.quavolio.evsato.service.smartkeywe.data.SmartEvsaToInfo.SmartOpenState;
import com.quavolio.evsato.service.smartkeywe.location.LocationFusedCallback;
import com.quavolio.evsato.service.smartkeywe.location.LocationFusedNew;
import com.quavolio.evsato.service.smartkeywe.location.LocationGPS;
import com.quavolio.evsato.service.smartkeywe.location.LocationGPSCallback;
import com.quavolio.evsato.service.smartkeywe.location.LocationNetwork;
import com.quavolio.evsato.service.smartkeywe.triggerFilter.TriggerFilterService;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.LogFile;
import com.quavolio.evsato.util.RootTool;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * All state lives in instance fields and is reached through the main-looper handlers and the
 * location and activity callbacks, so every method here expects to be called from the same looper
 * thread.
 */
public class SmartEvsaToProcess implements ISmartEvsaToCallbacks {
    private final String tag = "SmartEvsaToProcess";

    private Context context;

    long startTime;
    private final int maxCount             = 10;
    /**
     * Number of egress samples beyond a door's radius that confirm the device has left that door;
     * see hasEgressCountReached.
     */
    private final int confirmCount         = 5;
    /**
     * NORMAL is set whenever a provider starts. CONFIRM means egress samples are still pending, so
     * the timeout keeps the provider running. CANCEL means all providers have been stopped, so any
     * late fix stops its own client instead of being processed.
     */
    enum ProcessState {
        NORMAL,
        CONFIRM,
        CANCEL
    }
    /**
     * Read by both location callbacks and by timeoutRunnable. startLocating and startProvider set
     * it before any provider can deliver a fix.
     */
    ProcessState state;

    LocationGPS       gpsLocation;
    LocationFusedNew  fusedLocation;
    private ActivityRecognitionClass activityRecognition;
    private TriggerFilterService     triggerFilter;

    /**
     * Null until autoOpenDoorProcessApply first runs. Element 0 stands in for the whole list in
     * getLastLocationTime, and the list is rebuilt or cleared whenever the door data changes.
     */
    private List<SmartEvsaToInfo> smartEvsaToList;
    private List<IngressData>    ingressList;
    /**
     * Egress samples for all doors, in the order they arrive. A door's samples are removed once it
     * is confirmed as left, when the device is back inside its radius, or when the whole list is
     * rebuilt.
     */
    private List<EgressData>     egressList;


    /**
     * When true, the next in-radius check for any door is treated as already inside, so it opens
     * nothing, and the flag is consumed. It is also cleared by any out-of-radius fix and by any
     * moving activity that does not trigger locating.
     */
    private boolean actionBootCompleted;

    /**
     * gpsCallback and fusedCallback are field initializers, so they are already assigned when this
     * body passes them to the location clients.
     */
    public SmartEvsaToProcess(Context context) {
        this.context = context;

        actionBootCompleted = false;

        egressList  = new ArrayList<>();
        ingressList = new ArrayList<>();

        gpsLocation   = new LocationGPS(this.context, gpsCallback);
        fusedLocation = new LocationFusedNew(this.context, fusedCallback);
    }

    /**
     * Monitoring stops first so no new activity can trigger locating. The clients are then nulled,
     * so a start that scheduleProviderStart has already posted still runs but finds no client,
     * because its handler is not the one cleared here.
     */
    public void destroy() {
        stopMonitoring();
        handler.removeCallbacks(timeoutRunnable);
        if (gpsLocation != null ) {
            gpsLocation.stop();
            gpsLocation = null;
        }
        if (fusedLocation != null ) {
            fusedLocation.stopLocationUpdate();
            fusedLocation = null;
        }
    }

    /**
     * Null and empty are treated the same: either one means no door is being watched.
     */
    public boolean isSmartEvsaToEmpty() {
        if (smartEvsaToList == null) {
            return true;
        }
        if (smartEvsaToList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * obj must be a BLE MAC string for type 206 and for the six listed types. Any other type
     * passes obj to the notification as it is. An unknown MAC makes the method return without a
     * notification.
     */
    @Override  //From ISmartEvsaToCallbacks
    public void onAutoOpenEvent( int type, Object obj) {
        // Type 206 marks the door as inside and disabled and clears its egress samples, but
        // cancels no action and shows no notification.
        if( type == 206) {
            String bleMac = (String)obj;
            SmartEvsaToInfo smartEvsaToInfo = findInfoByBleMac(bleMac);
            if (smartEvsaToInfo != null) {
                smartEvsaToInfo.setGeofenceState(GeofenceState.INGRESS);
                smartEvsaToInfo.setState( SmartOpenState.DISABLE );
                AppInfo.getInstance(context).setLastViewDoorId(smartEvsaToInfo.getDoorId());
                removeEgressEvents(smartEvsaToInfo.getDoorId());
            }
            return;
        }

        switch (type) {
            case 202:
            case 204:
            case 205:
            case 302:
            case 304:
            case 305:
                String bleMac = (String)obj;
                SmartEvsaToInfo smartEvsaToInfo = findInfoByBleMac(bleMac);
                if (smartEvsaToInfo == null) {
                    return;
                }
                // The same timestamp goes on the info and into the message text, so the
                // notification and the stored time agree.
                long msgTime = System.currentTimeMillis();
                smartEvsaToInfo.setMessageTime( msgTime );
                // Cancels any open action already running for this door before it is marked as
                // inside and disabled.
                SmartEvsaToAction.smartEvsaToCancel(DoorListData.getDoorInfo(smartEvsaToInfo.getDoorId()));

                smartEvsaToInfo.setGeofenceState(GeofenceState.INGRESS);
                smartEvsaToInfo.setState( SmartOpenState.DISABLE );
                AppInfo.getInstance(context).setLastViewDoorId(smartEvsaToInfo.getDoorId());
                // Clearing the door's egress samples stops earlier outside fixes from counting
                // toward a confirmed exit.
                removeEgressEvents(smartEvsaToInfo.getDoorId());

                String msg = "";
                switch( type ){
                    case 202:
                        msg = context.getResources().getString(R.string.smart_evsato_process_smart_open_msg1);
                        break;
                    case 204:
                        msg = context.getResources().getString(R.string.smart_evsato_process_smart_open_msg2);
                        break;
                    case 205:
                        msg = context.getResources().getString(R.string.smart_evsato_process_smart_open_msg3);
                        break;
                    case 302:
                        msg = context.getResources().getString(R.string.smart_evsato_process_magic_touch_msg1);
                        break;
                    case 304:
                        msg = context.getResources().getString(R.string.smart_evsato_process_magic_touch_msg2);
                        break;
                    case 305:
                        msg = context.getResources().getString(R.string.smart_evsato_process_magic_touch_msg3);
                        break;
                }
                // With a door named Front and type 202, this produces "[<formatted time>]'Front'
                // <msg1 text>".
                smartEvsaToInfo.setMessage( String.format("[%s]'%s' %s", AppUtils.convertTimeString(msgTime), smartEvsaToInfo.getDoorName(), msg) );

                NotificationMsg.getInstance(context).viewMsg(type, smartEvsaToInfo);
                break;
            default :
                NotificationMsg.getInstance(context).viewMsg(type, obj);
                break;
        }
    }

    /**
     * The recognizer is created lazily and start runs on every call. stopActivityRecognition nulls
     * it, so a restart after a stop always gets a new instance.
     */
    private void startActivityRecognition() {
        if (activityRecognition == null ) {
            activityRecognition = new ActivityRecognitionClass(context, activityCallback);
        }
        activityRecognition.start();
    }

    private void stopActivityRecognition() {
        if (activityRecognition != null ) {
            activityRecognition.stop();
            activityRecognition = null;
        }
    }

    final int  delayMs = 60 * 1000;
    /**
     * Entry point for activity data supplied from outside the recognizer callback. It does nothing
     * while the app is in the foreground, and unlike activityCallback it does not check whether
     * GPS is off.
     */
    public void detectedActivityRecognition(DetectedActivityData activityData) {
        if( BaseApplication.getInstance().isForeground() ){
            return;
        }

        // Only moving activities (vehicle, bicycle, on foot, running, walking) can start locating.
        // Still, tilting and unknown return here without touching actionBootCompleted.
        switch (activityData.getType()) {
            case DetectedActivity.IN_VEHICLE:
            case DetectedActivity.ON_BICYCLE:
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.RUNNING:
            case DetectedActivity.WALKING:
                break;
            default:
                return;
        }

        if (isActivityTriggered(activityData)) {
            startLocating(fusedName, ProcessState.NORMAL);
        } else {
            // A moving activity that is not due for a fix still clears the boot flag, so the flag
            // does not survive into a later open.
            actionBootCompleted = false;
        }
    }

    /**
     * Logs every detection before filtering. Unlike detectedActivityRecognition it ignores whether
     * the app is in the foreground, but it skips locating while GPS is off.
     */
    IActivityRecognitionCallback activityCallback = new IActivityRecognitionCallback() {
        @Override
        public void onDetectedActivity(DetectedActivityData activityData) {
            String msg = String.format(Locale.getDefault(), "Type = %s Confidence = %d",
                    getActivityName(activityData.getType()),
                    activityData.getConfidence());
            DLog.e(msg);
            LogFile.saveLogAndView(context, msg);

            if( checkGpsOff() ){
                return;
            }

            switch (activityData.getType()) {
                case DetectedActivity.IN_VEHICLE:
                case DetectedActivity.ON_BICYCLE:
                case DetectedActivity.ON_FOOT:
                case DetectedActivity.RUNNING:
                case DetectedActivity.WALKING:
                    if (isActivityTriggered(activityData)) {
                        startLocating(fusedName, ProcessState.NORMAL);
                    } else {
                        actionBootCompleted = false;
                    }
                    break;
                default:
                    return;
            }
        }
    };

    /**
     * Makes sure the GPS-off notification is posted only once for each period in which GPS is off;
     * checkGpsOff resets it when GPS comes back on.
     */
    private boolean gpsOffNotified = false;

    /**
     * Returns true while GPS is off. While GPS is on, each call cancels the GPS status
     * notification and re-arms the one-time notice.
     */
    private boolean checkGpsOff() {
        if (AppUtils.isGpsOff(context)) {
            String msg = context.getString(R.string.notification_gps_ble_msg);
            if( gpsOffNotified == false ){
                NotificationMsgStatus.getInstance(context).viewMsgGPS(msg);
                gpsOffNotified = true;
            }
            return true;
        }
        NotificationMsgStatus.getInstance(context).cancelGPS();
        gpsOffNotified = false;
        return false;
    }

    /**
     * Locating is due when the seconds since the last fix reach 600, or reach the travel time to
     * the nearest door. Example: the last fix was 300 s ago, the user is walking and the nearest
     * door is 2000 m away, so the interval is 2/30*3600 = 240 s and 300 >= 240 gives true.
     * Detections below confidence 10 and an empty door list never trigger.
     */
    private boolean isActivityTriggered(DetectedActivityData activityData) {
        if (smartEvsaToList == null || smartEvsaToList.size() <= 0) {
            return false;
        }

        if (activityData.getConfidence() < 10) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        // The subtraction and the division by 1000 are done on longs, so the seconds are truncated
        // before the float conversion. With no stored fix, getLastLocationTime returns now, so
        // lastTime is 0 and only a zero interval can trigger.
        float lastTime = (currentTime - getLastLocationTime()) / 1000;

        // 600 seconds (ten minutes) is a hard ceiling, so a fix is requested at least that often
        // while the user keeps moving.
        if ( Math.round(lastTime) >= (10 * 60) ) {
            return true;
        }

        long intervalTime = getCheckIntervalMinutes(activityData);
        if (Math.round(lastTime) >= intervalTime) {
            return true;
        }
        return false;
    }

    /**
     * Only the first door's last fix is used as the time of the last location. Precondition: the
     * list is non-empty, which isActivityTriggered checks.
     */
    private long getLastLocationTime() {
        SmartEvsaToInfo info = smartEvsaToList.get(0);
        if (info.getLastLocation() == null) {
            return System.currentTimeMillis();
        }
        return info.getLastLocation().getTime();
    }

    /**
     * Despite its name, the result is in seconds: it is the time to cover the smallest
     * lastDistance of any door at an assumed speed for the activity. Example: in a vehicle (120),
     * 6000 m gives 6/120*3600 = 180 s.
     */
    private long getCheckIntervalMinutes(DetectedActivityData activityData) {
        int speed;
        switch (activityData.getType()) {
            case DetectedActivity.IN_VEHICLE:speed = 120;break;
            case DetectedActivity.ON_BICYCLE:speed = 50; break;
            case DetectedActivity.ON_FOOT:   speed = 30; break;
            case DetectedActivity.RUNNING:   speed = 50; break;
            case DetectedActivity.WALKING:   speed = 30; break;
            default:                         speed = 30; break;
        }

        float distance = 0;
        // Seeding with element 0 lets the loop find the minimum over the whole list.
        distance = smartEvsaToList.get(0).getLastDistance();
        for (SmartEvsaToInfo info : smartEvsaToList) {
            if (distance > info.getLastDistance()) {
                distance = info.getLastDistance();
            }
        }
        long minute = Math.round((distance / 1000) / (float)speed * 60 * 60);
        return minute;
    }

    //---------------------------------------------------------------------//
    //  gps 위치정보
    //---------------------------------------------------------------------//

    final  String fusedName   = "fused";
    /**
     * These are final fields with constant initializers, so they count as compile-time constants
     * and can be used as case labels in startProvider and stopProvider.
     */
    final  String gpsName     = "gps";
    final  String networkName = "network";
    /**
     * Name of the provider that was started last; timeoutRunnable stops this one.
     */
    String provider;
    /**
     * Every use of this field is null-checked, so the network provider is started or stopped only
     * when an instance is present.
     */
    LocationNetwork networkLocation;
    /**
     * On a rooted device this opens FirstActivity and starts no locating. FLAG_ACTIVITY_NEW_TASK
     * is needed because the context may not be an Activity. Otherwise it starts the trigger
     * filter's Wi-Fi scan when a filter exists and schedules the provider.
     */
    private void startLocating(String provider, ProcessState state) {
        if( RootTool.isRooted() ){
            Intent intent = new Intent(context, FirstActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        if( triggerFilter != null ) {
            triggerFilter.wifiScanStart();
        }

        this.state = state;
        scheduleProviderStart(provider);
    }

    /**
     * Posts to a new main-looper handler rather than the shared handler field, so destroy's
     * removeCallbacks cannot cancel this one-second delayed start.
     */
    private void scheduleProviderStart(String provider) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            startProvider(provider);
            }
        }, 1000);
    }

    /**
     * Fixes with an accuracy above 100 m are dropped, while exactly 100 m is kept. The GPS
     * callback below also drops exactly 100 m.
     */
    LocationFusedCallback fusedCallback = new LocationFusedCallback() {
        @Override
        public void onLocation(Location location) {
            SimpleDateFormat.getDateTimeInstance();
            if (location.getAccuracy() > AccuracyLimit) {
                return;
            }
            // In CANCEL a late fix shuts the fused client down instead of being processed.
            switch (state) {
                case CANCEL:
                    fusedLocation.stopLocationUpdate();
                    break;
                default:
                    handleLocation(location);
                    break;
            }
        }
    };

    /**
     * Same flow as fusedCallback for the GPS client, except that accuracy equal to AccuracyLimit
     * is already rejected.
     */
    LocationGPSCallback gpsCallback = new LocationGPSCallback() {
        @Override
        public void onLocationChangGPS(Location location) {
            SimpleDateFormat.getDateTimeInstance();
            if (location.getAccuracy() >= AccuracyLimit) {
                return;
            }
            switch (state) {
                case CANCEL:
                    gpsLocation.stop();
                    break;
                default:
                    handleLocation(location);
                    break;
            }
        }
    };

    /**
     * Always resets state to NORMAL, records the provider name and starts the matching client if
     * one exists. An unknown name starts nothing, but the timeout is still armed.
     */
    private void startProvider(String provider) {
        state = ProcessState.NORMAL;
        this.provider = provider;

        switch (provider) {
            case fusedName:
                if( fusedLocation != null ) fusedLocation.startLocationUpdates();
                break;
            case gpsName:
                if( gpsLocation != null ) gpsLocation.start();
                break;
            case networkName:
                if( networkLocation != null ) networkLocation.start();
                break;
        }
        // Removing any pending timeout first means only one is queued, so each start gets a full
        // 20 s window.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, (long)waitTimeMs);
    }

    /**
     * Uses the same name-to-client mapping as startProvider. An unknown name or a null client
     * stops nothing.
     */
    private void stopProvider(String provider) {
        switch (provider) {
            case fusedName:
                if( fusedLocation != null ) fusedLocation.stopLocationUpdate();
                break;
            case gpsName:
                if( gpsLocation != null ) gpsLocation.stop();
                break;
            case networkName:
                if( networkLocation != null ) networkLocation.stop();
                break;
        }
    }

    /**
     * Accuracy threshold in meters, because Location.getAccuracy reports its radius in meters.
     */
    final float AccuracyLimit = 100;

    /**
     * How long a provider runs before timeoutRunnable decides whether to stop it.
     */
    private final int waitTimeMs  = 20000;

    /**
     * A Handler created with no arguments binds to the looper of the thread that builds this
     * object, so construction must happen on a thread that has a Looper.
     */
    private Handler handler = new Handler();
    /**
     * In CONFIRM the timeout re-posts itself every 20 s, so locating continues while egress
     * samples for some door are still short of confirmCount. NORMAL and CANCEL stop the recorded
     * provider.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            switch (state) {
                case CANCEL:
                case NORMAL:
                    stopProvider(provider);
                    break;
                case CONFIRM:
                    handler.postDelayed(timeoutRunnable, (long)waitTimeMs);
                    break;
            }
        }
    };

    /**
     * Removes the pending timeout first, so it cannot fire later and act on the provider that was
     * just stopped.
     */
    private void stopAllProviders() {
        handler.removeCallbacks(timeoutRunnable);

        if( fusedLocation  != null ) fusedLocation.stopLocationUpdate();
        if( gpsLocation    != null ) gpsLocation.stop();
        if( networkLocation        != null ) networkLocation.stop();
    }

    public void setActionBootCompleted(boolean actionBootCompleted) {
        this.actionBootCompleted = actionBootCompleted;
    }

    private void handleLocation(Location location) {
        processLocation(location);
    }

    /**
     * Each door is checked in turn. Afterwards, an empty egress list means nothing is pending, so
     * every provider stops and state becomes CANCEL. Example: three samples for a door leave state
     * in CONFIRM, and after the fifth removes them, with no other door pending, locating ends.
     */
    private void processLocation(Location location) {
        if( smartEvsaToList == null )
            return;

        for (SmartEvsaToInfo info : smartEvsaToList) {
            checkLocationForInfo(location, info);
        }

        if( egressList.size() <= 0 ){
            stopAllProviders();
            state = ProcessState.CANCEL;
        }else {
            state = ProcessState.CONFIRM;
        }
    }

    /**
     * Stale fixes are skipped. Inside the radius, a door that may trigger is opened unless the
     * trigger filter vetoes it for this BLE MAC, in which case it is only marked INGRESS. Its
     * egress samples are then cleared. Outside the radius a sample is added, and a confirmed exit
     * is logged and handled.
     */
    private void checkLocationForInfo(Location location, SmartEvsaToInfo info) {
        if( isNewerLocation(location, info) == false ){
            return;
        }

        if( isWithinRadius(location, info) ){
            if( canTriggerOpen(info) ){
                if( triggerFilter.checkTriggerFilter( info.getBleMac() ) ){
                    info.setGeofenceState( GeofenceState.INGRESS );
                } else {
                    openDoorByBle(info);
                }
            }
            // Coming back inside resets the exit count, so a door needs confirmCount samples in a
            // row with no inside fix in between.
            removeEgressEvents(info.getDoorId());
        } else {
            actionBootCompleted = false;
            if( addEgressEvent(location, info) ){
                String msg = String.format(Locale.getDefault(), "[%s] %f %s %s %s %d",
                                                        info.getDoorName(),
                                                        location.distanceTo(info.getLocation()),
                                                        location.getProvider(),
                                                        info.getGeofenceState(),
                                                        info.getState(),
                                                        info.getRadius() );
                DLog.d( msg );
                LogFile.saveLogAndView(context, msg);

                handleEgress(info);
            }
        }
    }

    private void checkEgressCancel() {
        if( ingressList == null || egressList == null )
            return ;

        if( ingressList.size() == 0 && egressList.size() == 0 ){
            if( state == ProcessState.CONFIRM ) {
                state = ProcessState.CANCEL;
                stopAllProviders();
            }
        }
    }

    /**
     * The first fix for a door is always accepted and stored. A later fix is rejected when it is
     * not newer than the stored one, or when its coordinates exactly equal the door's coordinates;
     * otherwise it replaces the stored fix.
     */
    private boolean isNewerLocation(Location location, SmartEvsaToInfo info ) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (info.getLastLocation() == null){
            info.setLastLocation(location);
            DLog.d( String.format("[oldLocationTime] door = %s Set door last location time = %s"
                    , info.getDoorName()
                    , dateFormat.format(info.getLastLocation().getTime()) ) );
            return true;
        }

        // Because && binds tighter than ||, this reads: old time, OR (same latitude AND same
        // longitude as the door).
        if (location.getTime() <= info.getLastLocation().getTime()   //이전것 버림
                || (location.getLatitude() == info.getLocation().getLatitude()) && (location.getLongitude() == info.getLocation().getLongitude())) {
            Long curTime = System.currentTimeMillis();
            long diffTime = curTime - info.getLastLocation().getTime();
            String msg = String.format(Locale.getDefault(),
                    "[oldLocationTime] door = %s now = %s  last location time = %s " +
                            "gap = %d", info.getDoorName(),
                    dateFormat.format(curTime),
                    dateFormat.format(info.getLastLocation().getTime()),
                    diffTime);
            DLog.d(msg);
            LogFile.saveLogAndView(context, msg);

            // A negative gap means the stored fix is dated after the current clock. Example:
            // stored time 10:05 with the clock at 10:00. Clearing it lets the next fix be taken as
            // a first fix.
            if( diffTime < 0 ){
                info.setLastLocation( null );
            }
            return false;
        }
        DLog.d(String.format("[oldLocationTime] door = %s location time = %s  last location time = %s"
                , info.getDoorName()
                , dateFormat.format(location.getTime())
                , dateFormat.format(info.getLastLocation().getTime())));
        info.setLastLocation(location);
        return true;
    }

    /**
     * Location.distanceTo returns meters. One-touch doors use radiusMagic and all others use
     * radius, and the boundary counts as inside: with radius 50, a distance of exactly 50.0 is
     * within.
     */
    private boolean isWithinRadius(Location location, SmartEvsaToInfo info) {
        float distance = location.distanceTo(info.getLocation());
        String msg = String.format(Locale.getDefault(), "[%s] %f %f %s %s %s %d",
                                                info.getDoorName(),
                                                distance,
                                                location.getAccuracy(),
                                                location.getProvider(),
                                                info.getGeofenceState(),
                                                info.getState(),
                                                info.getRadius() );
        DLog.d( msg );
        LogFile.saveLogAndView(context, msg);

        int radius = info.getRadius();

        return (distance <= (info.getOneTouchOpen() ? info.getRadiusMagic() : radius));
    }

    /**
     * Returns true, meaning the door may open, only for a door that is not ACTIVATE, is neither
     * START nor INGRESS, and while the boot flag is clear. In every other case it consumes the
     * boot flag and marks the door INGRESS, so one stay inside the radius opens at most once.
     * Example: a door in EGRESS and NORMAL returns true.
     */
    private boolean canTriggerOpen(SmartEvsaToInfo info) {
        if ( (info.getState() == SmartOpenState.ACTIVATE)
        || (info.getGeofenceState() == GeofenceState.START)
        || (info.getGeofenceState() == GeofenceState.INGRESS)
        || (actionBootCompleted == true) ) {
            String msg = String.format("[%s] openedLocation = %s state = %s geofence = %s actionBootCompleted = %b",
                                                        info.getDoorName(),
                                                        info.getOpenedLocation(),
                                                        info.getState(),
                                                        info.getGeofenceState(),
                                                        actionBootCompleted );
            DLog.d( msg );
            LogFile.saveLogAndView(context, msg);

            actionBootCompleted = false;
            info.setGeofenceState(GeofenceState.INGRESS);

            return false;
        }
        return true;
    }

    /**
     * Cancels any open action still running, then marks the door DISABLE and EGRESS. Once a door
     * is EGRESS, addEgressEvent stops sampling it until it goes inside again.
     */
    private void handleEgress(SmartEvsaToInfo info) {
        if( info.getGeofenceState() != GeofenceState.START ) {
            showRadiusOutMessage(info);
        }
        SmartEvsaToAction.smartEvsaToCancel(DoorListData.getDoorInfo(info.getDoorId()));
        info.setState( SmartOpenState.DISABLE );
        info.setGeofenceState( GeofenceState.EGRESS );
        String msg = String.format( "door = %s GeofenceState = %s",
                                                info.getDoorName(),
                                                info.getGeofenceState() );
        DLog.d( msg );
        LogFile.saveLogAndView(context, msg);
    }

    /**
     * A door already EGRESS or START gets no sample and returns false, with START changed to
     * EGRESS, so that door's exit is never reported. Otherwise the fix's distance and time are
     * stored and the samples are counted against the radius that applies to this door.
     */
    private boolean addEgressEvent(Location location, SmartEvsaToInfo info ) {
        if( (info.getGeofenceState() == GeofenceState.EGRESS) || info.getGeofenceState() == GeofenceState.START  ){
            info.setGeofenceState(GeofenceState.EGRESS);
            return false;
        }

        float distance = location.distanceTo(info.getLocation());
        long time = location.getTime();
        EgressData data = new EgressData(info.getDoorId(), info.getDoorName(), distance, time);
        egressList.add(data);

        if( info.getOneTouchOpen() ) {
            return hasEgressCountReached(info.getDoorId(), info.getRadiusMagic());
        } else {
            return hasEgressCountReached(info.getDoorId(), info.getRadius());
        }
    }

    /**
     * Counts this door's samples whose distance is strictly greater than compareDis. When the
     * count reaches confirmCount, the door's samples are removed and true is returned. Example:
     * the fifth sample beyond 50 m returns true and empties that door's entries.
     */
    private boolean hasEgressCountReached(long doorId, float compareDis) {
        int count = 0;
        for (EgressData data : egressList) {
            if( data.getDoorId() == doorId ) {
                if( data.getDistance() > compareDis ){
                    count++;
                    String msg = String.format(Locale.getDefault(), "[%s] confirmCnt = %d  distance = %f",
                            data.getDoorName(),
                            count,
                            data.getDistance() );
                    DLog.d( msg );
                    LogFile.saveLogAndView(context, msg);
                }

                if (count >= confirmCount) {
                    removeEgressEvents(doorId);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts the matches first, then removes one per pass and rescans from the start after each
     * removal. Removing by index shifts later items, and removing inside a for-each would throw.
     * Example: [A,B,A] for A gives cnt 2, the first pass leaves [B,A] and the second leaves [B].
     */
    private void removeEgressEvents(long doorId) {
        int cnt = 0;
        for (EgressData data : egressList) {
            if( data.getDoorId() == doorId ){
                cnt++;
            }
        }

        if( cnt == 0 ){
            return;
        }

        while (cnt > 0) {
            for (int j = 0; j < egressList.size(); ++j) {
                EgressData data = egressList.get(j);
                if (data.getDoorId() == doorId) {
                    egressList.remove(j);
                    cnt--;
                    String msg = String.format(Locale.getDefault(), "[%s] remove time = %d count = %d checkCnt = %d ",
                            data.getDoorName(),
                            data.getTime(),
                            cnt,
                            cnt);
                    DLog.d( msg );
                    LogFile.saveLogAndView(context, msg);
                    break;
                }
            }
        }
    }

    /**
     * Every door visited gets START, which blocks both opening and exit reporting. A doorId of -1
     * resets all doors to NORMAL. Otherwise the loop stops at the match, so doors before it stay
     * START, the matching door is NORMAL, and doors after it keep their state. A fused fix is then
     * requested right away.
     */
    public void autoOpenDoorStartTest(long doorId) {
        if (smartEvsaToList == null) {
            return;
        }
        for (SmartEvsaToInfo info : smartEvsaToList) {
            info.setGeofenceState( GeofenceState.START );
            if( doorId == -1 ){
                info.setState( SmartOpenState.NORMAL );
                info.setGeofenceState( GeofenceState.NORMAL );
                continue;
            }
            if ( info.getDoorId() == doorId ) {
                info.setState( SmartOpenState.NORMAL );
                info.setGeofenceState( GeofenceState.NORMAL );
                break;
            }
        }
        startLocating(fusedName, ProcessState.NORMAL);
    }

    /**
     * A door with no BLE key string (null or empty) first fetches permissions from the server, and
     * the open continues from the response callback.
     */
    private void openDoorByBle(SmartEvsaToInfo evsaToInfo) {
        String bleKeyStr = evsaToInfo.getBleKeyStr();
        if( (bleKeyStr == null) || (bleKeyStr.equals("")) ){
            requestDoorPermissions(evsaToInfo.getDoorId());
            return;
        }
        startSmartEvsaToOpen(evsaToInfo);
    }

    /**
     * Each check that fails logs its reason and returns false. The checks run in order: door
     * present, network active, not a temporary user, not stopped, inside the allowed time window.
     */
    private boolean canAutoOpen(PermissionRelatedDataModel doorInfo) {
        if (doorInfo == null) {
            LogFile.saveLogAndView(context, "return = false door = null");
            return false;
        }

        if (!AppUtils.isNetworkActivate(context)) {
            LogFile.saveLogAndView(context, "return = false networkActivate = false");
            return false;
        }

        if (isTempUser(doorInfo)) {
            LogFile.saveLogAndView(context, "return = false tempUser = false");
            return false;
        }

        if (isStopUser(doorInfo)) {
            LogFile.saveLogAndView(context, "return = false stopUser = true");
            return false;
        }

        if (isOutOfRestrictTime(doorInfo)) {
            LogFile.saveLogAndView(context, "return = false restrictTime = true");
            return false;
        }

        return true;
    }

    private boolean isStopUser(PermissionRelatedDataModel doorInfo) {
        // A permStop value of 1 marks the user as stopped, and any other value allows the open.
        return doorInfo.getPermStop() == 1;
    }

    private boolean isTempUser(PermissionRelatedDataModel doorInfo) {
        UserType userType = UserType.getType(doorInfo.getUserType());
        if (userType == UserType.TEMP_USER) {
            return true;
        }
        return false;
    }

    /**
     * Returns true, meaning blocked, whenever automatic network time is off. An exception while
     * reading the settings is only printed, and the method goes on to the per-user checks. GUEST
     * and TEMP_USER are checked against their allowed periods; every other user type returns
     * false.
     */
    private boolean isOutOfRestrictTime(PermissionRelatedDataModel doorInfo) {
        try {
            int autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);   //자동 날짜&시간 설정
            int autoZone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0); //자동 시간대 설정
            if (autoTime == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (doorInfo == null) {
            return true;
        }
        UserType userType = UserType.getType(doorInfo.getUserType());
        switch (userType) {
            case GUEST: {
                String curDate;
                String startDate;
                String endDate;
                String startTime;
                String endTime;
                String accessWeek;
                int week;

                // Dates become yyyyMMdd numbers and times become HHmm numbers, so plain integer
                // comparison orders them correctly, and both bounds are inclusive.
                startDate  = AppUtils.getRestrictDate(doorInfo.getPeriodFr(), "yyyyMMdd");
                endDate    = AppUtils.getRestrictDate(doorInfo.getPeriodTo(), "yyyyMMdd");
                startTime  = AppUtils.getRestrictAllowedTimeStart (doorInfo.getAllowedTime());
                endTime    = AppUtils.getRestrictAllowedTimeEnd( doorInfo.getAllowedTime());
                accessWeek = doorInfo.getAccessWeek();

                curDate     = AppUtils.getRestrictDate( System.currentTimeMillis() , "yyyyMMdd" );
                String time = AppUtils.getRestrictTime( System.currentTimeMillis() , "HHmm" );

                week = AppUtils.getDayOfWeek();

                // These conversions are outside the try block, so a non-numeric string throws
                // NumberFormatException out of this method.
                int iStartDate = Integer.valueOf(startDate);
                int iEndDate   = Integer.valueOf(endDate);
                int iStartTime = Integer.valueOf(startTime);
                int iEndTime   = Integer.valueOf(endTime);
                int iCurDate   = Integer.valueOf(curDate);
                int iCurTime   = Integer.valueOf(time);

                // Example: allowed time 0900 to 1800 and current time 1830 give 1830 > 1800, so
                // the user is blocked. accessWeek holds one flag per weekday, and only the
                // character '1' at position week-1 allows today.
                if (iCurDate < iStartDate || iCurDate > iEndDate
                || iCurTime < iStartTime || iCurTime > iEndTime
                || accessWeek.substring(week - 1, week).equals("1") == false) {
                    return true;
                } else {
                    return false;
                }
            }
            case TEMP_USER:
            {
                String startDate;
                String endDate;
                String accessWeek;
                int week;

                // Temporary users have one continuous window as yyyyMMddHHmm values, which need
                // long because twelve digits overflow int, plus the same weekday flags.
                startDate  = AppUtils.getRestrictDate(doorInfo.getPeriodFr(), "yyyyMMddHHmm");
                endDate    = AppUtils.getRestrictDate(doorInfo.getPeriodTo(), "yyyyMMddHHmm");
                accessWeek = doorInfo.getAccessWeek();

                week = AppUtils.getDayOfWeek();

                String curDate = AppUtils.getRestrictDate( System.currentTimeMillis() , "yyyyMMddHHmm" );

                long iStartDate = Long.valueOf(startDate);
                long iEndDate   = Long.valueOf(endDate);
                long iCurDate   = Long.valueOf(curDate);

                if (iCurDate < iStartDate || iCurDate > iEndDate
                || accessWeek.substring(week - 1, week).equals("1") == false) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
    /**
     * A refused or missing door is set to NORMAL but INGRESS, so canTriggerOpen will not retry it
     * until it has left and come back. On success the entry notice is shown, the action starts
     * with the door's stored smart settings, and the door becomes ACTIVATE.
     */
    private void startSmartEvsaToOpen(SmartEvsaToInfo evsaToInfo) {
        PermissionRelatedDataModel doorInfo = DoorListData.getDoorInfo(evsaToInfo.getDoorId());
        if (doorInfo == null || !canAutoOpen(doorInfo)) {
            evsaToInfo.setState(SmartOpenState.NORMAL);
            evsaToInfo.setGeofenceState(GeofenceState.INGRESS);
            return;
        }

        showRadiusInMessage(evsaToInfo );

        SmartEvsaToData smartEvsaToData = AppInfo.getInstance(context).getSmartEvsaToData(evsaToInfo.getDoorId());
        SmartEvsaToAction.smartEvsaToStart(context,  doorInfo, smartEvsaToData);

        evsaToInfo.setState(SmartOpenState.ACTIVATE);
        evsaToInfo.setGeofenceState(GeofenceState.INGRESS);
    }

    /**
     * The request is asynchronous. On SUCCESS the shared door list is replaced, then only the
     * requested door's info is refreshed and opening is retried. Failures and other result types
     * are ignored, and the door stays in whatever state it had.
     */
    private void requestDoorPermissions(long doorId) {
        String msg = String.format(Locale.getDefault(), " 1. requestDoorPermissions doorId = %d ", doorId);
        DLog.d(msg);
        LogFile.saveLogAndView(context, msg);

        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object body) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) body;
                ResultType resultType = response.getResultType();
                if (resultType == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> doorList = response.getData();
                    DoorListData.setList(context, doorList);

                    // The outer break after the first matching id means at most one info is
                    // refreshed and only one open is attempted for each response.
                    for (PermissionRelatedDataModel doorInfo : doorList) {
                        if (doorId != doorInfo.getDoorId()) {
                            continue;
                        }

                        for (SmartEvsaToInfo info : smartEvsaToList) {
                            if (doorInfo.getDoorId() != info.getDoorId()) {
                                continue;
                            }
                            info.setData(context, doorInfo);
                            startSmartEvsaToOpen(info);
                            String localMsg = String.format(Locale.getDefault(), " 2. requestDoorPermissions doorId = %d doorName = %s", doorInfo.getDoorId(), doorInfo.getDoorName());
                            DLog.d(localMsg);
                            LogFile.saveLogAndView(context, localMsg);
                            break;
                        }
                        break;
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {
            }
        });
    }

    /**
     * The message resource is formatted with the current time and the door name, stored on the
     * info, and shown as notification type 200.
     */
    private void showRadiusInMessage(SmartEvsaToInfo info) {
        Date   curDate = Calendar.getInstance().getTime();
        String msg     = String.format(Locale.getDefault(),
                         context.getResources().getString(R.string.smart_evsato_radius_in_msg),
                                        AppUtils.convertTimeString(curDate),
                                        info.getDoorName());
        info.setMessageTime( curDate.getTime() );
        info.setMessage(msg);
        DLog.d( msg );
        LogFile.saveLogAndView(context, msg);
        NotificationMsg.getInstance(context).viewMsg(200, info);
    }

    /**
     * Same as showRadiusInMessage but with the radius-out text and notification type 201.
     */
    private void showRadiusOutMessage(SmartEvsaToInfo info) {
        Date   curDate = Calendar.getInstance().getTime();
        String msg     = String.format(Locale.getDefault(),
                         context.getResources().getString(R.string.smart_evsato_radius_out_msg),
                                         AppUtils.convertTimeString(curDate), info.getDoorName());
        DLog.d( msg );
        LogFile.saveLogAndView(context, msg);
        info.setMessageTime( curDate.getTime() );
        info.setMessage(msg);
        NotificationMsg.getInstance(context).viewMsg(201, info);
    }

    /**
     * Disables smart open for the pushed door and records the other action time for its BLE MAC.
     */
    public boolean smartEvsaToStopDataSet(PushDataModel pushData) {
        // Returns false, changing nothing, when the pushed door is not in the watched list.
        SmartEvsaToInfo info = findInfoByDoorId(pushData.getDoorId());
        if (info == null) {
            return false;
        }
        info.setState(SmartOpenState.DISABLE);
        String bLEMac = info.getBleMac();
        // The push time is converted to epoch milliseconds before it is stored against the door's
        // BLE MAC.
        long msgTime = pushData.getMsgTime().getTime();
        SmartEvsaToAction.setOtherLastActionTime(context, bLEMac, msgTime);
        return true;
    }

    /**
     * Disables one door and cancels its running action. Returns false when the door is not being
     * watched.
     */
    public boolean onAutoOpenCheckStop(long doorId) {
        SmartEvsaToInfo info = findInfoByDoorId(doorId);
        if (info == null) {
            return false;
        }
        DLog.d("[SmartOpenTest] doorId = " + info.getDoorId() + " state = " + info.getState() );

        info.setState(SmartOpenState.DISABLE);
        SmartEvsaToAction.smartEvsaToCancel(DoorListData.getDoorInfo(doorId));
        return true;
    }

    /**
     * Disables and cancels every door, then stops activity recognition and the trigger filter. A
     * provider that is already running is left for its timeout to stop.
     */
    public void onAutoOpenCheckStopAll() {
        if (smartEvsaToList == null) {
            return;
        }
        for (SmartEvsaToInfo info : smartEvsaToList) {
            info.setState(SmartOpenState.DISABLE);
            SmartEvsaToAction.smartEvsaToCancel(DoorListData.getDoorInfo(info.getDoorId()));
        }
        stopMonitoring();
    }

    /**
     * Returns true when the list must be rebuilt. Only smart-open doors count. A null list or no
     * smart-open doors clears the old list in place and returns false. A different count, a door
     * id missing from the old list, or any change in location, radius, open time, magic radius,
     * wait time or one-touch setting returns true.
     */
    private boolean updateInfoList(Context context, List<SmartEvsaToInfo> oldList, List<PermissionRelatedDataModel> newList) {
        if (oldList == null) {
            oldList = new ArrayList<>();
        }

        if( newList == null ) {
            oldList.clear();
            return false;
        }

        List<SmartEvsaToInfo> tempList = new ArrayList<>();
        for (PermissionRelatedDataModel doorData : newList) {
            SmartEvsaToData smartEvsaToData = AppInfo.getInstance( this.context ).getSmartEvsaToData(doorData.getDoorId());
            if( !smartEvsaToData.getSmartOpen() ) {
                continue;
            }
            SmartEvsaToInfo smartEvsaTo = new SmartEvsaToInfo();
            smartEvsaTo.setData(context, doorData, smartEvsaToData);
            tempList.add(smartEvsaTo);
        }
        if( tempList.size() == 0 ){
            oldList.clear();
            return false;
        }

        if (tempList.size() != oldList.size()) {
            return true;
        }

        boolean oldListLength       = true;
        boolean dataChanged         = false;
        for (SmartEvsaToInfo temp : tempList) {
            boolean matched = false;
            for (SmartEvsaToInfo old : oldList) {
                if( temp.getDoorId() == old.getDoorId() ) {
                    matched = true;
                    if (temp.getLocLat()      == old.getLocLat()    &&
                        temp.getLocLong()     == old.getLocLong()   &&
                        temp.getRadius()      == old.getRadius()    &&
                        temp.getOpenTime()    == old.getOpenTime()  &&
                        temp.getRadiusMagic() == old.getRadiusMagic() &&
                        temp.getWaitTime()    == old.getWaitTime()  &&
                        temp.getOneTouchOpen()== old.getOneTouchOpen()) {
                        continue;
                    }
                    dataChanged = true;
                }
            }
            if( !matched ){
                oldListLength = false;
            }
        }

        if( oldListLength == false || dataChanged == true ){
            return true;
        }
        return false;
    }

    /**
     * Makes new info objects for smart-open doors only, so no per-door state held on the previous
     * objects, such as the last fix or geofence state, is carried over.
     */
    private List<SmartEvsaToInfo> buildInfoList(List<PermissionRelatedDataModel> doorList) {
        List<SmartEvsaToInfo> tempList = new ArrayList<>();

        for (PermissionRelatedDataModel doorData : doorList) {
            SmartEvsaToData smartEvsaToData = AppInfo.getInstance( context ).getSmartEvsaToData(doorData.getDoorId());
            if( !smartEvsaToData.getSmartOpen() ) {
                continue;
            }
            SmartEvsaToInfo smartEvsaTo = new SmartEvsaToInfo();
            smartEvsaTo.setData(context, doorData, smartEvsaToData);
            tempList.add(smartEvsaTo);
        }

        return tempList;
    }

    /**
     * Side effect: the matched door is set to DISABLE before it is returned, so callers only
     * looking up a door also disable it. Returns null for a null MAC or list, or when nothing
     * matches.
     */
    private SmartEvsaToInfo findInfoByBleMac(String bleMac) {
        SmartEvsaToInfo info = null;
        if (smartEvsaToList == null || bleMac == null) {
            return null;
        }

        for (int j = 0; j < smartEvsaToList.size(); ++j) {
            SmartEvsaToInfo temp = smartEvsaToList.get(j);
            if (temp != null && temp.getBleMac().equals(bleMac)) {
                info = temp;
                info.setState(SmartOpenState.DISABLE);
                break;
            }
        }
        return info;
    }

    /**
     * Like findInfoByBleMac, a match is set to DISABLE as part of the lookup.
     */
    @Nullable
    private SmartEvsaToInfo findInfoByDoorId(long doorId) {
        if (smartEvsaToList == null) {
            return null;
        }
        SmartEvsaToInfo info = null;
        for (int j = 0; j < smartEvsaToList.size(); ++j) {
            SmartEvsaToInfo temp = smartEvsaToList.get(j);
            if ((temp.getDoorId() == doorId)) {
                info = temp;
                info.setState(SmartOpenState.DISABLE);
                break;
            }
        }
        return info;
    }

    private boolean hasInfos(List<SmartEvsaToInfo> infoList) {
        if (infoList == null) {
            return false;
        }
        return infoList.size() > 0;
    }

    /**
     * Caches the id, name and coordinates of each smart-open door, so loadSmartEvsaToFromCache can
     * rebuild the list when DoorListData has no list.
     */
    private void saveDoorInfoList(List<PermissionRelatedDataModel> doorList) {
        if (doorList == null ) {
            return;
        }
        List<SmartEvsaToDoorInfo> smartEvsaToDoorInfoList = new ArrayList<>();
        for (PermissionRelatedDataModel doorData : doorList) {
            SmartEvsaToData smartEvsaToData = AppInfo.getInstance(context).getSmartEvsaToData(doorData.getDoorId());
            if( smartEvsaToData.getSmartOpen() == false ){
                continue;
            }
            SmartEvsaToDoorInfo smartEvsaToDoorInfo = new SmartEvsaToDoorInfo();
            smartEvsaToDoorInfo.setDoorId(smartEvsaToData.getDoorId());
            smartEvsaToDoorInfo.setDoorName(doorData.getDoorName());
            smartEvsaToDoorInfo.setLocLat(Double.valueOf(doorData.getLocLat()));
            smartEvsaToDoorInfo.setLocLong(Double.valueOf(doorData.getLocLong()));
            smartEvsaToDoorInfoList.add(smartEvsaToDoorInfo);
        }
        AppInfo.getInstance(context).setSmartEvsaToDoorInfoList(smartEvsaToDoorInfoList);
    }

    /**
     * Rebuilds only when updateInfoList reports a change. Because a rebuild replaces every door
     * object, the pending ingress and egress samples for the old objects are cleared with it.
     */
    private void refreshSmartEvsaToList(List<PermissionRelatedDataModel> doorList) {
        boolean dataChanged = updateInfoList(context, smartEvsaToList, doorList);
        if ( dataChanged == false) {
            if (smartEvsaToList == null) {
                DLog.d("[smartEvsaToChange] 1-1. smartEvsaToList = null");
            } else {
                DLog.d("[smartEvsaToChange] 1-1. smartEvsaToList.size() = " + smartEvsaToList.size());
            }
            return;
        }
        if (smartEvsaToList == null) {
            DLog.d("[smartEvsaToChange] 1-2. smartEvsaToList = null");
        } else {
            DLog.d("[smartEvsaToChange] 1-2. smartEvsaToList.size() = " + smartEvsaToList.size());
        }
        smartEvsaToList = buildInfoList(doorList);
        clearEventLists();

        if (smartEvsaToList == null) {
            DLog.d("[smartEvsaToChange] 1-3. smartEvsaToList = null");
        } else {
            DLog.d("[smartEvsaToChange] 1-3. smartEvsaToList.size() = " + smartEvsaToList.size());
        }
    }
    /**
     * Reuses the existing list object and always rebuilds it from the cache, applying the current
     * smart-open setting of each door, so any per-door state is reset.
     */
    private void loadSmartEvsaToFromCache() {
        List<SmartEvsaToDoorInfo> list = AppInfo.getInstance(context).getSmartEvsaToDoorInfoList();
        if( smartEvsaToList == null ){
            smartEvsaToList = new ArrayList<> ();
        }
        smartEvsaToList.clear();
        for (SmartEvsaToDoorInfo doorInfo : list) {
            SmartEvsaToData smartEvsaToData = AppInfo.getInstance(context).getSmartEvsaToData(doorInfo.getDoorId());
            DLog.d(String.format(Locale.getDefault(),
                    "[setAutoOpenDoorListProcessBuff] smartEvsaToData = %d, getOperationMode = %s getSmartOpen = %b",
                    smartEvsaToData.getDoorId(),
                    smartEvsaToData.getOperationMode(), smartEvsaToData.getSmartOpen()));
            if (smartEvsaToData.getSmartOpen() == false) {
                continue;
            }
            SmartEvsaToInfo smartEvsaToInfo = new SmartEvsaToInfo();
            smartEvsaToInfo.setData(context, doorInfo, smartEvsaToData);
            smartEvsaToList.add(smartEvsaToInfo);
        }
    }

    /**
     * Main entry after door data changes. The list is refreshed from the live door list, or loaded
     * from the cache when there is none. Monitoring is stopped and started again so the trigger
     * filter receives the new list; an empty list only stops it.
     */
    public void autoOpenDoorProcessApply() {
        List<PermissionRelatedDataModel> doorList = DoorListData.getList();
        if (doorList != null) {
            saveDoorInfoList(doorList);     //캐쉬에 저장

            refreshSmartEvsaToList(doorList); //smartEvsaToList 갱신
        } else {
            loadSmartEvsaToFromCache();      //smartEvsaToList ceche에서 읽음
        }

        if (hasInfos(smartEvsaToList)) {
            stopMonitoring();

            startMonitoring();
        } else {
            stopMonitoring();
        }
    }

    /**
     * Activity recognition decides when to locate, and the trigger filter is given the current
     * door list.
     */
    private void startMonitoring() {
        startActivityRecognition();
        startTriggerFilter(context);
    }

    private void stopMonitoring() {
        stopActivityRecognition();
        stopTriggerFilter();
    }

    private void clearEventLists() {
        if (ingressList != null) {
            ingressList.clear();
        }
        if (egressList != null) {
            egressList.clear();
        }
    }

    /**
     * Same as removeEgressEvents for a single door.
     */
    private void clearEgressForDoor(long doorId) {
        removeEgressEvents(doorId);
    }

    /**
     * The filter is created once and kept, because stopTriggerFilter does not null it. Each start
     * passes the current smartEvsaToList.
     */
    private void startTriggerFilter(Context context) {
        if( triggerFilter == null ){
            triggerFilter = new TriggerFilterService(context);
        }
        triggerFilter.start(smartEvsaToList);
    }

    private void stopTriggerFilter() {
        if (triggerFilter != null) {
            triggerFilter.stop();
        }
    }

    /**
     * Labels used only in log messages. Unlisted types fall back to "none".
     */
    private String getActivityName(int detectedActivityType) {
        String type = "none";
        switch (detectedActivityType) {

            case DetectedActivity.IN_VEHICLE:   type = "In Vehicle"; break;
            case DetectedActivity.ON_BICYCLE:   type = "On Bicycle"; break;
            case DetectedActivity.ON_FOOT:      type = "On Foot"; break;
            case DetectedActivity.RUNNING:      type = "Running"; break;
            case DetectedActivity.STILL:        type = "Still"; break;
            case DetectedActivity.TILTING:      type = "Tilting"; break;
            case DetectedActivity.UNKNOWN:      type = "Unknown"; break;
            case DetectedActivity.WALKING:      type = "Walking"; break;
            default:                            type = "none"; break;
        }
        return type;
    }

    /**
     * A speed of 0 is replaced by 1 to avoid division by zero. The result is true when
     * distance/speed is greater than range. Example: distance 300, speed 10 and range 20 give 30 >
     * 20, so true.
     */
    private boolean exceedsThreshold(int speed, float distance, float range) {
        if( speed == 0 ){
            speed = 1;
        }
        return  !(distance/(float)speed <= range);
    }

}
