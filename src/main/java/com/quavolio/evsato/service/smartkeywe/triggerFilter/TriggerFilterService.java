/*
 * Learns, for each BLE MAC in the smart-key list, which Wi-Fi BSSIDs appear near it, stores them
 * per MAC in preferences, and answers whether the phone is now on or near one of them. start()
 * registers the connectivity receiver and hands over the list. A Wi-Fi connection records its
 * BSSID and asks for one location fix. That fix picks the MACs of entries within 50 m and starts a
 * BLE scan for them. A scanned MAC, or a failed one whose door opened within 30 minutes, gets the
 * connected BSSID added to its set, and checkTriggerFilter tests those sets against the current
 * BSSID and the latest Wi-Fi scan.
 */
package com.quavolio.evsato.service.smartkeywe.triggerFilter;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.dooraction.SmartEvsaToAction;
import com.quavolio.evsato.service.smartkeywe.data.SmartEvsaToInfo;
import com.quavolio.evsato.service.smartkeywe.location.LocationFusedCallback;
import com.quavolio.evsato.service.smartkeywe.location.LocationFusedNew;
import com.quavolio.evsato.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TriggerFilterService {

    /**
     * Static, so door-open times are shared by every instance and survive stop(); keyed by BLE
     * MAC, with values in epoch milliseconds.
     */
    private static Map<String, Long> lastDoorOpenTimes = new HashMap<>();
    /**
     * BSSID from the last debounced Wi-Fi connection; both scan callbacks store this value, and it
     * may be "" when the connection info held none.
     */
    private String connectedBssid;
    List<SmartEvsaToInfo> evsaToInfos;
    WiFiStateBroadcast wifiStateBroadcast;
    LocationFusedNew locationFused;
    BleScanAll bleScanAll;
    private Context context;
    List<ScanResult> scanResults;
    /**
     * Set by the first location fix after a connection and cleared by each onConnected, so only
     * one fix per connection can start a BLE scan.
     */
    boolean locationHandled = false;

    public TriggerFilterService(Context context) {
        this.context = context;
        wifiStateBroadcast = new WiFiStateBroadcast(context, wifiCallback);
        bleScanAll = new BleScanAll(context, bleScanCallback);
        locationFused = new LocationFusedNew(context, locationCallback);
    }

    WiFiStateBroadcast.wifiStateCallback wifiCallback = new WiFiStateBroadcast.wifiStateCallback() {
        @Override
        public void onConnected(String connectedBssid) {
            TriggerFilterService.this.connectedBssid = connectedBssid;
            // Clearing the flag here lets the first fix for this new connection through, even if a
            // fix for an earlier connection was already handled.
            locationHandled = false;
            locationFused.startLocationUpdates();
        }

        @Override
        public void onScanResult(List<ScanResult> results) {
            scanResults = results;
        }
    };

    LocationFusedCallback locationCallback = new LocationFusedCallback() {

        List<String> filterMacs;

        @Override
        public void onLocation(Location location) {
            // Updates stop before the guard, so even an ignored fix ends the location request.
            locationFused.stopLocationUpdate();

            if(locationHandled)
                return;

            locationHandled = true;

            // Null before start() or after stop(); the fix is then used up without any scan.
            if (evsaToInfos == null) {
                return;
            }

            filterMacs = new ArrayList<>();

            for (SmartEvsaToInfo info : evsaToInfos) {
                Location loc = new Location("");
                loc.setLatitude(info.getLocLat());
                loc.setLongitude(info.getLocLong());

                // distanceTo returns metres, so only entries whose stored coordinates lie under 50
                // m from the fix are scanned for.
                if (location.distanceTo(loc) < 50) {
                    filterMacs.add(info.getBleMac());
                    Log.e(getClass().getName(), " filterMac add: " + info.getBleMac());
                }
            }

            // With no nearby entry no scan starts, so neither BLE callback fires for this
            // connection.
            if (filterMacs.size() > 0) {
                bleScanAll.startScan(filterMacs);
            }
        }
    };

    BleScanAll.CustomBleCallback bleScanCallback = new BleScanAll.CustomBleCallback() {
        @Override
        public void onScanned(String bleMac) {
            Log.e(getClass().getName(), "DoorLock is scanned: " + bleMac);
            addTriggerFilter(bleMac, connectedBssid);
        }

        // Example: a MAC whose door opened 10 minutes ago gives 600000 ms, under 1800000, so the
        // BSSID is still learned; a MAC never opened reads 0, gives a huge difference and is
        // skipped.
        @Override
        public void onScanFailed(List<String> filterMacList) {
            long now = Calendar.getInstance().getTimeInMillis();

            for(String bleMac : filterMacList) {
                long diffOfmillisec = now - getLastDoorOpenTime(bleMac);

                if(diffOfmillisec < 30 * 60 * 1000) {
                    addTriggerFilter(bleMac, connectedBssid);
                }
            }
        }
    };

    /**
     * Registers only the connectivity receiver; Wi-Fi scans run only when wifiScanStart is called.
     */
    public void start(List<SmartEvsaToInfo> mSmartKeyList) {
        wifiStateBroadcast.registerBR();
        evsaToInfos = mSmartKeyList;
    }

    public void stop() {
        wifiStateBroadcast.unregisterBR();
        evsaToInfos = null;
    }

    public void wifiScanStart(){
        wifiStateBroadcast.scanStart();
    }

    /**
     * Returns true at the first match, checking the connected BSSID first and then the latest scan
     * results; each match posts a debug message with the user id, or -1 when no user model exists.
     */
    public boolean checkTriggerFilter(String bleMac) {

        String curBssid = wifiStateBroadcast.getWiFiBSSID();

        // getWiFiBSSID gives "" rather than null when no BSSID is known, which skips straight to
        // the scan check.
        if (!curBssid.equals("")) {
            Set<String> filterList = getTriggerFilterList(bleMac);

            for (String bssid : filterList) {
                if (bssid.equals(curBssid)) {
                    String msg = "Filter Wifi bleMac = " + bleMac + " bssid = " + curBssid;
                    long userId = -1;
                    if(UserData.getUserModel(context) != null){
                        userId = UserData.getUserModel(context).getUserId();
                    }
                    SmartEvsaToAction.putDebugMessage(context,userId,msg);
                    return true;
                }
            }
        }

        if(scanResults != null){

            Set<String> filterList = getTriggerFilterList(bleMac);

            for(ScanResult curResult : scanResults){
                for(String bssid : filterList){
                    if(bssid.equals(curResult.BSSID)){
                        // Results are cleared on both the match and the no-match path, so each
                        // scan batch answers at most one check.
                        scanResults.clear();
                        String msg = "Filter Wifi scan bleMac = " + bleMac + " bssid = " + bssid;
                        long userId = -1;
                        if(UserData.getUserModel(context) != null){
                            userId = UserData.getUserModel(context).getUserId();
                        }
                        SmartEvsaToAction.putDebugMessage(context,userId,msg);
                        return true;
                    }
                }
            }
            scanResults.clear();
        }
        return false;
    }

    /**
     * Adds bssid to the set stored under bleMac only when no equal entry is present, then writes
     * the set back so the preference holds it.
     */
    public void addTriggerFilter(String bleMac, String bssid) {
        Set<String> filterList = PreferencesUtil.getPreferencesStringSet(context, bleMac);

        boolean isAdd = true;
        for (String bssidFilter : filterList) {
            if (bssidFilter.equals(bssid)) {
                isAdd = false;
                break;
            }
        }

        if (isAdd) {
            filterList.add(bssid);
            PreferencesUtil.setPreferencesStringSet(context, bleMac, filterList);
        }
    }

    public Set<String> getTriggerFilterList(String bleMac) {
        return PreferencesUtil.getPreferencesStringSet(context, bleMac);
    }

    public void removeTriggerFilterList(String bleMac) {
        PreferencesUtil.removePreferencesData(context, bleMac);
    }

    public static void setLastDoorOpenTime(String bleMac) {
        long now = Calendar.getInstance().getTimeInMillis();

        TriggerFilterService.lastDoorOpenTimes.put(bleMac, now);
    }

    /**
     * For a MAC with no entry, unboxing the null map value throws NullPointerException, which is
     * caught so the result stays 0.
     */
    public static long getLastDoorOpenTime(String bleMac) {
        long lastOpenTime = 0;

        try {
            lastOpenTime = TriggerFilterService.lastDoorOpenTimes.get(bleMac);
        } catch (NullPointerException e) {
        }

        return lastOpenTime;
    }
}
