/*
 * Drives ApiServer20 against the server that AppTestBase starts at the app's configured address,
 * checking login, token storage, token refresh before a call, and how results and failures reach
 * the caller. Each call goes through UserSetup.answer, which returns what the callback received; a
 * failed call comes back as text beginning "onFail ".
 */
package com.evsato.sdk.server20;

import static com.quavolio.evsato.UserSetup.answer;
import static com.quavolio.evsato.UserSetup.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.RegisterTmpDoorKeyData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.token.TokenMgt;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;
import com.google.android.gms.auth.api.Auth;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.data.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

/**
 * ApiServer20 against the API server stand-in, at the address of the app's setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServer20Test extends AppTestBase {

    private ApiServer20 api;

    @Before
    public void setUp() {
        // FreshProcess clears this singleton before each test, so the instance is bound to the
        // current test's app.
        api = ApiServer20.getInstance(app, AppType.EVSATO_ORG);
    }

    /** Signs up by e-mail, as the sign-up screens do, and logs in. */
    private RequestAccessToken.Response signUpAndLogIn(String email, String password) {
        // The account is made on the server first; requestAccessToken then logs in with the same
        // e-mail and password.
        signUp(server, email, password, "Ann");
        return (RequestAccessToken.Response) answer(
                callback -> api.requestAccessToken(null, email, password, new UpdateAppInfoData(), callback));
    }

    @Test
    public void aLoginStoresTheTokensAndALaterCallCarriesThem() throws Exception {
        assertFalse(api.isTokenCheck());

        RequestAccessToken.Response login = signUpAndLogIn("ann@example.com", "secret1");
        assertEquals(ResultType.SUCCESS, login.getResultType());
        assertTrue(api.isTokenCheck());
        assertEquals(AuthType.EVSATO, api.getAuthType());
        // A new TokenMgt reads the same user token, so the login's tokens are kept beyond the
        // call.
        assertEquals(login.getData1().getUserToken(), new TokenMgt(app).getUserToken());

        RequestMyUserInfo.Response me = (RequestMyUserInfo.Response) answer(api::requestMyUserInfo);
        assertEquals(ResultType.SUCCESS, me.getResultType());
        assertEquals("ann@example.com", me.getData().getAccount());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedBeforeTheCallGoesOut() throws Exception {
        signUpAndLogIn("ann@example.com", "secret1");
        TokenMgt tokenMgt = new TokenMgt(app);
        String oldAccessToken = tokenMgt.getAccessToken();
        // Five seconds past expiry, well beyond the one-second leeway TokenMgtTest shows.
        tokenMgt.setExpirationTimeToken(System.currentTimeMillis() - 5000);

        RequestMyUserInfo.Response me = (RequestMyUserInfo.Response) answer(api::requestMyUserInfo);

        assertEquals(ResultType.SUCCESS, me.getResultType());
        // A new access token was fetched and stored with an expiry still ahead.
        assertNotEquals(oldAccessToken, tokenMgt.getAccessToken());
        assertFalse(tokenMgt.isExpirationTimeToken());
    }

    @Test
    public void anExpiredGoogleIdTokenIsRefreshedBySigningInAgainBeforeTheCall() throws Exception {
        // The ID token's exp claim is in seconds, an hour ahead, while the sign-in below is marked
        // expired.
        long exp = System.currentTimeMillis() / 1000 + 3600;
        String claims = "{\"sub\":\"g-1\",\"email\":\"gina@example.com\",\"exp\":" + exp + "}";
        // Only the middle, base64url claims part carries data; the header and signature parts are
        // fixed text.
        String idToken = "e30." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        // The account the sign-in screen returned, which the device keeps for a silent sign-in.
        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent()
                .putExtra("email", "gina@example.com").putExtra("idToken", idToken));
        RegisterUserData user = new RegisterUserData();
        user.setAuthType(AuthType.GOOGLE);
        user.setExtServiceAccessToken(idToken);
        user.setAccount("gina@example.com");
        answer(callback -> api.registerUser(user, callback));
        AuthSignInData signIn = new AuthSignInData();
        signIn.setAuthType(AuthType.GOOGLE);
        signIn.setToken(idToken);
        // An expiry already past makes the next call sign in again before it goes out.
        signIn.setExpirationTime(System.currentTimeMillis() - 5000);
        signIn.setGoogleServerClientId("server-client-id");
        RequestUserToken.Response login = (RequestUserToken.Response) answer(
                callback -> api.requestUserToken(signIn, new UpdateAppInfoData(), callback));
        assertEquals(ResultType.SUCCESS, login.getResultType());

        RequestMyUserInfo.Response me = (RequestMyUserInfo.Response) answer(api::requestMyUserInfo);

        assertEquals(ResultType.SUCCESS, me.getResultType());
        // The stored expiry is the ID token's exp in milliseconds: an exp of 4000 would be stored
        // as 4,000,000.
        assertEquals(exp * 1000, new TokenMgt(app).getExpirationTimeToken());
    }

    @Test
    public void aNonSuccessResultReachesOnSuccess() throws Exception {
        Object answer = answer(callback -> api.requestAccountExistence("nobody@example.com", null, null, callback));

        // A not-found answer is still a server reply, so it arrives as a response with its result
        // type rather than as onFail.
        assertEquals(ResultType.ERROR_NOT_FOUND, ((RequestAccountExistence.Response) answer).getResultType());
    }

    @Test
    public void aRefusedConnectionReachesOnFail() throws Exception {
        // With the server down the connection is refused and the call ends in onFail.
        server.stop();

        Object answer = answer(api::requestVersionCheck);

        assertTrue(String.valueOf(answer), String.valueOf(answer).startsWith("onFail "));
    }

    @Test
    public void aLogoutThatCannotReachTheServerStillDropsTheTokens() throws Exception {
        signUpAndLogIn("ann@example.com", "secret1");
        server.stop();

        Object answer = answer(api::removeAccessToken);

        assertTrue(String.valueOf(answer), String.valueOf(answer).startsWith("onFail "));
        // The local tokens are gone although the server never heard the logout.
        assertFalse(api.isTokenCheck());
    }

    @Test
    public void periodsAreSentInAsciiDigitsAndAWesternOffsetIsDropped() {
        Locale before = Locale.getDefault();
        RegisterTmpDoorKeyData key = new RegisterTmpDoorKeyData();
        try {
            // Persian's default digits are not ASCII, so the formatted period must not follow the
            // default locale; the finally restores it for later tests.
            Locale.setDefault(new Locale("fa"));
            key.setPeriodFr(1500000000000L);
        } finally {
            Locale.setDefault(before);
        }
        // The offset after the milliseconds is dropped, leaving 1500000000000 as the stored time.
        key.setPeriodTo("/Date(1500000000000-0500)/");

        assertEquals("/Date(1500000000000)/", key.getPeriodFrSrc());
        assertEquals(1500000000000L, key.getPeriodTo());
    }

    @Test
    public void theTokenChecksAndCallsKeepWorkingAfterAppInfoAllClear() throws Exception {
        signUpAndLogIn("ann@example.com", "secret1");
        // The logout writes its own typed values under TokenMgt's keys.
        AppInfo.getInstance(app).allClear();

        // The auth type still reads as before despite the clear.
        assertEquals(AuthType.EVSATO, api.getAuthType());
        // A call still on its way at the logout goes out and is answered.
        assertTrue(answer(callback -> api.requestMyUserInfo(callback)) instanceof RequestMyUserInfo.Response);
        // The values allClear left must convert without throwing and leave an expiry that counts
        // as past.
        api.tokenDataConvert();
        assertTrue(new TokenMgt(app).isExpirationTimeToken());
    }
}
