package com.quavolio.evsato;

import static com.quavolio.evsato.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.RegisterTmpDoorKeyData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.stub.lock.StubDoorLock;
import com.evsato.stub.server.ApiServerStandIn;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.push.fcm.MyFcmService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * What a test sets up for its user before the screens or services run: accounts, logins, doors,
 * locks, bridges and keys made on the API server stand-in through the app's own client
 * (ApiServer20, which keeps the tokens as the app's login does), the phone's settings, KService
 * where Android would make it, and the boot and push messages that reach the app.
 */
public final class UserSetup {
    /** KService as made for the screens that bind it, destroyed after the test. */
    private static ServiceController<KService> kService;

    private UserSetup() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ApiServer20 api() {
        return ApiServer20.getInstance(app(), AppType.EVSATO_ORG);
    }

    // ############################################################################################
    // Calls to the server

    /** Makes the call and waits for its callback: the response, or "onFail " and the message. */
    public static Object answer(Consumer<ApiServer20.ICallbackApiServer20> call) {
        Object[] result = new Object[1];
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

    /** Makes the call and waits for its response, which must be a success. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<ApiServer20.ICallbackApiServer20> call) {
        Object response = answer(call);
        try {
            assertEquals(String.valueOf(response), ResultType.SUCCESS,
                    response.getClass().getMethod("getResultType").invoke(response));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(String.valueOf(response), e);
        }
        return (T) response;
    }

    /** A response's data. */
    @SuppressWarnings("unchecked")
    public static <T> T data(Object response) {
        try {
            return (T) response.getClass().getMethod("getData").invoke(response);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ############################################################################################
    // The user

    /** A Korean phone (+82 10-1234-5678), as below. */
    public static void phone() {
        phone("kr", "+821012345678");
    }

    /**
     * A phone (of that country and number) as a user left it after allowing what the app asks:
     * the permissions granted, and KService made when a screen binds it.
     */
    public static void phone(String countryIso, String lineNumber) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso(countryIso);
        shadowOf(telephony).setLine1Number(lineNumber);
        createKService();
    }

    /** A messaging app on the phone, which takes smsto messages. */
    public static void smsApp() throws Exception {
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.Compose");
        IntentFilter smsto = new IntentFilter(Intent.ACTION_VIEW);
        smsto.addCategory(Intent.CATEGORY_DEFAULT);
        smsto.addDataScheme("smsto");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(messages);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(messages, smsto);
    }

    /**
     * Where the phone is: the app may know it (fine location granted), and GPS's last fix is
     * there, newer than any before.
     */
    public static void standAt(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Signs up an e-mail account, its address proven, as the sign-up screens do; no login. */
    public static void signUp(ApiServerStandIn server, String email, String password, String name) {
        signUp(server, emailAccount(server, email, password, name));
    }

    /**
     * Signs up an e-mail account with a proven phone number too, in English, with all the terms
     * agreed to; no login.
     */
    public static void signUp(ApiServerStandIn server, String email, String password, int country, String phone,
                              String name) {
        RegisterUserData user = emailAccount(server, email, password, name);
        call(callback -> api().requestAuthCodeSms(country, phone, "en", callback));
        VerifyAuthCodeSms.Response phoneProof = call(callback -> api().verifyAuthCodeSms(country, phone,
                server.sentAuthCode("+" + country + " " + phone), callback));
        user.setPhoneLocNum(country);
        user.setPhoneNum(phone);
        user.setPhoneSignature(phoneProof.getData());
        user.setAge(30);
        user.setGender(2);
        user.setLanguageCode("en");
        user.setAgreementMask(7);
        signUp(server, user);
    }

    private static RegisterUserData emailAccount(ApiServerStandIn server, String email, String password, String name) {
        call(callback -> api().requestAuthCodeEmail(email, "en", callback));
        VerifyAuthCodeEmail.Response emailProof = call(
                callback -> api().verifyAuthCodeEmail(email, server.sentAuthCode(email), callback));
        RegisterUserData user = new RegisterUserData();
        user.setAuthType(AuthType.EVSATO);
        user.setAccount(email);
        user.setEmailSignature(emailProof.getData());
        user.setPassword(password);
        user.setName(name);
        return user;
    }

    private static void signUp(ApiServerStandIn server, RegisterUserData user) {
        call(callback -> api().registerUser(user, callback));
    }

    /** A user who logged in before and kept auto-login on: the app holds the tokens. */
    public static void logIn(String email, String password) {
        call(callback -> api().requestAccessToken(null, email, password, new UpdateAppInfoData(), callback));
        AppInfo.getInstance(app()).setAutoLogin(true);
    }

    /** Signs up an e-mail account and logs in with it. */
    public static void signUpAndLogIn(ApiServerStandIn server, String email, String password, String name) {
        signUp(server, email, password, name);
        logIn(email, password);
    }

    /** The logged-in user as the login screen keeps them: the user's data, id and name. */
    public static UserModel keepUser() {
        UserModel user = ((RequestMyUserInfo.Response) call(api()::requestMyUserInfo)).getData();
        UserData.setUserModel(app(), user);
        AppInfo.getInstance(app()).setUserId(user.getUserId());
        AppInfo.getInstance(app()).setUserName(user.getName());
        return user;
    }

    /**
     * What Google's sign-in screen returns for an account: its e-mail, name, photo and an ID token
     * (a JWT, unsigned here) that expires in an hour.
     */
    public static Intent googleAccount(String email, String name) {
        long exp = System.currentTimeMillis() / 1000 + 3600;
        String claims = "{\"sub\":\"g-" + email + "\",\"email\":\"" + email + "\",\"exp\":" + exp + "}";
        String idToken = "e30." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        return new Intent().putExtra("email", email).putExtra("displayName", name)
                .putExtra("photoUrl", app().getString(R.string.api_server_url) + "Image/" + name + ".png")
                .putExtra("idToken", idToken);
    }

    /** Signs up the Google account (through the API), with no phone. */
    public static void signUpWithGoogle(Intent account) {
        RegisterUserData user = new RegisterUserData();
        user.setAuthType(AuthType.GOOGLE);
        user.setExtServiceAccessToken(account.getStringExtra("idToken"));
        user.setAccount(account.getStringExtra("email"));
        user.setName(account.getStringExtra("displayName"));
        call(callback -> api().registerUser(user, callback));
    }

    /** Changes the user's app settings on the server, as the settings screen saves them. */
    public static void appConfig(Consumer<AppConfigModel> change) {
        RequestAppConfig.Response config = call(api()::requestAppConfig);
        change.accept(config.getData());
        call(callback -> api().updateAppConfig(config.getData(), callback));
    }

    // ############################################################################################
    // Doors, locks, bridges and keys

    /** A valid serial number (30 characters, the sum of the first 22 as 4 hex digits at 22). */
    public static String serial(String body22) {
        int sum = 0;
        for (char c : body22.toCharArray()) {
            sum += c;
        }
        return body22 + String.format("%04X", sum) + "0001";
    }

    /** A lock out of the factory (of the server's catalog) registered as the user's door; its id. */
    public static long registerDoor(ApiServerStandIn server, String name, String serial, String bleMac, String model) {
        return registerDoor(server, name, serial, bleMac, model, null, null);
    }

    /** The same, the door placed where it stands. */
    public static long registerDoor(ApiServerStandIn server, String name, String serial, String bleMac, String model,
                                    String latitude, String longitude) {
        RegisterDoorData door = new RegisterDoorData();
        door.setDoorLockId(server.addLock(serial, bleMac, "EvsaTo", model, 1));
        door.setName(name);
        door.setLocLat(latitude);
        door.setLocLong(longitude);
        return data(call(callback -> api().registerDoor(door, callback)));
    }

    /**
     * A lock of the catalog's EVL-100 registered as the user's door at home (Seoul City Hall), in
     * range at that MAC with the key registration gave it.
     */
    public static StubDoorLock doorAtHome(ApiServerStandIn server, String serial, String mac, String name) {
        return lockOf(registerDoor(server, name, serial, mac.replace(":", ""), "EVL-100", "37.5665", "126.9780"), mac);
    }

    /** Ann (ann@example.com) signed up and logged in, with her front door at home, its lock in range. */
    public static StubDoorLock annWithFrontDoorAtHome(ApiServerStandIn server) {
        signUpAndLogIn(server, "ann@example.com", "secret1", "Ann");
        return doorAtHome(server, "EVL0000001", "0C:61:CF:A0:1B:2C", "Front door");
    }

    /** The user's doors as the server holds them. */
    public static List<PermissionRelatedDataModel> serverDoors() {
        return ((RequestDoorPermissions.Response) call(api()::requestDoorPermissions)).getData();
    }

    /** The user's door as the server holds it, or null when it is gone. */
    public static PermissionRelatedDataModel serverDoor(long doorId) {
        for (PermissionRelatedDataModel door : serverDoors()) {
            if (door.getDoorId() == doorId) {
                return door;
            }
        }
        return null;
    }

    /** The user's doors from the server into the app's list, as the login and the start do. */
    public static List<PermissionRelatedDataModel> loadDoors() {
        List<PermissionRelatedDataModel> doors = serverDoors();
        DoorListData.setList(app(), doors);
        waitUntil(() -> DoorListData.getDoorInfoList().size() == doors.size());
        return doors;
    }

    /** The door's lock, in range at the MAC the server holds, with the key registration gave it. */
    public static StubDoorLock lockOf(long doorId) {
        return lockOf(doorId, serverDoor(doorId).getBleMac());
    }

    /** The door's lock, in range at that MAC, with the key registration gave it. */
    public static StubDoorLock lockOf(long doorId, String mac) {
        StubDoorLock lock = new StubDoorLock(mac);
        lock.eKey = Utils.hexToByteArray(serverDoor(doorId).getEKey());
        return lock;
    }

    public static BridgeModel registerBridge(String serialNo, String name) {
        return data(call(callback -> api().registerBridge(serialNo, name, callback)));
    }

    /** Registers a Wi-Fi bridge and links it to the door. */
    public static void linkBridge(long doorId, String serialNo) {
        BridgeModel bridge = registerBridge(serialNo, "Hall bridge");
        call(callback -> api().requestLinkBridgeToDoor(doorId, bridge.getUid(), callback));
    }

    /** Invites a phone number (+82) to the door, as the door's admin did earlier. */
    public static void invite(long doorId, String phoneNum, int userType) {
        AddUserData invitation = new AddUserData();
        invitation.setDoorId(doorId);
        invitation.setPhoneLocNum(82);
        invitation.setPhoneNum(phoneNum);
        invitation.setUserType(userType);
        invitation.setPeriodFr(System.currentTimeMillis());
        invitation.setPeriodTo(System.currentTimeMillis() + 86400000L * 365);
        invitation.setAllowedTime(2359);
        invitation.setAccessWeek("1111111");
        call(callback -> api().addUser(invitation, callback));
    }

    /** Issues a temporary key to the door, as the door's admin did earlier. */
    public static TmpDoorKeyModel issueTempKey(long doorId, String name, long from, long to) {
        RegisterTmpDoorKeyData key = new RegisterTmpDoorKeyData();
        key.setDoorId(doorId);
        key.setTmpDoorKeyName(name);
        key.setPeriodFr(from);
        key.setPeriodTo(to);
        return data(call(callback -> api().registerTmpDoorKey(key, callback)));
    }

    // ############################################################################################
    // KService, alarms, the boot and push messages

    /**
     * KService, which the screens bind, made as Android makes it for the first bind (Robolectric
     * hands a bind only a binder given beforehand); once.
     */
    public static void createKService() {
        if (kService == null) {
            Intent bind = new Intent(app(), KService.class);
            kService = Robolectric.buildService(KService.class, bind).create();
            shadowOf(app()).setComponentNameAndServiceForBindService(bind.getComponent(), kService.get().onBind(bind));
        }
    }

    /**
     * Android makes KService for the start Intent and runs it; the screens that bind it then get
     * its binder.
     */
    public static KService startKService(Intent start) {
        KService service = Robolectric.buildService(KService.class, start).create().startCommand(0, 1).get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), KService.class), service.onBind(start));
        return service;
    }

    static void destroyKService() {
        if (kService != null) {
            kService.destroy();
            kService = null;
        }
    }

    /** The alarm the app set for that action goes off. */
    public static void alarmGoesOff(String action) throws PendingIntent.CanceledException {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(action)) {
                alarm.operation.send();
            }
        }
    }

    /** The phone boots: BootReceiver loads the user's data and starts KService (not yet made). */
    public static Intent boot() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent[] start = new Intent[1];
        waitUntil(() -> (start[0] = shadowOf(app()).getNextStartedService()) != null);
        return start[0];
    }

    /**
     * A push message: Firebase starts MyFcmService with the message's data (key, value, ...) as
     * the Intent's String extras, sent now.
     */
    public static void push(String... data) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("msgTime", "/Date(" + System.currentTimeMillis() + ")/");
        for (int i = 0; i < data.length; i += 2) {
            message.put(data[i], data[i + 1]);
        }
        firebaseDelivers(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the server's push messages to the user and delivers them as Firebase would. */
    public static void deliverPushes(ApiServerStandIn server, long userId) {
        List<Map<String, String>> pushes = new ArrayList<>();
        waitUntil(() -> pushes.addAll(server.takePushes(userId)));
        // The bridge's report comes after the server's answer to the command, as over the air.
        long answered = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > answered);
        pushes.forEach(UserSetup::firebaseDelivers);
        ScreenDriver.passTime(100);
    }

    private static void firebaseDelivers(Map<String, String> message) {
        Intent intent = new Intent(app(), MyFcmService.class).setAction("com.google.firebase.MESSAGING_EVENT");
        message.forEach(intent::putExtra);
        Robolectric.buildService(MyFcmService.class, intent).create().startCommand(0, 1);
    }
}
