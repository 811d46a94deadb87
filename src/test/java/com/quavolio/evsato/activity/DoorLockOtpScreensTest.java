package com.quavolio.evsato.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evsato.sdk.server20.model.UserModel;
import com.quavolio.evsato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An OTP for the door (D12): issued from the door settings, shown, sent by SMS and issued again.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorLockOtpScreensTest {
    private DoorUserTestSupport user;
    private UserModel me;

    @Before
    public void setUp() throws Exception {
        user = new DoorUserTestSupport();
        me = user.signUpAndLogIn("mina@mail.example", "1012345678");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void anOtpIsIssuedSentBySmsAndIssuedAgain() {
        long doorId = user.addDoor("Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
        MainActivity main = user.openMain(me);
        user.tap(main, R.id.main_menu_door_config_btn);
        DoorLockConfigActivity settings = user.next(DoorLockConfigActivity.class);

        user.tap(settings, R.id.door_config_otp_btn);
        DoorLockOTPActivity issue = user.next(DoorLockOTPActivity.class);
        user.tap(issue, R.id.door_config_otp_confirm_btn);
        user.await(() -> shadowOf(user.app).peekNextStartedActivity() != null);
        DoorLockOTPEndActivity end = user.next(DoorLockOTPEndActivity.class);
        TextView otp = end.findViewById(R.id.door_config_otp_number_view);
        String code = otp.getText().toString();
        assertTrue(code, code.matches("\\d{8}"));

        user.tap(end, R.id.door_config_otp_issue_number_sms_send_btn);
        Intent sms = shadowOf(user.app).getNextStartedActivity();
        assertTrue(sms.getData().toString().startsWith("smsto:"));
        assertTrue(sms.getStringExtra("sms_body").contains(code));

        otp.setText("");
        user.tap(end, R.id.door_config_otp_issue_retry_btn);
        user.await(() -> otp.getText().toString().matches("\\d{8}"));
    }
}
