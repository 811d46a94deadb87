/*
 * Walks sign-up on a US phone starting from the login screen. One flow signs up by e-mail, with
 * codes sent to the mail address and the phone, and the other by Google account; both end on the
 * main screen. A third test opens the find-password and terms web pages. The helpers chain the
 * shared steps in order: signupChoice opens the sign-up choice, agreeToAll passes the terms,
 * phoneStep verifies the phone's own number, and endAndGuide passes the end screen and the guide.
 * Each flow then checks the account the server stored.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsato.sdk.server20.token.TokenMgt;
import com.evsato.stub.start.AppStart;
import com.google.gson.JsonObject;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-up (A5, A6) and the find-password and terms pages (A7), from the login screen of a new
 * install, on an American phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTest extends AppTestBase {

    @Before
    public void setUp() {
        // The phone step sends its code to this number, and the server keys that code by the
        // number with its +1 prefix.
        phone("us", "+12025550186");
    }

    /** From the login screen to the terms, by e-mail or by the Google button. */
    private SignupStep00Activity signupChoice() {
        FirstActivity first = start(FirstActivity.class);
        tap(first, R.id.login_signup_view);
        return next(SignupStep00Activity.class);
    }

    private void agreeToAll(SignupStep01Activity terms) {
        tap(terms, R.id.signup01_total_check);
        tap(terms, R.id.signup01_next_button);
    }

    /** The phone step: the phone's own number, filled in, its SMS code, Next. */
    private SignupStep05Activity phoneStep(SignupStep04Activity phoneStep) {
        // The number is already filled in from the phone, so only the code request, the code and
        // Next are needed. Next is awaited until it becomes enabled.
        passTime(200);
        tap(phoneStep, R.id.signup04_phone_auth_code_request_button);
        waitUntil(() -> shown(phoneStep, R.id.signup04_auth_code_input_layout));
        type(phoneStep, R.id.signup04_auth_code_input_text, server.sentAuthCode("+1 2025550186"));
        waitUntil(() -> phoneStep.findViewById(R.id.signup04_next_button).isEnabled());
        tap(phoneStep, R.id.signup04_next_button);
        return next(SignupStep05Activity.class);
    }

    /** The end screen, the first-use guide closed, and the main screen. */
    private MainActivity endAndGuide() {
        SignupStepEndActivity end = next(SignupStepEndActivity.class);
        tap(end, R.id.signupend_next_button);
        GuideMainActivity guide = next(GuideMainActivity.class);
        // Ticking the guide dialog's do-not-open box closes it and leads to MainActivity.
        tap(dialog(), R.id.first_guide_do_not_open_check);
        return next(MainActivity.class);
    }

    @Test
    public void anEmailSignupEndsOnMainWithTheAccountOnTheServer() {
        tap(signupChoice(), R.id.signup00_general);
        agreeToAll(next(SignupStep01Activity.class));

        SignupStep02Activity email = next(SignupStep02Activity.class);
        type(email, R.id.signup02_email_input_text, "bob@example.com");
        tap(email, R.id.signup02_email_auth_code_request_button);
        waitUntil(() -> shown(email, R.id.signup02_auth_code_input_layout));
        type(email, R.id.signup02_auth_code_input_text, server.sentAuthCode("bob@example.com"));
        waitUntil(() -> email.findViewById(R.id.signup02_next_button).isEnabled());
        tap(email, R.id.signup02_next_button);

        SignupStep03Activity password = next(SignupStep03Activity.class);
        // "abc12" is refused and the warning layout shows. "abc123" is then accepted.
        type(password, R.id.signup03_password_input_text, "abc12");
        type(password, R.id.signup03_password_confirm_input_text, "abc12");
        tap(password, R.id.signup03_next_button);
        assertTrue(shown(password, R.id.signup03_warring_msg_layout));
        type(password, R.id.signup03_password_input_text, "abc123");
        type(password, R.id.signup03_password_confirm_input_text, "abc123");
        tap(password, R.id.signup03_next_button);

        SignupStep05Activity profile = phoneStep(next(SignupStep04Activity.class));
        type(profile, R.id.signup05_age_input_text, "34");
        // Next with an age but no name shows the name-check message. The name and male gender are
        // filled in afterwards.
        tap(profile, R.id.signup05_next_button);
        assertEquals(app.getString(R.string.signup05_name_input_check_01), message());
        tap(dialog(), R.id.popup_confirm_button);
        type(profile, R.id.signup05_name_input_text, "Bob");
        tap(profile, R.id.signup05_gender_male);
        tap(profile, R.id.signup05_next_button);
        endAndGuide();

        JsonObject bob = server.account("bob@example.com");
        assertEquals("Bob", bob.get("name").getAsString());
        assertEquals(34, bob.get("age").getAsInt());
        assertEquals(1, bob.get("gender").getAsInt());
        assertEquals("abc123", bob.get("password").getAsString());
        // The server stores country code 1 apart from the national number, and the account has one
        // open session.
        assertEquals(1, bob.get("phoneLocalNum").getAsInt());
        assertEquals("2025550186", bob.get("phoneNum").getAsString());
        assertEquals(1, bob.get("sessions").getAsInt());
    }

    @Test
    public void aGoogleSignupEndsOnMainWithTheAccountOnTheServer() {
        Intent gina = googleAccount("gina@example.com", "Gina");
        SignupStep00Activity choice = signupChoice();
        tap(choice, R.id.signup00_google);
        // The Google button starts an activity for result, and the prepared googleAccount intent
        // is delivered as its data.
        shadowOf(choice).receiveResult(nextIntent(), Activity.RESULT_OK, gina);

        // The Google route skips the e-mail and password steps and goes from the terms straight to
        // the phone step.
        agreeToAll(next(SignupStep01Activity.class));
        SignupStep05Activity profile = phoneStep(next(SignupStep04Activity.class));
        passTime(200);
        // The name field is prefilled from the Google account, so only the age is typed.
        assertEquals("Gina", ((TextView) profile.findViewById(R.id.signup05_name_input_text)).getText().toString());
        type(profile, R.id.signup05_age_input_text, "29");
        tap(profile, R.id.signup05_next_button);
        endAndGuide();

        JsonObject account = server.account("gina@example.com");
        assertEquals("Gina", account.get("name").getAsString());
        assertEquals("2025550186", account.get("phoneNum").getAsString());
        // The profile URL stored on the server is the photoUrl extra of the Google result.
        assertEquals(gina.getStringExtra("photoUrl"), account.get("profileUrl").getAsString());
        // What a later silent Google sign-in asks the ID token for.
        assertEquals(app.getString(R.string.server_client_id), new TokenMgt(app).getGoogleAuthServerClientId());
    }

    @Test
    public void theFindPasswordAndTermsPagesOpenWithTheirTitlesAndAddresses() {
        FirstActivity first = start(FirstActivity.class);
        // The find-password page is a WebViewActivity that shows the find-password title and loads
        // the find-password link.
        tap(first, R.id.login_password_find_view);
        WebViewActivity findPassword = next(WebViewActivity.class);
        assertTrue(AppStart.visibleTexts(findPassword).contains(app.getString(R.string.button_title_pw_find)));
        assertEquals(app.getString(R.string.find_password_link),
                shadowOf((WebView) findPassword.findViewById(R.id.forget_password_webview)).getLastLoadedUrl());

        // The same FirstActivity is reused to reach the terms. The web page's title must equal the
        // terms row's own text.
        tap(first, R.id.login_signup_view);
        tap(next(SignupStep00Activity.class), R.id.signup00_general);
        SignupStep01Activity terms = next(SignupStep01Activity.class);
        tap(terms, R.id.signup01_service_title);
        WebViewActivity service = next(WebViewActivity.class);
        assertTrue(AppStart.visibleTexts(service).contains(
                ((TextView) terms.findViewById(R.id.signup01_service_title)).getText().toString()));
        assertEquals(app.getString(R.string.signup01_terms_service_link),
                shadowOf((WebView) service.findViewById(R.id.forget_password_webview)).getLastLoadedUrl());
        // The back button finishes the web page.
        tap(service, R.id.top_menu_left_button);
        assertTrue(service.isFinishing());
    }
}
