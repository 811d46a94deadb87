package com.quavolio.evsato.sdk.doorlock.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Handler;

import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;

import java.util.ArrayList;
import java.util.List;

final class DoorLockCommandWriter {
	private String tag = "DeviceInfo";
	Handler handler;
	DoorStateData doorState = new DoorStateData();
	BluetoothGatt gatt;
	DoorLockCrypto crypto;
	byte[] lastValue;
	BluetoothGattCharacteristic characteristic;
	byte[] writeValue;
	DoorLockNdk ndk;

	boolean busy = false;
	long startTime = System.currentTimeMillis();
	boolean rssiEnabled = false;
	boolean paused = false;
	boolean connecting = false;
	boolean statusPolling = false;

	boolean ready = false;
	int retryCount;

	boolean	         running = true;
	Thread           pollThread;
	List<byte[]>     commandQueue = new ArrayList<>();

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
					if(commandQueue != null && commandQueue.size() > 0) {
						if (Build.VERSION.SDK_INT >= 23) {
							if (writeCharacteristic(commandQueue.get(0))) {
								commandQueue.remove(0);
							}
						} else {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									if (commandQueue != null && commandQueue.size() > 0) {
										if (writeCharacteristic(commandQueue.get(0))) {
											commandQueue.remove(0);
										}
									}
								}
							});
						}
					}



					Thread.sleep(300);

					if(commandQueue != null && commandQueue.size() <= 0) {
						if(ndk != null && crypto != null && !paused && statusPolling && !connecting && !busy) {
							byte[] command = ndk.doorStatus();
							enqueue(crypto.encryptCommand(command));

							if(rssiEnabled) {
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
		this.commandQueue.add(cmd);
	}

	final boolean writeCharacteristic(byte[] cmd) {

		try {
			if (this.characteristic == null) {
				return false;
			}

			characteristic.setValue(cmd);

			if (gatt.writeCharacteristic(characteristic)) {
				return true;
			}

		} catch(Exception e) {

		}

		return false;
	}

}
