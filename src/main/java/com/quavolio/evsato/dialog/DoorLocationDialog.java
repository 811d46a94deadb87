/*
 * Lets the user pick a point on a Google map and, on confirm, writes it to a button as a Location
 * tag plus geocoded address text. The map arrives through getMapAsync, and its ready callback
 * attaches the long-press and drag listeners, then either shows the existing selection or starts
 * moving to the device position. selectedLocation is the working selection that the map listeners
 * and the buttons share. The handler carries delayed moves, which every picking action and every
 * close cancels. Close and confirm both remove the activity's map fragment before dismissing.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavolio.evsato.R;
import com.quavolio.evsato.util.AppUtils;

public class DoorLocationDialog extends Dialog {
    /**
     * Time of the last accepted click, in elapsedRealtime milliseconds, shared by every button
     * here and by the GPS prompt, so a tap on one control inside the window also blocks the
     * others.
     */
    private long lastClickTime = 0;
    private Activity activity;
    private Button addressButton;
    private GoogleMap map;
    /**
     * Working selection; null means nothing is picked, and confirming then clears the button's tag
     * and text.
     */
    private Location selectedLocation;
    /**
     * Bound to the looper of the thread that constructs the dialog; all delayed moves go through
     * it so one removeCallbacksAndMessages(null) call cancels them together.
     */
    private Handler handler = new Handler();

    private boolean showGuide;

    public DoorLocationDialog(Activity activity, Button addressButton, boolean showGuide) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.addressButton = addressButton;
        this.showGuide = showGuide;
        // A copy of the existing tag becomes the starting selection, so long-press or drag edits
        // reach the button only when confirmed.
        if (this.addressButton.getTag() != null) {
            this.selectedLocation = new Location((Location) this.addressButton.getTag());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside taps cannot dismiss, so closing always goes through the close or
        // confirm handlers, which also remove the map fragment.
        setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.80f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_popup_map_google);
        ImageButton close = (ImageButton) findViewById(R.id.popup_close_icon);
        close.setOnClickListener(closeClickListener);
        ImageButton gps = (ImageButton) findViewById(R.id.map_google_my_location);
        gps.setOnClickListener(mapButtonClickListener);
        Button delete = (Button) findViewById(R.id.map_google_marker_clear);
        delete.setOnClickListener(mapButtonClickListener);
        Button confirm = (Button) findViewById(R.id.popup_confirm_button);
        confirm.setOnClickListener(mapButtonClickListener);
        // Map setup is asynchronous: map stays null until the ready callback fires, which is why
        // the gps and clear buttons check it.
        loadMap(activity);
        // When showGuide is true the guide layout plays the alpha animation; otherwise it stays in
        // the layout but invisible.
        RelativeLayout layout_marker_guide = (RelativeLayout) findViewById( R.id.map_google_marker_guide_layout );
        if ( this.showGuide == true ) {
            Animation animation = AnimationUtils.loadAnimation( activity, R.anim.anim_alpha );
            layout_marker_guide.startAnimation( animation );
        } else {
            layout_marker_guide.setVisibility( View.INVISIBLE );
        }
    }

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Debounce: a tap at 5000 ms after one accepted at 4400 ms gives 600 < 1000 and is
            // ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            removeMapFragment(activity);
            DoorLocationDialog.this.dismiss();
        }
    };

    View.OnClickListener mapButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (view.getId() == R.id.map_google_my_location) {
                if (map != null) {
                    moveToMyLocation(map);
                }
            }
            if (view.getId() == R.id.map_google_marker_clear) {
                if (map != null) {
                    // Clearing removes the marker and circle but leaves the camera where it is.
                    map.clear();
                    selectedLocation = null;
                }
            }
            if (view.getId() == R.id.popup_confirm_button) {
                if (selectedLocation != null) {
                    // The confirmed Location object itself becomes the tag, so a later dialog for
                    // the same button starts from a copy of it; the text is the address that
                    // AppUtils.getGeoAddressData returns for its coordinates.
                    addressButton.setTag(selectedLocation);
                    addressButton.setText(AppUtils.getGeoAddressData(view.getContext(), selectedLocation.getLatitude(), selectedLocation.getLongitude()));
                } else {
                    // With no selection the tag becomes null and the text empty, so confirming
                    // after a clear removes an earlier address.
                    addressButton.setTag(selectedLocation);
                    addressButton.setText("");
                }
                removeMapFragment(activity);
                DoorLocationDialog.this.dismiss();
            }
        }
    };

    OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            try{

                // Showing the device position needs location permission; without it the
                // SecurityException is caught and logged, and setup goes on so picking by long
                // press still works.
                googleMap.setMyLocationEnabled(true);
                // The map's own my-location button is hidden; the layout's gps button calls
                // moveToMyLocation instead.
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }catch(SecurityException e){
                e.printStackTrace();

            }
            setMapListeners(googleMap);
            if (selectedLocation == null) {
                // With no starting selection, a move to the device position runs 100 ms later
                // unless a long press, drag or close cancels it first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveToMyLocation(map);
                    }
                }, 100);
            } else {
                // An existing selection is drawn and the camera centred on it at zoom 17.
                showMarker(googleMap, selectedLocation);
                moveCamera(googleMap, selectedLocation);
            }
        }
    };

    private void loadMap(Activity activity) {
        // The map fragment is found in the activity's fragment manager, not the dialog's, so
        // removeMapFragment takes it out through that same manager on close.
        MapFragment mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map_google);
        mapFragment.getMapAsync(mapReadyCallback);
    }

    private void removeMapFragment(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.map_google);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(mapFragment);
        transaction.commit();
        // A pending move to the device position must not run on the removed map.
        handler.removeCallbacksAndMessages(null);
    }

    private void hideSystemUi(AppCompatDialog dialog) {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void setMapListeners(final GoogleMap googleMap) {
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A long press sets the selection and stops a pending move to the device position.
                // A new Location with an empty provider is created only when none exists;
                // otherwise the current one is moved.
                handler.removeCallbacksAndMessages(null);
                if (selectedLocation == null) {
                    selectedLocation = new Location("");
                }
                selectedLocation.setLatitude(latLng.latitude);
                selectedLocation.setLongitude(latLng.longitude);

                showMarker(googleMap, selectedLocation);
            }
        });
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // A pending move is cancelled first so it cannot overwrite the dragged point;
                // redrawing keeps the accuracy circle under the marker's final position.
                handler.removeCallbacksAndMessages(null);
                LatLng latLng = marker.getPosition();
                if (selectedLocation == null) {
                    selectedLocation = new Location("");
                }
                selectedLocation.setLatitude(latLng.latitude);
                selectedLocation.setLongitude(latLng.longitude);
                showMarker(googleMap, selectedLocation);
            }
        });
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // This control uses a 2000 ms window instead of 1000 ms; returning false in both
                // branches lets the map run its default my-location handling too.
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
                    return false;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                moveToMyLocation(googleMap);
                return false;
            }
        });
    }

    /**
     * Acts only when GPS is on; otherwise checkGpsEnabled shows its prompt and nothing changes. A
     * device fix replaces any picked point. With no fix yet, it reschedules itself every 500 ms on
     * the map field, until a point is picked or the dialog ends.
     */
    private void moveToMyLocation(GoogleMap googleMap) {
        if (checkGpsEnabled(activity)) {
            // getMyLocation gives null until the map has a fix, so a null result also sets the
            // selection to null until a later retry finds one.
            selectedLocation = googleMap.getMyLocation();
            if ( selectedLocation != null ) {
                showMarker(googleMap, selectedLocation);
                moveCamera(googleMap, selectedLocation);
            } else {
                // The current location may not be known yet; retry shortly
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveToMyLocation(map);
                    }
                },500);
            }

        }
    }

    private void moveCameraIfGpsEnabled(GoogleMap googleMap, Location location) {
        if (location == null) {
            return;
        }
        if (checkGpsEnabled(activity) == false) {
            return;
        }
        moveCamera(googleMap, location);
    }

    private boolean checkGpsEnabled(final Activity activity) {
        // Only the GPS provider is checked, so network location alone counts as off.
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPS) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

            // Setting Dialog Title
            alertDialog.setTitle(activity.getString(R.string.door_location_gps_service_title));
            // Setting Dialog Message
            alertDialog.setMessage(activity.getString(R.string.door_location_gps_service_enable));
            // The prompt's only button opens the system location settings; the method has already
            // returned false by then, and moveToMyLocation posts no retry in that case, so the
            // move is not repeated when the user returns.
            alertDialog.setNegativeButton(activity.getString(R.string.button_title_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    activity.startActivity(intent);
                }
            });
            alertDialog.show();
        }
        return isGPS;
    }

    private void moveCamera(GoogleMap googleMap, Location location) {
        // Jumps straight to the point at zoom 17, then animates a zoom to 17 over 2000 ms.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(location.getLatitude(), location.getLongitude()), 17f ) );
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(17f), 2000, null);
    }

    private void showMarker(final GoogleMap googleMap, Location location) {
        // Clearing first means at most one marker and one circle exist after each call.
        googleMap.clear();
        final LatLng latLng = new LatLng( location.getLatitude(), location.getLongitude() );
        // The address becomes the marker snippet, and the title is the Location's provider, which
        // is empty for points made by a long press or drag.
        String addressData = AppUtils.getGeoAddressData( activity, location.getLatitude(), location.getLongitude() );
        Marker marker = googleMap.addMarker( new MarkerOptions()
                .position( latLng )
                .snippet( addressData )
                .icon( BitmapDescriptorFactory.fromResource( R.drawable.door_register_map_mark) )
                .title( location.getProvider() )
        );
        // Draggable so the user can fine-tune the point; the drag-end listener feeds the new
        // position back into selectedLocation.
        marker.setDraggable( true );
        // The radius is the Location's accuracy in metres; a point made by long press keeps the
        // Location default of 0, so only a device fix shows a visible circle.
        googleMap.addCircle(new CircleOptions()
                .center(latLng)
                .radius(location.getAccuracy())
                .strokeColor(Color.parseColor("#884169e1"))
                .fillColor(Color.parseColor("#5587cefa")));
    }
}
