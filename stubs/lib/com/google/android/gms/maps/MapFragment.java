/*
 * Stand-in for Google Play services' com.google.android.gms.maps.MapFragment, with only the
 * members this app calls.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A framework fragment (android.app.Fragment) that holds one GoogleMap, as SupportMapFragment does:
 * a placeholder view of one solid colour, and getMapAsync hands the map over on the main looper
 * once the fragment is attached to an activity.
 */
public class MapFragment extends Fragment {
    private final MapDelivery delivery = new MapDelivery(this::getActivity);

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
        delivery.deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        delivery.add(callback);
    }
}
