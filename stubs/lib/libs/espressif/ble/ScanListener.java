/*
 * Stand-in for the Espressif BLE helper library's libs.espressif.ble.ScanListener.
 */
package libs.espressif.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Gets each device a BLE scan started by EspBleClient.startScanBle finds.
 */
public interface ScanListener {
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
