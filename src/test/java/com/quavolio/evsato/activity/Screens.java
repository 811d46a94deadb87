package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.stub.server.ApiServerStandIn;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.service.KService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What a user and the phone do in the account tests: follow the screens the app starts, tap,
 * type and read what is shown; and the accounts made on the API server stand-in before a test,
 * through its own routes.
 */
final class Screens {

    private Screens() {
    }

    /**
     * A Korean phone (+82 10-1234-5678) as a user left it after allowing what the app asks: the
     * permissions granted, and KService created when a screen binds it (Robolectric creates no
     * service for a bind).
     */
    static void phone() {
        phone("kr", "+821012345678");
    }

    /** The same, a phone of another country and number. */
    static void phone(String countryIso, String lineNumber) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso(countryIso);
        shadowOf(telephony).setLine1Number(lineNumber);
        KService service = Robolectric.buildService(KService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KService.class),
                service.onBind(new Intent()));
    }

    /** Runs the main looper, with the time HTTP answers need, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                fail("the app did not get there in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Lets the app run for the given time of its clock, with its HTTP answers. */
    static void pass(long millis) {
        for (long passed = 0; passed < millis; passed += 50) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Half a second of the screen's frames, drawn as the display would (Robolectric draws none),
     * so that what slides in on them (a drawer) gets there.
     */
    static void frames(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the app starts (waiting for it), opened. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        assertNotNull(intent.getComponent());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The next Intent the app starts an activity with, waiting for it. */
    static Intent nextIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** A tap: a second after the last one (the screens drop quicker taps), then what it starts. */
    static void tap(View view) {
        pass(1000);
        assertTrue("a user can tap only what is shown and enabled", view.isShown() && view.isEnabled());
        view.performClick();
        pass(100);
    }

    static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    static void tap(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    /** Types the text into the field, a key at a time, over what it held. */
    static void type(TextView field, String text) {
        field.setText("");
        for (char key : text.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    static void type(Activity screen, int id, String text) {
        type((TextView) screen.findViewById(id), text);
    }

    static void type(Dialog dialog, int id, String text) {
        type((TextView) dialog.findViewById(id), text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The dialog on top, waiting for it. */
    static Dialog dialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the app's message or confirm dialog on top, waiting for it. */
    static String message() {
        waitUntil(() -> dialog().findViewById(R.id.popup_message) != null);
        return ((TextView) dialog().findViewById(R.id.popup_message)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    // ############################################################################################
    // Accounts on the server stand-in

    /** Makes the call through the app's API client and waits for its answer. */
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
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    static ApiServer20 api() {
        return ApiServer20.getInstance(RuntimeEnvironment.getApplication(), KAppInfo.getAppType());
    }

    /**
     * Signs up an e-mail account with a verified phone, as the sign-up screens do, and leaves the
     * app logged out.
     */
    static void signUp(ApiServerStandIn server, String email, String password, int country, String phone, String name) {
        ApiServer20 api = api();
        call(callback -> api.requestAuthCodeEmail(email, "en", callback));
        VerifyAuthCodeEmail.Response emailProof = (VerifyAuthCodeEmail.Response) call(
                callback -> api.verifyAuthCodeEmail(email, server.sentAuthCode(email), callback));
        call(callback -> api.requestAuthCodeSms(country, phone, "en", callback));
        VerifyAuthCodeSms.Response phoneProof = (VerifyAuthCodeSms.Response) call(
                callback -> api.verifyAuthCodeSms(country, phone, server.sentAuthCode("+" + country + " " + phone), callback));
        RegisterUserData user = new RegisterUserData();
        user.setAuthType(AuthType.EVSATO);
        user.setAccount(email);
        user.setEmailSignature(emailProof.getData());
        user.setPassword(password);
        user.setPhoneLocNum(country);
        user.setPhoneNum(phone);
        user.setPhoneSignature(phoneProof.getData());
        user.setName(name);
        user.setAge(30);
        user.setGender(2);
        call(callback -> api.registerUser(user, callback));
    }

    /** A user who logged in before and kept auto-login on: the app holds the tokens. */
    static void loggedIn(String email, String password) {
        call(callback -> api().requestAccessToken(null, email, password, new UpdateAppInfoData(), callback));
        AppInfo.getInstance(RuntimeEnvironment.getApplication()).setAutoLogin(true);
    }

    /**
     * What Google's sign-in screen returns for an account: its e-mail, name, photo and an ID token
     * (a JWT, unsigned here) that expires in an hour.
     */
    static Intent googleAccount(String email, String name) {
        long exp = System.currentTimeMillis() / 1000 + 3600;
        String claims = "{\"sub\":\"g-" + email + "\",\"email\":\"" + email + "\",\"exp\":" + exp + "}";
        String idToken = "e30." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        return new Intent().putExtra("email", email).putExtra("displayName", name)
                .putExtra("photoUrl", RuntimeEnvironment.getApplication().getString(R.string.api_server_url)
                        + "Image/" + name + ".png").putExtra("idToken", idToken);
    }

    /** Signs up the Google account (through the API), with no phone. */
    static void signUpWithGoogle(Intent account) {
        RegisterUserData user = new RegisterUserData();
        user.setAuthType(AuthType.GOOGLE);
        user.setExtServiceAccessToken(account.getStringExtra("idToken"));
        user.setAccount(account.getStringExtra("email"));
        user.setName(account.getStringExtra("displayName"));
        call(callback -> api().registerUser(user, callback));
    }

    /** The launcher opened, and the screens it leads to followed until one of the type opens. */
    static <T extends Activity> T start(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(IntroActivity.class, intent);
        while (!type.isInstance(screen)) {
            Intent next = nextIntent();
            try {
                screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return type.cast(screen);
    }
}
