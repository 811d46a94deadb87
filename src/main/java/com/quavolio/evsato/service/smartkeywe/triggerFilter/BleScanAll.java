/*
 * Runs one Bluetooth LE scan for a list of device addresses and calls onScanned for each address
 * the first time it is seen. Each match removes its address from targetAddresses, which is the
 * caller's own list, so the list must be modifiable and it shrinks as devices appear. When the
 * list empties, found is set and scanning stops. If 10 seconds pass first, the main-looper timeout
 * stops the scan and passes the still-unseen addresses to onScanFailed. From API 21 there is one
 * address filter per entry in low-latency mode; older releases scan unfiltered and match in the
 * callback.
 */
package com.quavolio.evsato.service.smartkeywe.triggerFilter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

public class BleScanAll {
    private Context context;
    private BluetoothAdapter bluetoothAdapter = null;
    private CustomBleCallback callback;
    private Handler handler;
    private static final int scanTimeoutMillis = 10000;
    private BluetoothLeScanner leScanner;
    ScanSettings scanSettings;
    List<ScanFilter> scanFilters = new ArrayList<>();
    private List<String> targetAddresses;
    /**
     * Set only once every address has been seen; until then the timeout still reports the
     * remainder.
     */
    boolean found = false;

    public interface CustomBleCallback {
        void onScanned(String address);
        void onScanFailed(List<String> addresses);
    }

    public BleScanAll(Context context, CustomBleCallback callback) {
        this.context = context;
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (Build.VERSION.SDK_INT >= 21) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }

    /**
     * Returns false without scanning when coarse location permission is missing on API 23 and
     * later.
     */
    @SuppressWarnings("deprecation")
    public boolean startScan(final List<String> addresses) {
        int permissionCheck;
        if (Build.VERSION.SDK_INT >= 23) {
            permissionCheck = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        targetAddresses = addresses;
        scanForDevices(addresses);

        return true;
    }

    @SuppressWarnings("deprecation")
    private void scanForDevices(final List<String> addresses) {
        found = false;
        // Drops a timeout still pending from an earlier scan so it cannot report against this
        // list.
        handler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= 21) {
            scanFilters.clear();
            // With an empty list no filter is added, so the first result from any device meets the
            // empty-list check and ends the scan without either callback.
            for (String address : addresses) {
                ScanFilter scanFilter = new ScanFilter.Builder()
                        .setDeviceAddress(address)
                        .build();
                scanFilters.add(scanFilter);
            }
            scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner == null) {
                // Nothing has been removed yet, so the whole list is reported.
                callback.onScanFailed(addresses);
                return;
            }
            leScanner = scanner;
            leScanner.startScan(scanFilters, scanSettings, scanCallback);
            // Stops the scan even if it already ended. found is false whenever some address is
            // unseen, and the list then holds only those.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leScanner.stopScan(scanCallback);
                    if (found == false) callback.onScanFailed(targetAddresses);
                }
            }, scanTimeoutMillis);
        } else {
            // The legacy scan has no filter, so every nearby device reaches leScanCallback.
            bluetoothAdapter.startLeScan(leScanCallback);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    if (found == false) callback.onScanFailed(targetAddresses);
                }
            }, scanTimeoutMillis);
        }
    }

    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
            // device -> evsato
            if (found == false) {
                for (String address : targetAddresses) {
                    if (address.equals(device.getAddress())) {
                        callback.onScanned(device.getAddress());
                        // The break right after remove is required: continuing the for-each over
                        // the changed list would throw ConcurrentModificationException.
                        targetAddresses.remove(address);
                        break;
                    }
                }
                // A device seen again no longer matches once its address is removed, so each
                // address is reported once; an address listed twice is reported twice.
                if (targetAddresses.size() == 0) {
                    found = true;
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
        }
    };

    @RequiresApi(21)
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Several filters are active, so the result's address is looked up to find which
            // target it was.
            if (found == false) {
                for (String address : targetAddresses) {
                    if (address.equals(result.getDevice().getAddress())) {
                        callback.onScanned(result.getDevice().getAddress());
                        targetAddresses.remove(address);
                        break;
                    }
                }
                if (targetAddresses.size() == 0) {
                    found = true;
                    leScanner.stopScan(scanCallback);
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        // Scan errors are not passed on; the timeout later reports all addresses still unseen.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };
}
