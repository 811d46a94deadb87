/*
 * Wraps the platform Wi-Fi and connectivity services for TriggerFilterService and reports through
 * wifiStateCallback. One receiver reports Wi-Fi connections with the connected BSSID, at most one
 * per second of quiet. Another receiver delivers one filtered batch of scan results for each
 * scanStart.
 */
package com.quavolio.evsato.service.smartkeywe.triggerFilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WiFiStateBroadcast {

    private Context context;
    private WifiManager wifiManager = null;
    private ConnectivityManager connectivityManager = null;
    private wifiStateCallback callback;
    /**
     * Time in ms of the last connectivity broadcast seen while on Wi-Fi, whether or not it was
     * passed on.
     */
    private long lastConnectTime = 0;

    public WiFiStateBroadcast(Context context, wifiStateCallback callback) {
        this.context = context;
        this.callback = callback;

        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is not inspected; any connectivity change counts once the active network
            // is connected Wi-Fi.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                long now = Calendar.getInstance().getTimeInMillis();

                // 재 접속시, 정해진 시간 이후에 이벤트가 처리 되도록 함.
                if(!isDebounced(now)){
                    callback.onConnected(getWiFiBSSID());
                }
            }
        }
    };

    // 1초 이내에 다시 호출되면 true
    private boolean isDebounced(long now){
        long diffTime = now - lastConnectTime;

        // Updated on every call, so a burst keeps suppressing: events at 10000, 10500, 11200 and
        // 12500 ms pass, drop (diff 500), drop (diff 700) and pass (diff 1300).
        lastConnectTime = now;

        return diffTime < 1 * 1000;
    }

    BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself on its first result, so each scanStart yields one
            // callback.
            scanStop();
            List<ScanResult> scanResults =  wifiManager.getScanResults();
            List<ScanResult> filterResults = new ArrayList<>();
            for(ScanResult result : scanResults){
                // Keeps one entry per BSSID and only signals of at least -50 dBm, so weak access
                // points are dropped.
                if(!containsBssid(filterResults,result.BSSID) && result.level >= -50){
                    filterResults.add(result);
                }
            }
            if(callback != null){
                callback.onScanResult(filterResults);
            }
        }
    };

    public interface wifiStateCallback {
        public void onConnected(String connectBssid);

        public void onScanResult(List<ScanResult> results);
    }

    public void registerBR() {
        context.registerReceiver(connectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Unregistering a receiver that is not registered throws, so the exception is swallowed to let
     * stop() run without a prior start().
     */
    public void unregisterBR() {
        try {
            context.unregisterReceiver(connectReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Returns "" instead of null when there is no connection info or BSSID, so callers can call
     * equals on the result directly.
     */
    public String getWiFiBSSID() {
        String bssid;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null)
            return "";

        bssid = wifiInfo.getBSSID();
        if (bssid == null)
            return "";

        return bssid;
    }

    /**
     * The receiver is registered before startScan so that results broadcast soon after the scan
     * are not missed.
     */
    public void scanStart(){
        context.registerReceiver(scanReceiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }

    /**
     * Must follow a scanStart whose result has not yet arrived, since unregistering a receiver
     * that is not registered throws.
     */
    public void scanStop(){
        context.unregisterReceiver(scanReceiver);
    }

    private boolean containsBssid(List<ScanResult> results, String bssid){
        for(ScanResult result : results){
            if(result.BSSID.equals(bssid)){
                return true;
            }
        }
        return false;
    }


}
