package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.screensChangeAsAndroidDoes;
import static com.quavolio.evsato.ScreenDriver.tapsWaitOnTheClockAlone;
import static com.quavolio.evsato.UserSetup.createKService;
import static com.quavolio.evsato.UserSetup.keepUser;
import static com.quavolio.evsato.UserSetup.logIn;
import static com.quavolio.evsato.UserSetup.signUp;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.evsato.sdk.server20.model.UserModel;
import com.quavolio.evsato.AppTestBase;

import org.junit.Before;

/**
 * What the door screens' tests share: a phone on a Korean network (as the users' +82 numbers
 * say) with KService made, the screens changing as Android changes them, taps that leave no time
 * for other threads' answers, and users with a proven e-mail and phone, Mina first among them.
 */
abstract class DoorScreensTestBase extends AppTestBase {
    static final String PASSWORD = "secret99";

    /** Mina, once logged in. */
    UserModel me;

    @Before
    public void koreanPhoneAndScreens() {
        screensChangeAsAndroidDoes();
        tapsWaitOnTheClockAlone();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("kr");
        createKService();
    }

    /** A user signed up with a proven e-mail and phone (+82), named after the address. */
    void signUpDoorUser(String email, String phone) {
        signUp(server, email, PASSWORD, 82, phone, email.substring(0, email.indexOf('@')));
    }

    /** The user logged in, and kept by the app as the login screen keeps them. */
    UserModel logInDoorUser(String email) {
        logIn(email, PASSWORD);
        return keepUser();
    }

    void minaLogsIn() {
        signUpDoorUser("mina@mail.example", "1012345678");
        me = logInDoorUser("mina@mail.example");
    }
}
