/*
 * Stand-in for Google Play services' com.google.android.gms.maps.MapFragment, with only the
 * members this app calls.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A framework fragment (android.app.Fragment) that holds one GoogleMap, as SupportMapFragment does:
 * a placeholder view of one solid colour, and getMapAsync hands the map over on the main looper
 * once the fragment is attached to an activity.
 */
public class MapFragment extends Fragment {
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(SupportMapFragment.PLACEHOLDER_COLOR);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        deliverMap();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        deliverMap();
    }

    private void deliverMap() {
        if (getActivity() == null || pendingCallbacks.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Detached in the meantime: the next onAttach delivers.
                if (getActivity() == null) {
                    return;
                }
                if (map == null) {
                    map = new GoogleMap(getActivity());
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
