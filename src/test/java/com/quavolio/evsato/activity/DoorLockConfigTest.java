package com.quavolio.evsato.activity;

import static com.quavolio.evsato.activity.DoorTestSupport.*;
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
import com.evsato.stub.server.ApiServerStandIn;
import com.quavolio.evsato.FreshProcess;
import com.quavolio.evsato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The door's settings, from MainActivity's menu: D5 the hub (name, alarms, delete), D6 the door's
 * place on the map, D7 the lock's device settings, D13 smart open and magic touch.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorLockConfigTest {
    private ApiServerStandIn server;
    private StubDoorLock lock;
    private PermissionRelatedDataModel door;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        server = new ApiServerStandIn(app().getString(R.string.api_server_url));
        server.start();
        logIn(server);
        lock = new StubDoorLock("0C:61:CF:A0:1B:2C");
        door = addDoor(server, lock, serial("EVL100KR20240101ABCDEF"), "GKW-3000Z", "Front door");
        // The door has its place, as set when it was registered.
        UpdateDoorData place = new UpdateDoorData();
        place.setDoorId(door.getDoorId());
        place.setLocLat("37.5665");
        place.setLocLong("126.978");
        call(callback -> api().updateDoorInfo(place, callback));
        loadDoors();
        main = startMain();
        waitFor(() -> lock.isConnected());
    }

    @After
    public void tearDown() {
        lock.outOfRange();
        server.stop();
    }

    @Test
    public void theDoorIsRenamedItsAlarmsSetAndItIsDeleted() {
        ActivityController<DoorLockConfigActivity> config = openConfig();
        TextView name = config.get().findViewById(R.id.door_config_name_btn);

        // An empty name is refused, the dialog stays.
        name.performClick();
        idle(1000);
        EditText input = dialog().findViewById(R.id.popup_input_text);
        input.setText("");
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        assertEquals(app().getString(R.string.door_register_finish_door_name_hint), message());
        confirm();
        idle(1000);
        input.setText("Side door");
        input.getRootView().findViewById(R.id.popup_confirm_button).performClick();
        waitFor(() -> "Side door".equals(doorOnServer().getDoorName()));
        assertEquals("Side door", name.getText().toString());

        // The alarms of this door's use are no longer received.
        idle(1000);
        config.get().findViewById(R.id.door_config_alarm_receive_switch).performClick();
        waitFor(() -> doorOnServer().getDoorActLogConfig() == 1);

        config.get().findViewById(R.id.door_config_delete_btn).performClick();
        idle(1000);
        dialog().findViewById(R.id.popup_warring_yes_button).performClick();
        waitFor(() -> lock.eKey == null);
        assertEquals(String.format(app().getString(R.string.door_config_def_delete_success), "Side door"), message());
        confirm();
        back(config, main);

        assertTrue(serverDoors().isEmpty());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.door_register_layout).getVisibility());
    }

    @Test
    public void theDoorIsPlacedOnTheMapAndThePlaceCleared() {
        standAt(37.5665, 126.978);
        ActivityController<DoorLockConfigActivity> config = openConfig();
        TextView place = config.get().findViewById(R.id.door_config_location_btn);

        ActivityController<DoorLocationRegisterActivity> map = openMap(config);
        // The user walks to the door, and the map follows to where the phone is.
        standAt(37.5701, 126.9823);
        idle(1000);
        map.get().findViewById(R.id.door_location_register_current_location_img).performClick();
        idle(1000);
        map.get().findViewById(R.id.door_location_register_select_this_location_btn).performClick();
        back(map, config);
        assertEquals(app().getString(R.string.door_config_def_location_success), message());
        confirm();
        assertEquals("37.5701", doorOnServer().getLocLat());
        assertEquals("126.9823", doorOnServer().getLocLong());

        map = openMap(config);
        map.get().findViewById(R.id.door_location_register_remove_location_info_btn).performClick();
        back(map, config);
        waitFor(() -> "0".equals(doorOnServer().getLocLat()));
        assertEquals("", place.getText().toString());
    }

    @Test
    public void theLocksDeviceSettingsAreReadChangedAndSaved() {
        lock.volume = 2;
        ActivityController<DoorLockConfigActivity> config = openConfig();
        config.get().findViewById(R.id.door_config_device_mgt_btn).performClick();
        ActivityController<DoorLockConfigDeviceMgtActivity> device = open(config, DoorLockConfigDeviceMgtActivity.class);
        idle(1000);
        dialog().findViewById(R.id.guide_close_btn).performClick();
        TextView volume = device.get().findViewById(R.id.door_config_device_mgt_volume_btn);
        TextView lockAction = device.get().findViewById(R.id.door_config_device_mgt_lock_action_btn);
        TextView waitTime = device.get().findViewById(R.id.door_config_device_mgt_lock_action_wait_time_btn);
        waitFor(() -> waitTime.getText().toString().equals("5 " + app().getString(R.string.door_smart_sec)));
        assertEquals(app().getString(R.string.door_config_device_mgt_volume_normal), volume.getText().toString());
        assertEquals(app().getString(R.string.door_config_device_mgt_lock_action_auto), lockAction.getText().toString());

        choose(volume, app().getString(R.string.door_config_device_mgt_volume_loud));
        choose(lockAction, app().getString(R.string.door_config_device_mgt_lock_action_manual));
        idle(1000);
        waitTime.performClick();
        idle(100);
        ((SeekBar) dialog().findViewById(R.id.seekBar)).setProgress(9);
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        idle(1000);
        device.get().findViewById(R.id.door_config_device_mgt_confirm_btn).performClick();

        waitFor(() -> lock.reLockTime == 10);
        assertEquals(app().getString(R.string.door_config_device_mgt_msg_success), message());
        assertEquals(3, lock.volume);
        assertEquals(2, lock.restoreLock);
        assertEquals("10 " + app().getString(R.string.door_smart_sec), waitTime.getText().toString());
    }

    @Test
    public void smartOpenAndMagicTouchAreSetAndKeptOnTheServer() {
        ActivityController<DoorLockConfigActivity> config = openConfig();

        // Magic touch: the user wants to hear when they come in range.
        config.get().findViewById(R.id.door_config_magic_touch).performClick();
        ActivityController<DoorMagicTouchConfigActivity> magic = open(config, DoorMagicTouchConfigActivity.class);
        confirm();
        magic.get().findViewById(R.id.door_smart_distance_alarm_switch).performClick();
        idle(1000);
        magic.get().findViewById(R.id.door_magic_touch_confirm_button).performClick();
        back(magic, config);

        // Smart open: 300 m on the map, the door held open 30 s, least sensitive, notified.
        idle(1000);
        config.get().findViewById(R.id.door_config_smart_open).performClick();
        ActivityController<DoorSmartOpenConfigActivity> smart = open(config, DoorSmartOpenConfigActivity.class);
        confirm();
        idle(1000);
        smart.get().findViewById(R.id.door_smart_open_distance_btn).performClick();
        ActivityController<DoorSmartEvsaToDistanceConfigActivity> range = open(smart, DoorSmartEvsaToDistanceConfigActivity.class);
        ((SeekBar) range.get().findViewById(R.id.smart_evsato_distance_choice_seek_bar)).setProgress(4);
        idle(1000);
        range.get().findViewById(R.id.smart_evsato_distance_choice_select_this_distance_btn).performClick();
        back(range, smart);
        assertEquals("300 " + app().getString(R.string.door_smart_distance_Meter),
                ((TextView) smart.get().findViewById(R.id.door_smart_open_distance_btn)).getText().toString());

        idle(1000);
        smart.get().findViewById(R.id.door_smart_open_time_btn).performClick();
        idle(100);
        View bar = dialog().findViewById(R.id.range_slider_view);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f, 0));
        idle(1000);
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        idle(1000);
        smart.get().findViewById(R.id.door_smart_open_sensitivity_btn).performClick();
        idle(100);
        dialog().findViewById(R.id.item_radio_btn_05_layout).performClick();
        idle(1000);
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        smart.get().findViewById(R.id.door_smart_distance_alarm_switch).performClick();
        idle(1000);
        smart.get().findViewById(R.id.door_smart_open_confirm_button).performClick();
        back(smart, config);

        idle(1000);
        config.get().findViewById(R.id.door_config_smart_open_switch).performClick();
        assertEquals(app().getString(R.string.door_config_smart_open_choice), message());
        waitFor(() -> appConfig().getUseSmartOpen() == 1);
        AppConfigForDoorModel held = appConfig();
        assertEquals(300, held.getSmartOpenRage());
        assertEquals(30, held.getSmartOpenDuration());
        assertEquals(50, held.getSmartOpenSensitivity());
        assertEquals(1, held.getSmartOpenNotify());
        assertEquals(30, held.getMagicTouchSensitivity());
        assertEquals(1, held.getMagicTouchNotify());
    }

    /** The door's smart open and magic touch settings as the server holds them for the user. */
    private AppConfigForDoorModel appConfig() {
        return ((RequestAppConfigForDoor.Response) call(
                callback -> api().requestAppConfigForDoor(door.getDoorId(), callback))).getData();
    }

    /** Opens the button's list of choices, picks the named one and confirms. */
    private static void choose(TextView button, String choice) {
        idle(1000);
        button.performClick();
        idle(100);
        ListView list = dialog().findViewById(R.id.list_view);
        // The user scrolls the list down to the last choice when it is not in view.
        list.setSelection(list.getCount() - 1);
        idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.item_view)).getText().toString().equals(choice)) {
                row.findViewById(R.id.item_radio_btn).performClick();
            }
        }
        list.getRootView().findViewById(R.id.popup_confirm_button).performClick();
        assertEquals(choice, button.getText().toString());
    }

    private static ActivityController<DoorLocationRegisterActivity> openMap(ActivityController<DoorLockConfigActivity> config) {
        idle(2000);
        config.get().findViewById(R.id.door_config_location_btn).performClick();
        ActivityController<DoorLocationRegisterActivity> map = open(config, DoorLocationRegisterActivity.class);
        idle(1000);
        return map;
    }

    private ActivityController<DoorLockConfigActivity> openConfig() {
        idle(1000);
        main.get().findViewById(R.id.main_menu_door_config_btn).performClick();
        ActivityController<DoorLockConfigActivity> config = open(main, DoorLockConfigActivity.class);
        idle(1000);
        return config;
    }

    /** The door as the server holds it for the user, or null when it is gone. */
    private PermissionRelatedDataModel doorOnServer() {
        for (PermissionRelatedDataModel held : serverDoors()) {
            if (held.getDoorId() == door.getDoorId()) {
                return held;
            }
        }
        return null;
    }
}
