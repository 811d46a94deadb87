/*
 * Stand-in for the Espressif BLE helper library's libs.espressif.ble.EspBleClient, with only the
 * members this app calls. It hands on to Android's BLE scanner.
 */
package libs.espressif.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts and stops BLE scans for ScanListeners. Each listener gets its own scan on the default
 * adapter's BluetoothLeScanner, and every result (single or batched) is forwarded to it with its
 * RSSI and raw advertisement bytes.
 */
public class EspBleClient {
    private static final Map<ScanListener, ScanCallback> scans = new HashMap<>();

    private EspBleClient() {
    }

    /**
     * False when there is no adapter or it is off, or the listener is already scanning.
     */
    public static boolean startScanBle(final ScanListener listener) {
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            return false;
        }
        ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                listener.onLeScan(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        };
        synchronized (scans) {
            if (scans.containsKey(listener)) {
                return false;
            }
            scans.put(listener, scanCallback);
        }
        scanner.startScan(scanCallback);
        return true;
    }

    public static void stopScanBle(ScanListener listener) {
        ScanCallback scanCallback;
        synchronized (scans) {
            scanCallback = scans.remove(listener);
        }
        BluetoothLeScanner scanner = getScanner();
        if (scanCallback != null && scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    private static BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }
}
