/*
 * Drives the door settings screens against the test server and a stub lock that is in range. The
 * tests cover renaming (including the refusal of an empty name), switching off the door's alarms,
 * deleting the door, setting and clearing its place on the map, reading and saving the lock's
 * device settings, and saving smart open and magic touch. setUp registers one door, stores its
 * place through the API, starts MainActivity and waits for the lock to connect. Each test then
 * opens the settings hub with openConfig and checks the screen, the stub lock and the server's
 * copy, polling the server with waitUntil.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoor;
import com.evsato.sdk.server20.data.UpdateDoorData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.stub.lock.StubDoorLock;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The door's settings, from MainActivity's menu: D5 the hub (name, alarms, delete), D6 the door's
 * place on the map, D7 the lock's device settings, D13 smart open and magic touch.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorLockConfigTest extends AppTestBase {
    /**
     * The stub lock paired by the door's MAC. It connects before each test and tearDown takes it
     * out of range.
     */
    private StubDoorLock lock;
    /**
     * The door as the server returned it at setup; its id is used to read the door and its app
     * settings back.
     */
    private PermissionRelatedDataModel door;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        screensChangeAsAndroidDoes();
        signUpAndLogIn(server, "dora@example.com", "secret1", "Dora");
        keepUser();
        // The MAC goes to the server without colons and to lockOf with them; both name the same
        // lock.
        door = serverDoor(registerDoor(server, "Front door", serial("EVL100KR20240101ABCDEF"), "0C61CFA01B2C", "GKW-3000Z"));
        lock = lockOf(door.getDoorId(), "0C:61:CF:A0:1B:2C");
        // The door has its place, as set when it was registered.
        UpdateDoorData place = new UpdateDoorData();
        place.setDoorId(door.getDoorId());
        place.setLocLat("37.5665");
        place.setLocLong("126.978");
        call(callback -> api().updateDoorInfo(place, callback));
        loadDoors();
        main = startMain();
        // Tests begin only once the stub lock reports a connection, so the settings screens find
        // the lock connected.
        waitUntil(() -> lock.isConnected());
    }

    @After
    public void tearDown() {
        // Ends the connection made in setUp after every test, whether it passed or failed.
        lock.outOfRange();
    }

    @Test
    public void theDoorIsRenamedItsAlarmsSetAndItIsDeleted() {
        DoorLockConfigActivity config = openConfig();
        TextView name = config.findViewById(R.id.door_config_name_btn);

        // An empty name is refused, the dialog stays.
        name.performClick();
        passTime(1000);
        EditText input = dialog().findViewById(R.id.popup_input_text);
        input.setText("");
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        // The empty name leaves the input dialog open and shows the name hint as the message.
        assertEquals(app.getString(R.string.door_register_finish_door_name_hint), message());
        confirm();
        passTime(1000);
        input.setText("Side door");
        // The confirm button is reached through the input's own root view, which is the name
        // dialog that stayed open after the message was confirmed.
        input.getRootView().findViewById(R.id.popup_confirm_button).performClick();
        waitUntil(() -> "Side door".equals(doorOnServer().getDoorName()));
        assertEquals("Side door", name.getText().toString());

        // The alarms of this door's use are no longer received.
        passTime(1000);
        config.findViewById(R.id.door_config_alarm_receive_switch).performClick();
        // Turning the switch off shows on the server as a DoorActLogConfig of 1.
        waitUntil(() -> doorOnServer().getDoorActLogConfig() == 1);

        config.findViewById(R.id.door_config_delete_btn).performClick();
        passTime(1000);
        dialog().findViewById(R.id.popup_warring_yes_button).performClick();
        // Deleting the door clears the key on the stub lock. Waiting on that point lets the result
        // message be read once the delete has finished.
        waitUntil(() -> lock.eKey == null);
        assertEquals(String.format(app.getString(R.string.door_config_def_delete_success), "Side door"), message());
        confirm();
        back();

        assertTrue(serverDoors().isEmpty());
        // With no door left, the main screen shows its register layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.door_register_layout).getVisibility());
    }

    @Test
    public void theDoorIsPlacedOnTheMapAndThePlaceCleared() {
        // The phone starts at the door's stored place, the same point that setUp sent to the
        // server.
        standAt(37.5665, 126.978);
        DoorLockConfigActivity config = openConfig();
        TextView place = config.findViewById(R.id.door_config_location_btn);

        DoorLocationRegisterActivity map = openMap(config);
        // The user walks to the door, and the map follows to where the phone is.
        standAt(37.5701, 126.9823);
        passTime(1000);
        map.findViewById(R.id.door_location_register_current_location_img).performClick();
        passTime(1000);
        map.findViewById(R.id.door_location_register_select_this_location_btn).performClick();
        back();
        assertEquals(app.getString(R.string.door_config_def_location_success), message());
        confirm();
        // The server keeps the coordinates as strings, in the form the map produced them.
        assertEquals("37.5701", doorOnServer().getLocLat());
        assertEquals("126.9823", doorOnServer().getLocLong());

        map = openMap(config);
        map.findViewById(R.id.door_location_register_remove_location_info_btn).performClick();
        back();
        // Removing the place stores the latitude "0" on the server and empties the place shown in
        // the settings.
        waitUntil(() -> "0".equals(doorOnServer().getLocLat()));
        assertEquals("", place.getText().toString());
    }

    @Test
    public void theLocksDeviceSettingsAreReadChangedAndSaved() {
        // The screen reads a volume of 2 on the lock as normal.
        lock.volume = 2;
        DoorLockConfigActivity config = openConfig();
        config.findViewById(R.id.door_config_device_mgt_btn).performClick();
        DoorLockConfigDeviceMgtActivity device = next(DoorLockConfigDeviceMgtActivity.class);
        passTime(1000);
        dialog().findViewById(R.id.guide_close_btn).performClick();
        TextView volume = device.findViewById(R.id.door_config_device_mgt_volume_btn);
        TextView lockAction = device.findViewById(R.id.door_config_device_mgt_lock_action_btn);
        TextView waitTime = device.findViewById(R.id.door_config_device_mgt_lock_action_wait_time_btn);
        // Waits for the lock's settings to fill the screen, keyed on the wait time showing 5
        // seconds, before volume and lock action are compared.
        waitUntil(() -> waitTime.getText().toString().equals("5 " + app.getString(R.string.door_smart_sec)));
        assertEquals(app.getString(R.string.door_config_device_mgt_volume_normal), volume.getText().toString());
        assertEquals(app.getString(R.string.door_config_device_mgt_lock_action_auto), lockAction.getText().toString());

        choose(volume, app.getString(R.string.door_config_device_mgt_volume_loud));
        choose(lockAction, app.getString(R.string.door_config_device_mgt_lock_action_manual));
        passTime(1000);
        waitTime.performClick();
        passTime(100);
        ((SeekBar) dialog().findViewById(R.id.seekBar)).setProgress(9);
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        passTime(1000);
        device.findViewById(R.id.door_config_device_mgt_confirm_btn).performClick();

        // The single save also writes loud as a volume of 3 and manual as a restoreLock of 2 on
        // the stub lock.
        waitUntil(() -> lock.reLockTime == 10);
        assertEquals(app.getString(R.string.door_config_device_mgt_msg_success), message());
        assertEquals(3, lock.volume);
        assertEquals(2, lock.restoreLock);
        assertEquals("10 " + app.getString(R.string.door_smart_sec), waitTime.getText().toString());
    }

    @Test
    public void smartOpenAndMagicTouchAreSetAndKeptOnTheServer() {
        DoorLockConfigActivity config = openConfig();

        // Magic touch: the user wants to hear when they come in range.
        config.findViewById(R.id.door_config_magic_touch).performClick();
        DoorMagicTouchConfigActivity magic = next(DoorMagicTouchConfigActivity.class);
        confirm();
        // Only the alarm switch is changed on magic touch, so the magic touch sensitivity checked
        // later, 30, is what the screen saves when it is left untouched.
        magic.findViewById(R.id.door_smart_distance_alarm_switch).performClick();
        passTime(1000);
        magic.findViewById(R.id.door_magic_touch_confirm_button).performClick();
        back();

        // Smart open: 300 m on the map, the door held open 30 s, least sensitive, notified.
        passTime(1000);
        config.findViewById(R.id.door_config_smart_open).performClick();
        DoorSmartOpenConfigActivity smart = next(DoorSmartOpenConfigActivity.class);
        confirm();
        passTime(1000);
        smart.findViewById(R.id.door_smart_open_distance_btn).performClick();
        DoorSmartEvsaToDistanceConfigActivity range = next(DoorSmartEvsaToDistanceConfigActivity.class);
        ((SeekBar) range.findViewById(R.id.smart_evsato_distance_choice_seek_bar)).setProgress(4);
        passTime(1000);
        range.findViewById(R.id.smart_evsato_distance_choice_select_this_distance_btn).performClick();
        back();
        assertEquals("300 " + app.getString(R.string.door_smart_distance_Meter),
                ((TextView) smart.findViewById(R.id.door_smart_open_distance_btn)).getText().toString());

        passTime(1000);
        smart.findViewById(R.id.door_smart_open_time_btn).performClick();
        passTime(100);
        View bar = dialog().findViewById(R.id.range_slider_view);
        // A touch at the slider's right edge, half way down, picks the value at that end; it is
        // saved as a duration of 30.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f, 0));
        passTime(1000);
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        passTime(1000);
        smart.findViewById(R.id.door_smart_open_sensitivity_btn).performClick();
        passTime(100);
        // The fifth radio item is saved as a sensitivity of 50.
        dialog().findViewById(R.id.item_radio_btn_05_layout).performClick();
        passTime(1000);
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        smart.findViewById(R.id.door_smart_distance_alarm_switch).performClick();
        passTime(1000);
        smart.findViewById(R.id.door_smart_open_confirm_button).performClick();
        back();

        passTime(1000);
        // The switch on the settings hub shows a choice message and saves useSmartOpen as 1,
        // alongside the values set on the two screens.
        config.findViewById(R.id.door_config_smart_open_switch).performClick();
        assertEquals(app.getString(R.string.door_config_smart_open_choice), message());
        waitUntil(() -> appConfig().getUseSmartOpen() == 1);
        AppConfigForDoorModel held = appConfig();
        // getSmartOpenRage is the server model's accessor for the smart open distance in meters.
        assertEquals(300, held.getSmartOpenRage());
        assertEquals(30, held.getSmartOpenDuration());
        assertEquals(50, held.getSmartOpenSensitivity());
        assertEquals(1, held.getSmartOpenNotify());
        assertEquals(30, held.getMagicTouchSensitivity());
        assertEquals(1, held.getMagicTouchNotify());
    }

    /** The door's smart open and magic touch settings as the server holds them for the user. */
    private AppConfigForDoorModel appConfig() {
        // The result of call is cast to this request's Response type, and its data is returned.
        return ((RequestAppConfigForDoor.Response) call(
                callback -> api().requestAppConfigForDoor(door.getDoorId(), callback))).getData();
    }

    /** Opens the button's list of choices, picks the named one and confirms. */
    private static void choose(TextView button, String choice) {
        passTime(1000);
        button.performClick();
        passTime(100);
        ListView list = dialog().findViewById(R.id.list_view);
        // The user scrolls the list down to the last choice when it is not in view.
        list.setSelection(list.getCount() - 1);
        passTime(100);
        // Each visible row whose label equals the choice has its radio button clicked. If no row
        // matches, the check below fails because the button keeps its old text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.item_view)).getText().toString().equals(choice)) {
                row.findViewById(R.id.item_radio_btn).performClick();
            }
        }
        // The dialog's confirm button is reached through the list's root view.
        list.getRootView().findViewById(R.id.popup_confirm_button).performClick();
        assertEquals(choice, button.getText().toString());
    }

    /**
     * Opens the map for the door's place from the settings hub, letting time pass before the click
     * and after the screen opens.
     */
    private static DoorLocationRegisterActivity openMap(DoorLockConfigActivity config) {
        passTime(2000);
        config.findViewById(R.id.door_config_location_btn).performClick();
        DoorLocationRegisterActivity map = next(DoorLocationRegisterActivity.class);
        passTime(1000);
        return map;
    }

    /**
     * Opens the settings hub from MainActivity's menu for the door that setUp registered.
     */
    private DoorLockConfigActivity openConfig() {
        passTime(1000);
        main.findViewById(R.id.main_menu_door_config_btn).performClick();
        DoorLockConfigActivity config = next(DoorLockConfigActivity.class);
        passTime(1000);
        return config;
    }

    /** The door as the server holds it for the user, or null when it is gone. */
    private PermissionRelatedDataModel doorOnServer() {
        return serverDoor(door.getDoorId());
    }
}
