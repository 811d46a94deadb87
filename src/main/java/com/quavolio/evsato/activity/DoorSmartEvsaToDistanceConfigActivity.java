/*
 * Lets the user pick a radius in meters around a door's saved location, drawn as a circle on a
 * Google map, and returns it to the caller. onCreate sets up the views through
 * handleRootDetection, then reads the doorId, latitude, longitude and distance extras. Each
 * seekbar step is 50 meters above a 100-meter base. Every change stores the meters, updates the
 * label and redraws the circle once the map is ready. onMapReady places the marker and camera and
 * applies the starting distance. The select button returns the value as the distance extra with
 * RESULT_OK.
 */
package com.quavolio.evsato.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.util.AppUtils;

import java.util.Locale;

public class DoorSmartEvsaToDistanceConfigActivity extends BaseActivity
        implements View.OnClickListener,OnMapReadyCallback
{

        protected Button selectDistanceButton;
        protected Button resetDistanceButton;
        protected SeekBar distanceSeekBar;
        protected ImageView topMenuBackgroundImg;
        private long lastClickTime;
        private GoogleMap googleMap;
        private MarkerOptions markerOptions;
        private TextView distanceMeterView;
        protected LatLng location;
        /**
         * The radius in meters: the intent's until the seekbar sets it.
         */
        protected int distance; //meter

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_door_smart_key_we_distance_config);
                hideProgress();
                // Must run before the background call below, because it assigns
                // topMenuBackgroundImg and the other views this activity reads.
                handleRootDetection();
                Intent intent = getIntent();
                long doorId = intent.getLongExtra("doorId", -1);
                currentDoorId = doorId;
                if(doorId>-1 && DoorListData.getDoorInfo(doorId)!=null)
                       AppUtils.setTopMenuBackground(this, DoorListData.getDoorInfo(doorId).getDoorBgUrl(), topMenuBackgroundImg);

                    // Missing extras default to -1, so an omitted location becomes (-1, -1) and an
                    // omitted distance becomes -1.
                    double lat = intent.getDoubleExtra("latitude", -1);
                    double lng = intent.getDoubleExtra("longitude", -1);
                    location = new LatLng(lat, lng);
                    distance = intent.getIntExtra("distance", -1);

        }

        /**
         * Finds and wires the views. These are the back button, the map fragment whose getMapAsync
         * later calls onMapReady, the shared marker options, the seekbar with its meter label, and
         * the select and reset buttons.
         */
        private void handleRootDetection() {
                topMenuBackgroundImg = (ImageView) findViewById(R.id.top_menu_background_img);
                ImageButton topMenuRightButton = (ImageButton) findViewById(R.id.top_menu_right_button);
                topMenuRightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // All buttons share lastClickTime, so an accepted tap blocks the
                                // others for 1000 ms.
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                finish();

                        }
                });

                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                // The map arrives asynchronously; until it does, drawRadiusCircle does nothing.
                mapFragment.getMapAsync(this);

                markerOptions = new MarkerOptions(); //마커

                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.door_location_register_marker)); //마커 아이콘 설정

                distanceMeterView = (TextView) findViewById(R.id.smart_evsato_distance_choice_distance_meter_view);
                distanceSeekBar = (SeekBar) findViewById(R.id.smart_evsato_distance_choice_seek_bar);
                distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Fires for user drags and for setProgress calls alike; for
                                // example, progress 3 becomes 3 * 50 + 100 = 250 meters.
                                int modifiedProgress = progressToDistance(progress);
                                updateDistance(modifiedProgress);

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                });

                selectDistanceButton = (Button) findViewById(R.id.smart_evsato_distance_choice_select_this_distance_btn);
                resetDistanceButton = (Button) findViewById(R.id.smart_evsato_distance_choice_reset_distance_btn);
                selectDistanceButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                Intent intent = new Intent();
                                // Returns the last stored meters: the intent's value, or whatever
                                // updateDistance last wrote.
                                intent.putExtra("distance",distance);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                        }
                });

                resetDistanceButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                // distanceToProgress(200) is (200 - 100) / 50 = 2. If the bar is
                                // already at 2, the listener does not fire and nothing is redrawn.
                                distanceSeekBar.setProgress(distanceToProgress(200));
                        }
                });
        }


        /**
         * Stores the meters as the value to return, shows them with the default locale's number
         * format, and redraws the circle.
         */
        protected void updateDistance(int modifiedProgress)
        {
                distance = modifiedProgress;
                String label = String.format(Locale.getDefault(), "%d %s", modifiedProgress,
                        getResources().getString(R.string.door_smart_distance_Meter));
                distanceMeterView.setText(label);

                drawRadiusCircle(modifiedProgress);

        }


        /**
         * Does nothing until onMapReady sets googleMap. It clears the map, re-adds the marker and then adds
         * one circle.
         */
        private void drawRadiusCircle(int modifiedProgress) {
                if (googleMap == null) {
                        return;
                }
                // Colors are #AARRGGBB strings: the outline is opaque and the fill has a low
                // alpha, so the map stays visible inside the circle.
                CircleOptions circleOptions = new CircleOptions()
                        .center(new LatLng(location.latitude, location.longitude))
                        .strokeWidth(4)
                        .strokeColor(Color.parseColor("#FF8DB3D2"))
                        .fillColor(Color.parseColor("#1A2281E3"))
                        .radius(modifiedProgress);

                googleMap.clear();
                updateMarker(location.latitude, location.longitude, "", "");
                googleMap.addCircle(circleOptions);

        }

        /**
         * Reuses the one MarkerOptions built in handleRootDetection and moves it to the given
         * point; clearing first leaves only this marker. googleMap must already be set.
         */
        private void updateMarker(double lat, double lng, String aTitle, String aSnippet) {
                markerOptions.position(new LatLng(lat, lng));
                markerOptions.title(aTitle);
                markerOptions.snippet(aSnippet);
                markerOptions.draggable(false);
                googleMap.clear();
                googleMap.addMarker(markerOptions);
        }


        /**
         * Takes meters and returns the seekbar step. Integer division truncates, so 175 m gives 75
         * / 50 = 1, which reads back as 150 m.
         */
        protected int distanceToProgress(int progress) {
                return (progress - 100) / 50;
        }

        /**
         * Inverse mapping: step 0 is 100 m and each step adds 50 m.
         */
        private int progressToDistance(int progress) {
                return progress * 50 + 100;
        }

        @Override
        public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                int id = v.getId();
                if (id == R.id.smart_evsato_distance_choice_reset_distance_btn) {
                        // Step 2 is 200 m, the same value the reset button's own listener uses.
                        distanceSeekBar.setProgress(2);
                        googleMap.clear();
                        updateMarker(location.latitude, location.longitude, "", "");
                        drawRadiusCircle(200);
                }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
                this.googleMap = googleMap;
                this.googleMap.addMarker(new MarkerOptions().position(location).title("Marker in Sydney"));
                // Zoom level 16 frames the area around the stored location before the circle is
                // drawn.
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
                // The listener converts this position to meters. It runs only when the position
                // changes, so the radius is also drawn and kept directly below.
                distanceSeekBar.setProgress(distanceToProgress(distance));
                updateDistance(progressToDistance(distanceSeekBar.getProgress()));

        }
}
