package com.quavolio.evsato.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.MobileService.RegisterDoor;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.stub.lock.StubDoorLock;
import com.evsato.stub.server.ApiServerStandIn;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.push.fcm.MyFcmService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The service jobs' logged-in phone: an account made on the API server stand-in and logged in
 * through the app's own ApiServer20 call (the tokens in TokenMgt, auto login on, as the login
 * screen leaves them), doors registered on the server with their locks in range, and the boot
 * that loads the rest as the app does.
 */
public final class LoggedInUser {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ApiServerStandIn server;
    public final ApiServer20 api;
    /** The doors registered here, in order. */
    public final List<Long> doorIds = new ArrayList<>();

    public LoggedInUser(ApiServerStandIn server, String email) {
        this.server = server;
        api = ApiServer20.getInstance(app, AppType.EVSATO_ORG);
        call(callback -> api.requestAuthCodeEmail(email, "en", callback));
        VerifyAuthCodeEmail.Response verified = call(
                callback -> api.verifyAuthCodeEmail(email, server.sentAuthCode(email), callback));
        RegisterUserData user = new RegisterUserData();
        user.setAuthType(AuthType.EVSATO);
        user.setAccount(email);
        user.setEmailSignature(verified.getData());
        user.setPassword("secret1");
        user.setName("Ann");
        call(callback -> api.registerUser(user, callback));
        RequestAccessToken.Response login = call(
                callback -> api.requestAccessToken(null, email, "secret1", new UpdateAppInfoData(), callback));
        assertEquals(ResultType.SUCCESS, login.getResultType());
        AppInfo.getInstance(app).setAutoLogin(true);
    }

    /**
     * Registers a new lock at this MAC as a door of the user's (its id joins doorIds); returns the
     * lock, in range.
     */
    public StubDoorLock addDoor(String serial, String mac, String name) {
        server.addLock(serial, mac.replace(":", ""), "EvsaTo", "EVL-100", 1);
        RequestDoorLockInfo.Response lockInfo = call(callback -> api.requestDoorLockInfo(null, serial, callback));
        RegisterDoorData door = new RegisterDoorData();
        door.setDoorLockId(lockInfo.getData().getDoorLockId());
        door.setName(name);
        door.setLocLat("37.5665");
        door.setLocLong("126.9780");
        RegisterDoor.Response registered = call(callback -> api.registerDoor(door, callback));
        assertEquals(ResultType.SUCCESS, registered.getResultType());
        doorIds.add(registered.getData());
        StubDoorLock lock = new StubDoorLock(mac);
        // The key the registration screen would have written into the lock.
        lock.eKey = Utils.hexToByteArray(permission(registered.getData()).getEKey());
        return lock;
    }

    /** Changes the user's app settings on the server, as the settings screen saves them. */
    public void appConfig(Consumer<AppConfigModel> change) {
        RequestAppConfig.Response config = call(api::requestAppConfig);
        change.accept(config.getData());
        call(callback -> api.updateAppConfig(config.getData(), callback));
    }

    /** The user's permission for a door, as the server lists it. */
    public PermissionRelatedDataModel permission(long doorId) {
        RequestDoorPermissions.Response permissions = call(api::requestDoorPermissions);
        for (PermissionRelatedDataModel permission : permissions.getData()) {
            if (permission.getDoorId() == doorId) {
                return permission;
            }
        }
        throw new AssertionError("no door " + doorId);
    }

    /** The phone boots: BootReceiver loads the user's data and starts KService (not yet made). */
    public Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent[] start = new Intent[1];
        until(() -> (start[0] = shadowOf(app).getNextStartedService()) != null);
        return start[0];
    }

    /**
     * Android makes KService for the start Intent and runs it; the screens that bind it then get
     * its binder.
     */
    public KService startKService(Intent start) {
        KService service = Robolectric.buildService(KService.class, start).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KService.class), service.onBind(start));
        return service;
    }

    /**
     * A push message: Firebase starts MyFcmService with the message's data (key, value, ...) as
     * the Intent's String extras, sent now.
     */
    public void push(String... data) {
        Intent message = new Intent(app, MyFcmService.class).setAction("com.google.firebase.MESSAGING_EVENT");
        message.putExtra("msgTime", "/Date(" + System.currentTimeMillis() + ")/");
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFcmService.class, message).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the call and waits for its answer; a failure fails the test. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<ApiServer20.ICallbackApiServer20> call) {
        Object[] result = new Object[1];
        call.accept(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                result[0] = response;
            }

            @Override
            public void onFail(String message) {
                result[0] = new AssertionError(message);
            }
        });
        until(() -> result[0] != null);
        if (result[0] instanceof AssertionError) {
            throw (AssertionError) result[0];
        }
        return (T) result[0];
    }

    /** Lets what is under way (server calls and their follow-ups) finish: 200 steps of until. */
    public static void settle() {
        int[] steps = {0};
        until(() -> ++steps[0] > 200);
    }

    /**
     * Runs the main looper, 10 ms of its clock a step, and lets the server's answers arrive (5 ms
     * of real time a step), until the condition holds; 2000 steps at most.
     */
    public static void until(BooleanSupplier condition) {
        for (int step = 0; !condition.getAsBoolean(); step++) {
            assertTrue("timed out", step < 2000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
