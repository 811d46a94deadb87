package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.MobileService.RegisterDoor;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.stub.lock.StubDoorLock;
import com.evsato.stub.server.ApiServerStandIn;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.KService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What the door tests (issue 8) share: a user logged in on the API server stand-in and held by the
 * app as its login leaves it, a door of theirs with its lock in range, MainActivity started as
 * IntroActivity starts it, and waiting as the phone would for the server and the lock.
 */
final class DoorTestSupport {
    static final String EMAIL = "dora@example.com";
    static final String PASSWORD = "secret1";
    /** The request code each open screen was started with (negative: no result wanted). */
    private static final Map<Activity, Integer> REQUEST_CODES = new HashMap<>();

    private DoorTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ApiServer20 api() {
        return ApiServer20.getInstance(app(), AppType.EVSATO_ORG);
    }

    /** Makes the call and waits for its callback: the response, or "onFail ..." */
    static Object call(Consumer<ApiServer20.ICallbackApiServer20> call) {
        final Object[] result = new Object[1];
        call.accept(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                result[0] = response;
            }

            @Override
            public void onFail(String message) {
                result[0] = "onFail " + message;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * Signs a new user up by e-mail and logs in, then keeps what the login screen keeps: the
     * tokens (ApiServer20), auto-login, the user and their doors.
     */
    static UserModel logIn(ApiServerStandIn server) {
        ApiServer20 api = api();
        call(callback -> api.requestAuthCodeEmail(EMAIL, "en", callback));
        VerifyAuthCodeEmail.Response verified = (VerifyAuthCodeEmail.Response) call(
                callback -> api.verifyAuthCodeEmail(EMAIL, server.sentAuthCode(EMAIL), callback));
        RegisterUserData user = new RegisterUserData();
        user.setAuthType(AuthType.EVSATO);
        user.setAccount(EMAIL);
        user.setEmailSignature(verified.getData());
        user.setPassword(PASSWORD);
        user.setName("Dora");
        call(callback -> api.registerUser(user, callback));
        RequestAccessToken.Response login = (RequestAccessToken.Response) call(
                callback -> api.requestAccessToken(null, EMAIL, PASSWORD, new UpdateAppInfoData(), callback));
        assertEquals(ResultType.SUCCESS, login.getResultType());
        AppInfo.getInstance(app()).setAutoLogin(true);

        UserModel me = ((RequestMyUserInfo.Response) call(api::requestMyUserInfo)).getData();
        UserData.setUserModel(app(), me);
        AppInfo.getInstance(app()).setUserId(me.getUserId());
        AppInfo.getInstance(app()).setUserName(me.getName());
        loadDoors();
        return me;
    }

    /** The user's doors as the server holds them. */
    static List<PermissionRelatedDataModel> serverDoors() {
        return ((RequestDoorPermissions.Response) call(api()::requestDoorPermissions)).getData();
    }

    /** The user's doors from the server into the app's list, as the login and start do. */
    static List<PermissionRelatedDataModel> loadDoors() {
        List<PermissionRelatedDataModel> doors = serverDoors();
        DoorListData.setList(app(), doors);
        return doors;
    }

    /**
     * Where the phone is: the app may know it (fine location granted), and GPS's last fix is
     * there, newer than any before.
     */
    static void standAt(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A valid serial number (30 characters, the sum of the first 22 as 4 hex digits at 22). */
    static String serial(String body22) {
        int sum = 0;
        for (char c : body22.toCharArray()) {
            sum += c;
        }
        return body22 + String.format("%04X", sum) + "0001";
    }

    /**
     * A lock of that model, from the catalog, registered to the logged-in user as a door with that
     * name, its key in the lock; the app's list is loaded again. Returns the door.
     */
    static PermissionRelatedDataModel addDoor(ApiServerStandIn server, StubDoorLock lock, String serial, String model,
                                              String name) {
        long doorLockId = server.addLock(serial, lock.mac.replace(":", ""), "EvsaTo", model, 1);
        RegisterDoorData data = new RegisterDoorData();
        data.setDoorLockId(doorLockId);
        data.setName(name);
        data.setLocLat("0");
        data.setLocLong("0");
        RegisterDoor.Response registered = (RegisterDoor.Response) call(callback -> api().registerDoor(data, callback));
        DoorLockModel info = ((RequestDoorLockInfo.Response) call(
                callback -> api().requestDoorLockInfo(doorLockId, null, callback))).getData();
        lock.eKey = Utils.hexToByteArray(info.getEKey());
        for (PermissionRelatedDataModel door : loadDoors()) {
            if (door.getDoorId() == registered.getData()) {
                return door;
            }
        }
        throw new AssertionError("no door " + registered.getData());
    }

    /** KService, which the screens bind, created as Android creates it for the first bind. */
    static void createKService() {
        KService service = Robolectric.buildService(KService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), KService.class),
                service.onBind(new Intent(app(), KService.class)));
    }

    /** MainActivity as IntroActivity opens it, shown and focused. */
    static ActivityController<MainActivity> startMain() {
        // The phone sets its date and time from the network, as phones come set.
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        createKService();
        Intent intent = new Intent(app(), MainActivity.class);
        intent.putExtra("UserModel", UserData.getUserModel(app()));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main.windowFocusChanged(true);
        idle(100);
        return main;
    }

    /**
     * The screen that the shown one started last, as Android opens it: the starter loses focus
     * and pauses, the new screen is built and shown, and the starter stops.
     */
    static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, Class<T> type) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(from.get()).getNextStartedActivityForResult()) != null);
        Intent intent = started[0].intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        from.windowFocusChanged(false).pause();
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        REQUEST_CODES.put(opened.get(), started[0].requestCode);
        opened.windowFocusChanged(true);
        from.stop();
        idle(50);
        return opened;
    }

    /**
     * Back from a screen that finished: its result goes to the one below if that one asked for
     * it, the one below comes to the front again, and the finished screen goes.
     */
    static void back(ActivityController<? extends Activity> finished, ActivityController<? extends Activity> to) {
        waitFor(() -> finished.get().isFinishing());
        finished.windowFocusChanged(false).pause();
        Integer requestCode = REQUEST_CODES.remove(finished.get());
        if (requestCode != null && requestCode >= 0) {
            shadowOf(to.get()).callOnActivityResult(requestCode, shadowOf(finished.get()).getResultCode(),
                    shadowOf(finished.get()).getResultIntent());
        }
        to.restart().resume().windowFocusChanged(true);
        finished.stop().destroy();
        idle(50);
    }

    /** Runs the main looper, with short real sleeps, until the condition holds (20 s at most). */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("waited 20 s in vain");
            }
            idle(10);
        }
    }

    /**
     * Lets that much time pass on the main looper's clock, in steps of 10 ms with a short real
     * sleep each, for the answers that come from other threads (HTTP, the lock's writer).
     */
    static void idle(long millis) {
        for (long passed = 0; passed < millis; passed += 10) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The dialog shown last, while it shows. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a message dialog and returns its text. */
    static String message() {
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.popup_message) != null);
        return ((TextView) dialog().findViewById(R.id.popup_message)).getText().toString();
    }

    /** Answers the message dialog shown with its confirm button. */
    static void confirm() {
        message();
        dialog().findViewById(R.id.popup_confirm_button).performClick();
        idle(50);
    }
}
