package com.evsato.stub.lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Locale;

/**
 * Stands in for the phone's Bluetooth adapter under Robolectric, for the device stand-ins: a
 * remote device asked for by its six address bytes is the same object as the one asked for by its
 * address string, so that a device stand-in (StubDoorLock) that hooked that object sees the app's
 * connectGatt. Robolectric's own adapter makes a new, unhooked object for the bytes. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(BluetoothAdapter.class)
public class ShadowByteAddressAdapter extends ShadowBluetoothAdapter {

    @RealObject
    private BluetoothAdapter adapter;

    @Implementation
    protected BluetoothDevice getRemoteDevice(byte[] address) {
        return adapter.getRemoteDevice(String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                address[0], address[1], address[2], address[3], address[4], address[5]));
    }

    @Resetter
    public static void reset() {
        ShadowBluetoothAdapter.reset();
    }
}
