/*
 * Static helpers over the default Bluetooth adapter. enableRequested remembers a successful enable
 * call, so bleOn returns true without asking again while the adapter is still turning on. bleOff
 * clears the flag, and checkBleOn clears it once the adapter is on.
 */
package com.quavolio.evsato.sdk.doorlock.util;

import android.bluetooth.BluetoothAdapter;

public class BleCheck {

	public static final int DELAY_MILLISECOND = 1000;

	/**
	 * Only checkBleOn caches the adapter, on its first use; the other methods fetch the adapter on
	 * each call.
	 */
	private static BluetoothAdapter adapter;

	private static boolean enableRequested = false;

    public static boolean isBlePossible() {
        BluetoothAdapter btAdapter = null;
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null)
            return false;
        return true;
    }

	public static void bleOff() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Requires an adapter; isBlePossible reports whether one exists.
		if (adapter.getState() == BluetoothAdapter.STATE_ON || adapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
			adapter.disable();
		}
		enableRequested = false;
	}

	public static boolean bleOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		if (enableRequested && adapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
			return true;
		}

		enableRequested = adapter.enable();
		return enableRequested;
	}

	public static boolean checkBleOn() {
		boolean bOn = false;
		if( adapter == null ) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		
		if (adapter.getState() == BluetoothAdapter.STATE_ON ) {
			bOn = true;
			enableRequested = false;
		}
		
		int state = adapter.getState();
		
		return bOn;
	}
	
}
