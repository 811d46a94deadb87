/*
 * Drives issuing an OTP from the door settings. The issue screen leads to an end screen that shows
 * an eight-digit code. The SMS button is tried first with no messaging app and then with one, and
 * the retry button writes a code again.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quavolio.evsato.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An OTP for the door (D12): issued from the door settings, shown, sent by SMS and issued again.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorLockOtpScreensTest extends DoorScreensTestBase {

    @Before
    public void setUp() {
        minaLogsIn();
    }

    @Test
    public void anOtpIsIssuedSentBySmsAndIssuedAgain() throws Exception {
        long doorId = registerDoor(server, "Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
        MainActivity main = startMain();
        tap(main, R.id.main_menu_door_config_btn);
        DoorLockConfigActivity settings = next(DoorLockConfigActivity.class);

        tap(settings, R.id.door_config_otp_btn);
        DoorLockOTPActivity issue = next(DoorLockOTPActivity.class);
        tap(issue, R.id.door_config_otp_confirm_btn);
        // The end screen starts only after the server answers, so the test waits until Robolectric
        // records an activity start.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        DoorLockOTPEndActivity end = next(DoorLockOTPEndActivity.class);
        TextView otp = end.findViewById(R.id.door_config_otp_number_view);
        String code = otp.getText().toString();
        assertTrue(code, code.matches("\\d{8}"));

        // With no messaging app nothing is started, and the screen stays.
        shadowOf(app).checkActivities(true);
        tap(end, R.id.door_config_otp_issue_number_sms_send_btn);
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(app).checkActivities(false);

        // After smsApp(), the send starts an activity whose EXTRA_INTENT carries an smsto: intent
        // with the code in its sms_body.
        smsApp();
        tap(end, R.id.door_config_otp_issue_number_sms_send_btn);
        Intent sms = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sms.getData().toString().startsWith("smsto:"));
        assertTrue(sms.getStringExtra("sms_body").contains(code));

        // Clearing the shown code first means the wait below proves that the retry wrote an
        // eight-digit code again.
        otp.setText("");
        tap(end, R.id.door_config_otp_issue_retry_btn);
        waitUntil(() -> otp.getText().toString().matches("\\d{8}"));
    }
}
