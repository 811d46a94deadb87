/*
 * Lets the user pick a point on a Google Map for a door and returns it to the calling activity as
 * result extras. Startup binds views, a geocoder, shared marker options and a location API client,
 * and once the map is ready it centers either on coordinates passed in the intent or, failing
 * those, on the device location. The selection can then change through camera drags, marker drags,
 * address search with an optional chooser dialog, or the my-location button; each of these, when
 * it finds a point, shows an address label and stores the point in selectedLatLng. Confirming
 * returns that point under selectedLatitude and selectedLongitude, while the remove button returns
 * -1 for both. Taps share one lastClickTime, so a tap within one second of the last accepted tap
 * is ignored.
 */
package com.quavolio.evsato.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.DoorLocationAddressListItem;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DoorLocationAddressChoiceDialog;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself for the map's camera, marker and long-click callbacks and for the location
 * client callbacks; several of these overrides are empty.
 */
public class DoorLocationRegisterActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerDragListener, OnMapReadyCallback {

    /**
     * Set only when a gesture starts a camera move and cleared by onCameraIdle, so only user drags
     * recompute the selection, not moveCamera calls from this class.
     */
    private boolean cameraMovedByUser = false;

    /**
     * Alias of this activity, used for the geocoder, the fused location client and toasts.
     */
    private Context context = this;

    /**
     * Passed to requestPermissions in moveToCurrentLocation and matched in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Tag for the Log calls in this class.
     */
    private String logTag = "DoorLocationRegister";

    /**
     * Null until the first onMapReady, which uses this null check to initialise only once.
     */
    private GoogleMap map;
    private GoogleApiClient apiClient;
    private Geocoder geocoder;
    /**
     * One options object rewritten by updateMarker on every selection change; its icon is set once
     * in handleRootDetection.
     */
    private MarkerOptions markerOptions;

    /**
     * Last fix from bindKService, used only to fill the marker and the selection.
     */
    private Location currentLocation;
    /**
     * Coordinates from the launching intent, read once by stopSmartEvsaToService.
     */
    private LatLng initialLocation;

    /**
     * The point confirmSelectedLocation returns; null until something selects a point, and null
     * again after removal.
     */
    private LatLng selectedLatLng;

    /**
     * Address label written through setCurrentAddressText.
     */
    private TextView currentAddressText;
    /**
     * Free text read by searchByAddress.
     */
    private EditText searchAddressInput;

    /**
     * Overlay image made visible at startup and whenever a gesture drag starts, and hidden when
     * location info is removed.
     */
    private ImageView fakeMarkerImage;

    /**
     * Disabled while a gesture drag is running and re-enabled in onCameraIdle after the new point
     * is geocoded.
     */
    private Button selectLocationButton;

    /**
     * Assigned in handleRootDetection, so onCreate must call that method before using it.
     */
    protected ImageView topMenuBackgroundImage;

    /**
     * Elapsed-realtime millis of the last accepted tap, shared by the back button, the my-location
     * button and onClick.
     */
    private long lastClickTime = 0;

    /**
     * Hint overlay shown at startup and hidden after 2 seconds.
     */
    private RelativeLayout guideLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_location_register);
        // Must run before the background logic below, because it assigns topMenuBackgroundImage
        // with findViewById.
        handleRootDetection();

        // A missing doorId gives -1 and the black background; a present id whose info lookup
        // returns null leaves the background as it is.
        long doorId = getIntent().getLongExtra("doorId", -1);

        if (doorId > -1) {
            if (DoorListData.getDoorInfo(doorId) != null) {
                AppUtils.setTopMenuBackground(DoorLocationRegisterActivity.this, DoorListData.getDoorInfo(doorId).getDoorBgUrl(), topMenuBackgroundImage);
            }
        } else {
            topMenuBackgroundImage.setBackgroundColor(Color.BLACK);
        }
        currentDoorId = doorId;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs for every exit path after super.finish(), so back, confirm and remove all use the
        // push-down transition.
        overridePendingTransition(R.xml.no_change, R.xml.push_down);
    }

    /**
     * Binds the views and back button, requests the map, creates the geocoder, marker icon and
     * location client, reads the initial coordinates and shows the timed guide overlay.
     */
    private void handleRootDetection() {

        topMenuBackgroundImage = findViewById(R.id.top_menu_background_img);
        ((ImageButton)findViewById(R.id.top_menu_right_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, an accepted tap at 5000 ms followed by one at 5600 ms gives 600 <
                // 1000 and is ignored; a tap at 6100 ms passes and becomes the new reference.
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_google)).getMapAsync(this);

        // Geocoder lookups are synchronous and block the caller until they return a list or throw.
        geocoder = new Geocoder(context);

        markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.door_location_register_marker));

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // failures to onConnectionFailed; onConnected then asks for the map again.
        apiClient = new GoogleApiClient.Builder(this).
                enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        apiClient.connect();

        // Coordinates default to -1 when the extras are absent; stopSmartEvsaToService checks for
        // that.
        Intent receivedIntent = getIntent();
        double receivedLatitude = receivedIntent.getDoubleExtra("latitude", -1);
        double receivedLongitude = receivedIntent.getDoubleExtra("longitude", -1);
        // -1 lies inside LatLng's latitude and longitude ranges, so it survives construction
        // unchanged and the later == -1 test still matches.
        initialLocation = new LatLng(receivedLatitude, receivedLongitude);


        currentAddressText = findViewById(R.id.door_location_register_current_location_address_txt);
        searchAddressInput = findViewById(R.id.door_location_register_search_by_address_txt);
        fakeMarkerImage = findViewById(R.id.door_location_register_fake_marker_img);
        selectLocationButton = findViewById(R.id.door_location_register_select_this_location_btn);
        fakeMarkerImage.setVisibility(View.VISIBLE);

        guideLayout = findViewById(R.id.door_location_register_guide_layout);
        guideLayout.setVisibility(View.VISIBLE);

        // The Handler is created on the main thread, so the hide runs on the UI thread 2000 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                guideLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Chooses the first camera position: the device location when either coordinate is -1 or the
     * initial point reverse-geocodes to the empty-info text, otherwise zoom 17 on the initial
     * point and select it. It is called from onMapReady, so map is already set.
     */
    private void stopSmartEvsaToService() {

        double latitude = initialLocation.latitude;
        double longitude = initialLocation.longitude;

        if (latitude == -1 || longitude == -1) {
            moveToCurrentLocation();
        } else {
            // getAddressText returns this localized empty-info string for a thrown lookup, no
            // results or a missing first line, so any of those falls back to the device location.
            if (getAddressText(latitude, longitude).equals(getString(R.string.door_location_register_location_info_empty))) {
                moveToCurrentLocation();
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
                // Each getAddressText call here sends its own reverse-geocode request, three in
                // this branch.
                updateMarker(latitude, longitude, getAddressText(latitude, longitude), "(" + latitude + "," + longitude + ")");
                setCurrentAddressText(getAddressText(latitude, longitude));
                setSelectedLatLng(new LatLng(latitude, longitude));
            }
        }
    }

    /**
     * Fetches the fused provider's last known location asynchronously and selects it without
     * moving the camera. It does nothing when fine-location permission is missing on M and later.
     */
    private void bindKService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // getLastLocation can succeed with a null result when no fix is cached;
                        // both that and a failed task leave the selection unchanged.
                        if (!task.isSuccessful() || task.getResult() == null) {
                            return;
                        }
                        currentLocation = task.getResult();

                        updateMarker(currentLocation.getLatitude(), currentLocation.getLongitude(),
                                getAddressText(currentLocation.getLatitude(), currentLocation.getLongitude()),
                                "(" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + ")");

                        setCurrentAddressText(getAddressText(currentLocation.getLatitude(), currentLocation.getLongitude()));
                        setSelectedLatLng(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                    }
                });
    }

    /**
     * Forward-geocodes text to the first of up to 10 matches. It returns null for empty input or
     * no match; an IOException leaves the list null, size() then lands in the NullPointerException
     * handler, and null is returned.
     */
    private LatLng getLatLngFromAddress(String addressString) {

        if (addressString.length() == 0) return null;

        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocationName(addressString, 10);

        } catch (IOException ie) {
            ie.printStackTrace();
        }

        try {
            if (addressList.size() > 0) {
                for (Address address : addressList) {
                }
                LatLng latLng = new LatLng(addressList.get(0).getLatitude(), addressList.get(0).getLongitude());
                return latLng;
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return null;

    }

    /**
     * Same forward lookup as getLatLngFromAddress, but returns the whole non-empty list, or null
     * under the same conditions.
     */
    private List<Address> getAddressesFromName(String addressString) {

        if (addressString.length() == 0) return null;

        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocationName(addressString, 10);

        } catch (IOException ie) {
            ie.printStackTrace();
        }

        try {
            if (addressList.size() > 0) {
                return addressList;
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return null;

    }

    private String getAddressText(double latitude, double longitude) {
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 20);

        } catch (Exception ie) {
            ie.printStackTrace();
            return getString(R.string.door_location_register_location_info_empty);
        }

        if (addressList == null) {
            return getString(R.string.door_location_register_location_info_empty);
        } else if (addressList.size() <= 0) {
            return getString(R.string.door_location_register_location_info_empty);
        } else {
            Address address = addressList.get(0);

            if (address.getAddressLine(0) != null) {
                return address.getAddressLine(0);
            } else {
                return getString(R.string.door_location_register_location_info_empty);
            }
        }
    }

    /**
     * True only when the first reverse-geocoded address has neither an admin area nor a locality.
     * Lookup failures and empty results give false, so confirmSelectedLocation accepts such
     * points.
     */
    private boolean isNoLocality(double latitude, double longitude) {
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 20);

        } catch (Exception ie) {
            ie.printStackTrace();
            return false;
        }

        if (addressList == null) {
            return false;
        } else if (addressList.size() <= 0) {
            return false;
        } else {
            Address address = addressList.get(0);
            DLog.d("addr = " + address);

            if (address.getAdminArea() == null && address.getLocality() == null) {
                return true;
            } else {
                return false;
            }
        }
    }

    private ArrayList<String> getAddressLines(double latitude, double longitude) {
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 20);

        } catch (Exception ie) {
            ie.printStackTrace();
            return null;
        }

        ArrayList<String> addressLines = new ArrayList<>();

        if (addressList != null)
            if (addressList.size() > 0) {
                for (Address address : addressList) {
                    if (address.getAddressLine(0) != null) {
                        addressLines.add(address.getAddressLine(0));
                    }
                }
            }
        return addressLines;
    }

    /**
     * Result count, at most the requested 20; 0 on an exception or a null list, which
     * searchByAddress treats as no address.
     */
    private int getAddressCount(double latitude, double longitude) {
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 20);

        } catch (Exception ie) {
            ie.printStackTrace();
            return 0;
        }
        return addressList == null ? 0 : addressList.size();
    }

    /**
     * Only rewrites the shared markerOptions and leaves the map alone. Callers pass the address
     * text as title and the coordinates as snippet, for example "(37.5,127.0)".
     */
    private void updateMarker(double latitude, double longitude, String title, String snippet) {
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.title(title);
        markerOptions.snippet(snippet);
        markerOptions.draggable(true);
    }

    private void setSelectedLatLng(LatLng selectedPosition) {
        selectedLatLng = selectedPosition;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(logTag, "onMapReady");

        // getMapAsync is requested both in handleRootDetection and in onConnected, so this
        // callback can arrive twice; only the first one initialises.
        if (map != null) {
            return;
        }
        map = googleMap;

        // Needs map assigned above, because both the initial placement and moveToCurrentLocation
        // use it.
        stopSmartEvsaToService();

        map.setOnCameraMoveListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraMoveCanceledListener(this);
        map.setOnMarkerDragListener(this);
        map.setOnCameraIdleListener(this);
        map.setOnMapLongClickListener(this);
        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {

                // Both branches return false, so the map still runs its default my-location
                // behaviour; only the extra bindKService call is debounced.
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return false;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                bindKService();
                return false;
            }
        });

    }

    @Override
    public void onCameraIdle() {

        // Clearing the flag first means the moveCamera at the end, which is not a gesture, cannot
        // re-enter this branch.
        if (cameraMovedByUser) {
            cameraMovedByUser = false;

            // The camera target is the map's center point, which becomes the new selection.
            double latitude = map.getCameraPosition().target.latitude;
            double longitude = map.getCameraPosition().target.longitude;

            String address = getAddressText(latitude, longitude);
            setSelectedLatLng(new LatLng(latitude, longitude));
            updateMarker(latitude, longitude, address, "(" + latitude + "," + longitude + ")");
            setCurrentAddressText(address);

            // Recentering on the same target leaves the view in place, and its idle event finds
            // the flag already false.
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
            selectLocationButton.setEnabled(true);
        }

    }

    /**
     * Does nothing; drags are handled when a move starts and when the camera goes idle.
     */
    @Override
    public void onCameraMove() {
    }

    @Override
    public void onCameraMoveCanceled() {

    }

    @Override
    public void onCameraMoveStarted(int reason) {

        Log.d(logTag, "onCameraMoveStarted is called");

        // Only REASON_GESTURE acts; developer and API animations, such as this class's moveCamera
        // calls, leave the flag and the UI alone.
        switch (reason) {
            case GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE: {
                cameraMovedByUser = true;

                selectLocationButton.setEnabled(false);

                fakeMarkerImage.setVisibility(View.VISIBLE);
                // Removes everything drawn on the map while the user drags; the overlay image
                // stays visible.
                map.clear();
            }
            break;
            case GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION:
            case GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION: {
            }
        }
    }

    /**
     * Asks for the map again once the client connects; onMapReady ignores the repeat.
     */
    @Override
    public void onConnected(Bundle bundle) {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_google)).getMapAsync(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker dragMarker) {

        // The dropped marker position becomes the selection; getAddressText runs twice below, once
        // for the title and once for the label.
        double latitude = dragMarker.getPosition().latitude;
        double longitude = dragMarker.getPosition().longitude;

        updateMarker(latitude, dragMarker.getPosition().longitude, getAddressText(latitude, longitude), "(" + latitude + "," + longitude + ")");

        setCurrentAddressText(getAddressText(latitude, longitude));
        setSelectedLatLng(new LatLng(latitude, longitude));

        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }

    @Override
    public void onMarkerDragStart(Marker dragMarker) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Acts only for request code 1 with exactly one granted fine-location permission; it
        // enables the layer and button but does not rerun moveToCurrentLocation, and below M it
        // does nothing.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (permissions.length == 1 &&
                    android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                }
            }

        }
    }

    private void setCurrentAddressText(final String currentAddress) {

        // runOnUiThread lets any thread update the label; on the UI thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentAddressText.setText(currentAddress);
            }
        });
    }

    @Override
    public void onClick(View v) {


        if(SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // searchByAddress runs synchronously between these calls, and finally hides the progress
        // even if it throws.
        if (v.getId() == R.id.door_location_register_search_by_address_btn) {
            try {
                showProgress();
                searchByAddress();
            } finally {
                hideProgress();
            }
        }

        if (v.getId() == R.id.door_location_register_select_this_location_btn) {
            confirmSelectedLocation();
        }


        // Removal clears the map, label and selection, then returns -1 for both keys before
        // finishing.
        if (v.getId() == R.id.door_location_register_remove_location_info_btn) {
            map.clear();
            currentAddressText.setText("");
            setSelectedLatLng(null);
            fakeMarkerImage.setVisibility(View.INVISIBLE);

            Intent intent = new Intent();

            intent.putExtra("selectedLatitude", -1);
            intent.putExtra("selectedLongitude", -1);

            setResult(RESULT_OK, intent);
            finish();
        }

        if (v.getId() == R.id.door_location_register_current_location_img) {
            // Starts the location polling in moveToCurrentLocation again.
            moveToCurrentLocation();
        }

    }

    /**
     * Empty input does nothing and no forward match shows a toast. Otherwise the number of
     * addresses at the matched point picks the case: 0 selects it with the empty-info label, 1
     * selects it with its address, and more than 1 opens a chooser and leaves the selection
     * unchanged until a pick.
     */
    private void searchByAddress() {

        if (!searchAddressInput.getText().toString().equals("")) {
            LatLng selectedPosition = getLatLngFromAddress(searchAddressInput.getText().toString());

            if (selectedPosition != null) {
                int countOfAddress = getAddressCount(selectedPosition.latitude, selectedPosition.longitude);

                // For example, text whose match reverse-geocodes to 3 addresses goes to the
                // chooser with up to 3 lines.
                if (countOfAddress == 0) {

                    updateMarker(selectedPosition.latitude, selectedPosition.longitude,
                            getString(R.string.door_location_register_location_info_empty),
                            "(" + selectedPosition.latitude + "," + selectedPosition.longitude + ")");

                    setCurrentAddressText(getString(R.string.door_location_register_location_info_empty));
                    setSelectedLatLng(selectedPosition);

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedPosition, 17));

                } else if (countOfAddress == 1) {

                    String address = getAddressText(selectedPosition.latitude, selectedPosition.longitude);

                    updateMarker(selectedPosition.latitude, selectedPosition.longitude, address,
                            "(" + selectedPosition.latitude + "," + selectedPosition.longitude + ")");

                    setCurrentAddressText(address);
                    setSelectedLatLng(selectedPosition);

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedPosition, 17));

                } else if (countOfAddress > 1) {
                    ArrayList<String> addressLines = getAddressLines(selectedPosition.latitude, selectedPosition.longitude);
                    // Null means the second reverse lookup threw; no dialog appears then.
                    if (addressLines != null) {
                        showAddressChoiceDialog(addressLines);
                    }
                }
            } else {
                Toast.makeText(context, getString(R.string.door_location_register_search_by_no_data_txt), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Wraps each address line in a list item and opens the chooser dialog; a pick moves the camera
     * to zoom 17 and selects that point.
     */
    private void showAddressChoiceDialog(final ArrayList<String> addressLines) {

        List<DoorLocationAddressListItem> addressList = new ArrayList<>();

        for (String address : addressLines) {
            addressList.add(new DoorLocationAddressListItem(address));
        }

        DoorLocationAddressChoiceDialog mDoorLocationAddressChoiceDialog = new DoorLocationAddressChoiceDialog(this, addressList);
        mDoorLocationAddressChoiceDialog.setIDoorLocationAddressChoice(new DoorLocationAddressChoiceDialog.IDoorLocationAddressChoice() {
            @Override
            public void onSelectedValue(String selectedAddress) {

                // Only text comes back from the dialog, so it is forward-geocoded again; on
                // failure a toast appears and the selection stays.
                LatLng position = getLatLngFromAddress(selectedAddress);
                if (position == null) {
                    Toast.makeText(context, getString(R.string.door_location_register_search_by_no_data_txt), Toast.LENGTH_SHORT).show();
                    return;
                }

                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));

                updateMarker(position.latitude, position.longitude,
                        selectedAddress, "(" + position.latitude + "," + position.longitude + ")");

                setCurrentAddressText(selectedAddress);
                setSelectedLatLng(position);

                Log.d(logTag, "selectedAddress = " + selectedAddress + "(" + position.latitude + "," + position.longitude + ")");
            }
        });
        mDoorLocationAddressChoiceDialog.show();

    }

    /**
     * Rejects a missing selection, or a point whose first address has neither admin area nor
     * locality, with a long toast; otherwise it returns the point as double extras and finishes.
     */
    private void confirmSelectedLocation() {

        // Short-circuit evaluation keeps isNoLocality from reading a null selection.
        if (selectedLatLng == null || isNoLocality(selectedLatLng.latitude, selectedLatLng.longitude)) {
            Toast.makeText(context, getString(R.string.door_location_register_location_info_not_locality), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent();

        if (null != selectedLatLng) {
            // These values come from the LatLng, so they lie within its latitude and longitude
            // ranges.
            intent.putExtra("selectedLatitude", selectedLatLng.latitude);
            intent.putExtra("selectedLongitude", selectedLatLng.longitude);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * On M and later without permission it only requests it and returns. With permission it
     * enables the my-location layer, hides its button and polls map.getMyLocation() every 100 ms
     * until a fix appears, then zooms to 17, selects the fix and turns the layer off again.
     */
    private void moveToCurrentLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);

            } else {
                // Request permission
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                return;
            }
        }

        // This runs on every SDK level once permission is held. Before M, location permission is granted at install, so
        // the layer can be enabled without a runtime check.
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // The map may not know its location yet; retry shortly until it does
        Location location = map.getMyLocation();
        if (location == null) {
            // Each retry calls the whole method again, permission check included, so polling
            // repeats until a location arrives or permission is found missing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveToCurrentLocation();
                }
            }, 100);
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17));
            updateMarker(location.getLatitude(), location.getLongitude(), getAddressText(location.getLatitude(), location.getLongitude()),
                    "(" + location.getLatitude() + "," + location.getLongitude() + ")");
            setCurrentAddressText(getAddressText(location.getLatitude(), location.getLongitude()));
            setSelectedLatLng(new LatLng(location.getLatitude(), location.getLongitude()));

            // With the layer off, the next call has to enable it again before getMyLocation can
            // report a position.
            map.setMyLocationEnabled(false);
        }
    }
}
