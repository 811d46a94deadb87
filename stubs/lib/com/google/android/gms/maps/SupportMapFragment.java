/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment, with only the
 * members this app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A support-library fragment that holds one GoogleMap. Its view is a plain placeholder (one solid
 * colour, as there are no map tiles). getMapAsync hands the map over on the main looper once the
 * fragment is attached to an activity.
 */
public class SupportMapFragment extends Fragment {
    static final int PLACEHOLDER_COLOR = 0xFFDDE8D8;

    private final MapDelivery delivery = new MapDelivery(this::getActivity);

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(PLACEHOLDER_COLOR);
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
