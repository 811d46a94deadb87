package com.evsato.stub.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for a Wi-Fi bridge (a device), for the tests and the start. Under Robolectric's
 * Bluetooth shadows it advertises its serial number as its name to the phone's BLE scan, and when
 * the app connects to its address it offers the BluFi GATT service: it takes the Wi-Fi settings the
 * phone writes, tries to join that network among those in its reach (the public map networks) and
 * reports its status. The frames are those of the BluFi stand-in (the layout at the top of
 * stubs/lib/blufi/espressif/BlufiClient.java). It answers on the main looper, so a test idles the
 * main looper to wait.
 */
public class StubWifiBridge {

    private static final UUID SERVICE = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    private static final int OP_MODE = 0x01, STA_SSID = 0x02, STA_PASSWORD = 0x03, CONNECT_AP = 0x04,
            CLOSE = 0x05, STATUS = 0x81, ERROR = 0x82;
    /** staState in STATUS: joined, or could not join (no such network in reach, or a wrong password). */
    private static final int JOINED = 0, NOT_JOINED = 1;
    /** ERROR's code for a frame the bridge cannot read. */
    private static final int BAD_FRAME = 1;

    /** The Wi-Fi networks in the bridge's reach: SSID to password. */
    public final Map<String, String> networks = new LinkedHashMap<>();
    /** The settings the phone last wrote. */
    public int opMode;
    public String staSsid;
    public String staPassword;
    /** Whether the bridge is on the network staSsid names. */
    public boolean joined;

    public final String serialNo;
    public final String mac;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Switches the bridge on in range of the phone, whose Bluetooth LE it switches on; it
     * advertises until the test ends.
     * @param serialNo the bridge's serial number, its BLE name ("GTDLKBRD...")
     */
    public StubWifiBridge(String serialNo, String mac) {
        this.serialNo = serialNo;
        this.mac = mac.toUpperCase(Locale.US);

        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(this.mac);
        shadowOf(device).setName(serialNo);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        advertise(adapter.getBluetoothLeScanner(), device);
    }

    // The advertisement (flags, the BluFi service, the complete name) goes to the scans to come
    // and to those under way.
    private void advertise(BluetoothLeScanner scanner, BluetoothDevice device) {
        byte[] name = serialNo.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[] {2, ScanRecord.DATA_TYPE_FLAGS, 0x06, 3,
                ScanRecord.DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE, (byte) 0xff, (byte) 0xff}, 0, 7);
        data.write(name.length + 1);
        data.write(ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE);
        data.write(name, 0, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(data.toByteArray()), -55,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadow = shadowOf(scanner);
        shadow.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : shadow.getActiveScans()) {
            if (scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    // connectGatt on the bridge's address: offer the service; the link comes up once connectGatt
    // has returned, as over the air.
    private void accept(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);

        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback(), notify));
        main.post(() -> {
            BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, gatt.getDevice());
            shadow.notifyConnection(mac);
        });
    }

    private void receive(Link l, byte[] frame) {
        if (!l.up) {
            return;
        }
        if (frame == null || frame.length < 2 || frame.length != 2 + (frame[1] & 0xff)) {
            l.send(ERROR, new byte[] {BAD_FRAME});
            return;
        }
        byte[] payload = Arrays.copyOfRange(frame, 2, frame.length);
        switch (frame[0] & 0xff) {
            case OP_MODE:
                opMode = payload.length > 0 ? payload[0] : 0;
                break;
            case STA_SSID:
                staSsid = new String(payload, StandardCharsets.UTF_8);
                break;
            case STA_PASSWORD:
                staPassword = new String(payload, StandardCharsets.UTF_8);
                break;
            case CONNECT_AP:
                // a station joins a network in reach whose password it was given
                joined = opMode == 1 && staSsid != null && networks.containsKey(staSsid)
                        && networks.get(staSsid).equals(staPassword == null ? "" : staPassword);
                byte[] ssid = (staSsid == null ? "" : staSsid).getBytes(StandardCharsets.UTF_8);
                byte[] status = new byte[2 + ssid.length];
                status[0] = (byte) opMode;
                status[1] = (byte) (joined ? JOINED : NOT_JOINED);
                System.arraycopy(ssid, 0, status, 2, ssid.length);
                l.send(STATUS, status);
                break;
            case CLOSE:
                // the phone is done: the bridge drops the link
                shadowOf(l.gatt).notifyDisconnection(mac);
                break;
            default:
                l.send(ERROR, new byte[] {BAD_FRAME});
                break;
        }
    }

    /**
     * The radio link to one gatt of the app: it hands the shadow's callbacks on to the app, takes
     * the app's writes to the bridge, carries the bridge's notifications back and goes down once.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback phone;
        final BluetoothGattCharacteristic notify;
        boolean up;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.phone = phone;
            this.notify = notify;
        }

        void send(int type, byte[] payload) {
            if (!up) {
                return;
            }
            byte[] frame = new byte[2 + payload.length];
            frame[0] = (byte) type;
            frame[1] = (byte) payload.length;
            System.arraycopy(payload, 0, frame, 2, payload.length);
            notify.setValue(frame);
            phone.onCharacteristicChanged(gatt, notify);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothProfile.STATE_CONNECTED && !up) {
                return;
            }
            up = newState == BluetoothProfile.STATE_CONNECTED;
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            phone.onMtuChanged(g, mtu, status);
        }

        // The frame is taken before the write is confirmed: the app writes its next frame from
        // the confirmation, and the frames must reach the bridge in their order.
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] frame = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            main.post(() -> receive(this, frame));
            phone.onCharacteristicWrite(g, characteristic, status);
        }
    }
}
