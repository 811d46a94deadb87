/*
 * Exercises My page for a logged-in account: editing the name, age and gender, setting and
 * clearing the profile photo, changing the phone number and password, withdrawing and logging out.
 * setUp signs up and logs in one account and starts MainActivity. Each test reaches My page
 * through myPage(), which opens the side menu and taps its entry. Results are checked in the
 * dialogs' messages, on the screens, and on the stored account that ann() reads from the server.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.stub.start.AppStart;
import com.google.gson.JsonObject;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * My page (A9 to A14), opened from the main screen's menu by a logged-in user, on the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest extends AppTestBase {
    /**
     * Started in setUp for each test. myPage() starts from it, and the withdraw and logout tests
     * check that it is finishing.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        phone();
        signUp(server, "ann@example.com", "secret1", 82, "01012345678", "Ann");
        logIn("ann@example.com", "secret1");
        main = start(MainActivity.class);
    }

    private MyPageActivity myPage() {
        tap(main, R.id.top_menu_left_button);
        // frames(main) runs between the two taps, so the menu entry is tapped only after opening
        // the menu has been processed.
        frames(main);
        tap(main, R.id.navigation_menu_my_page_btn);
        return next(MyPageActivity.class);
    }

    private JsonObject ann() {
        // Reads the stored account afresh on each call. It is null once the account has been
        // deleted, as the withdraw test asserts.
        return server.account("ann@example.com");
    }

    @Test
    public void nameAgeAndGenderAreSavedOnTheServer() {
        MyPageActivity page = myPage();

        tap(page, R.id.my_page_name_btn);
        Dialog nameDialog = dialog();
        // A name of one space is rejected with the name-check message. Closing that message leaves
        // the input dialog open, so the same dialog is typed into again.
        type(nameDialog, R.id.popup_input_text, " ");
        tap(nameDialog, R.id.popup_confirm_button);
        assertEquals(app.getString(R.string.signup05_name_input_check_01), message());
        tap(dialog(), R.id.popup_confirm_button);
        type(nameDialog, R.id.popup_input_text, "Annie");
        tap(nameDialog, R.id.popup_confirm_button);
        assertEquals(app.getString(R.string.my_page_name_change_success), message());
        tap(dialog(), R.id.popup_confirm_button);

        tap(page, R.id.my_page_age_btn);
        Dialog ageDialog = dialog();
        type(ageDialog, R.id.popup_input_text, "41");
        tap(ageDialog, R.id.popup_confirm_button);
        assertEquals(app.getString(R.string.my_page_age_change_success), message());
        tap(dialog(), R.id.popup_confirm_button);

        tap(page, R.id.my_page_gender_btn);
        Dialog genderDialog = dialog();
        // Choosing male is stored as gender 1, as checked below.
        tap(genderDialog, R.id.gender_male);
        tap(genderDialog, R.id.popup_confirm_button);
        assertEquals(app.getString(R.string.my_page_gender_change_success), message());

        // All three edits are read back from the server after the last confirm, so each earlier
        // confirm must already have saved.
        assertEquals("Annie", ann().get("name").getAsString());
        assertEquals(41, ann().get("age").getAsInt());
        assertEquals(1, ann().get("gender").getAsInt());
        tap(dialog(), R.id.popup_confirm_button);
        // Leaving and reopening My page shows the new name, so the screen reads the saved value
        // and not only the typed one.
        tap(page, R.id.top_menu_left_button);
        back();
        assertEquals("Annie", text(myPage(), R.id.my_page_name_btn));
    }

    @Test
    public void aCameraPhotoIsUploadedAndTheDefaultResetsIt() throws Exception {
        MyPageActivity page = myPage();

        tap(page, R.id.my_page_camera_image);
        // The neutral button of the photo dialog starts the camera. The negative button, used
        // later, resets the photo to the default.
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        Intent camera = nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes its picture to the file the app shared with it.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is found by the output URI's last segment, inside Pictures/imageSample under
        // external storage.
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/imageSample/" + output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null again, so the app reads its own file. The upload counts as done once
        // the stored profile URL is not empty.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> !ann().get("profileUrl").getAsString().isEmpty());

        tap(page, R.id.my_page_camera_image);
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // Resetting to the default empties the stored profile URL.
        waitUntil(() -> ann().get("profileUrl").getAsString().isEmpty());
    }

    @Test
    public void aNewPhoneNumberIsVerifiedBySmsAndSaved() {
        MyPageActivity page = myPage();
        tap(page, R.id.my_page_tel_btn);
        MyPagePhoneNumChange change = next(MyPagePhoneNumChange.class);
        passTime(200);

        type(change, R.id.phone_input_text, "01098765432");
        tap(change, R.id.phone_auth_code_request_button);
        waitUntil(() -> shown(change, R.id.auth_code_input_layout));
        // The code typed is the one the server recorded for the number with its +82 prefix, so the
        // code request must have gone through before this line reads it.
        type(change, R.id.auth_code_input_text, server.sentAuthCode("+82 01098765432"));
        waitUntil(() -> change.findViewById(R.id.next_button).isEnabled());
        tap(change, R.id.next_button);
        back();

        // The button shows "+ 82 " followed by the number, while the server stores the number
        // without the country code.
        waitUntil(() -> text(page, R.id.my_page_tel_btn).equals("+ 82 01098765432"));
        assertEquals("01098765432", ann().get("phoneNum").getAsString());
    }

    @Test
    public void aNewPasswordIsSavedAfterTheCurrentOneIsChecked() {
        MyPageActivity page = myPage();
        tap(page, R.id.my_page_password_change_btn);
        MyPagePasswordChange change = next(MyPagePasswordChange.class);

        type(change, R.id.my_page_password_input_text, "secret1");
        // "new12" is refused: the warning layout shows and the screen stays open. "new123" is then
        // accepted.
        type(change, R.id.my_page_password_new_input_text, "new12");
        type(change, R.id.my_page_password_new_confirm_input_text, "new12");
        tap(change, R.id.my_page_confirm_btn);
        assertTrue(shown(change, R.id.my_page_warring_new_msg_layout));
        assertFalse(change.isFinishing());

        type(change, R.id.my_page_password_new_input_text, "new123");
        type(change, R.id.my_page_password_new_confirm_input_text, "new123");
        tap(change, R.id.my_page_confirm_btn);
        // The screen finishes itself after saving. back() then returns to My page, where the
        // success message shows.
        waitUntil(change::isFinishing);
        back();

        assertEquals(app.getString(R.string.my_page_password_change_confirm_success), message());
        assertEquals("new123", ann().get("password").getAsString());
    }

    @Test
    public void withdrawingDeletesTheAccountAndLeavesForTheLoginScreen() {
        MyPageActivity page = myPage();

        // Withdrawing needs a yes on two successive warnings before the final notice appears.
        tap(page, R.id.my_page_secession_btn);
        assertEquals(app.getString(R.string.my_page_secession_msg1), message());
        tap(dialog(), R.id.popup_warring_yes_button);
        assertEquals(app.getString(R.string.my_page_secession_msg2), message());
        tap(dialog(), R.id.popup_warring_yes_button);
        assertEquals(app.getString(R.string.my_page_secession_msg4), message());
        tap(dialog(), R.id.popup_confirm_button);
        back();

        // After withdrawal the app ends on FirstActivity with main finishing, the account gone
        // from the server and the token check false.
        FirstActivity first = next(FirstActivity.class);
        assertTrue(main.isFinishing());
        assertNull(ann());
        assertFalse(api().isTokenCheck());
    }

    @Test
    public void theLastAdminOfASharedDoorCannotWithdraw() {
        // The door is registered under the logged-in account. A second account is then added to it
        // with user type 1 through addUser, and with that the withdraw flow stops at the msg3
        // message.
        long doorId = registerDoor(server, "Front door", "EVL0000001", "C0FFEE000001", "EVL-100");
        signUp(server, "bob@example.com", "secret2", 82, "01022223333", "Bob");
        AddUserData bob = new AddUserData();
        bob.setDoorId(doorId);
        bob.setPhoneLocNum(82);
        bob.setPhoneNum("01022223333");
        bob.setUserType(1);
        call(callback -> api().addUser(bob, callback));
        MyPageActivity page = myPage();

        tap(page, R.id.my_page_secession_btn);
        tap(dialog(), R.id.popup_warring_yes_button);
        tap(dialog(), R.id.popup_warring_yes_button);

        assertEquals(app.getString(R.string.my_page_secession_msg3), message());
        // Withdrawal is refused: the account is still on the server and My page stays open.
        assertTrue(ann() != null);
        assertFalse(page.isFinishing());
    }

    @Test
    public void loggingOutClearsTheTokensAndEndsOnTheLoginScreen() {
        MyPageActivity page = myPage();

        // Logging out also ends on FirstActivity. The server keeps the account but its session
        // count drops to 0, and the login screen offers the e-mail login choice.
        tap(page, R.id.my_page_logout_btn);
        assertEquals(app.getString(R.string.my_page_logout_success), message());
        tap(dialog(), R.id.popup_confirm_button);
        back();

        FirstActivity first = next(FirstActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(api().isTokenCheck());
        assertEquals(0, ann().get("sessions").getAsInt());
        assertTrue(AppStart.visibleTexts(first).contains(app.getString(R.string.lbl_login_choice_email)));
    }
}
