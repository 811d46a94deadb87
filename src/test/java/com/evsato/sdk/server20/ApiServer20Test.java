package com.evsato.sdk.server20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.token.TokenMgt;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.stub.server.ApiServerStandIn;
import com.google.android.gms.auth.api.Auth;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Consumer;

/**
 * ApiServer20 against the API server stand-in, at the address of the app's setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServer20Test {

    private Context context;
    private ApiServerStandIn server;
    private ApiServer20 api;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new ApiServerStandIn(context.getString(R.string.api_server_url));
        server.start();
        // Each test's application is new; the client made for the last one must go with it.
        Field instance = ApiServer20.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        api = ApiServer20.getInstance(context, AppType.EVSATO_ORG);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Makes the call and runs the main looper until its callback comes: the response, or the failure's text. */
    private Object call(Consumer<ApiServer20.ICallbackApiServer20> call) throws InterruptedException {
        final Object[] result = new Object[1];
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
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    /** Signs up by e-mail, as the sign-up screens do, and logs in. */
    private RequestAccessToken.Response signUpAndLogIn(String email, String password) throws InterruptedException {
        call(callback -> api.requestAuthCodeEmail(email, "en", callback));
        VerifyAuthCodeEmail.Response verified = (VerifyAuthCodeEmail.Response) call(
                callback -> api.verifyAuthCodeEmail(email, server.sentAuthCode(email), callback));
        RegisterUserData user = new RegisterUserData();
        user.setAuthType(AuthType.EVSATO);
        user.setAccount(email);
        user.setEmailSignature(verified.getData());
        user.setPassword(password);
        user.setName("Ann");
        call(callback -> api.registerUser(user, callback));
        return (RequestAccessToken.Response) call(
                callback -> api.requestAccessToken(null, email, password, new UpdateAppInfoData(), callback));
    }

    @Test
    public void aLoginStoresTheTokensAndALaterCallCarriesThem() throws Exception {
        assertFalse(api.isTokenCheck());

        RequestAccessToken.Response login = signUpAndLogIn("ann@example.com", "secret1");
        assertEquals(ResultType.SUCCESS, login.getResultType());
        assertTrue(api.isTokenCheck());
        assertEquals(AuthType.EVSATO, api.getAuthType());
        assertEquals(login.getData1().getUserToken(), new TokenMgt(context).getUserToken());

        RequestMyUserInfo.Response me = (RequestMyUserInfo.Response) call(api::requestMyUserInfo);
        assertEquals(ResultType.SUCCESS, me.getResultType());
        assertEquals("ann@example.com", me.getData().getAccount());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedBeforeTheCallGoesOut() throws Exception {
        signUpAndLogIn("ann@example.com", "secret1");
        TokenMgt tokenMgt = new TokenMgt(context);
        String oldAccessToken = tokenMgt.getAccessToken();
        tokenMgt.setExpirationTimeToken(System.currentTimeMillis() - 5000);

        RequestMyUserInfo.Response me = (RequestMyUserInfo.Response) call(api::requestMyUserInfo);

        assertEquals(ResultType.SUCCESS, me.getResultType());
        assertNotEquals(oldAccessToken, tokenMgt.getAccessToken());
        assertFalse(tokenMgt.isExpirationTimeToken());
    }

    @Test
    public void anExpiredGoogleIdTokenIsRefreshedBySigningInAgainBeforeTheCall() throws Exception {
        long exp = System.currentTimeMillis() / 1000 + 3600;
        String claims = "{\"sub\":\"g-1\",\"email\":\"gina@example.com\",\"exp\":" + exp + "}";
        String idToken = "e30." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        // The account the sign-in screen returned, which the device keeps for a silent sign-in.
        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent()
                .putExtra("email", "gina@example.com").putExtra("idToken", idToken));
        RegisterUserData user = new RegisterUserData();
        user.setAuthType(AuthType.GOOGLE);
        user.setExtServiceAccessToken(idToken);
        user.setAccount("gina@example.com");
        call(callback -> api.registerUser(user, callback));
        AuthSignInData signIn = new AuthSignInData();
        signIn.setAuthType(AuthType.GOOGLE);
        signIn.setToken(idToken);
        signIn.setExpirationTime(System.currentTimeMillis() - 5000);
        signIn.setGoogleServerClientId("server-client-id");
        RequestUserToken.Response login = (RequestUserToken.Response) call(
                callback -> api.requestUserToken(signIn, new UpdateAppInfoData(), callback));
        assertEquals(ResultType.SUCCESS, login.getResultType());

        RequestMyUserInfo.Response me = (RequestMyUserInfo.Response) call(api::requestMyUserInfo);

        assertEquals(ResultType.SUCCESS, me.getResultType());
        assertEquals(exp * 1000, new TokenMgt(context).getExpirationTimeToken());
    }

    @Test
    public void aNonSuccessResultReachesOnSuccess() throws Exception {
        Object answer = call(callback -> api.requestAccountExistence("nobody@example.com", null, null, callback));

        assertEquals(ResultType.ERROR_NOT_FOUND, ((RequestAccountExistence.Response) answer).getResultType());
    }

    @Test
    public void aRefusedConnectionReachesOnFail() throws Exception {
        server.stop();

        Object answer = call(api::requestVersionCheck);

        assertTrue(String.valueOf(answer), String.valueOf(answer).startsWith("onFail "));
    }

    @Test
    public void theTokenChecksAndCallsKeepWorkingAfterAppInfoAllClear() throws Exception {
        signUpAndLogIn("ann@example.com", "secret1");
        // The logout writes its own typed values under TokenMgt's keys.
        AppInfo.getInstance(context).allClear();

        assertEquals(AuthType.EVSATO, api.getAuthType());
        // A call still on its way at the logout goes out and is answered.
        assertTrue(call(callback -> api.requestMyUserInfo(callback)) instanceof RequestMyUserInfo.Response);
        api.tokenDataConvert();
        assertTrue(new TokenMgt(context).isExpirationTimeToken());
    }
}
