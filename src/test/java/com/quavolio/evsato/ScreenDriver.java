package com.quavolio.evsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsato.stub.start.AppStart;
import com.quavolio.evsato.activity.IntroActivity;
import com.quavolio.evsato.activity.MainActivity;
import com.quavolio.evsato.data.model.UserData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What a user does on the screens, and the time the app takes meanwhile: opening and following
 * screens, tapping, typing, reading what is shown and answering dialogs, waiting (on the main
 * looper, with short real sleeps for the answers that come on other threads: HTTP, the lock).
 */
public final class ScreenDriver {
    /** The screens opened here, from the first up to the one in front. */
    private static final Deque<ActivityController<? extends Activity>> SCREENS = new ArrayDeque<>();
    /** The request code each open screen was started with (negative: no result wanted). */
    private static final Map<Activity, Integer> REQUEST_CODES = new HashMap<>();
    /** Whether the screen behind pauses, stops and comes back as Android has it. */
    private static boolean lifecycle;
    /** Whether a tap's waits pass on the clock alone. */
    private static boolean tapsOnTheClockAlone;

    private ScreenDriver() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new test: no screens yet, and the ways below not taken until asked. */
    static void forgetScreens() {
        SCREENS.clear();
        REQUEST_CODES.clear();
        lifecycle = false;
        tapsOnTheClockAlone = false;
    }

    /**
     * From now on the screens change as Android changes them: the one in front has the focus, the
     * one behind it pauses and stops, and it comes back (restarted, focused) when the one in front
     * has finished. Without this each screen is set up and left running, as Robolectric leaves it.
     */
    public static void screensChangeAsAndroidDoes() {
        lifecycle = true;
    }

    /**
     * From now on a tap's waits pass on the main looper's clock alone, at once, with no real time
     * for answers from other threads: what a test found on the screen is still there to tap.
     */
    public static void tapsWaitOnTheClockAlone() {
        tapsOnTheClockAlone = true;
    }

    // ############################################################################################
    // Time

    /**
     * Runs the main looper, 10 ms of its clock a step with a short real sleep, until the
     * condition holds (20 s at most).
     */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= deadline) {
                Activity front = SCREENS.isEmpty() ? null : SCREENS.peekLast().get();
                throw new AssertionError("waited 20 s in vain; on the screen: "
                        + (front == null ? "none" : front.getClass().getSimpleName() + " " + AppStart.visibleTexts(front)));
            }
            sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Lets that much time pass on the app's clock, 50 ms a step with a short real sleep. */
    public static void passTime(long millis) {
        for (long passed = 0; passed < millis; passed += 50) {
            sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - passed)));
        }
    }

    /** Lets what is under way (server calls and their follow-ups) finish: 200 steps of waitUntil. */
    public static void settle() {
        int[] steps = {0};
        waitUntil(() -> ++steps[0] > 200);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Half a second of the screen's frames, drawn as the display would (Robolectric draws none),
     * so that what slides in on them (a drawer) gets there.
     */
    public static void frames(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    // ############################################################################################
    // Screens

    /** A screen opened on its own, as from the launcher. */
    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** A screen opened with that Intent, in front. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        SCREENS.push(screen);
        if (lifecycle) {
            screen.windowFocusChanged(true);
        }
        return screen.get();
    }

    /** The launcher opened, and the screens it leads to followed until one of the type opens. */
    public static <T extends Activity> T start(Class<T> type) {
        Activity screen = open(IntroActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        while (!type.isInstance(screen)) {
            screen = next();
        }
        return type.cast(screen);
    }

    /**
     * MainActivity as IntroActivity opens it for the logged-in user kept by the app, the user's
     * doors loaded from the server into the app's list first.
     */
    public static MainActivity startMain() {
        // The phone sets its date and time from the network, as phones come set.
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        UserSetup.createKService();
        UserSetup.loadDoors();
        MainActivity main = open(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("UserModel", UserData.getUserModel(app())));
        passTime(100);
        return main;
    }

    /** The next Intent the app starts an activity with, waiting for it. */
    public static Intent nextIntent() {
        return nextStart().intent;
    }

    private static ShadowActivity.IntentForResult nextStart() {
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (started[0] = ReflectionHelpers.callInstanceMethod(instrumentation,
                "getNextStartedActivityForResult")) != null);
        // The same start, off the list of started activities too.
        shadowOf(app()).getNextStartedActivity();
        return started[0];
    }

    /** The next screen the app starts (waiting for it), opened in front. */
    public static <T extends Activity> T next(Class<T> type) {
        ShadowActivity.IntentForResult started = nextStart();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return type.cast(show(type, started));
    }

    /** The same, of whatever type it is. */
    public static Activity next() {
        ShadowActivity.IntentForResult started = nextStart();
        try {
            return show(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity show(Class<? extends Activity> type, ShadowActivity.IntentForResult started) {
        ActivityController<? extends Activity> behind = lifecycle ? SCREENS.peek() : null;
        if (behind != null) {
            behind.windowFocusChanged(false).pause();
        }
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, started.intent).setup();
        REQUEST_CODES.put(screen.get(), started.requestCode);
        SCREENS.push(screen);
        if (lifecycle) {
            screen.windowFocusChanged(true);
            if (behind != null) {
                behind.stop();
            }
            passTime(50);
        }
        return screen.get();
    }

    /**
     * Back from the screen in front, which has finished: its result goes to the one below if that
     * one asked for it, and the finished screen goes.
     */
    public static void back() {
        ActivityController<? extends Activity> finished = SCREENS.pop();
        ActivityController<? extends Activity> below = SCREENS.peek();
        waitUntil(() -> finished.get().isFinishing());
        if (lifecycle) {
            finished.windowFocusChanged(false).pause();
        }
        Integer requestCode = REQUEST_CODES.remove(finished.get());
        if (requestCode != null && requestCode >= 0) {
            shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(finished.get()).getResultCode(),
                    shadowOf(finished.get()).getResultIntent());
        }
        if (lifecycle) {
            below.restart().resume().windowFocusChanged(true);
            finished.stop().destroy();
        }
        passTime(100);
    }

    /** Another app (the camera) comes in front of the screen: it loses the focus and pauses. */
    public static void leaveForAnotherApp(Activity screen) {
        controllerOf(screen).windowFocusChanged(false).pause();
    }

    /** Back from the other app: the screen resumes and has the focus again. */
    public static void returnFromAnotherApp(Activity screen) {
        controllerOf(screen).resume().windowFocusChanged(true);
    }

    private static ActivityController<? extends Activity> controllerOf(Activity screen) {
        for (ActivityController<? extends Activity> controller : SCREENS) {
            if (controller.get() == screen) {
                return controller;
            }
        }
        throw new AssertionError("not opened here: " + screen);
    }

    // ############################################################################################
    // Taps, keys and what is shown

    /**
     * A tap, a second after the last one (the screens drop quicker taps), on what a user can tap:
     * a view shown and enabled; then what it starts.
     */
    public static void tap(View view) {
        tapTime(1000);
        assertTrue("a user can tap only what is shown and enabled", view.isShown() && view.isEnabled());
        view.performClick();
        tapTime(200);
    }

    /** The same tap on a view that need not show: a drawer's button before frames slide it in. */
    public static void tapEvenIfHidden(View view) {
        tapTime(1000);
        view.performClick();
        tapTime(200);
    }

    private static void tapTime(long millis) {
        if (tapsOnTheClockAlone) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        } else {
            passTime(millis);
        }
    }

    public static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    public static void tap(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    /** Taps the view of the newest dialog that holds it. */
    public static void tapDialog(int id) {
        tap(dialogWith(id), id);
    }

    /** Types the text into the field, a key at a time, over what it held. */
    public static void type(TextView field, String text) {
        field.setText("");
        for (char key : text.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    public static void type(Activity screen, int id, String text) {
        type((TextView) screen.findViewById(id), text);
    }

    public static void type(Dialog dialog, int id, String text) {
        type((TextView) dialog.findViewById(id), text);
    }

    /** Types into the field of the newest dialog that holds it. */
    public static void typeInDialog(int id, String text) {
        type(dialogWith(id), id, text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    /** A row of a list on the screen, laid out. */
    public static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** What the notifications hold under that extra (their titles, texts), as the phone shows them. */
    public static List<String> notificationTexts(String extra) {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(String.valueOf(notification.extras.getCharSequence(extra)));
        }
        return texts;
    }

    /** Until the screen or its dialog shows the text (the server and the lock answer meanwhile). */
    public static void waitForText(Activity screen, String text) {
        waitUntil(() -> AppStart.visibleTexts(screen).contains(text));
    }

    // ############################################################################################
    // Dialogs

    /** The dialog shown last, while it shows; else null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The dialog on top, waiting for it. */
    public static Dialog dialog() {
        waitUntil(() -> shownDialog() != null);
        return shownDialog();
    }

    /** The newest dialog showing that holds the view. */
    public static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog in front with " + app().getResources().getResourceEntryName(id));
    }

    /** The message of the app's message or confirm dialog on top, waiting for it. */
    public static String message() {
        waitUntil(() -> shownDialog() != null && shownDialog().findViewById(R.id.popup_message) != null);
        return text(shownDialog(), R.id.popup_message);
    }

    /** Answers the message dialog shown with its confirm button. */
    public static void confirm() {
        message();
        shownDialog().findViewById(R.id.popup_confirm_button).performClick();
        passTime(50);
    }
}
