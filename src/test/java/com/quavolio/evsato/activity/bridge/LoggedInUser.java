package com.quavolio.evsato.activity.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RegisterDoor;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.stub.server.ApiServerStandIn;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.service.KService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Consumer;

/**
 * Test setup: a user logged in as the app holds one after an e-mail login. The account is made
 * and signed in on the API server stand-in through the app's own client (ApiServer20, which keeps
 * the tokens), and auto-login is on, as LoginActivity leaves it; the next start goes to Main.
 */
final class LoggedInUser {
    static final String EMAIL = "owner@example.com";
    static final String PASSWORD = "owner1234";

    private LoggedInUser() {
    }

    static void logIn(ApiServerStandIn server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer20 api = ApiServer20.getInstance(app, AppType.EVSATO_ORG);
        call(cb -> api.requestAuthCodeEmail(EMAIL, "en", cb));
        String signature = ((VerifyAuthCodeEmail.Response) call(cb ->
                api.verifyAuthCodeEmail(EMAIL, server.sentAuthCode(EMAIL), cb))).getData();
        RegisterUserData user = new RegisterUserData();
        user.setAuthType(AuthType.EVSATO);
        user.setAccount(EMAIL);
        user.setPassword(PASSWORD);
        user.setEmailSignature(signature);
        user.setName("Owner");
        call(cb -> api.registerUser(user, cb));
        call(cb -> api.requestAccessToken(null, EMAIL, PASSWORD, new UpdateAppInfoData(), cb));
        AppInfo.getInstance(app).setAutoLogin(true);
    }

    /**
     * The screens bind KService: Android creates it and hands them its binder, where Robolectric
     * hands out only a binder given beforehand.
     */
    static void serviceBinds() {
        Application app = RuntimeEnvironment.getApplication();
        KService service = Robolectric.buildService(KService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KService.class),
                service.onBind(new Intent(app, KService.class)));
    }

    /** A door the user registered earlier, on a lock from the server's catalog; its id. */
    static long addDoor(ApiServerStandIn server, String name, String serialNum, String bleMac) throws Exception {
        RegisterDoorData door = new RegisterDoorData();
        door.setDoorLockId(server.addLock(serialNum, bleMac, "EvsaTo", "EVL-100", 1));
        door.setName(name);
        return ((RegisterDoor.Response) call(cb -> ApiServer20.getInstance().registerDoor(door, cb))).getData();
    }

    /** A Wi-Fi bridge the user registered earlier. */
    static void addBridge(String serialNo, String name) throws Exception {
        call(cb -> ApiServer20.getInstance().registerBridge(serialNo, name, cb));
    }

    // The answer reaches the callback on the main looper.
    private static Object call(Consumer<ApiServer20.ICallbackApiServer20> request) throws Exception {
        Object[] answer = new Object[1];
        request.accept(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                answer[0] = response;
            }

            @Override
            public void onFail(String message) {
                answer[0] = new AssertionError(message);
            }
        });
        for (int i = 0; answer[0] == null && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        if (answer[0] == null || answer[0] instanceof AssertionError) {
            throw new AssertionError("no answer from the server: " + answer[0]);
        }
        return answer[0];
    }
}
