/*
 * Runs one Bluetooth LE scan for a single device address. It calls onScanned once for the first
 * matching advertisement, or onScanFailed when nothing matches within 7 seconds or no scanner is
 * available. From API 21 it uses BluetoothLeScanner with an address filter in low-latency mode;
 * older releases use the adapter-level LE scan and match the address in the callback. The timeout
 * runs on the main looper and shares the found flag with the scan callbacks, so a success
 * suppresses the failure report.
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

public class BleScan {
    private Context context;
    private BluetoothAdapter bluetoothAdapter = null;
    private CustomBleCallback callback;
    private Handler handler;
    private static final int scanTimeoutMillis = 7000;
    private BluetoothLeScanner leScanner;
    ScanSettings scanSettings;
    List<ScanFilter> scanFilters = new ArrayList<>();
    private String targetAddress;
    /**
     * Set by the first match; stops further onScanned calls and tells the timeout not to report
     * failure.
     */
    boolean found = false;

    public interface CustomBleCallback {
        void onScanned(String address);
        void onScanFailed(String address);
    }

    public BleScan(Context context, CustomBleCallback callback) {
        this.context = context;
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (Build.VERSION.SDK_INT >= 21) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }

    @SuppressWarnings("deprecation")
    public boolean startScan(final String address) {
        int permissionCheck;
        // From API 23 scan results need a location permission; without coarse location the method
        // returns false and no scan starts.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionCheck = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        targetAddress = address;
        scanForDevice(address);

        return true;
    }

    @SuppressWarnings("deprecation")
    private void scanForDevice(final String address) {
        // Drops a timeout still pending from an earlier scan so it cannot report failure against
        // this one.
        handler.removeCallbacksAndMessages(null);
        found = false;
        if (Build.VERSION.SDK_INT >= 21) {
            scanFilters.clear();
            // The address must be in the platform's upper-case colon-separated form: the builder
            // rejects other forms, and the legacy path compares with exact equals.
            ScanFilter scanFilter = new ScanFilter.Builder()
                    .setDeviceAddress(address)
                    .build();
            scanFilters.add(scanFilter);
            scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            // Fetched again for each scan because it is null while Bluetooth is off; that case
            // fails at once instead of waiting for the timeout.
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner == null) {
                callback.onScanFailed(address);
                return;
            }
            leScanner = scanner;
            leScanner.startScan(scanFilters, scanSettings, scanCallback);
            // stopScan runs even after a match has stopped the scan; failure is reported only when
            // nothing matched.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leScanner.stopScan(scanCallback);
                    if (found == false) callback.onScanFailed(targetAddress);
                }
            }, scanTimeoutMillis);
        } else {
            // The legacy scan has no filter, so every nearby device reaches leScanCallback, which
            // compares addresses.
            bluetoothAdapter.startLeScan(leScanCallback);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    if (found == false) callback.onScanFailed(targetAddress);
                }
            }, scanTimeoutMillis);
        }
    }

    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
            // device -> evsato
            if (targetAddress.equals(device.getAddress())) {
                // The same device can be seen many times; the flag reports it once and stops the
                // scan.
                if (found == false) {
                    found = true;
                    callback.onScanned(device.getAddress());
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
            // The address filter lets only the target through, so any result is a match.
            if (found == false) {
                found = true;
                callback.onScanned(result.getDevice().getAddress());
                leScanner.stopScan(scanCallback);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        // Scan errors are not passed on; the timeout then finds found still false and reports
        // onScanFailed.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };
}
