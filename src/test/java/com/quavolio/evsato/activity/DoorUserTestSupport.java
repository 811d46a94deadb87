package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.RegisterTmpDoorKeyData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.stub.lock.StubDoorLock;
import com.evsato.stub.server.ApiServerStandIn;
import com.evsato.stub.start.AppStart;
import com.quavolio.evsato.FreshProcess;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.push.fcm.MyFcmService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Issue 9's setup for the door screens: a user signed up and logged in on the API server
 * stand-in through the app's API client, doors registered the same way, MainActivity started as
 * IntroActivity starts it, and the steps a user takes between screens (tap, type, wait for the
 * lock or the server, follow the screen that opens, hand a result back).
 */
final class DoorUserTestSupport {
    static final String PASSWORD = "secret99";

    final Application app = RuntimeEnvironment.getApplication();
    final ApiServerStandIn server;
    final ApiServer20 api;
    private final ServiceController<KService> service;
    // The screens from MainActivity up to the one in front.
    private final Deque<ActivityController<?>> screens = new ArrayDeque<>();

    DoorUserTestSupport() throws Exception {
        FreshProcess.reset();
        DoorListData.getDoorInfoList().clear();
        server = new ApiServerStandIn(app.getString(R.string.api_server_url));
        server.start();
        api = ApiServer20.getInstance(app, AppType.EVSATO_ORG);
        // The screens bind KService: Android would create it and hand them its binder.
        Intent bind = new Intent(app, KService.class);
        service = Robolectric.buildService(KService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.get().onBind(bind));
        // A phone on a Korean network, as the user's +82 number says.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("kr");
        // The screens drop taps within a second of the last one, counted from the clock's start.
        idleFor(2000);
    }

    void stop() {
        service.destroy();
        server.stop();
    }

    // ############################################################################################
    // The user and their doors, through the app's API client

    /** Signs up with a proven e-mail and phone, and logs in as the login screen does. */
    UserModel signUpAndLogIn(String email, String phoneNum) {
        signUp(email, phoneNum);
        return logIn(email);
    }

    void signUp(String email, String phoneNum) {
        call(cb -> api.requestAuthCodeEmail(email, "en", cb));
        String emailSignature = (String) data(call(cb -> api.verifyAuthCodeEmail(email, server.sentAuthCode(email), cb)));
        call(cb -> api.requestAuthCodeSms(82, phoneNum, "en", cb));
        String phoneSignature = (String) data(call(cb -> api.verifyAuthCodeSms(82, phoneNum,
                server.sentAuthCode("+82 " + phoneNum), cb)));
        RegisterUserData user = new RegisterUserData();
        user.setAuthType(AuthType.EVSATO);
        user.setEmailSignature(emailSignature);
        user.setPhoneSignature(phoneSignature);
        user.setAccount(email);
        user.setPassword(PASSWORD);
        user.setName(email.substring(0, email.indexOf('@')));
        user.setLanguageCode("en");
        user.setAgreementMask(7);
        user.setPhoneLocNum(82);
        user.setPhoneNum(phoneNum);
        call(cb -> api.registerUser(user, cb));
    }

    UserModel logIn(String email) {
        call(cb -> api.requestAccessToken(null, email, PASSWORD, new UpdateAppInfoData(), cb));
        AppInfo.getInstance(app).setAutoLogin(true);
        UserModel userModel = (UserModel) data(call(cb -> api.requestMyUserInfo(cb)));
        UserData.setUserModel(app, userModel);
        AppInfo.getInstance(app).setUserId(userModel.getUserId());
        AppInfo.getInstance(app).setUserName(userModel.getName());
        return userModel;
    }

    /** A lock out of the factory, registered as the user's door; returns the doorId. */
    long addDoor(String name, String serial, String mac, String model) {
        RegisterDoorData door = new RegisterDoorData();
        door.setDoorLockId(server.addLock(serial, mac, "EvsaTo", model, 1));
        door.setName(name);
        return (Long) data(call(cb -> api.registerDoor(door, cb)));
    }

    /** Registers a Wi-Fi bridge and links it to the door. */
    void linkBridge(long doorId, String serialNo) {
        BridgeModel bridge = (BridgeModel) data(call(cb -> api.registerBridge(serialNo, "Hall bridge", cb)));
        call(cb -> api.requestLinkBridgeToDoor(doorId, bridge.getUid(), cb));
    }

    /** Invites a phone number (+82) to the door, as the door's admin did earlier. */
    void invite(long doorId, String phoneNum, int userType) {
        AddUserData invitation = new AddUserData();
        invitation.setDoorId(doorId);
        invitation.setPhoneLocNum(82);
        invitation.setPhoneNum(phoneNum);
        invitation.setUserType(userType);
        invitation.setPeriodFr(System.currentTimeMillis());
        invitation.setPeriodTo(System.currentTimeMillis() + 86400000L * 365);
        invitation.setAllowedTime(2359);
        invitation.setAccessWeek("1111111");
        call(cb -> api.addUser(invitation, cb));
    }

    /** Issues a temporary key to the door, as the door's admin did earlier. */
    TmpDoorKeyModel issueTempKey(long doorId, String name, long from, long to) {
        RegisterTmpDoorKeyData key = new RegisterTmpDoorKeyData();
        key.setDoorId(doorId);
        key.setTmpDoorKeyName(name);
        key.setPeriodFr(from);
        key.setPeriodTo(to);
        return (TmpDoorKeyModel) data(call(cb -> api.registerTmpDoorKey(key, cb)));
    }

    /** The lock of a door in the app's list, holding the key that registration gave it. */
    StubDoorLock lockOf(long doorId) {
        PermissionRelatedDataModel door = DoorListData.getDoorInfo(doorId);
        StubDoorLock lock = new StubDoorLock(door.getBleMac());
        lock.eKey = Utils.hexToByteArray(door.getEKey());
        return lock;
    }

    /** Loads the doors as IntroActivity does and starts MainActivity as it does. */
    MainActivity openMain(UserModel userModel) {
        @SuppressWarnings("unchecked")
        List<PermissionRelatedDataModel> doors = (List<PermissionRelatedDataModel>) data(call(cb -> api.requestDoorPermissions(cb)));
        DoorListData.setList(app, doors);
        await(() -> DoorListData.getDoorInfoList().size() == doors.size());
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("UserModel", userModel);
        return show(Robolectric.buildActivity(MainActivity.class, intent));
    }

    // ############################################################################################
    // What the user does

    void tap(Activity screen, int viewId) {
        tap(screen.findViewById(viewId));
    }

    void tap(View view) {
        assertNotNull(view);
        idleFor(1100);
        assertTrue("tapped a hidden view", view.isShown());
        view.performClick();
        idleFor(100);
    }

    void type(Activity screen, int viewId, String text) {
        ((TextView) screen.findViewById(viewId)).setText(text);
    }

    void typeInDialog(int viewId, String text) {
        ((TextView) dialogWith(viewId).findViewById(viewId)).setText(text);
    }

    /** A row of a list on the screen, laid out. */
    View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Picks a date in the date picker in front. */
    void pickDate(int year, int month, int dayOfMonth) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, dayOfMonth);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    void pickTime(int hourOfDay, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hourOfDay, minute);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps a button of the dialog in front that has it. */
    void tapDialog(int viewId) {
        tap(dialogWith(viewId).findViewById(viewId));
    }

    /** The newest dialog showing that holds the view. */
    Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog in front with " + app.getResources().getResourceEntryName(viewId));
    }

    /** A screen started on its own, as from the launcher. */
    <T extends Activity> T open(Class<T> screen) {
        return show(Robolectric.buildActivity(screen, new Intent(app, screen)));
    }

    /** The screen the one in front started, brought up as Android would; the other pauses. */
    <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        screens.peek().pause();
        return show(Robolectric.buildActivity(screen, intent));
    }

    private <T extends Activity> T show(ActivityController<T> screen) {
        screens.push(screen);
        return screen.setup().get();
    }

    /** The screen in front has finished: the one below gets its result and comes back. */
    void back() {
        ActivityController<?> child = screens.pop();
        assertTrue(child.get().isFinishing());
        child.pause();
        Activity parent = screens.peek().get();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child.get()).getResultCode(),
                shadowOf(child.get()).getResultIntent());
        screens.peek().resume();
        child.stop().destroy();
        idleFor(100);
    }

    /** Until the screen or the dialog in front shows the text (the server and the lock answer meanwhile). */
    void awaitMessage(Activity screen, String text) {
        await(() -> AppStart.visibleTexts(screen).contains(text));
    }

    /** Waits for the server's push messages to the user and delivers them as Firebase would. */
    void deliverPushes(long userId) {
        List<Map<String, String>> pushes = new ArrayList<>();
        await(() -> pushes.addAll(server.takePushes(userId)));
        // The bridge's report comes after the server's answer to the command, as over the air.
        long answered = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > answered);
        for (Map<String, String> push : pushes) {
            Intent intent = new Intent(app, MyFcmService.class).setAction("com.google.firebase.MESSAGING_EVENT");
            push.forEach(intent::putExtra);
            Robolectric.buildService(MyFcmService.class, intent).create().startCommand(0, 1);
        }
        idleFor(100);
    }

    // ############################################################################################
    // Waiting

    /** Runs the main looper until the condition holds; the server and the lock answer meanwhile. */
    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One API call, waited for; its answer must be a success. */
    Object call(Consumer<ApiServer20.ICallbackApiServer20> request) {
        Object[] answer = new Object[1];
        request.accept(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                answer[0] = response;
            }

            @Override
            public void onFail(String message) {
                answer[0] = message;
            }
        });
        await(() -> answer[0] != null);
        try {
            assertEquals(String.valueOf(answer[0]), ResultType.SUCCESS, answer[0].getClass().getMethod("getResultType").invoke(answer[0]));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(String.valueOf(answer[0]), e);
        }
        return answer[0];
    }

    static Object data(Object response) {
        try {
            return response.getClass().getMethod("getData").invoke(response);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
