/*
 * Drives the app from launch with AppStart.runToScreen and checks where it lands. A fresh install
 * reaches FirstActivity with the email login choice. A phone whose build tags read test-keys has
 * its tokens and auto-login dropped and sees the rooting warning, and its screen finishes once
 * that warning is confirmed.
 */
package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.token.TokenMgt;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.stub.start.AppStart;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start (A1's first part): from the manifest's launcher to the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void newInstallReachesTheLoginScreen() throws Exception {
        Activity screen = AppStart.runToScreen();

        assertEquals(FirstActivity.class, screen.getClass());
        assertTrue(AppStart.visibleTexts(screen).contains(app.getString(R.string.lbl_login_choice_email)));
    }

    @Test
    public void rootedPhoneIsLoggedOutAndRefused() throws Exception {
        // Build.TAGS is a static final field, so it is set by reflection before the start runs;
        // the rooting message asserted below shows the app takes these tags as a rooted phone.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        // Tokens and auto-login are stored first so the asserts after the start can show the start
        // cleared them.
        TokenMgt tokenMgt = new TokenMgt(app);
        tokenMgt.setUserToken("user-token");
        tokenMgt.setAccessToken("access-token");
        AppInfo.getInstance(app).setAutoLogin(true);

        Activity screen = AppStart.runToScreen();

        assertFalse(ApiServer20.getInstance(app, AppType.EVSATO_ORG).isTokenCheck());
        assertFalse(AppInfo.getInstance(app).getAutoLogin());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertTrue(AppStart.visibleTexts(screen).contains(app.getString(R.string.rooting_check_msg)));
        warning.findViewById(R.id.popup_confirm_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
