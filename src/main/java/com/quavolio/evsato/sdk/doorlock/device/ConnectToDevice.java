/*
 * Opens and runs Bluetooth LE sessions with door locks, one GATT connection per lock address. Each
 * connection gets a DoorLockCommandWriter, kept in a shared list, that holds the connection's
 * crypto state, cached door state, flags and outgoing queue. After connecting, the GATT callback
 * discovers the lock's service, enables notifications and runs a handshake (app number, door
 * number, hello, start) that advances one step per incoming notification. Only after the handshake
 * reaches SUCCESS are notifications decrypted and dispatched by command id; the first such
 * exchange is a door-mode request, followed by an e-key verify when request bytes were supplied at
 * connect. The public send methods build a frame with DoorLockNdk, encrypt it with the writer's
 * crypto and enqueue it. Replies reach the IDoorLockCallback as connection states or CommandResult
 * objects, and each teardown path removes the writer from the list before disconnecting and
 * closing the GATT.
 */
package com.quavolio.evsato.sdk.doorlock.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorModeType;
import com.quavolio.evsato.sdk.doorlock.cmd.EHandshakeType;
import com.quavolio.evsato.sdk.doorlock.data.DoorActionData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankCardData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankPassCodeData;
import com.quavolio.evsato.sdk.doorlock.data.DoorDeviceInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceAuthentication;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceRestoreLock;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;
import com.quavolio.evsato.sdk.doorlock.util.BleCheck;
import com.quavolio.evsato.sdk.doorlock.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Address-based lookups strip colons before comparing, so "AA:BB:CC:DD:EE:FF" and "AABBCCDDEEFF"
 * name the same lock, but the comparison is case-sensitive. Lookups that take a BluetoothGatt
 * compare the object by identity instead.
 */
public class ConnectToDevice {

    // <editor-fold desc="Constant">

    private final String logTag = "ConnectToDevice";

    /**
     * Primary service of the lock; onServicesDiscovered and setCharacteristic both look it up by
     * this UUID, and a lock that lacks it fails with CONNECTION_FAIL.
     */
    private final UUID serviceUuid = UUID.fromString("50910001-C567-11E5-8822-0002A5D5C51B");
    /**
     * Characteristic stored on the writer by setCharacteristic once services are discovered.
     */
    private final UUID commandCharUuid = UUID.fromString("50910002-C567-11E5-8822-0002A5D5C51B");
    /**
     * Characteristic whose notifications carry every handshake message and every command response
     * into onCharacteristicChanged.
     */
    private final UUID notifyCharUuid = UUID.fromString("50910003-C567-11E5-8822-0002A5D5C51B");
    /**
     * Descriptor that is written with ENABLE_NOTIFICATION_VALUE so the lock starts sending
     * notifications on the notify characteristic.
     */
    private final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // </editor-fold>

    // <editor-fold desc="Variables">

    private Context context;
    /**
     * Used only by disconnect(), to ask the platform whether the lock is still listed as a
     * connected GATT device.
     */
    private BluetoothManager bluetoothManager;
    private IDoorLockCallback callback;
    /**
     * One writer per open connection. CopyOnWriteArrayList lets GATT callbacks, delayed handler
     * tasks and public calls iterate the list while entries are added or removed, because each
     * for-each walks a snapshot.
     */
    private List<DoorLockCommandWriter> arrayList;
    /**
     * Runs the 1000 ms BLE-on retries and the 1300 ms busy-flag clears on the looper of the thread
     * that built this object.
     */
    private Handler handler;
    /**
     * Builds the plain command frames; every frame except the one sent by disconnect() goes
     * through the writer's crypto.encryptCommand before it is enqueued.
     */
    private DoorLockNdk doorLockNdk;

    // </editor-fold>

    // <editor-fold desc="gatt callback">

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Maps platform connection events to EConnectionState values. Every path that is not a
        // successful connect removes the writer, disconnects, closes the GATT and reports either
        // DISCONNECTED or CONNECTION_FAIL, so a caller gets exactly one final state per
        // connection.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {

            super.onConnectionStateChange(gatt, status, newState);

            // Captured up front so notifications after close() still carry the address.
            String deviceAddress = gatt.getDevice().getAddress();
            EHandshakeType eHandshakeType = null;

            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    switch (newState) {
                        case BluetoothGatt.STATE_CONNECTED:
                            notifyConnectionState(gatt.getDevice().getAddress(), EConnectionState.CONNECTED);
                            // The result arrives in onServicesDiscovered, which sets up
                            // notifications and starts the handshake.
                            gatt.discoverServices();
                            break;

                        case BluetoothGatt.STATE_DISCONNECTED:

                            // The handshake state must be read before removeUpDateThread, because
                            // the crypto object is only reachable through the writer that the
                            // removal drops from the list.
                            DoorLockCrypto doorLockCrypto = findDoorLockSecurity(gatt);
                            if (doorLockCrypto != null) {
                                eHandshakeType = doorLockCrypto.handshakeType;
                            }

                            // Removing the writer first pauses it and empties its queue, so no
                            // write is attempted on a GATT that is about to be closed.
                            removeUpDateThread(gatt);

                            gatt.disconnect();
                            gatt.close();

                            // A handshake that reached SUCCESS marks an ordinary session end
                            // (DISCONNECTED); any earlier state, or no writer at all, means the
                            // connection never became usable and is reported as CONNECTION_FAIL.
                            if (null != eHandshakeType) {
                                switch (eHandshakeType) {
                                    case SUCCESS:
                                        notifyConnectionState(deviceAddress, EConnectionState.DISCONNECTED);
                                        break;
                                    default:
                                        notifyConnectionState(deviceAddress, EConnectionState.CONNECTION_FAIL);
                                        break;
                                }
                            } else {
                                notifyConnectionState(deviceAddress, EConnectionState.CONNECTION_FAIL);
                            }
                            break;

                        // Any other new state under GATT_SUCCESS is treated as a failed
                        // connection.
                        default:
                            removeUpDateThread(gatt);
                            gatt.disconnect();
                            gatt.close();
                            notifyConnectionState(deviceAddress, EConnectionState.CONNECTION_FAIL);
                            break;
                    }
                    break;

                // Any non-success status ends the connection with the same teardown as a normal
                // disconnect; only the reported state depends on the status code below.
                default:

                    DoorLockCrypto doorLockCrypto = findDoorLockSecurity(gatt);
                    if (doorLockCrypto != null) {
                        eHandshakeType = doorLockCrypto.handshakeType;
                    }

                    removeUpDateThread(gatt);

                    gatt.disconnect();
                    gatt.close();

                    switch (status) {
                        case 8: // GATT_CONN_TIMEOUT
                            notifyConnectionState(deviceAddress, EConnectionState.CONNECTION_FAIL);
                            break;
                        case 19: // GATT_CONN_TERMINATE_PEER_USER
                            // A peer-terminated link is only a normal disconnect when the
                            // handshake had completed; otherwise the lock dropped the connection
                            // mid-setup.
                            if (null != eHandshakeType && eHandshakeType == EHandshakeType.SUCCESS) {
                                notifyConnectionState(deviceAddress, EConnectionState.DISCONNECTED);
                            } else {
                                notifyConnectionState(deviceAddress, EConnectionState.CONNECTION_FAIL);
                            }
                            break;

                        case 133: // GATT_ERROR
                            notifyConnectionState(deviceAddress, EConnectionState.CONNECTION_FAIL);
                            break;

                        default:
                            notifyConnectionState(deviceAddress, EConnectionState.CONNECTION_FAIL);
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            super.onCharacteristicRead(gatt, characteristic, status);

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        // Sets up notifications, caches the command characteristic and sends the first handshake
        // message. A missing service, characteristic or descriptor, or any refused call along the
        // way, tears the connection down with CONNECTION_FAIL before anything is written.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            super.onServicesDiscovered(gatt, status);

            String deviceAddress = gatt.getDevice().getAddress();
            boolean isSetNotification = false;


            BluetoothGattService gattService = gatt.getService(serviceUuid);

            if (null != gattService) {

                BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(notifyCharUuid);
                if (null != gattCharacteristic) {

                    // Enabling notifications takes two steps: setCharacteristicNotification only
                    // turns on local delivery, and the descriptor write tells the lock to send
                    // them.
                    boolean successSetNotification = gatt.setCharacteristicNotification(gattCharacteristic, true);

                    if (successSetNotification) {

                        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(descriptorUuid);

                        if (null != descriptor && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {

                            // writeDescriptor returns true only when the write was started; its
                            // completion is not awaited here.
                            if (gatt.writeDescriptor(descriptor)) {
                                isSetNotification = true;
                            }
                        }
                    }
                }
            }

            // Teardown mirrors onConnectionStateChange so the writer leaves the list before the
            // GATT is closed.
            if (!isSetNotification) {
                removeUpDateThread(gatt);
                gatt.disconnect();
                gatt.close();
                notifyConnectionState(deviceAddress, EConnectionState.CONNECTION_FAIL);
                return;
            }

            // Without the command characteristic stored on the writer no command can be sent, so
            // the connection is abandoned.
            boolean setGatt = setCharacteristic(gatt);
            if (!setGatt) {
                removeUpDateThread(gatt);
                gatt.disconnect();
                gatt.close();
                notifyConnectionState(deviceAddress, EConnectionState.CONNECTION_FAIL);
                return;
            }

            // start the handshake by sending the app number
            try {
                // A null writer means the connection was already removed or paused between
                // discovery and this point; nothing is sent.
                DoorLockCommandWriter writer = findActiveConnection(gatt);
                if (writer == null) {
                    return;
                }

                DoorLockCrypto doorLockSecurity = writer.crypto;
                // NONE is set first so that a notification arriving during setup falls into
                // handshakeCheck's default branch and is ignored.
                doorLockSecurity.handshakeType = EHandshakeType.NONE;
                String.format(Locale.getDefault(), "%s  [handshakeStart] mHandshake = %s", gatt.getDevice().getAddress(), doorLockSecurity.handshakeType);

                // A fresh app number is generated for each connection; handshakeCheck later
                // combines it with the lock's door number to derive the session keys.
                doorLockSecurity.appNumber = doorLockSecurity.keyGenerator.makeAppNumber();

                // The app-number request is encrypted with the shared common key, since no session
                // key exists yet.
                writer.enqueue(DoorLockCrypto.requestAppNumber(doorLockSecurity.appNumber, doorLockSecurity.commonKey));
                // From here the next notification is expected to carry the door number;
                // handshakeCheck consumes it.
                doorLockSecurity.handshakeType = EHandshakeType.RES_DOOR_NUM_WAIT;
            } catch (Exception ignored) {
            }
        }

        // Every notification from the lock lands here. Until the handshake is SUCCESS the raw
        // bytes go to handshakeCheck; afterwards they are decrypted, mapped to a command by the id
        // byte and turned into a callback.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            super.onCharacteristicChanged(gatt, characteristic);

            byte[] receivedEncryptData = characteristic.getValue();
            String.format("[conn] ble : %s  data : %s\n", gatt.getDevice().getAddress(), Utils.byteToString(receivedEncryptData));

            DoorLockCrypto doorLockSecurity = findDoorLockSecurity(gatt);
            if (doorLockSecurity == null)
                return;

            // The switch relies on the writer's crypto existing; a notification for a gatt with no
            // writer in the list was already dropped above.
            EHandshakeType eHandshakeType = doorLockSecurity.handshakeType;
            switch (eHandshakeType) {
                case SUCCESS: {
                    DoorLockCrypto doorLockSecurity2 = findDoorLockSecurity(gatt);
                    if (doorLockSecurity2 == null) {
                        return;
                    }

                    // decrypted response: byte 4 is the command id, the command data starts at byte 5
                    byte[] decrypt = doorLockSecurity2.resultDecrypt(receivedEncryptData);
                    // A failed decrypt or a frame shorter than five bytes has no command id and is
                    // dropped silently.
                    if (decrypt == null || decrypt.length < 5) {
                        return;
                    }

                    byte cmdId = decrypt[4];

                    EDoorCommand eDoorCommand;
                    // Maps the lock's command id byte to EDoorCommand; for example id 3 becomes
                    // DOOR_UNLOCK and id 64 becomes DOOR_BANKS_INFO_GET. Ids not listed are
                    // dropped below.
                    switch (cmdId) {
                        case 2:
                            eDoorCommand = EDoorCommand.DOOR_STATE;
                            break;
                        case 3:
                            eDoorCommand = EDoorCommand.DOOR_UNLOCK;
                            break;
                        case 4:
                            eDoorCommand = EDoorCommand.DOOR_LOCK;
                            break;
                        case 5:
                            eDoorCommand = EDoorCommand.DOOR_ONETIME_PASSWORD_SET;
                            break;
                        case 6:
                            eDoorCommand = EDoorCommand.DOOR_ONETIME_PASSWORD_CLEAR;
                            break;
                        case 7:
                            eDoorCommand = EDoorCommand.DOOR_ONETIME_PASSWORD_CONFIRM;
                            break;
                        case 8:
                            eDoorCommand = EDoorCommand.DOOR_ENTER_COUNT;
                            break;
                        case 9:
                            eDoorCommand = EDoorCommand.DOOR_PASSWORD_SET;
                            break;
                        case 10:
                            eDoorCommand = EDoorCommand.DOOR_ONE_TOUCH;
                            break;
                        case 16:
                            eDoorCommand = EDoorCommand.DOOR_MODE;
                            break;
                        case 18:
                            eDoorCommand = EDoorCommand.SEND_DISCONNECT;
                            break;
                        case 32:
                            eDoorCommand = EDoorCommand.EKEY_REGISTER;
                            break;
                        case 48:
                            eDoorCommand = EDoorCommand.EKEY_VERIFY;
                            break;
                        case 49:
                            eDoorCommand = EDoorCommand.EKEY_RENEWAL;
                            break;
                        case 50:
                            eDoorCommand = EDoorCommand.EKEY_CLEAR;
                            break;
                        case 64:
                            eDoorCommand = EDoorCommand.DOOR_BANKS_INFO_GET;
                            break;
                        case 65:
                            eDoorCommand = EDoorCommand.DOOR_BANK_PASSCODE_SET;
                            break;
                        case 66:
                            eDoorCommand = EDoorCommand.DOOR_BANK_PASSCODE_DEL;
                            break;
                        case 67:
                            eDoorCommand = EDoorCommand.DOOR_BANK_PASSCODE_GET;
                            break;
                        case 68:
                            eDoorCommand = EDoorCommand.DOOR_BANK_CARD_SET;
                            break;
                        case 69:
                            eDoorCommand = EDoorCommand.DOOR_BANK_CARD_DEL;
                            break;
                        case 70:
                            eDoorCommand = EDoorCommand.DOOR_DEVICE_INFO_GET;
                            break;
                        case 71:
                            eDoorCommand = EDoorCommand.DOOR_DEVICE_INFO_SET;
                            break;
                        case 80:
                            eDoorCommand = EDoorCommand.DOOR_DATE_TIME_SET;
                            break;
                        default:
                            eDoorCommand = null;
                            break;
                    }

                    if (eDoorCommand == null) {
                        return;
                    }

                    // Each case reads fixed byte offsets, so the frame must reach the highest
                    // offset it uses; for example a DOOR_BANK_PASSCODE_SET reply reads byte 12, so
                    // anything under 13 bytes is dropped instead of throwing.
                    if (decrypt.length < responseLength(eDoorCommand)) {
                        return;
                    }

                    String deviceAddress = gatt.getDevice().getAddress();

                    switch (eDoorCommand) {
                        case DOOR_MODE: {
                            EDoorModeType eDoorModeType;

                            // Byte 5 equal to 1 means control mode; any other value is taken as
                            // registration mode.
                            if (decrypt[5] == 1) {
                                eDoorModeType = EDoorModeType.CONTROL_MODE;
                            } else {
                                eDoorModeType = EDoorModeType.REGISTRATION_MODE;
                            }

                            switch (eDoorModeType) {
                                case CONTROL_MODE:
                                    // When request bytes were given at connect, CONTROL_MODE is
                                    // held back and an e-key verify is sent; the EKEY_VERIFY
                                    // branch reports CONTROL_MODE once the lock accepts it.
                                    byte[] requestBytes = findRequestBytes(deviceAddress);
                                    if (null != requestBytes) {
                                        sendEKeyVerify(gatt);
                                        return;
                                    }
                                    notifyConnectionState(deviceAddress, EConnectionState.CONTROL_MODE);
                                    break;
                                case REGISTRATION_MODE:
                                    notifyConnectionState(deviceAddress, EConnectionState.REGISTRATION_MODE);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }

                        case SEND_DISCONNECT:
                            break;

                        case EKEY_REGISTER: {
                            // For this command byte 11 equal to 0 means success, unlike most
                            // replies where 1 means success.
                            ECommandResult eCommandResult = decrypt[11] == 0 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
                            notifyCommandResult(deviceAddress, EDoorCommand.EKEY_REGISTER, eCommandResult, null);
                            break;
                        }

                        case EKEY_VERIFY: {
                            // Without an active writer the session cannot continue, so the link is
                            // dropped and onConnectionStateChange does the cleanup.
                            DoorLockCommandWriter writer = findActiveConnection(gatt);
                            if (writer == null) {
                                gatt.disconnect();
                                return;
                            }

                            ECommandResult eCommandResult2;

                            if (decrypt[5] == 1) {
                                eCommandResult2 = ECommandResult.SUCCESS;
                            } else {
                                eCommandResult2 = ECommandResult.FAIL;
                            }

                            switch (eCommandResult2) {
                                case SUCCESS:
                                    notifyConnectionState(deviceAddress, EConnectionState.CONTROL_MODE);

                                    // Only connections made without setting mode get the clock
                                    // sync and the busy clear. sendDateTimeSet sets busy and
                                    // queues the time frame, and clearPending then resets busy
                                    // right away, so the date/time write does not count as a
                                    // pending user action.
                                    if (!writer.connecting) {
                                        if (writer.localTime != null) {
                                            sendDateTimeSet(deviceAddress, writer.localTime);
                                        }

                                        clearPending(gatt);
                                        markLoggedIn(gatt);
                                    }
                                    break;
                                case FAIL:
                                    // A rejected e-key ends the session; the disconnect triggers
                                    // onConnectionStateChange, which removes the writer and
                                    // reports the final state.
                                    notifyConnectionState(deviceAddress, EConnectionState.EKEY_ERROR);

                                    gatt.disconnect();
                                    break;
                                default:
                                    break;
                            }

                            return;
                        }

                        case EKEY_RENEWAL: {
                            // Success is byte 11 equal to 0, and the six bytes at offsets 5 to 10
                            // are returned as the data array; the 12-byte minimum in
                            // responseLength covers offset 11.
                            ECommandResult eCommandResult = decrypt[11] == 0 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
                            byte[] md5Key = new byte[6];
                            System.arraycopy(decrypt, 5, md5Key, 0, 6);
                            notifyCommandResult(deviceAddress, EDoorCommand.EKEY_RENEWAL, eCommandResult, md5Key);
                            return;
                        }

                        case EKEY_CLEAR: {
                            // Here success is byte 5 equal to 1, so this reply only needs the
                            // 6-byte minimum.
                            ECommandResult eCommandResult = decrypt[5] == 1 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
                            notifyCommandResult(deviceAddress, EDoorCommand.EKEY_CLEAR, eCommandResult, null);
                            return;
                        }

                        case DOOR_STATE: {
                            // Byte 5 equal to 0 means locked, the inverse of the opened and
                            // low-voltage bytes where 1 means true.
                            boolean isLocked = decrypt[5] == 0;
                            boolean isOpened = decrypt[6] == 1;
                            boolean isLowVoltage = decrypt[7] == 1;

                            DoorLockCommandWriter writer = findActiveConnection(gatt);
                            if (writer != null) {
                                DoorStateData doorStateData = findDoorState(gatt);
                                if (doorStateData != null) {
                                    doorStateData.setLocked(isLocked);
                                    doorStateData.setOpened(isOpened);
                                    doorStateData.setLowBattery(isLowVoltage);

                                    // The callback fires only when the cached state changed or
                                    // RSSI reporting is on, so repeated polls of an unchanged door
                                    // stay silent unless RSSI is wanted.
                                    if (doorStateData.isChanged() || writer.rssiActivation) {
                                        if (null != callback) {
                                            callback.onReceiveDoorState(deviceAddress, doorStateData);
                                        }
                                    }
                                }

                                // Seconds since the last action command set startTime; state polls
                                // do not update it. With the default retrySize of 60, a poll
                                // arriving 70 seconds after the last command gives 70 >= 60 and
                                // drops the link; a negative retrySize turns this check off.
                                long diffSeconds = Math.abs((System.currentTimeMillis() - writer.startTime) / 1000L);

                                // disconnect when no action was requested for retrySize seconds
                                if (writer.retrySize >= 0 && diffSeconds >= writer.retrySize) {
                                    gatt.disconnect();
                                    return;
                                }

                                if (!writer.busy) {
                                    clearPending(gatt);
                                }
                            }
                            return;
                        }

                        case DOOR_UNLOCK: {
                            // Byte 10 carries the outcome through toCommandResult (1 success, 2
                            // jammed, other fail) and byte 9 the remaining open time, hence the
                            // 11-byte minimum.
                            ECommandResult unLockCommandResult = toCommandResult(decrypt[10]);

                            long currentTimeMillis = System.currentTimeMillis();
                            // The duration byte is signed, so values above 127 arrive negative.
                            byte remindTime = decrypt[9];

                            // parseDoorState updates and returns the writer's shared
                            // DoorStateData, so the action result and later getRssiAndDoorState
                            // calls see the same object.
                            DoorStateData doorState = parseDoorState(gatt, decrypt);

                            DoorActionData doorActionData = new DoorActionData();
                            // The action time is the phone's clock when the reply was processed,
                            // not a time sent by the lock.
                            doorActionData.setActionTime(currentTimeMillis);
                            doorActionData.setDuration(remindTime);
                            doorActionData.setDoorStateData(doorState);

                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_UNLOCK, unLockCommandResult, doorActionData);
                            return;
                        }

                        case DOOR_LOCK: {
                            // Lock replies carry the outcome at byte 9 and no duration, so
                            // duration is reported as 0.
                            ECommandResult lockCommandResult = toCommandResult(decrypt[9]);

                            long lockCurrentTimeMillis = System.currentTimeMillis();

                            DoorStateData lockDoorStateData = parseDoorState(gatt, decrypt);

                            DoorActionData lockDoorActionData = new DoorActionData();
                            lockDoorActionData.setActionTime(lockCurrentTimeMillis);
                            lockDoorActionData.setDuration((byte) 0);
                            lockDoorActionData.setDoorStateData(lockDoorStateData);

                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_LOCK, lockCommandResult, lockDoorActionData);
                            return;
                        }

                        case DOOR_ONE_TOUCH: {
                            // Same layout as the lock reply: outcome at byte 9, door state at
                            // bytes 5 to 7.
                            ECommandResult oneTouchCommandResult = toCommandResult(decrypt[9]);

                            long actionCurrentTimeMillis = System.currentTimeMillis();

                            DoorStateData oneTouchDoorStateData = parseDoorState(gatt, decrypt);

                            DoorActionData oneTouchDoorActionData = new DoorActionData();
                            oneTouchDoorActionData.setActionTime(actionCurrentTimeMillis);
                            oneTouchDoorActionData.setDuration((byte) 0);
                            oneTouchDoorActionData.setDoorStateData(oneTouchDoorStateData);

                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_ONE_TOUCH, oneTouchCommandResult, oneTouchDoorActionData);
                            return;
                        }

                        case DOOR_ONETIME_PASSWORD_SET: {
                            // Success is byte 11 equal to 1, which the 12-byte minimum covers.
                            ECommandResult eCommandResult = decrypt[11] == 1 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_ONETIME_PASSWORD_SET, eCommandResult, null);
                            return;
                        }

                        case DOOR_ONETIME_PASSWORD_CLEAR: {
                            // Clear and confirm share a layout: success is byte 9 equal to 1.
                            ECommandResult eCommandResult = decrypt[9] == 1 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_ONETIME_PASSWORD_CLEAR, eCommandResult, null);
                            return;
                        }

                        case DOOR_ONETIME_PASSWORD_CONFIRM: {
                            ECommandResult eCommandResult = decrypt[9] == 1 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_ONETIME_PASSWORD_CONFIRM, eCommandResult, null);
                            return;
                        }

                        case DOOR_ENTER_COUNT: {
                            // The count is passed as a boxed signed byte and is always reported as
                            // SUCCESS, since the reply has no status field here.
                            byte value = decrypt[9];
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_ENTER_COUNT, ECommandResult.SUCCESS, Byte.valueOf(value));
                            return;
                        }

                        case DOOR_PASSWORD_SET: {
                            ECommandResult eCommandResult2;
                            // Success is byte 9 equal to 1; the reply carries no other data for
                            // the caller.
                            if (decrypt[9] == 1) {
                                eCommandResult2 = ECommandResult.SUCCESS;
                            } else {
                                eCommandResult2 = ECommandResult.FAIL;
                            }
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_PASSWORD_SET, eCommandResult2, null);
                            return;
                        }

                        case DOOR_BANKS_INFO_GET: {
                            ECommandResult eCommandResult;
                            // Byte 10 is the status: 1 success, 2 means the lock does not support
                            // banks, anything else fails.
                            switch (decrypt[10]) {
                                case 1:
                                    eCommandResult = ECommandResult.SUCCESS;
                                    break;
                                case 2:
                                    eCommandResult = ECommandResult.NOT_SUPPORT;
                                    break;
                                default:
                                    eCommandResult = ECommandResult.FAIL;
                                    break;
                            }

                            List<DoorBankInfoData> doorBankInfoDatas = null;
                            if (eCommandResult == ECommandResult.SUCCESS) {
                                // Bytes 5 to 9 hold the bank usage bitmap; it is parsed only on
                                // success, so failed or unsupported replies deliver null data.
                                byte[] bankInfoBytes = new byte[5];
                                System.arraycopy(decrypt, 5, bankInfoBytes, 0, 5);
                                doorBankInfoDatas = parseBankInfoList(bankInfoBytes);
                            }
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_BANKS_INFO_GET, eCommandResult, doorBankInfoDatas);
                            return;
                        }

                        case DOOR_BANK_PASSCODE_SET: {
                            // Byte 11 goes through toOverlapResult, so 2 reports OVERLAP, meaning
                            // the passcode clashes with another bank named in byte 12.
                            ECommandResult eCommandResult = toOverlapResult(decrypt[11]);

                            // parseBankPassCode reads the passcode from bytes 5 to 9, the bank
                            // number from byte 10 and the clashing bank from byte 12.
                            DoorBankPassCodeData doorBankPassCodeData = parseBankPassCode(decrypt);

                            // bank 0 holds the master passcode
                            if (doorBankPassCodeData.getBankNumber() == 0) {
                                notifyCommandResult(deviceAddress, EDoorCommand.DOOR_BANK_MASTER_PASSCODE_SET, eCommandResult, doorBankPassCodeData);
                                return;
                            }
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_BANK_PASSCODE_SET, eCommandResult, doorBankPassCodeData);
                            return;
                        }

                        case DOOR_BANK_PASSCODE_DEL: {
                            // The delete reply carries the outcome at byte 9 and the bank number
                            // at byte 5, which is widened from a signed byte to Integer for the
                            // callback.
                            ECommandResult eCommandResult = toOverlapResult(decrypt[9]);
                            byte bankNumber = decrypt[5];
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_BANK_PASSCODE_DEL, eCommandResult, Integer.valueOf(bankNumber));
                            return;
                        }

                        case DOOR_BANK_PASSCODE_GET: {
                            ECommandResult eCommandResult = toOverlapResult(decrypt[11]);

                            DoorBankPassCodeData bankPassCodeData = parseBankPassCode(decrypt);

                            // bank 0 holds the master passcode
                            if (bankPassCodeData.getBankNumber() == 0) {
                                // For the master bank only the passcode string is delivered, under
                                // its own command value, instead of the full DoorBankPassCodeData.
                                notifyCommandResult(deviceAddress, EDoorCommand.DOOR_BANK_MASTER_PASSCODE_GET, eCommandResult, bankPassCodeData.getPassCode());
                                return;
                            }
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_BANK_PASSCODE_GET, eCommandResult, bankPassCodeData);
                            return;
                        }

                        case DOOR_BANK_CARD_SET: {
                            // The card reply uses the passcode layout: card id at bytes 5 to 9 as
                            // a string, bank at 10, status at 11, clashing bank at 12.
                            ECommandResult eCommandResult = toOverlapResult(decrypt[11]);

                            byte[] cardBytes = new byte[5];
                            System.arraycopy(decrypt, 5, cardBytes, 0, 5);
                            String cardCode = Utils.byteToString(cardBytes);
                            byte bankNo = decrypt[10];
                            byte bankNumberOverlab = decrypt[12];

                            DoorBankCardData bankCardData = new DoorBankCardData();
                            bankCardData.setBankNumber(bankNo);
                            bankCardData.setCardUsn(cardCode);
                            bankCardData.setBankNumberOverlab(bankNumberOverlab);
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_BANK_CARD_SET, eCommandResult, bankCardData);
                            return;
                        }

                        case DOOR_BANK_CARD_DEL: {
                            // Outcome at byte 9, bank number at byte 5; only the bank number is
                            // filled in the returned card data.
                            ECommandResult eCommandResult = toOverlapResult(decrypt[9]);

                            byte bankNo = decrypt[5];
                            DoorBankCardData bankCardData = new DoorBankCardData();
                            bankCardData.setBankNumber(bankNo);
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_BANK_CARD_DEL, eCommandResult, bankCardData);
                            return;
                        }

                        case DOOR_DEVICE_INFO_GET: {
                            ECommandResult eCommandResult = toOverlapResult(decrypt[9]);

                            DoorLockCommandWriter writer = findActiveConnection(gatt);

                            // The 7-step flag is remembered from the last
                            // sendDeviceInfoGet(address, boolean) call; without a writer the
                            // 3-step mapping is used.
                            boolean canUse7Step;
                            if (writer == null) {
                                canUse7Step = false;
                            } else {
                                canUse7Step = writer.isVolume7Step;
                            }

                            DoorDeviceInfoData doorDeviceInfoData = new DoorDeviceInfoData();
                            // Bytes 5 to 8 hold authentication, volume, restore-lock mode and
                            // re-lock time, matching the order sendDeviceInfoSet writes them.
                            doorDeviceInfoData.setDoubleAuthentication(toDeviceAuthentication(decrypt[5]));
                            doorDeviceInfoData.setVolume(toDeviceVolume(canUse7Step, decrypt[6]));
                            doorDeviceInfoData.setRestoreLockLock(toRestoreLock(decrypt[7]));
                            doorDeviceInfoData.setReLockTime(decrypt[8]);

                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_DEVICE_INFO_GET, eCommandResult, doorDeviceInfoData);
                            return;
                        }

                        case DOOR_DEVICE_INFO_SET: {
                            ECommandResult eCommandResult = toOverlapResult(decrypt[9]);
                            // doorDeviceInfo fills all four fields, then the volume is re-read
                            // with the writer's 7-step flag so the set reply and the get reply
                            // decode volume the same way.
                            DoorDeviceInfoData setInfoData = doorDeviceInfo(decrypt);
                            DoorLockCommandWriter setWriter = findActiveConnection(gatt);
                            setInfoData.setVolume(toDeviceVolume(setWriter != null && setWriter.isVolume7Step, decrypt[6]));
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_DEVICE_INFO_SET, eCommandResult, setInfoData);
                            return;
                        }

                        case DOOR_DATE_TIME_SET: {
                            // Success is byte 11 equal to 1; the data object is decoded from bytes
                            // 5 to 8 with doorDeviceInfo.
                            ECommandResult eCommandResult = decrypt[11] == 1 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
                            notifyCommandResult(deviceAddress, EDoorCommand.DOOR_DATE_TIME_SET, eCommandResult, doorDeviceInfo(decrypt));
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }

                default:
                    // Any state other than SUCCESS, including NONE and FAIL, hands the raw bytes
                    // to the handshake state machine.
                    handshakeCheck(gatt, receivedEncryptData);
                    break;
            }
        }

        // Answers the readRemoteRssi call made by sendDoorState; the value is stored on the shared
        // door state and reaches the caller with the next state callback or getRssiAndDoorState.
        // The status argument is not checked.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);

            DoorLockCommandWriter writer = findActiveConnection(gatt);
            if (writer != null) {
                DoorStateData doorStateData = findDoorState(gatt);
                if (doorStateData != null) {
                    doorStateData.setRssi(rssi);
                }
            }
        }
    };

    // </editor-fold>

    // <editor-fold desc="Constructors">

    public ConnectToDevice(Context context, IDoorLockCallback callback) {

        // The context is kept for connectGatt calls, and the handler binds to the calling thread's
        // looper, so delayed retries and busy clears run on that thread.
        this.context = context;
        this.callback = callback;
        handler = new Handler(Looper.myLooper());
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        arrayList = new CopyOnWriteArrayList<>();
        doorLockNdk = new DoorLockNdk();
    }

    // </editor-fold>

    // <editor-fold desc="Callback Event">

    private void notifyCommandResult(String deviceAddress, EDoorCommand eDoorCommand, Object eCommandResult, Object data) {

        // The result is typed Object so one path carries ECommandResult values and payloads of any
        // type; with no callback set the result is dropped.
        CommandResult commandResult = new CommandResult();
        commandResult.setResult(eCommandResult);
        commandResult.setDoorCommand(eDoorCommand);
        commandResult.setData(data);

        if (null != callback) {
            callback.onCommandResult(deviceAddress, commandResult);
        }
    }

    /**
     * Every connection-state report goes through here; a null callback silently drops it.
     */
    private void notifyConnectionState(String deviceAddress, EConnectionState connectionState) {

        if (null != callback) {
            callback.onConnectionStateChange(deviceAddress, connectionState);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Handshake">

    private void handshakeCheck(BluetoothGatt gatt, byte[] receivedData) {
        // Handshake state machine, one step per notification: the door number reply yields the
        // session keys, the hello message is checked and answered, and the start message completes
        // the handshake. Exceptions from decryption or key generation are swallowed, leaving the
        // current state as set so far.
        try {
            DoorLockCommandWriter writer = findActiveConnection(gatt);
            if (writer == null) {
                return;
            }

            DoorLockCrypto doorLockCrypto = writer.crypto;
            EHandshakeType lastHandshakeType = doorLockCrypto.handshakeType;

            // The previous state is kept in lastHandshakeType so the transition can be compared
            // after the switch has changed the writer's state.
            switch (lastHandshakeType) {
                case RES_DOOR_NUM_WAIT:
                    // The door number is decrypted with the common key because the session keys do
                    // not exist until the next two lines.
                    doorLockCrypto.doorNumber = DoorLockCrypto.decryptDoorNumber(receivedData, doorLockCrypto.commonKey);
                    // Both session keys derive from the app number sent in onServicesDiscovered
                    // and the door number just received.
                    doorLockCrypto.appKey = doorLockCrypto.keyGenerator.makeAppKey(doorLockCrypto.appNumber, doorLockCrypto.doorNumber);
                    doorLockCrypto.doorKey = doorLockCrypto.keyGenerator.makeDoorKey(doorLockCrypto.appNumber, doorLockCrypto.doorNumber);
                    doorLockCrypto.handshakeType = EHandshakeType.HELLO_WAIT;
                    break;
                case HELLO_WAIT:
                    // A hello that fails the check sets FAIL before disconnecting, so
                    // onConnectionStateChange reports CONNECTION_FAIL rather than DISCONNECTED.
                    if (doorLockCrypto.checkHello(receivedData)) {
                        writer.enqueue(doorLockCrypto.helloResponse());
                        doorLockCrypto.handshakeType = EHandshakeType.START_WAIT;
                        break;
                    }
                    doorLockCrypto.handshakeType = EHandshakeType.FAIL;
                    gatt.disconnect();
                    break;
                case START_WAIT:
                    if (doorLockCrypto.checkStart(receivedData)) {
                        // SUCCESS must be set before requestDoorMode so the door-mode reply is
                        // decrypted and dispatched rather than fed back into this state machine.
                        doorLockCrypto.handshakeType = EHandshakeType.SUCCESS;
                        requestDoorMode(gatt);
                        break;
                    }
                    doorLockCrypto.handshakeType = EHandshakeType.FAIL;
                    gatt.disconnect();
                    break;
                // NONE, FAIL and SUCCESS ignore the data here; SUCCESS never reaches this method
                // because onCharacteristicChanged routes it elsewhere.
                default:
                    break;
            }

            String.format(Locale.getDefault(), "%s [handshakeCheck] lastHandshakeType = %s mHandshake = %s",
                    gatt.getDevice().getAddress(), lastHandshakeType.toString(), doorLockCrypto.handshakeType.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * First encrypted command of a session; its DOOR_MODE reply decides whether the caller sees
     * CONTROL_MODE, REGISTRATION_MODE or, after an e-key verify, EKEY_ERROR.
     */
    private void requestDoorMode(BluetoothGatt gatt) {
        DoorLockCommandWriter writer = findActiveConnection(gatt);

        if (writer == null) {
            return;
        }

        writer.enqueue(writer.crypto.encryptCommand(doorLockNdk.doorMode()));
    }

    // </editor-fold>

    // <editor-fold desc="find BluetoothGatt">

    private BluetoothGatt findGatt(String deviceAddress) {

        // Returns the GATT of the first writer with a matching address, or null when none matches
        // or that writer is paused; connect uses it to skip a second connection and disconnect
        // uses it to find the one to end.
        BluetoothGatt bluetoothGatt = null;
        deviceAddress = deviceAddress.replace(":", "");

        for (DoorLockCommandWriter writer : arrayList) {
            if (writer.gatt.getDevice().getAddress().replace(":", "").equals(deviceAddress)) {
                // A paused writer still in the list counts as no connection, and the search stops
                // at it instead of looking for another match.
                if (writer.paused) {
                    bluetoothGatt = null;
                } else {
                    bluetoothGatt = writer.gatt;
                }
                break;
            }
        }

        return bluetoothGatt;
    }

    /**
     * Returns the request bytes given at connect for the first matching writer, paused or not;
     * null means no e-key verify is needed.
     */
    private byte[] findRequestBytes(String deviceAddress) {

        byte[] requestBytes = null;
        deviceAddress = deviceAddress.replace(":", "");

        for (DoorLockCommandWriter writer : arrayList) {
            if (writer.gatt.getDevice().getAddress().replace(":", "").equals(deviceAddress)) {
                requestBytes = writer.requestBytes;
                break;
            }
        }

        return requestBytes;
    }

    // </editor-fold>

    // <editor-fold desc="find DoorLockCommandWriter">

    private DoorLockCrypto findDoorLockSecurity(BluetoothGatt bluetoothGatt) {

        // Matches by address rather than gatt identity and ignores the paused flag, so
        // onConnectionStateChange can still read the handshake state of a connection that is being
        // torn down.
        DoorLockCrypto doorLockSecurity = null;
        String deviceAddress = bluetoothGatt.getDevice().getAddress();
        deviceAddress = deviceAddress.replace(":", "");

        for (DoorLockCommandWriter writer : arrayList) {
            String address = writer.gatt.getDevice().getAddress();
            address = address.replace(":", "");
            if (address.equals(deviceAddress)) {
                doorLockSecurity = writer.crypto;
                break;
            }
        }

        return doorLockSecurity;
    }

    /**
     * Matches the exact gatt object and skips paused writers, so callbacks for a connection
     * already removed by removeUpDateThread find nothing.
     */
    private DoorLockCommandWriter findActiveConnection(BluetoothGatt bluetoothGatt) {
        DoorLockCommandWriter writer = null;
        for (DoorLockCommandWriter item : arrayList) {
            if (!item.paused && item.gatt == bluetoothGatt) {
                writer = item;
                break;
            }
        }
        return writer;
    }

    /**
     * Stores the command characteristic in the writer's gattCharacteristic field; false means no
     * active writer, no service, no characteristic or an exception, and the caller then abandons
     * the connection.
     */
    private boolean setCharacteristic(BluetoothGatt bluetoothGatt) {

        if (null == bluetoothGatt)
            return false;

        boolean result;
        try {
            DoorLockCommandWriter writer = findActiveConnection(bluetoothGatt);

            if (writer == null) {
                return false;
            }

            BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
            if (null != service) {
                BluetoothGattCharacteristic gattCharacteristic = service.getCharacteristic(commandCharUuid);
                if (null != gattCharacteristic) {
                    writer.gattCharacteristic = gattCharacteristic;
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (Exception ignored) {
            result = false;
        }

        return result;
    }

    /**
     * Matches by gatt identity and does not skip paused writers, returning the writer's live
     * DoorStateData.
     */
    private DoorStateData findDoorState(BluetoothGatt bluetoothGatt) {

        DoorStateData doorStateData = null;
        for (DoorLockCommandWriter writer : arrayList) {
            if (writer.gatt == bluetoothGatt) {
                doorStateData = writer.doorState;
                break;
            }
        }
        return doorStateData;
    }

    /**
     * Registers a new connection's writer right after connectGatt, before any GATT callback can
     * look it up. A new DoorLockCrypto starts the handshake state from scratch for each
     * connection.
     */
    private void addUpDateThread(BluetoothGatt gatt, byte[] requestBytes, byte[] localTime, boolean isConnect) {

        DoorLockCommandWriter writer = new DoorLockCommandWriter(handler);
        writer.gatt = gatt;
        writer.requestBytes = requestBytes;
        writer.localTime = localTime;
        writer.crypto = new DoorLockCrypto(gatt.getDevice().getAddress());
        // Default idle timeout in seconds checked on each DOOR_STATE reply;
        // setNotActionDisconnectSec replaces it.
        writer.retrySize = 60;
        writer.start();
        writer.paused = false;
        // True only for connectSettingMode; it suppresses the post-verify clock sync, the busy
        // clear and the delayed clears after commands.
        writer.connecting = isConnect;
        writer.loggedIn = false;

        arrayList.add(writer);
    }

    /**
     * Returns the live DoorStateData of the active connection, or null when the address has no
     * unpaused writer.
     */
    public DoorStateData getRssiAndDoorState(String deviceAddress) {

        DoorStateData doorStateData = null;
        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (null != writer) {
            doorStateData = writer.doorState;
        }
        return doorStateData;
    }

    /**
     * Pausing first makes every lookup skip this writer at once; then its queue and pending write
     * are dropped. Removing inside the for-each is safe because iteration runs over a snapshot.
     */
    private void removeUpDateThread(BluetoothGatt gatt) {
        for (DoorLockCommandWriter writer : arrayList) {
            if (writer.gatt != gatt) {
                continue;
            }
            writer.paused = true;
            writer.running = false;
            writer.writeByteQueue.clear();
            writer.busy = false;
            writer.pendingBytes = null;
            arrayList.remove(writer);
            break;
        }
    }

    /**
     * Looks up a public no-argument method named "refresh" on the gatt's class by reflection and
     * invokes it; any failure, such as the method not existing, is ignored.
     */
    private static void refreshDeviceCache(BluetoothGatt gatt) {
        try {
            final Method refresh = gatt.getClass().getMethod("refresh");
            if (null != refresh) {
                refresh.invoke(gatt);
            }
        } catch (Exception ignored) {
        }
    }

    // </editor-fold>

    // <editor-fold desc="Connect">

    /**
     * Connects to a particular BLE Device
     *
     * @param deviceAddress MAC Address of the BLE Device.
     */
    public void connect(final String deviceAddress, final byte[] requestData) {

        // A device without BLE support gets BLE_NOT_SUPPORTED and nothing else happens.
        if (!BleCheck.isBlePossible()) {
            notifyConnectionState(deviceAddress, EConnectionState.BLE_NOT_SUPPORTED);
            return;
        }

        // When Bluetooth is off and bleOn() accepts the request, the same call is retried after
        // 1000 ms, repeating until the adapter is on; if bleOn() returns false the call ends with
        // no state reported.
        if (!BleCheck.checkBleOn()) {
            if (BleCheck.bleOn()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(deviceAddress, requestData);
                    }
                }, 1000);
            }
            return;
        }

        // An unpaused writer for this address already exists, so the call does nothing and reports
        // nothing.
        BluetoothGatt curGatt = findGatt(deviceAddress);
        if (curGatt != null) {
            return;
        }


        // The colon-stripped address is turned into bytes for getRemoteDevice(byte[]), which needs
        // exactly six bytes.
        byte[] dstAddr = Utils.hexToByteArray(deviceAddress.replace(":", ""));
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dstAddr);
        // CONNECTING uses the platform's formatted address, which can differ from the caller's
        // string when the caller passed it without colons.
        notifyConnectionState(bluetoothDevice.getAddress(), EConnectionState.CONNECTING);
        BluetoothGatt gatt;
        // autoConnect false asks for a direct connection; results come back through gattCallback.
        gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
        if (null != gatt) {
            refreshDeviceCache(gatt);
            // Null request data means the DOOR_MODE reply reports CONTROL_MODE directly, without
            // an e-key verify.
            addUpDateThread(gatt, requestData, null, false);
        } else {
            notifyConnectionState(deviceAddress, EConnectionState.CONNECTION_FAIL);
        }
    }

    /**
     * Same connect flow as connect(address, bytes), but the writer is marked connecting, so after
     * a successful e-key verify no date/time is sent and action commands leave busy set instead of
     * clearing it 1300 ms later.
     */
    public void connectSettingMode(final String deviceAddress, final byte[] requestBytes) {

        if (!BleCheck.isBlePossible()) {
            notifyConnectionState(deviceAddress, EConnectionState.BLE_NOT_SUPPORTED);
            return;
        }


        if (!BleCheck.checkBleOn()) {
            if (BleCheck.bleOn()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectSettingMode(deviceAddress, requestBytes);
                    }
                }, 1000);
            }
            return;
        }

        BluetoothGatt curGatt = findGatt(deviceAddress);
        if (curGatt != null) {
            return;
        }

        BluetoothGatt gatt;
        byte[] dstAddr = Utils.hexToByteArray(deviceAddress.replace(":", ""));
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dstAddr);
        gatt = bluetoothDevice.connectGatt(context, false, gattCallback);

        if (gatt != null) {
            refreshDeviceCache(gatt);
            // Here CONNECTING is sent only after connectGatt returned a gatt, whereas the
            // two-argument connect sends it before the call.
            notifyConnectionState(gatt.getDevice().getAddress(), EConnectionState.CONNECTING);
            addUpDateThread(gatt, requestBytes, null, true);
        } else {
            notifyConnectionState(deviceAddress, EConnectionState.CONNECTION_FAIL);
        }
    }

    /**
     * As connect(address, bytes), but keeps localTime on the writer; after a successful e-key
     * verify it is sent through sendDateTimeSet, which reads its first six bytes as three date and
     * three time bytes.
     */
    public void connect(final String deviceAddress, final byte[] requestBytes, final byte[] localTime) {

        if (!BleCheck.isBlePossible()) {
            notifyConnectionState(deviceAddress, EConnectionState.BLE_NOT_SUPPORTED);
            return;
        }


        if (!BleCheck.checkBleOn()) {
            if (BleCheck.bleOn()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(deviceAddress, requestBytes, localTime);
                    }
                }, 1000);
            }
            return;
        }

        BluetoothGatt curGatt = findGatt(deviceAddress);
        if (curGatt != null) {
            return;
        }

        BluetoothGatt gatt;
        byte[] dstAddr = Utils.hexToByteArray(deviceAddress.replace(":", ""));
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dstAddr);

        gatt = bluetoothDevice.connectGatt(context, false, gattCallback);

        if (gatt != null) {
            refreshDeviceCache(gatt);
            notifyConnectionState(gatt.getDevice().getAddress(), EConnectionState.CONNECTING);
            addUpDateThread(gatt, requestBytes, localTime, false);
        } else {
            notifyConnectionState(deviceAddress, EConnectionState.CONNECTION_FAIL);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Disconnect">

    /**
     * Disconnect the GATT connection to a particular BLE Device.
     *
     * @param deviceAddress MAC Address of the BLE Device.
     */
    public void disconnect(String deviceAddress) {
        // A paused or unknown address is ignored.
        BluetoothGatt curGatt = findGatt(deviceAddress);
        if (curGatt == null) {
            return;
        }

        // The platform's list decides whether to end the session politely through the lock or to
        // tear it down locally.
        List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        boolean result = false;
        for (BluetoothDevice bluetoothDevice : connectedDevices) {
            // Exact string comparison: the platform reports addresses with colons, so a caller
            // passing a colon-free address always takes the local teardown branch.
            if (bluetoothDevice.getAddress().equals(deviceAddress)) {
                result = true;
                break;
            }
        }

        if (result) {
            // still connected: ask the door lock to end the session
            DoorLockCommandWriter thread = findActiveConnection(curGatt);
            if (thread != null && thread.crypto != null) {
                // The lock is asked to end the session; the resulting link loss reaches
                // onConnectionStateChange, which removes the writer and reports DISCONNECTED or
                // CONNECTION_FAIL.
                thread.enqueue(doorLockNdk.disConnect());
            }
        } else {
            // The platform no longer sees the link, so the writer is removed and the GATT closed
            // here, and DISCONNECTED is reported directly.
            removeUpDateThread(curGatt);
            curGatt.disconnect();
            curGatt.close();
            notifyConnectionState(curGatt.getDevice().getAddress(), EConnectionState.DISCONNECTED);
        }
    }

    // </editor-fold>

    public void setRemoteRssiActivation(String deviceAddress, boolean rssiActivation) {

        // Unlike findConnection, this updates every matching writer, paused ones included.
        deviceAddress = deviceAddress.replace(":", "");

        for (DoorLockCommandWriter writer : arrayList) {
            String address = writer.gatt.getDevice().getAddress();
            address = address.replace(":", "");
            if (address.equals(deviceAddress)) {
                writer.rssiActivation = rssiActivation;
                // Resetting RSSI to 0 keeps a stale reading from an earlier activation out of the
                // next state callback.
                writer.doorState.setRssi(0);
            }
        }
    }

    /**
     * Sets the idle timeout in seconds checked on each DOOR_STATE reply; a negative value disables
     * the idle disconnect.
     */
    public void setNotActionDisconnectSec(String deviceAddress, int sec) {

        DoorLockCommandWriter thread = findConnection(deviceAddress);

        if (thread == null) {
            return;
        }

        thread.retrySize = sec;
    }

    /**
     * Polls the door state. Unlike the action commands it does not touch startTime, so polling
     * never postpones the idle disconnect.
     */
    public void sendDoorState(String deviceAddress) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        // Clearing busy here marks the connection idle again; in setting mode this is how a
        // command's busy flag is released.
        writer.busy = false;

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorStatus());

        writer.enqueue(bytes);

        // The RSSI read result arrives in onReadRemoteRssi and is stored on the shared door state.
        if (writer.rssiActivation) {
            gatt.readRemoteRssi();
        }
    }

    /**
     * Action commands follow one pattern: mark busy, restart the idle timer, enqueue the encrypted
     * frame and, outside setting mode, clear busy again 1300 ms later.
     */
    public void sendDoorMode(String deviceAddress) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorMode());

        writer.enqueue(bytes);

        // In setting mode busy stays set until a later sendDoorState or e-key verify clears it.
        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * Confirm request for the one-time password; the reply is decoded from byte 9 in the
     * DOOR_ONETIME_PASSWORD_CONFIRM branch.
     */
    public void sendDoorOneTimePasswordConfirm(String deviceAddress) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorOneTimePasswordConfirm());

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * Clears the one-time password; the reply is decoded from byte 9 in the
     * DOOR_ONETIME_PASSWORD_CLEAR branch.
     */
    public void sendDoorOneTimePasswordClear(String deviceAddress) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorOneTimePasswordClear());

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * The digits are padded with '0' to four characters and read as two hex bytes; for example
     * "12" becomes "1200" and gives 0x12, 0x00. Characters past the fourth are ignored, and a
     * non-hex character throws NumberFormatException.
     */
    public void sendDoorOneTimePasswordSet(String deviceAddress, String otpPassword) {

        StringBuilder passwordBuilder = new StringBuilder(otpPassword);

        if (otpPassword.length() < 4) {
            for (int i = otpPassword.length(); i < 4; i++) {
                passwordBuilder.append("0");
            }
        }

        String passcodeString = passwordBuilder.toString();

        // The password is parsed before the connection is looked up, so bad input throws even when
        // no connection exists.
        byte[] byteOtp = {
                (byte) Integer.parseInt(passcodeString.substring(0, 2), 16),
                (byte) Integer.parseInt(passcodeString.substring(2, 4), 16)
        };

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorOneTimePasswordSet(byteOtp));

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * The password is padded with 'F' to twelve characters and packed as six hex bytes plus two
     * zero bytes; for example "1234" becomes "1234FFFFFFFF", giving 0x12, 0x34, 0xFF, 0xFF, 0xFF,
     * 0xFF, 0, 0.
     */
    public void sendDoorPasswordSet(String deviceAddress, String wyPassword) {


        StringBuilder passwordBuilder = new StringBuilder(wyPassword);

        // Inputs longer than twelve characters are not padded and only their first twelve
        // characters are used.
        for (int i = wyPassword.length(); i < 12; i++) {
            passwordBuilder.append("F");
        }

        String passwordString = passwordBuilder.toString();


        byte[] bytes = {
                (byte) Integer.parseInt(passwordString.substring(0, 2), 16),
                (byte) Integer.parseInt(passwordString.substring(2, 4), 16),
                (byte) Integer.parseInt(passwordString.substring(4, 6), 16),
                (byte) Integer.parseInt(passwordString.substring(6, 8), 16),
                (byte) Integer.parseInt(passwordString.substring(8, 10), 16),
                (byte) Integer.parseInt(passwordString.substring(10, 12), 16),
                0,
                0
        };

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] command = doorLockNdk.doorPwdSet(bytes);
        byte[] encryptCommand = doorLockCrypto.encryptCommand(command);

        writer.enqueue(encryptCommand);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * Leaves isVolume7Step as it was, so the reply's volume is decoded with whatever scale the
     * last two-argument call chose.
     */
    public void sendDeviceInfoGet(String deviceAddress) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        writer.startTime = System.currentTimeMillis();

        writer.enqueue(doorLockCrypto.encryptCommand(doorLockNdk.doorDeviceInfoGet()));

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * Stores the volume scale on the writer before sending, so the DOOR_DEVICE_INFO_GET reply
     * decodes the volume byte with the 7-step or 3-step table.
     */
    public void sendDeviceInfoGet(String deviceAddress, boolean isVolume7Step) {
        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();
        writer.isVolume7Step = isVolume7Step;

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        writer.startTime = System.currentTimeMillis();

        writer.enqueue(doorLockCrypto.encryptCommand(doorLockNdk.doorDeviceInfoGet()));

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * Converts the settings to the lock's byte codes before the connection lookup; a null
     * authentication, volume or restore value throws NullPointerException from its switch.
     */
    public void sendDeviceInfoSet(String deviceAddress, DoorDeviceInfoData doorDeviceInfoData) {

        EDeviceAuthentication doubleAuthentication = doorDeviceInfoData.getDoubleAuthentication();
        int eDeviceDoubleAuthentication = 0x02;
        // Every value other than NOT_USE, whatever it is, is sent as 0x01.
        switch (doubleAuthentication) {
            case NOT_USE:
                eDeviceDoubleAuthentication = 0x02;
                break;
            default:
                eDeviceDoubleAuthentication = 0x01;
                break;
        }

        EDeviceVolume eDeviceVolume = doorDeviceInfoData.getVolume();
        int volume = 0x02;
        // Both scales share one byte range: SILENT and ONE send 0x01, THREE and LOUD send 0x03.
        // TWO has no case and keeps the default 0x02, the same code as NORMAL.
        switch (eDeviceVolume) {
            case SILENT:
            case ONE:
                volume = 0x01;
                break;
            case NORMAL:
                volume = 0x02;
                break;
            case THREE:
            case LOUD:
                volume = 0x03;
                break;
            case FOUR:
                volume = 0x04;
                break;
            case FIVE:
                volume = 0x05;
                break;
            case SIX:
                volume = 0x06;
                break;
            case SEVEN:
                volume = 0x07;
                break;
        }

        EDeviceRestoreLock eDeviceRestoreLock = doorDeviceInfoData.getRestoreLockLock();
        int restoreLock = 0x01;
        // Any restore mode other than MANUAL keeps the default 0x01.
        switch (eDeviceRestoreLock) {
            case AUTO:
                restoreLock = 0x01;
                break;
            case MANUAL:
                restoreLock = 0x02;
                break;
        }

        // The cast keeps only the low eight bits, so 300 seconds would be sent as 44.
        byte reLockTime = (byte) doorDeviceInfoData.getReLockTime();

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorDeviceInfoSet((byte) eDeviceDoubleAuthentication, (byte) volume, (byte) restoreLock, reLockTime));

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * Sends the lock command; the DOOR_LOCK reply reports the outcome from byte 9.
     */
    public void lock(String deviceAddress) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorClose());

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * The duration byte is passed to the lock unchanged; the DOOR_ONE_TOUCH reply reports duration
     * 0.
     */
    public void oneTouch(String deviceAddress, byte duration) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorOneTouch(duration));

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * The DOOR_UNLOCK reply echoes the remaining open time in byte 9, which becomes the action
     * data's duration.
     */
    public void unlock(String deviceAddress, byte duration) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        String.format(Locale.getDefault(), "%s UNLOCK duration = %d", gatt.getDevice().getAddress(), duration);

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorOpen(duration));

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * No delayed busy clear is scheduled here, so busy stays set until a later command's clear,
     * sendDoorState or an e-key verify.
     */
    public void sendEKeyRegister(String deviceAddress, byte[] doorLockPublicKey) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        writer.enqueue(writer.crypto.encryptCommand(doorLockNdk.eKeyRegister(doorLockPublicKey)));
    }

    /**
     * The DOOR_EKEY_RENEWAL reply carries six key bytes plus a status byte and is reported with
     * the key bytes as data.
     */
    public void sendEKeyRenewal(String deviceAddress, byte[] localTime) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        writer.enqueue(doorLockCrypto.encryptCommand(doorLockNdk.eKeyRenewal(localTime)));

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * Like sendEKeyRegister, this schedules no delayed busy clear.
     */
    public void sendEKeyClear(String deviceAddress) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        writer.enqueue(writer.crypto.encryptCommand(doorLockNdk.eKeyClear()));
    }

    /**
     * Expects at least six bytes: three date bytes then three time bytes; fewer throw
     * ArrayIndexOutOfBoundsException from arraycopy. Also called from the EKEY_VERIFY branch with
     * the writer's stored local time.
     */
    public void sendDateTimeSet(String deviceAddress, byte[] localTimeByte) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] date = new byte[3];
        byte[] time = new byte[3];

        System.arraycopy(localTimeByte, 0, date, 0, 3);
        System.arraycopy(localTimeByte, 3, time, 0, 3);

        byte[] cmd = doorLockNdk.doorTimeSet(date, time);

        String.format("[sendOtpKeyTimeSet] ", String.format("OTP_SET date = %s time = %s cmd = %s encrypt = %s ", Utils.byteToString(date), Utils.byteToString(time), Utils.byteToString(cmd), Utils.byteToString(doorLockCrypto.encryptCommand(cmd))));

        writer.enqueue(doorLockCrypto.encryptCommand(cmd));

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * Registers an NFC id to a bank; the bank number is narrowed to a byte, so only its low eight
     * bits are sent.
     */
    public void sendBankNfcIdSet(String deviceAddress, int bankNum, byte[] nfcId) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorBankNFCCardSet(nfcId, (byte) bankNum));

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * The reply for this frame is handled by the DOOR_BANK_CARD_SET branch, which reports any bank
     * clash via byte 12.
     */
    public void sendBankCardSet(String deviceAddress, int bankNum, byte[] nfcCode) {
        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorBankCardSet(nfcCode, (byte) bankNum));

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * The DOOR_BANK_CARD_DEL reply returns only the bank number and the outcome.
     */
    public void sendBankCardDel(String deviceAddress, int bankNum) {
        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorBankCardDel((byte) bankNum));

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * Bank 0 is the master slot; the passcode is padded with 'F' to ten characters and packed as
     * five hex bytes, for example "123456" becomes "123456FFFF", giving 0x12, 0x34, 0x56, 0xFF,
     * 0xFF.
     */
    public void sendBankMasterPasscodeSet(String deviceAddress, String passCode) {

        StringBuilder passwordBuilder = new StringBuilder(passCode);

        for (int i = passCode.length(); i < 10; i++) {
            passwordBuilder.append("F");
        }

        String passcodeString = passwordBuilder.toString();


        byte[] passcodeBytes = {
                (byte) Integer.parseInt(passcodeString.substring(0, 2), 16),
                (byte) Integer.parseInt(passcodeString.substring(2, 4), 16),
                (byte) Integer.parseInt(passcodeString.substring(4, 6), 16),
                (byte) Integer.parseInt(passcodeString.substring(6, 8), 16),
                (byte) Integer.parseInt(passcodeString.substring(8, 10), 16)
        };


        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        // Bank 0 here is why the reply branch reports DOOR_BANK_MASTER_PASSCODE_SET when the
        // returned bank number is 0.
        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorBankPassCodeSet(passcodeBytes, (byte) 0));

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * Same packing as the master passcode; a bankNo of 0 writes the master slot and its reply is
     * reported as a master passcode set.
     */
    public void sendBankPassCodeSet(String deviceAddress, int bankNo, String passCode) {

        StringBuilder passwordBuilder = new StringBuilder(passCode);

        for (int i = passCode.length(); i < 10; i++) {
            passwordBuilder.append("F");
        }

        String passcodeString = passwordBuilder.toString();


        byte[] passcodeBytes = {
                (byte) Integer.parseInt(passcodeString.substring(0, 2), 16),
                (byte) Integer.parseInt(passcodeString.substring(2, 4), 16),
                (byte) Integer.parseInt(passcodeString.substring(4, 6), 16),
                (byte) Integer.parseInt(passcodeString.substring(6, 8), 16),
                (byte) Integer.parseInt(passcodeString.substring(8, 10), 16)
        };


        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorBankPassCodeSet(passcodeBytes, (byte) bankNo));

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * The reply for bank 0 delivers only the passcode string under DOOR_BANK_MASTER_PASSCODE_GET.
     */
    public void sendBankMasterPasscodeGet(String deviceAddress) {
        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorBankPassCodeGet((byte) 0));

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * A bankNo of 0 behaves like sendBankMasterPasscodeGet, since the reply branch decides by the
     * returned bank number.
     */
    public void sendBankPassCodeGet(String deviceAddress, int bankNo) {
        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorBankPassCodeGet((byte) bankNo));

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * The reply returns the bank number as an Integer along with the overlap-style outcome.
     */
    public void sendBankPassCodeDel(String deviceAddress, int bankNo) {
        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorBankPassCodeDel((byte) bankNo));

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * The reply carries a usage bitmap that parseBankInfoList turns into one entry per bank.
     */
    public void sendBanksInfoGet(String deviceAddress) {

        DoorLockCommandWriter writer = findConnection(deviceAddress);

        if (writer == null) {
            return;
        }

        writer.busy = true;
        writer.startTime = System.currentTimeMillis();

        BluetoothGatt gatt = writer.gatt;
        DoorLockCrypto doorLockCrypto = writer.crypto;

        byte[] bytes = doorLockCrypto.encryptCommand(doorLockNdk.doorBanksInfo());

        writer.enqueue(bytes);

        if (!writer.connecting) {
            postClearPending(gatt);
        }
    }

    /**
     * Sent after a control-mode DOOR_MODE reply when the connection was opened with request bytes;
     * the EKEY_VERIFY reply then decides between CONTROL_MODE and EKEY_ERROR.
     */
    private void sendEKeyVerify(BluetoothGatt gatt) {
        DoorLockCommandWriter thread = findActiveConnection(gatt);

        if (thread == null) {
            return;
        }

        byte[] requestBytes = thread.requestBytes;
        if (null == requestBytes)
            return;

        thread.enqueue(thread.crypto.encryptCommand(doorLockNdk.eKeyVerify(requestBytes)));
    }

    /**
     * The first unpaused writer whose colon-stripped address matches; every public send method
     * uses it and returns silently on null.
     */
    private DoorLockCommandWriter findConnection(String deviceAddress) {

        deviceAddress = deviceAddress.replace(":", "");

        for (DoorLockCommandWriter item : arrayList) {
            String address = item.gatt.getDevice().getAddress().replace(":", "");
            if (!item.paused && address.equals(deviceAddress)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Sets loggedIn on the active writer after a successful e-key verify outside setting mode.
     */
    private void markLoggedIn(BluetoothGatt gatt) {
        DoorLockCommandWriter writer = findActiveConnection(gatt);
        if (writer == null) {
            return;
        }

        writer.loggedIn = true;
    }

    /**
     * Releases the busy flag of the active writer; does nothing once the connection is removed or
     * paused.
     */
    private void clearPending(BluetoothGatt gatt) {
        DoorLockCommandWriter writer = findActiveConnection(gatt);
        if (writer == null) {
            return;
        }

        writer.busy = false;
    }

    /**
     * Captures the gatt, so a clear that fires after the connection was removed finds no active
     * writer and does nothing.
     */
    private void postClearPending(final BluetoothGatt gatt) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearPending(gatt);
            }
        }, 1300);
    }

    // <editor-fold desc="newFunction">

    private static int responseLength(EDoorCommand eDoorCommand) {
        // Minimum decrypted length for each reply, one past the highest byte offset its branch
        // reads; for example DOOR_STATE reads bytes 5 to 7, so it needs 8. Commands not listed
        // need only the 5 bytes already checked.
        switch (eDoorCommand) {
            case DOOR_MODE:
            case EKEY_VERIFY:
            case EKEY_CLEAR:
                return 6;
            case DOOR_STATE:
                return 8;
            case DOOR_LOCK:
            case DOOR_ONE_TOUCH:
            case DOOR_ONETIME_PASSWORD_CLEAR:
            case DOOR_ONETIME_PASSWORD_CONFIRM:
            case DOOR_ENTER_COUNT:
            case DOOR_PASSWORD_SET:
            case DOOR_BANK_PASSCODE_DEL:
            case DOOR_BANK_CARD_DEL:
            case DOOR_DEVICE_INFO_GET:
            case DOOR_DEVICE_INFO_SET:
                return 10;
            case DOOR_UNLOCK:
            case DOOR_BANKS_INFO_GET:
                return 11;
            case EKEY_REGISTER:
            case EKEY_RENEWAL:
            case DOOR_ONETIME_PASSWORD_SET:
            case DOOR_DATE_TIME_SET:
                return 12;
            case DOOR_BANK_PASSCODE_SET:
            case DOOR_BANK_PASSCODE_GET:
            case DOOR_BANK_CARD_SET:
                return 13;
            default:
                return 5;
        }
    }

    /**
     * 0x02 means manual; 0x01 and any unknown code mean automatic.
     */
    private static EDeviceRestoreLock toRestoreLock(byte state) {
        switch (state) {
            case 0x01:
                return EDeviceRestoreLock.AUTO;
            case 0x02:
                return EDeviceRestoreLock.MANUAL;
            default:
                return EDeviceRestoreLock.AUTO;
        }
    }

    /**
     * 0x01 means in use; 0x02 and any unknown code mean not in use.
     */
    private static EDeviceAuthentication toDeviceAuthentication(byte state) {
        switch (state) {
            case 0x01:
                return EDeviceAuthentication.USE;
            case 0x02:
                return EDeviceAuthentication.NOT_USE;
            default:
                return EDeviceAuthentication.NOT_USE;
        }
    }

    /**
     * The same byte means different levels per scale: 0x03 is THREE on the 7-step scale but LOUD
     * on the 3-step one. Unknown codes fall back to FOUR or NORMAL.
     */
    private static EDeviceVolume toDeviceVolume(boolean isVolume7Step, byte state) {

        if (isVolume7Step) {
            switch (state) {
                case 0x01:
                    return EDeviceVolume.ONE;
                case 0x02:
                    return EDeviceVolume.TWO;
                case 0x03:
                    return EDeviceVolume.THREE;
                case 0x04:
                    return EDeviceVolume.FOUR;
                case 0x05:
                    return EDeviceVolume.FIVE;
                case 0x06:
                    return EDeviceVolume.SIX;
                case 0x07:
                    return EDeviceVolume.SEVEN;
                default:
                    return EDeviceVolume.FOUR;
            }
        } else {
            switch (state) {
                case 0x01:
                    return EDeviceVolume.SILENT;
                case 0x02:
                    return EDeviceVolume.NORMAL;
                case 0x03:
                    return EDeviceVolume.LOUD;
                default:
                    return EDeviceVolume.NORMAL;
            }
        }
    }

    /**
     * Used by lock, unlock and one-touch replies: 1 success, 2 jammed, anything else fail.
     */
    private static ECommandResult toCommandResult(byte state) {
        switch (state) {
            case 0x01:
                return ECommandResult.SUCCESS;
            case 0x02:
                return ECommandResult.JAMMED;
            default:
                return ECommandResult.FAIL;
        }
    }

    /**
     * Used by bank and device-info replies: 1 success, 2 overlap, anything else fail.
     */
    private static ECommandResult toOverlapResult(byte state) {
        switch (state) {
            case 0x01:
                return ECommandResult.SUCCESS;
            case 0x02:
                return ECommandResult.OVERLAP;
            default:
                return ECommandResult.FAIL;
        }
    }

    /**
     * Decodes bytes 5 to 8; the volume uses the flag of the new data object rather than the
     * writer's flag, which the DOOR_DEVICE_INFO_SET branch overrides afterwards.
     */
    private static DoorDeviceInfoData doorDeviceInfo(byte[] decrypt) {
        DoorDeviceInfoData doorDeviceInfoData = new DoorDeviceInfoData();
        doorDeviceInfoData.setDoubleAuthentication(toDeviceAuthentication(decrypt[5]));
        doorDeviceInfoData.setVolume(toDeviceVolume(doorDeviceInfoData.isVolume7Step(), decrypt[6]));
        doorDeviceInfoData.setRestoreLockLock(toRestoreLock(decrypt[7]));
        doorDeviceInfoData.setReLockTime(decrypt[8]);

        return doorDeviceInfoData;
    }

    /**
     * Writes into the writer's shared DoorStateData instead of a copy, so the action result and
     * later state polls share the updated values.
     */
    private DoorStateData parseDoorState(BluetoothGatt gatt, byte[] decrypt) {
        boolean isDoorLocked = decrypt[5] == 0;
        boolean isDoorOpened = decrypt[6] == 1;
        boolean isLowVoltage = decrypt[7] == 1;

        DoorStateData doorStateData = findDoorState(gatt);
        doorStateData.setLocked(isDoorLocked);
        doorStateData.setOpened(isDoorOpened);
        doorStateData.setLowBattery(isLowVoltage);

        return doorStateData;
    }

    // every bank takes two bits: passcode in use, card in use
    private static List<DoorBankInfoData> parseBankInfoList(byte[] bankInfoSrc) {
        // Each pair of characters in the binary string becomes one entry in order; for example
        // "1001" gives a first bank with only a passcode and a second with only a card.
        String source = Utils.byteArrayToBinaryString(bankInfoSrc);
        List<DoorBankInfoData> bankDatas = new ArrayList<>();

        String usePasscode;
        String useNfc;
        // The loop advances two characters per step and stops once the string is consumed.
        for (int i = 0; i < source.length(); ) {
            usePasscode = source.substring(i, i + 1);
            useNfc = source.substring(i + 1, i + 2);
            i += 2;
            DoorBankInfoData doorBankInfoData = new DoorBankInfoData();
            doorBankInfoData.setPassCodeUse(usePasscode.equals("1"));
            doorBankInfoData.setCardUse(useNfc.equals("1"));
            bankDatas.add(doorBankInfoData);
        }

        return bankDatas;
    }

    private static DoorBankPassCodeData parseBankPassCode(byte[] decrypt) {
        byte[] passCodeByte = new byte[5];
        // Bytes 5 to 9 are rendered as a string by Utils.byteToString, and that string is the
        // passcode reported to the caller.
        System.arraycopy(decrypt, 5, passCodeByte, 0, 5);

        String passCode = Utils.byteToString(passCodeByte);
        // Byte 10 is the bank the reply concerns and byte 12 the bank that clashes when the status
        // is OVERLAP.
        byte bankNo = decrypt[10];
        byte bankNumberOverlab = decrypt[12];

        DoorBankPassCodeData doorBankPassCodeData = new DoorBankPassCodeData();
        doorBankPassCodeData.setBankNumber(bankNo);
        doorBankPassCodeData.setPassCode(passCode);
        doorBankPassCodeData.setBankNumberOverlap(bankNumberOverlab);

        return doorBankPassCodeData;
    }

    // </editor-fold>
}
