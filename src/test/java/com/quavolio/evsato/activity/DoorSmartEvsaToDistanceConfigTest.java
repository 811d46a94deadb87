/*
 * Opens the smart-open radius screen as the smart open screen would: the intent carries a door id,
 * a position and a distance of 100. The test checks that the label reads 100 with the metre unit,
 * then taps the select button and expects RESULT_OK with that same distance returned as an int
 * extra.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.open;
import static com.quavolio.evsato.ScreenDriver.passTime;
import static com.quavolio.evsato.UserSetup.createKService;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The smart-open radius on the map (part of D13): what comes back is metres.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorSmartEvsaToDistanceConfigTest extends AppTestBase {

    @Test
    public void aRadiusLeftAsItWasComesBackInMetres() {
        // This class extends AppTestBase directly rather than the door screens' base, whose
        // @Before makes KService, so the test makes it itself.
        createKService();
        // As the smart open screen opens it for a door at 100 m.
        Intent intent = new Intent(app, DoorSmartEvsaToDistanceConfigActivity.class)
                .putExtra("doorId", 1L).putExtra("latitude", 37.5665).putExtra("longitude", 126.978)
                .putExtra("distance", 100);
        DoorSmartEvsaToDistanceConfigActivity range = open(DoorSmartEvsaToDistanceConfigActivity.class, intent);
        // Lets a second of screen time pass so the screen's start-up work has run before its label
        // is read.
        passTime(1000);
        assertEquals("100 " + app.getString(R.string.door_smart_distance_Meter),
                ((TextView) range.findViewById(R.id.smart_evsato_distance_choice_distance_meter_view)).getText().toString());

        range.findViewById(R.id.smart_evsato_distance_choice_select_this_distance_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(range).getResultCode());
        // -1 is the fallback when the extra is missing, so a screen that returns no distance fails
        // against 100 rather than passing by accident.
        assertEquals(100, shadowOf(range).getResultIntent().getIntExtra("distance", -1));
    }
}
