/*
 * Stand-in for Espressif BluFi's blufi.espressif.BlufiClient (Wi-Fi setup of a device over BLE), with
 * only the members this app calls. No registry serves the library; the frames below are this
 * stand-in's own, and the Wi-Fi bridge stand-in answers them.
 */
package blufi.espressif;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.response.BlufiStatusResponse;

/**
 * Sends Wi-Fi settings to a bridge over the GATT characteristics it is given and reports the
 * bridge's answers to a BlufiCallback, on the main thread.
 * <p>
 * GATT: the app finds service {@code 0000ffff-0000-1000-8000-00805f9b34fb} and hands over its
 * characteristics {@code 0000ff01-...} (the phone writes frames to it, with response) and
 * {@code 0000ff02-...} (the bridge notifies frames on it; the app turns notifications on with
 * setCharacteristicNotification and writes no descriptor). The app forwards its GATT callbacks
 * onCharacteristicWrite and onCharacteristicChanged here. One write is out at a time: the next frame
 * goes when the previous write is confirmed.
 * <p>
 * Frame (one characteristic value each, both ways):
 * <pre>
 *   byte 0      type
 *   byte 1      payload length n (0..255)
 *   bytes 2..   payload, n bytes
 * </pre>
 * A frame must fit the ATT MTU less 3 (the app asks for an MTU of 128; an SSID is at most 32 bytes
 * and a WPA password at most 63).
 * <p>
 * Phone to bridge (written on ff01):
 * <pre>
 *   0x01 OP_MODE       [mode]           1 = station
 *   0x02 STA_SSID      SSID, UTF-8      sent when set
 *   0x03 STA_PASSWORD  password, UTF-8  sent when set
 *   0x04 CONNECT_AP    (empty)          join the access point with the settings sent
 *   0x05 CLOSE         (empty)          the phone ends the session (requestCloseConnection)
 * </pre>
 * configure(params) writes OP_MODE, STA_SSID, STA_PASSWORD, CONNECT_AP in that order and reports
 * onConfigureResult: 0 once all four are confirmed, else the failing write's GATT status (or -1 when
 * the write could not be started).
 * <p>
 * Bridge to phone (notified on ff02):
 * <pre>
 *   0x81 STATUS  [opMode][staState][SSID, UTF-8...]  staState 0 = joined the access point
 *   0x82 ERROR   [code]
 * </pre>
 * STATUS gives onDeviceStatusResponse(status 0, response); one shorter than two payload bytes gives
 * onDeviceStatusResponse(-2, null). ERROR gives onError(code). A frame whose length byte does not
 * match, or of another type, gives onError(-2).
 */
public class BlufiClient {
    private static final int TYPE_OP_MODE = 0x01;
    private static final int TYPE_STA_SSID = 0x02;
    private static final int TYPE_STA_PASSWORD = 0x03;
    private static final int TYPE_CONNECT_AP = 0x04;
    private static final int TYPE_CLOSE = 0x05;
    private static final int TYPE_STATUS = 0x81;
    private static final int TYPE_ERROR = 0x82;

    private static final int STATUS_WRITE_NOT_STARTED = -1;
    private static final int STATUS_BAD_FRAME = -2;

    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic writeCharacteristic;
    private final BluetoothGattCharacteristic notifyCharacteristic;
    private final BlufiCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ArrayDeque<byte[]> frameQueue = new ArrayDeque<>();
    private byte[] frameInFlight;
    // The CONNECT_AP frame of a configure still under way; its confirmation ends the configure.
    private byte[] lastConfigureFrame;
    private boolean closed;

    public BlufiClient(BluetoothGatt gatt, BluetoothGattCharacteristic writeCharacteristic,
                       BluetoothGattCharacteristic notifyCharacteristic, BlufiCallback callback) {
        this.gatt = gatt;
        this.writeCharacteristic = writeCharacteristic;
        this.notifyCharacteristic = notifyCharacteristic;
        this.callback = callback;
    }

    public synchronized void configure(BlufiConfigureParams params) {
        if (closed) {
            return;
        }
        frameQueue.add(frame(TYPE_OP_MODE, new byte[]{(byte) params.getOpMode()}));
        if (params.getStaSSID() != null) {
            frameQueue.add(frame(TYPE_STA_SSID, params.getStaSSID().getBytes(StandardCharsets.UTF_8)));
        }
        if (params.getStaPassword() != null) {
            frameQueue.add(frame(TYPE_STA_PASSWORD, params.getStaPassword().getBytes(StandardCharsets.UTF_8)));
        }
        lastConfigureFrame = frame(TYPE_CONNECT_AP, new byte[0]);
        frameQueue.add(lastConfigureFrame);
        writeNextFrame();
    }

    public synchronized void requestCloseConnection() {
        if (closed) {
            return;
        }
        frameQueue.add(frame(TYPE_CLOSE, new byte[0]));
        writeNextFrame();
    }

    /**
     * Ends this client: queued frames are dropped and the callback hears nothing more. The GATT
     * stays the app's to close.
     */
    public synchronized void close() {
        closed = true;
        frameQueue.clear();
        frameInFlight = null;
        lastConfigureFrame = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (!characteristic.getUuid().equals(writeCharacteristic.getUuid())) {
            return;
        }
        synchronized (this) {
            if (closed || frameInFlight == null) {
                return;
            }
            byte[] written = frameInFlight;
            frameInFlight = null;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                writeFailed(status);
                return;
            }
            if (written == lastConfigureFrame) {
                lastConfigureFrame = null;
                postConfigureResult(0);
            }
            writeNextFrame();
        }
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (!characteristic.getUuid().equals(notifyCharacteristic.getUuid())) {
            return;
        }
        byte[] value = characteristic.getValue();
        synchronized (this) {
            if (closed) {
                return;
            }
        }
        if (value == null || value.length < 2 || value.length != 2 + (value[1] & 0xff)) {
            postError(STATUS_BAD_FRAME);
            return;
        }
        byte[] payload = Arrays.copyOfRange(value, 2, value.length);
        switch (value[0] & 0xff) {
            case TYPE_STATUS:
                if (payload.length < 2) {
                    postStatusResponse(STATUS_BAD_FRAME, null);
                } else {
                    String ssid = new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8);
                    postStatusResponse(0, new BlufiStatusResponse(payload[0] & 0xff, payload[1] & 0xff, ssid));
                }
                break;
            case TYPE_ERROR:
                postError(payload.length > 0 ? payload[0] & 0xff : STATUS_BAD_FRAME);
                break;
            default:
                postError(STATUS_BAD_FRAME);
                break;
        }
    }

    private static byte[] frame(int type, byte[] payload) {
        if (payload.length > 255) {
            throw new IllegalArgumentException("BluFi payload longer than 255 bytes");
        }
        byte[] frame = new byte[2 + payload.length];
        frame[0] = (byte) type;
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        return frame;
    }

    // Called holding the lock. The GATT may confirm the write before writeCharacteristic returns
    // (onCharacteristicWrite then runs on this thread), so the frame is marked as out first.
    private void writeNextFrame() {
        if (closed || frameInFlight != null || frameQueue.isEmpty()) {
            return;
        }
        byte[] frame = frameQueue.poll();
        frameInFlight = frame;
        writeCharacteristic.setValue(frame);
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            frameInFlight = null;
            writeFailed(STATUS_WRITE_NOT_STARTED);
        }
    }

    // Called holding the lock: the rest of the queue is dropped, and a configure under way fails.
    private void writeFailed(int status) {
        frameQueue.clear();
        if (lastConfigureFrame != null) {
            lastConfigureFrame = null;
            postConfigureResult(status);
        }
    }

    private void postConfigureResult(final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConfigureResult(BlufiClient.this, status);
            }
        });
    }

    private void postStatusResponse(final int status, final BlufiStatusResponse response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDeviceStatusResponse(BlufiClient.this, status, response);
            }
        });
    }

    private void postError(final int errCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(BlufiClient.this, errCode);
            }
        });
    }
}
