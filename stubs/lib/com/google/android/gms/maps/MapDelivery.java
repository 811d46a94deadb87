/*
 * Part of the stand-in for Google Play services' maps (MapFragment, SupportMapFragment); not a
 * class of the library.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The map a map fragment holds, and the getMapAsync callbacks waiting for it: they get it on the
 * main looper once the fragment is attached to an activity.
 */
final class MapDelivery {

    /** The fragment's activity, null while it is detached. */
    interface Host {
        Activity getActivity();
    }

    private final Host host;
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    MapDelivery(Host host) {
        this.host = host;
    }

    void add(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        deliver();
    }

    void deliver() {
        if (host.getActivity() == null || pendingCallbacks.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Detached in the meantime: the next onAttach delivers.
                if (host.getActivity() == null) {
                    return;
                }
                if (map == null) {
                    map = new GoogleMap(host.getActivity());
                }
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
