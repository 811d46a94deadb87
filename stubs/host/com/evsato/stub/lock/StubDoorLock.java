package com.evsato.stub.lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for a door lock (a device), for the tests and the start. Under Robolectric's Bluetooth
 * shadows it plays the lock at one MAC address: when the app connects to that address it offers
 * the lock's GATT service, runs the key handshake and answers every command ConnectToDevice sends
 * from its own state (the public fields, which a test sets and reads back). Its frames and keys
 * are those of the native library's stand-in (stubs/lib/jni/evsato-sdk-doorlock-lib.c, a layout of
 * its own); each reply puts its values where ConnectToDevice reads them. The app's writes come from
 * its poll thread; the lock answers on the main looper, so a test idles the main looper to wait.
 */
public class StubDoorLock {

    private static final UUID SERVICE = UUID.fromString("50910001-C567-11E5-8822-0002A5D5C51B");
    private static final UUID COMMAND = UUID.fromString("50910002-C567-11E5-8822-0002A5D5C51B");
    private static final UUID NOTIFY = UUID.fromString("50910003-C567-11E5-8822-0002A5D5C51B");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int HEADER = 5, BLOCK = 16, BANKS = 20, TO_LOCK = 1, FROM_LOCK = 2;
    private static final int DOOR_STATUS = 2, DOOR_OPEN = 3, DOOR_CLOSE = 4, OTP_SET = 5,
            OTP_CLEAR = 6, OTP_CONFIRM = 7, PASSWORD_SET = 9, ONE_TOUCH = 10, DOOR_MODE = 16,
            DISCONNECT = 18, EKEY_REGISTER = 32, EKEY_VERIFY = 48, EKEY_RENEWAL = 49,
            EKEY_CLEAR = 50, BANKS_INFO = 64, PASSCODE_SET = 65, PASSCODE_DEL = 66,
            PASSCODE_GET = 67, CARD_SET = 68, CARD_DEL = 69, INFO_GET = 70, INFO_SET = 71,
            TIME_SET = 80, HELLO = 0xA1, WELCOME = 0xA2, START = 0xA3;
    private static final int WAIT_APP_NUMBER = 0, WAIT_WELCOME = 1, SESSION = 2;

    /** The registered eKey; null puts the lock in registration mode. */
    public byte[] eKey;
    public boolean locked = true;
    /** The door leaf stands open; only a hand changes it. */
    public boolean opened;
    public boolean lowBattery;
    /** The bolt is blocked: lock and unlock leave it where it is and report JAMMED. */
    public boolean jammed;
    /** Bank number to the 5 passcode bytes (hex digits padded with F); bank 0 is the master. */
    public final Map<Integer, byte[]> passcodes = new TreeMap<>();
    /** Bank number to the 5-byte id of a card or of a phone's NFC. */
    public final Map<Integer, byte[]> cards = new TreeMap<>();
    public byte[] oneTimePassword;
    public byte[] doorPassword;
    /** Authentication 1 on, 2 off; volume 1-7; restore lock 1 auto, 2 manual; relock seconds. */
    public int authentication = 1, volume = 3, restoreLock = 1, reLockTime = 5;
    /** The time last set: date [0..2], time [3..5]. */
    public byte[] dateTime;
    public int rssi = -60;
    /** The MAC its common key comes from: another than its own (a swapped board) fails the handshake. */
    public String keyMac;

    public final String mac;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private Link link;

    /**
     * Puts the lock in range of the phone, whose Bluetooth LE it switches on.
     * @param mac the lock's address, as the app's door data holds it
     */
    public StubDoorLock(String mac) {
        this.mac = mac.toUpperCase(Locale.US);
        this.keyMac = this.mac;

        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(this.mac)).setGattConnectionInterceptor(this::accept);
    }

    public boolean isConnected() {
        return link != null && link.up;
    }

    /** The lock leaves the phone's range: the link drops. */
    public void outOfRange() {
        if (isConnected()) {
            shadowOf(link.gatt).notifyDisconnection(mac);
        }
    }

    // connectGatt on the lock's address: offer the service; the link comes up once connectGatt
    // has returned, as over the air.
    private void accept(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);

        link = new Link(gatt, shadow.getGattCallback(), notify);
        shadow.setGattCallback(link);
        main.post(() -> {
            BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, gatt.getDevice());
            shadow.notifyConnection(mac);
        });
    }

    private void receive(Link l, byte[] frame) throws GeneralSecurityException {
        if (!l.up || frame == null) {
            return;
        }
        // the one frame sent in the clear
        if (frame.length == HEADER && frame[4] == DISCONNECT) {
            shadowOf(l.gatt).notifyDisconnection(mac);
            return;
        }
        if (frame.length != BLOCK) {
            return;
        }

        switch (l.step) {
            case WAIT_APP_NUMBER:
                byte[] commonKey = derive('C', macBytes(keyMac));
                byte[] appNumber = Arrays.copyOf(aes(Cipher.DECRYPT_MODE, commonKey, frame), 8);
                byte[] doorNumber = new byte[8];
                random.nextBytes(doorNumber);
                l.appKey = derive('A', appNumber, doorNumber);
                l.doorKey = derive('D', appNumber, doorNumber);
                l.send(aes(Cipher.ENCRYPT_MODE, commonKey, Arrays.copyOf(doorNumber, BLOCK)));
                l.send(aes(Cipher.ENCRYPT_MODE, l.doorKey, reply(HELLO)));
                l.step = WAIT_WELCOME;
                break;
            case WAIT_WELCOME:
                byte[] welcome = aes(Cipher.DECRYPT_MODE, l.appKey, frame);
                if (!isToLock(welcome) || (welcome[4] & 0xff) != WELCOME) {
                    shadowOf(l.gatt).notifyDisconnection(mac);
                    return;
                }
                l.send(aes(Cipher.ENCRYPT_MODE, l.doorKey, reply(START)));
                l.step = SESSION;
                break;
            default:
                byte[] command = aes(Cipher.DECRYPT_MODE, l.appKey, frame);
                byte[] answer = isToLock(command) ? answer(command) : null;
                if (answer != null) {
                    l.send(aes(Cipher.ENCRYPT_MODE, l.doorKey, answer));
                }
                break;
        }
    }

    private byte[] answer(byte[] c) throws GeneralSecurityException {
        byte[] r = reply(c[4] & 0xff);
        byte[] payload = Arrays.copyOfRange(c, HEADER, HEADER + c[3]);
        // commands on a bank carry its number first, then the bank's bytes
        int bank = c[5];
        byte[] entry = Arrays.copyOfRange(c, HEADER + 1, HEADER + 6);

        switch (c[4] & 0xff) {
            case DOOR_STATUS:
                putState(r);
                break;
            case DOOR_OPEN:
                if (!jammed) {
                    locked = false;
                }
                putState(r);
                r[9] = c[5];
                r[10] = (byte) (jammed ? 2 : 1);
                break;
            case DOOR_CLOSE:
                if (!jammed) {
                    locked = true;
                }
                putState(r);
                r[9] = (byte) (jammed ? 2 : 1);
                break;
            case ONE_TOUCH:
                if (!jammed) {
                    locked = !locked;
                }
                putState(r);
                r[9] = (byte) (jammed ? 2 : 1);
                break;
            case OTP_SET:
                oneTimePassword = payload;
                r[11] = 1;
                break;
            case OTP_CLEAR:
                oneTimePassword = null;
                r[9] = 1;
                break;
            case OTP_CONFIRM:
                r[9] = flag(oneTimePassword != null);
                break;
            case PASSWORD_SET:
                doorPassword = payload;
                r[9] = 1;
                break;
            case DOOR_MODE:
                r[5] = (byte) (eKey != null ? 1 : 2);
                break;
            case EKEY_REGISTER:
                // 0 is success here
                r[11] = flag(eKey != null);
                if (eKey == null) {
                    eKey = payload;
                }
                break;
            case EKEY_VERIFY:
                r[5] = flag(Arrays.equals(eKey, payload));
                break;
            case EKEY_RENEWAL:
                // the new eKey comes from the old one and the phone's time
                if (eKey != null) {
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    md5.update(eKey);
                    eKey = Arrays.copyOf(md5.digest(payload), 6);
                    System.arraycopy(eKey, 0, r, 5, 6);
                }
                r[11] = flag(eKey == null);
                break;
            case EKEY_CLEAR:
                eKey = null;
                r[5] = 1;
                break;
            case BANKS_INFO:
                // two bits a bank from the top bit of [5]: passcode, card; banks 1 to 20 (0 is
                // the master)
                for (int b = 0; b < BANKS; b++) {
                    r[5 + b / 4] |= (passcodes.containsKey(b + 1) ? 0x80 : 0) >> (b % 4 * 2);
                    r[5 + b / 4] |= (cards.containsKey(b + 1) ? 0x40 : 0) >> (b % 4 * 2);
                }
                r[10] = 1;
                break;
            case PASSCODE_SET:
                putBankEntry(r, passcodes, bank, entry);
                break;
            case CARD_SET:
                putBankEntry(r, cards, bank, entry);
                break;
            case PASSCODE_GET:
                byte[] code = passcodes.get(bank);
                System.arraycopy(code != null ? code : new byte[] {-1, -1, -1, -1, -1}, 0, r, 5, 5);
                r[10] = (byte) bank;
                r[11] = flag(code != null);
                break;
            case PASSCODE_DEL:
                passcodes.remove(bank);
                r[5] = (byte) bank;
                r[9] = flag(bank >= 0 && bank <= BANKS);
                break;
            case CARD_DEL:
                cards.remove(bank);
                r[5] = (byte) bank;
                r[9] = flag(bank >= 0 && bank <= BANKS);
                break;
            case INFO_SET:
                authentication = c[5];
                volume = c[6];
                restoreLock = c[7];
                reLockTime = c[8] & 0xff;
                // the reply is the one of INFO_GET
            case INFO_GET:
                r[5] = (byte) authentication;
                r[6] = (byte) volume;
                r[7] = (byte) restoreLock;
                r[8] = (byte) reLockTime;
                r[9] = 1;
                break;
            case TIME_SET:
                dateTime = payload;
                System.arraycopy(payload, 0, r, 5, 6);
                r[11] = 1;
                break;
            default:
                return null;
        }
        return r;
    }

    private void putState(byte[] r) {
        r[5] = flag(!locked);
        r[6] = flag(opened);
        r[7] = flag(lowBattery);
    }

    // A bank takes an entry no other bank holds; otherwise the reply names the bank that does.
    private static void putBankEntry(byte[] r, Map<Integer, byte[]> banks, int bank, byte[] entry) {
        System.arraycopy(entry, 0, r, 5, 5);
        r[10] = (byte) bank;
        for (Map.Entry<Integer, byte[]> held : banks.entrySet()) {
            if (held.getKey() != bank && Arrays.equals(held.getValue(), entry)) {
                r[11] = 2;
                r[12] = (byte) (int) held.getKey();
                return;
            }
        }
        if (bank >= 0 && bank <= BANKS) {
            banks.put(bank, entry);
            r[11] = 1;
        }
    }

    private static byte flag(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    private static byte[] reply(int id) {
        byte[] r = new byte[BLOCK];
        r[0] = 'S';
        r[1] = 'L';
        r[2] = FROM_LOCK;
        r[3] = BLOCK - HEADER;
        r[4] = (byte) id;
        return r;
    }

    private static boolean isToLock(byte[] frame) {
        return frame[0] == 'S' && frame[1] == 'L' && frame[2] == TO_LOCK;
    }

    // The native stand-in's key derivation: splitmix64's mixer over the label and the bytes.
    private static byte[] derive(int label, byte[]... parts) {
        long h = mix(label);
        for (byte[] part : parts) {
            for (byte b : part) {
                h = mix(h ^ (b & 0xff));
            }
        }
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) {
            if (i % 8 == 0) {
                h = mix(h);
            }
            key[i] = (byte) (h >>> (56 - 8 * (i % 8)));
        }
        return key;
    }

    private static long mix(long z) {
        z += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static byte[] macBytes(String mac) {
        byte[] bytes = new byte[6];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(mac.substring(3 * i, 3 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] aes(int mode, byte[] key, byte[] block) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(block);
    }

    /**
     * The radio link to one gatt of the app: it hands the shadow's callbacks on to the app, takes
     * the app's writes to the lock, carries the lock's notifications back and goes down once.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback phone;
        final BluetoothGattCharacteristic notify;
        boolean up;
        boolean notifying;
        int step = WAIT_APP_NUMBER;
        byte[] appKey;
        byte[] doorKey;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.phone = phone;
            this.notify = notify;
        }

        void send(byte[] frame) {
            if (up && notifying) {
                notify.setValue(frame);
                phone.onCharacteristicChanged(gatt, notify);
            }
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
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] frame = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            phone.onCharacteristicWrite(g, characteristic, status);
            main.post(() -> {
                try {
                    receive(this, frame);
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int measured, int status) {
            phone.onReadRemoteRssi(g, rssi, status);
        }
    }
}
