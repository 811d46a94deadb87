/*
 * Sends encrypted commands to the lock over one GATT characteristic from a background loop.
 * enqueue appends frames to a shared list, and pollTask, started by start, writes the head frame
 * about every 300 ms. It removes a frame only after the gatt accepts the write, so frames go out
 * in order and a rejected one is retried on the next pass. When the list is empty, the lock is
 * logged in and no pause, connect or busy flag is set, the loop queues an encrypted door status
 * request and, if enabled, an RSSI read.
 */
package com.quavolio.evsato.sdk.doorlock.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Handler;

import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DoorLockCommandWriter {
	private String tag = "DeviceInfo";
	Handler handler;
	DoorStateData doorState = new DoorStateData();
	BluetoothGatt gatt;
	DoorLockCrypto crypto;
	byte[] lastValue;
	BluetoothGattCharacteristic gattCharacteristic;
	byte[] pendingBytes;
	DoorLockNdk ndk;

	boolean busy = false;
	long startTime = System.currentTimeMillis();
	boolean rssiActivation = false;
	boolean paused = false;
	boolean connecting = false;
	// Set once the eKey is verified; from then on pollTask polls the door state.
	boolean loggedIn = false;

	boolean ready = false;
	int retrySize;

	// The eKey verified after the handshake (null: none), the server time sent after the verify,
	// and the volume scale that DOOR_DEVICE_INFO_GET replies are read on.
	byte[] requestBytes;
	byte[] localTime;
	boolean isVolume7Step;

	boolean	         running = true;
	Thread           pollThread;
	// Filled by the caller's thread and the gatt callbacks, drained by pollTask.
	List<byte[]>     writeByteQueue = Collections.synchronizedList(new ArrayList<byte[]>());

	DoorLockCommandWriter(Handler handler) {
		this.handler = handler;
		this.ndk = new DoorLockNdk();
	}

	final void start() {
		if(pollThread != null) {
			pollThread = null;
		}

		pollThread = new Thread(pollTask);

		this.running = true;
		pollThread.start();
	}

	private Runnable pollTask = new Runnable() {
		@Override
		public final void run() {
			while(running) {
				try {
					// On API 23 and up the write runs on this thread. Below that it is posted to
					// the handler's thread, which checks the list again because it may have
					// changed in the meantime.
					if(writeByteQueue != null && writeByteQueue.size() > 0) {
						if (Build.VERSION.SDK_INT >= 23) {
							if (writeCharacteristic(writeByteQueue.get(0))) {
								writeByteQueue.remove(0);
							}
						} else {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									if (writeByteQueue != null && writeByteQueue.size() > 0) {
										if (writeCharacteristic(writeByteQueue.get(0))) {
											writeByteQueue.remove(0);
										}
									}
								}
							});
						}
					}



					Thread.sleep(300);

					if(writeByteQueue != null && writeByteQueue.size() <= 0) {
						if(ndk != null && crypto != null && !paused && loggedIn && !connecting && !busy) {
							byte[] command = ndk.doorStatus();
							// The frame is encrypted with the app key. This loop adds a status
							// request only while the list is empty, so it never stacks them.
							enqueue(crypto.encryptCommand(command));

							if(rssiActivation) {
								gatt.readRemoteRssi();
							}
						}
					}
				} catch(Exception e) {

				}
			}
		}
	};

	final void enqueue(byte[] cmd) {
		this.writeByteQueue.add(cmd);
	}

	final boolean writeCharacteristic(byte[] cmd) {

		try {
			if (this.gattCharacteristic == null) {
				return false;
			}

			gattCharacteristic.setValue(cmd);

			if (gatt.writeCharacteristic(gattCharacteristic)) {
				return true;
			}

		} catch(Exception e) {

		}

		return false;
	}

}
