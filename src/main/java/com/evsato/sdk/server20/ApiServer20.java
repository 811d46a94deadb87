/*
 * Wraps each server route in a method that fills a Request and posts it through the Retrofit
 * service, with send as the single exit: it logs the route, parses the raw reply with the shared
 * Gson into the call's Response class and reports to onSuccess or onFail. Token-bearing methods
 * hand a TokenRequest lambda to withToken. withToken sends at once while the access token is
 * valid; otherwise it parks the lambda behind one shared RefreshAccessToken (runAfterRefresh,
 * runWaiting), or packs the command and its arguments into ApiCmdData for RefreshGoogleIdToken to
 * replay. Apart from TokenMgt, the calls share only the two wait lists and their flags, and each
 * of these is read and written under its own list's monitor. Because getAuthType runs
 * tokenDataConvert, stored tokens are migrated before any token-bearing call reads them.
 */
package com.evsato.sdk.server20;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.evsato.sdk.server20.api.Authentication.RefreshAccessToken;
import com.evsato.sdk.server20.api.Authentication.RemoveAccessToken;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.BridgeService.RegisterBridge;
import com.evsato.sdk.server20.api.BridgeService.RegisterSwBridge;
import com.evsato.sdk.server20.api.BridgeService.RemoveBridge;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeExistance;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeInfo;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeList;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeReset;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.BridgeService.RequestDeviceOta;
import com.evsato.sdk.server20.api.BridgeService.RequestNewBridgeFirmwareVer;
import com.evsato.sdk.server20.api.BridgeService.UpdateBridge;
import com.evsato.sdk.server20.api.BridgeService.UpdateSwBridgePushToken;
import com.evsato.sdk.server20.api.MobileService.AddUser;
import com.evsato.sdk.server20.api.MobileService.PushTestResult;
import com.evsato.sdk.server20.api.MobileService.PutDebugMessage;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLogForTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RegisterDoor;
import com.evsato.sdk.server20.api.MobileService.RegisterOtpKey;
import com.evsato.sdk.server20.api.MobileService.RegisterTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RemoveAppConfig;
import com.evsato.sdk.server20.api.MobileService.RemoveAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RemoveDoor;
import com.evsato.sdk.server20.api.MobileService.RemovePermissionFromDoor;
import com.evsato.sdk.server20.api.MobileService.RemoveTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RemoveUserAddition;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestBankStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.RequestDoorCloseByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorOpenByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestDoorStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestGetPasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestLinkBridgeToDoor;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestOtp;
import com.evsato.sdk.server20.api.MobileService.RequestRemoveCardNoByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestRemovePasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.api.MobileService.RequestSet1TimePasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetCardNoByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetOtpTimeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeOldByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyList;
import com.evsato.sdk.server20.api.MobileService.RequestUnlinkBridgeFromDoor;
import com.evsato.sdk.server20.api.MobileService.RequestUserAddition;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.api.MobileService.UpdateAppConfig;
import com.evsato.sdk.server20.api.MobileService.UpdateAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorPermission;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.api.MobileService.WithdrawUser;
import com.evsato.sdk.server20.api.Registration.RegisterUser;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeSms;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.sdk.server20.data.ApiCmdData;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.PushTestData;
import com.evsato.sdk.server20.data.PutDoorActivityLogData;
import com.evsato.sdk.server20.data.PutDoorActivityLogForTmpDoorKeyData;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.RegisterTmpDoorKeyData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.evsato.sdk.server20.data.ResponseErrorBodyData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.data.UpdateDoorData;
import com.evsato.sdk.server20.data.UpdateDoorPermissionData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.data.UpdateTmpDoorKeyData;
import com.evsato.sdk.server20.image.ImageUpload;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.oauth.RefreshGoogleIdToken;
import com.evsato.sdk.server20.token.ApiCommand;
import com.evsato.sdk.server20.token.KeyStoreHelper;
import com.evsato.sdk.server20.token.PreferencesUtilApi;
import com.evsato.sdk.server20.token.TokenMgt;
import com.evsato.sdk.server20.token.TokenMgtSql;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ClientOsType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.util.DLog;
import com.evsato.sdk.server20.util.LogFile;
import com.quavolio.evsato.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's client for server API 2.0: one instance per process. Each API method builds its
 * Request from its arguments and the stored tokens, posts it through IApiService20 and hands the
 * Response, parsed with Gson, to the callback's onSuccess on the main thread; a transport failure
 * or a non-2xx status goes to onFail instead. The server's address is the string resource
 * api_server_url. Tokens live in TokenMgt; a token-bearing call made with an expired token first
 * refreshes it (RefreshAccessToken for EVSATO accounts, a silent Google sign-in for Google ones).
 */
public class ApiServer20 {

    /**
     * Every API method reports back through one of these two methods; the response object has the
     * Response class that the method passed to send, so the caller must cast it.
     */
    public interface ICallbackApiServer20 {
        /**
         * Called for any 2xx reply that Gson could parse, including replies whose result type is
         * not SUCCESS, so callers still have to check the result type inside the response.
         */
        void onSuccess(Object response);
        /**
         * For calls that go through send, the text is the route path followed by one of three
         * things: the HTTP status with any fault code and message, the transport exception, or
         * "unreadable reply".
         */
        void onFail(String message);
    }

    // The server knows this app by these two values; no other part of the app holds them.
    private static final String CLIENT_ID = "evsato-android";
    /**
     * Sent with CLIENT_ID on each authentication and registration request, and on the
     * RefreshAccessToken request that runAfterRefresh builds.
     */
    private static final String CLIENT_SECRET = "f3b9c1e0-evsato-android-client";

    /**
     * Created once, by whichever getInstance overload runs first; both overloads are static
     * synchronized, so two threads cannot build two instances.
     */
    private static ApiServer20 instance;

    /**
     * Both creation paths store an application context here, so the singleton, which lives for the
     * whole process, keeps no screen alive.
     */
    private final Context context;
    /**
     * The one token store. withToken reads it before every token-bearing call, and
     * requestAccessToken, requestUserToken, runAfterRefresh and removeAccessToken write it;
     * RefreshGoogleIdToken is given the same instance.
     */
    private final TokenMgt tokenMgt;
    /**
     * Shared by the Retrofit converter, by send's reply parsing and by errorMessage.
     */
    private final Gson gson = new Gson();
    /**
     * Retrofit's callbackExecutor posts through this handler, so send's callbacks, and with them
     * the runs in runWaiting, execute on the main thread; retryTokenEnd posts its onFail calls
     * here too.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Serves as the Retrofit base and as the prefix for the image upload URIs, which append a
     * relative path straight after it. Retrofit rejects a base URL that does not end in a slash,
     * so that concatenation always gets one.
     */
    private final String baseUrl;
    /**
     * Each of its methods turns a Request object into a Call<ResponseBody>; nothing goes out until
     * send enqueues that call.
     */
    private final IApiService20 service;

    /**
     * Not final: getInstance(Context, AppType) overwrites it on every call. The app type sent by
     * requestAccessToken, requestUserToken, requestVersionCheck and updateAppInfo is therefore the
     * one from the latest such call.
     */
    private AppType appType;
    /**
     * Read by log for every line, and copied into each RefreshGoogleIdToken when it is created, so
     * a change reaches only refreshes started later.
     */
    private boolean logSaveFile = false;

    // Calls made while a RefreshAccessToken is on its way wait here for the new token.
    private final List<Runnable> waitingForRefresh = new ArrayList<>();
    /**
     * Guarded by waitingForRefresh's monitor. It is true from the runAfterRefresh that sends a
     * RefreshAccessToken until runWaiting drains the list, so at most one refresh request is in
     * flight at a time.
     */
    private boolean refreshingToken = false;

    // A Google ID token refresh: the calls waiting for it (the first one that started it first),
    // and how many sign-in attempts it has made.
    private static final int MAX_GOOGLE_REFRESH_ATTEMPTS = 3;
    /**
     * Its monitor also guards the two fields below. The list itself, not a copy, is handed to
     * RefreshGoogleIdToken, so entries added while a refresh runs are in the list that thread
     * reads.
     */
    private final List<ApiCmdData> retryCmdDataList = new ArrayList<>();
    /**
     * Set by the call that starts a Google refresh and cleared only by retryTokenEnd; while it is
     * set, further expired calls only join the list.
     */
    private boolean refreshingGoogleIdToken = false;
    /**
     * Counts the sign-ins started for the current refresh; waitForGoogleIdToken zeroes it and
     * refreshGoogleIdToken adds one for each start.
     */
    private int googleRefreshAttempts = 0;

    /**
     * Only the first call's context is used; later calls reach the existing instance and just
     * replace its app type.
     */
    public static synchronized ApiServer20 getInstance(Context context, AppType appType) {
        if (instance == null) {
            // getApplicationContext keeps the singleton from holding a short-lived context that a
            // screen passes in.
            instance = new ApiServer20(context.getApplicationContext(), appType);
        }
        // Runs on every call, not only the first, which is what makes the latest caller's app type
        // win.
        instance.appType = appType;
        return instance;
    }

    /**
     * Callers use this only after a screen has run; should the process have been restored straight
     * into such a screen, the instance is made from the running application, with the app's type.
     */
    public static synchronized ApiServer20 getInstance() {
        // Only this path assumes AppType.EVSATO_ORG; a later call of the two-argument overload
        // replaces it.
        if (instance == null) {
            instance = new ApiServer20(currentApplication(), AppType.EVSATO_ORG);
        }
        return instance;
    }

    private static Context currentApplication() {
        try {
            // Reads the running Application through ActivityThread.currentApplication by
            // reflection, since this overload has no context to start from; any reflective failure
            // becomes the IllegalStateException below.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application to read the server settings from", e);
        }
    }

    /**
     * Runs once per process, from getInstance. The order matters: the key store keys come before
     * TokenMgt, and the Retrofit service needs baseUrl, which is read from resources through the
     * context.
     */
    private ApiServer20(Context context, AppType appType) {
        this.context = context;
        this.appType = appType;

        // TokenMgt's encryption needs its keys before the first token is read or stored.
        try {
            // A failure here is only logged, and construction carries on to create TokenMgt
            // regardless.
            KeyStoreHelper.createKeys(context);
        } catch (Exception e) {
            DLog.e(context, "createKeys fail : " + e);
        }
        this.tokenMgt = new TokenMgt(context);

        // Read once for the life of the process; the service and the image URIs both keep this
        // value.
        this.baseUrl = context.getString(R.string.api_server_url);
        // Every reply is delivered through mainHandler.post, so the Callback methods in send run
        // on the main thread whatever thread started the call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(mainHandler::post)
                .build();
        this.service = retrofit.create(IApiService20.class);
    }

    // ############################################################################################
    // Tokens and settings

    public void setLogSaveFile(boolean logSaveFile) {
        this.logSaveFile = logSaveFile;
    }

    public AuthType getAuthType() {
        // A logout (AppInfo.allClear) may have just written typed values under the token keys.
        tokenDataConvert();
        // withToken starts with getAuthType, so this conversion also runs before every
        // token-bearing call and repairs the stored values before TokenMgt reads the auth type and
        // tokens.
        return tokenMgt.getAuthType();
    }

    /**
     * True when a user token and an access token are held (they may have expired: the next call
     * refreshes them).
     */
    public boolean isTokenCheck() {
        // A token counts as held when TokenMgt returns anything other than an empty string for it,
        // and both tokens must be held.
        return !tokenMgt.getUserToken().equals("") && !tokenMgt.getAccessToken().equals("");
    }

    public void removeAllToken() {
        // Clears TokenMgt only; a refresh that is waiting or already in flight keeps running.
        tokenMgt.removeAllToken();
    }

    /**
     * Brings the stored tokens into the form TokenMgt reads. Tokens an older version kept in the
     * TokenData.db database move into the preferences, and the database goes. The app's AppInfo
     * writes authType, expiresIn and expirationTimeToken as typed values into the same preferences
     * file (AppInfo.allClear), which TokenMgt's string reads can't take: those are written again
     * as TokenMgt writes them.
     */
    public void tokenDataConvert() {
        // The body runs at most once while the file exists, because the database is deleted at the
        // end; later calls skip straight to the preference checks.
        if (context.getDatabasePath("TokenData.db").exists()) {
            TokenMgtSql tokenMgtSql = new TokenMgtSql(context);
            try {
                // An empty user token in the old store means no one was signed in, so nothing is
                // copied, but the database is still removed below.
                if (!tokenMgtSql.getUserToken().equals("")) {
                    // The auth type is written last. If any earlier read or write throws, the
                    // catch still records AuthType.EVSATO, while the values set before the throw
                    // stay in place.
                    tokenMgt.setAccessToken(tokenMgtSql.getAccessToken());
                    tokenMgt.setRefreshToken(tokenMgtSql.getRefreshToken());
                    tokenMgt.setUserToken(tokenMgtSql.getUserToken());
                    tokenMgt.setExpirationTimeToken(tokenMgtSql.getExpirationTimeToken());
                    tokenMgt.setGoogleAuthServerClientId(tokenMgtSql.getGoogleAuthServerClientId());
                    tokenMgt.setAuthType(tokenMgtSql.getAuthType());
                }
            } catch (RuntimeException e) {
                // An auth type the old store lacks or can't name: its tokens came from an EVSATO
                // login.
                tokenMgt.setAuthType(AuthType.EVSATO);
            }
            // The helper is released before its file is deleted, so the deletion does not happen
            // while the store still has the file open.
            tokenMgtSql.destroy();
            context.deleteDatabase("TokenData.db");
        }

        // getAll returns the values with the types they were stored under, which the instanceof
        // tests below depend on; a missing key reads as null, fails every test, and so nothing is
        // written for it.
        Map<String, ?> preferences = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE).getAll();
        // Only a value stored as an Integer is rewritten; a value already in TokenMgt's form fails
        // the test and is left alone.
        if (preferences.get("authType") instanceof Integer) {
            PreferencesUtilApi.setPreferencesInt(context, "authType", (Integer) preferences.get("authType"));
        }
        if (preferences.get("expiresIn") instanceof Integer) {
            PreferencesUtilApi.setPreferencesInt(context, "expiresIn", (Integer) preferences.get("expiresIn"));
        }
        // Unlike the two keys above, this one is rewritten only when it is stored as a Long.
        if (preferences.get("expirationTimeToken") instanceof Long) {
            PreferencesUtilApi.setPreferencesLong(context, "expirationTimeToken", (Long) preferences.get("expirationTimeToken"));
        }
    }

    /**
     * Refreshes the access token now, whether or not it has expired.
     */
    public void refreshAccessToken() {
        // While a refresh is under way, the Google path adds nothing (the argument is null) and
        // the other path sends no second RefreshAccessToken, so a forced refresh then just rides
        // on the current one.
        if (tokenMgt.getAuthType() == AuthType.GOOGLE) {
            // When this call starts the refresh, a null entry heads the list, with only calls that
            // join later behind it.
            waitForGoogleIdToken(null);
        } else {
            runAfterRefresh(null);
        }
    }

    /**
     * Whether a failed Google refresh may sign in once more.
     */
    public boolean isRetryToken() {
        // Trace with the limit of 3: waitForGoogleIdToken zeroes the count and its
        // refreshGoogleIdToken makes it 1. This is then true after the first and second sign-ins,
        // and false once the third has started.
        synchronized (retryCmdDataList) {
            return googleRefreshAttempts < MAX_GOOGLE_REFRESH_ATTEMPTS;
        }
    }

    /**
     * Ends a Google refresh. Calls still waiting then (the sign-in has failed for good) get onFail.
     */
    public void retryTokenEnd() {
        // The list is copied and the state reset under the lock, while the callbacks run outside
        // it, so a callback that makes a new call can begin a fresh refresh instead of joining
        // this finished one.
        final List<ApiCmdData> dropped;
        synchronized (retryCmdDataList) {
            dropped = new ArrayList<>(retryCmdDataList);
            retryCmdDataList.clear();
            refreshingGoogleIdToken = false;
            // Zeroing the count lets the next refresh start again with all three attempts.
            googleRefreshAttempts = 0;
        }
        // The first call has already had its onFail from RefreshGoogleIdToken.
        for (int i = 1; i < dropped.size(); i++) {
            // Entries from index 1 onward are never null, since waitForGoogleIdToken appends only
            // non-null calls; index 0, which may be null, is skipped. Every withToken caller puts
            // its callback last in args, which is what this cast relies on.
            final Object[] args = dropped.get(i).getObjects();
            // Posted, so these failures reach callers on the main thread whatever thread calls
            // this method.
            mainHandler.post(() -> fail((ICallbackApiServer20) args[args.length - 1], "Google ID token refresh failed"));
        }
    }

    /**
     * Signs in to Google again, silently, for a fresh ID token, and then replays apiCmdData (may
     * be null) and the calls waiting.
     */
    public void refreshGoogleIdToken(ApiCmdData apiCmdData) {
        // Counted before the thread starts, so isRetryToken sees this attempt when asked from
        // inside that thread.
        synchronized (retryCmdDataList) {
            googleRefreshAttempts++;
        }
        // RefreshGoogleIdToken is a Thread subclass, as withToken's test on the current thread
        // shows. Each call here creates a new one, giving it the same TokenMgt, this instance and
        // the call to replay.
        RefreshGoogleIdToken refresh = new RefreshGoogleIdToken(context, this, tokenMgt, apiCmdData);
        refresh.setLogSaveFile(logSaveFile);
        refresh.setRetryCmdDataList(retryCmdDataList);
        // Returns at once; RefreshGoogleIdToken does its work on the thread just started.
        refresh.start();
    }

    /**
     * Queues the call (null: none) for the Google refresh, and starts one unless one is running.
     * RefreshGoogleIdToken replays the first call itself and then the list less its first entry,
     * so the call that starts a refresh heads the list.
     */
    private void waitForGoogleIdToken(ApiCmdData apiCmdData) {
        // The check and the start happen as one step under the lock, so two expired calls that
        // arrive together cannot both start a sign-in.
        synchronized (retryCmdDataList) {
            if (refreshingGoogleIdToken) {
                // A null call (from refreshAccessToken) that joins a running refresh adds nothing.
                if (apiCmdData != null) {
                    retryCmdDataList.add(apiCmdData);
                }
                return;
            }
            refreshingGoogleIdToken = true;
            // Example: call A finds the token expired and gets the list [A]; B and C, arriving
            // during the sign-in, make it [A, B, C].
            googleRefreshAttempts = 0;
            retryCmdDataList.clear();
            retryCmdDataList.add(apiCmdData);
        }
        // Called outside the lock, so joining calls are not held up while the thread is created.
        refreshGoogleIdToken(apiCmdData);
    }

    // ############################################################################################
    // Authentication and registration: these carry the client's id and secret, not a user's tokens

    public void requestAccessToken(Integer phoneLocNum, String account, String password,
                                   UpdateAppInfoData appInfo, final ICallbackApiServer20 callback) {
        // appInfo is read field by field, so it must not be null; the OS value is always Android.
        RequestAccessToken.Request request = new RequestAccessToken.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setPhoneLocNum(phoneLocNum);
        request.setAccount(account);
        request.setPassword(password);
        request.setOs(ClientOsType.getValue(ClientOsType.ANDROID));
        request.setAppType(AppType.getValue(appType));
        request.setDeviceToken(appInfo.getDeviceToken());
        request.setOsVer(appInfo.getOsVer());
        request.setAppVer(appInfo.getAppVer());
        request.settManuf(appInfo.gettManuf());
        request.settModel(appInfo.gettModel());

        // The wrapper updates the tokens before the caller hears of the reply, so a caller that
        // makes a token-bearing call from onSuccess already uses the new tokens.
        send(service.requestAccessToken(request), RequestAccessToken.Response.class, new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestAccessToken.Response res = (RequestAccessToken.Response) response;
                // Only a SUCCESS result stores the tokens and sets AuthType.EVSATO; any other
                // result leaves the old tokens untouched and still goes to onSuccess.
                if (res.getResultType() == ResultType.SUCCESS) {
                    tokenMgt.setRespAccessTokenModel(res.getData1());
                    tokenMgt.setAuthType(AuthType.EVSATO);
                }
                // callback is dereferenced here, so unlike calls that go straight through send,
                // this method needs a non-null callback.
                callback.onSuccess(response);
            }

            @Override
            public void onFail(String message) {
                callback.onFail(message);
            }
        });
    }

    /**
     * Signs in with an outside account (Google): the server answers with a user token, and the
     * outside account's ID token serves as the access token until it expires.
     */
    public void requestUserToken(final AuthSignInData authData, UpdateAppInfoData appInfo,
                                 final ICallbackApiServer20 callback) {
        // authData supplies both what is sent (auth type and outside token) and what is stored on
        // success; appInfo is read the same way as in requestAccessToken.
        RequestUserToken.Request request = new RequestUserToken.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setAuthType(authData.getAuthType());
        request.setToken(authData.getToken());
        request.setOs(ClientOsType.getValue(ClientOsType.ANDROID));
        request.setAppType(AppType.getValue(appType));
        request.setDeviceToken(appInfo.getDeviceToken());
        request.setOsVer(appInfo.getOsVer());
        request.setAppVer(appInfo.getAppVer());
        request.settManuf(appInfo.gettManuf());
        request.settModel(appInfo.gettModel());

        send(service.requestUserToken(request), RequestUserToken.Response.class, new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestUserToken.Response res = (RequestUserToken.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    // Everything held is cleared first, so no refresh token or other value from an
                    // earlier sign-in survives next to the new user token.
                    tokenMgt.removeAllToken();
                    tokenMgt.setAuthType(authData.getAuthType());
                    // The server's reply carries only the user token, in data1; the access token
                    // and its expiry are the outside token and expiry time taken from authData.
                    tokenMgt.setUserToken(res.getData1());
                    tokenMgt.setAccessToken(authData.getToken());
                    tokenMgt.setExpirationTimeToken(authData.getExpirationTime());
                    // Kept in TokenMgt beside the tokens, and TokenMgt is what
                    // RefreshGoogleIdToken receives for a later silent sign-in.
                    tokenMgt.setGoogleAuthServerClientId(authData.getGoogleServerClientId());
                }
                callback.onSuccess(response);
            }

            @Override
            public void onFail(String message) {
                callback.onFail(message);
            }
        });
    }

    public void registerUser(RegisterUserData data, ICallbackApiServer20 callback) {
        // TokenMgt is neither read nor written here, so a successful registration by itself leaves
        // the app signed out.
        RegisterUser.Request request = new RegisterUser.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        // Every field of data is forwarded unchanged, with no check here on which fields are
        // filled.
        request.setAuthType(data.getAuthTypeSrc());
        request.setExtServiceAccessToken(data.getExtServiceAccessToken());
        request.setEmailSignature(data.getEmailSignature());
        request.setPhoneSignature(data.getPhoneSignature());
        request.setAccount(data.getAccount());
        request.setPassword(data.getPassword());
        request.setLanguageCode(data.getLanguageCode());
        request.setName(data.getName());
        request.setGender(data.getGender());
        request.setAge(data.getAge());
        request.setAgreementMask(data.getAgreementMask());
        request.setPhoneLocNum(data.getPhoneLocNum());
        request.setPhoneNum(data.getPhoneNum());
        send(service.registerUser(request), RegisterUser.Response.class, callback);
    }

    public void requestAccountExistence(String email, Integer phoneLocNum, String phoneNum,
                                        ICallbackApiServer20 callback) {
        // Needs no sign-in; the reply is handed to callback unchanged and no token state is
        // touched.
        RequestAccountExistence.Request request = new RequestAccountExistence.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setEmailAddr(email);
        request.setPhoneLocNum(phoneLocNum);
        request.setPhoneNum(phoneNum);
        send(service.requestAccountExistence(request), RequestAccountExistence.Response.class, callback);
    }

    public void requestAuthCodeSms(int phoneLocNum, String phoneNum, String languageCode,
                                   ICallbackApiServer20 callback) {
        // The number is sent split into a location number and a phone number, plus a language
        // code; verifyAuthCodeSms takes the same two number parts along with the code.
        RequestAuthCodeSms.Request request = new RequestAuthCodeSms.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setPhoneLocNum(phoneLocNum);
        request.setPhoneNum(phoneNum);
        request.setLanguageCode(languageCode);
        send(service.requestAuthCodeSms(request), RequestAuthCodeSms.Response.class, callback);
    }

    public void verifyAuthCodeSms(int phoneLocNum, String phoneNum, String authCode,
                                  ICallbackApiServer20 callback) {
        VerifyAuthCodeSms.Request request = new VerifyAuthCodeSms.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setPhoneLocNum(phoneLocNum);
        request.setPhoneNum(phoneNum);
        request.setAuthCode(authCode);
        send(service.verifyAuthCodeSms(request), VerifyAuthCodeSms.Response.class, callback);
    }

    public void requestAuthCodeEmail(String email, String languageCode, ICallbackApiServer20 callback) {
        // Same pattern as the SMS pair, keyed by the email address; verifyAuthCodeEmail takes the
        // same address with the code.
        RequestAuthCodeEmail.Request request = new RequestAuthCodeEmail.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setEmailAddr(email);
        request.setLanguageCode(languageCode);
        send(service.requestAuthCodeEmail(request), RequestAuthCodeEmail.Response.class, callback);
    }

    public void verifyAuthCodeEmail(String email, String authCode, ICallbackApiServer20 callback) {
        VerifyAuthCodeEmail.Request request = new VerifyAuthCodeEmail.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setEmailAddr(email);
        request.setAuthCode(authCode);
        send(service.verifyAuthCodeEmail(request), VerifyAuthCodeEmail.Response.class, callback);
    }

    public void requestTmpDoorKeyByAuthCode(String authCode, ICallbackApiServer20 callback) {
        // Carries the client credentials and no user tokens, so a temporary key can be fetched by
        // its auth code without any signed-in account.
        RequestTmpDoorKeyByAuthCode.Request request = new RequestTmpDoorKeyByAuthCode.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setAuthCode(authCode);
        send(service.requestTmpDoorKeyByAuthCode(request), RequestTmpDoorKeyByAuthCode.Response.class, callback);
    }

    public void putDoorActivityLogForTmpDoorKey(PutDoorActivityLogForTmpDoorKeyData data,
                                                ICallbackApiServer20 callback) {
        // Unlike putDoorActivityLog, which carries tokens and a user name, this call names the
        // temporary key instead and goes out with the client credentials.
        PutDoorActivityLogForTmpDoorKey.Request request = new PutDoorActivityLogForTmpDoorKey.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setActTime(data.getActTime());
        request.setAction(data.getAction());
        request.setTmpDoorKeyName(data.getTmpDoorKeyName());
        request.setDoorId(data.getDoorId());
        request.setDoorName(data.getDoorName());
        request.setBtMac(data.getBtMac());
        send(service.putDoorActivityLogForTmpDoorKey(request), PutDoorActivityLogForTmpDoorKey.Response.class, callback);
    }

    // ############################################################################################
    // Calls that carry no credentials

    public void requestVersionCheck(ICallbackApiServer20 callback) {
        RequestVersionCheck.Request request = new RequestVersionCheck.Request();
        // The only inputs are the fixed Android OS value and appType.
        request.setOs(ClientOsType.getValue(ClientOsType.ANDROID));
        request.setAppType(AppType.getValue(appType));
        send(service.requestVersionCheck(request), RequestVersionCheck.Response.class, callback);
    }

    public void putDebugMessage(int msgType, int customDataInt32, long customDataInt64, String msg,
                                ICallbackApiServer20 callback) {
        PutDebugMessage.Request request = new PutDebugMessage.Request();
        // The time comes from the clock, not from a parameter: if System.currentTimeMillis()
        // returned 1234 the text would be /Date(1234+0000)/. Locale.US keeps %d in ASCII digits
        // under any device locale.
        request.setMsgTime(String.format(Locale.US, "/Date(%d+0000)/", System.currentTimeMillis()));
        request.setOs(ClientOsType.getValue(ClientOsType.ANDROID));
        request.setMsgType(msgType);
        request.setCustomDataInt32(customDataInt32);
        request.setCustomDataInt64(customDataInt64);
        request.setMsg(msg);
        send(service.putDebugMessage(request), PutDebugMessage.Response.class, callback);
    }

    public void pushTestResult(PushTestData data, ICallbackApiServer20 callback) {
        // Every field, the OS included, comes from data, whereas the other calls set the OS from
        // ClientOsType themselves.
        PushTestResult.Request request = new PushTestResult.Request();
        request.setMsgUid(data.getMsgUid());
        request.setExtData(data.getExtData());
        request.setOs(data.getOs());
        request.setAppVer(data.getAppVer());
        request.setOsVer(data.getOsVer());
        request.settVendor(data.gettVendor());
        request.settModel(data.gettModel());
        send(service.pushTestResult(request), PushTestResult.Response.class, callback);
    }

    public void updateSwBridgePushToken(String serialNo, String oldPushToken, String newPushToken,
                                        ICallbackApiServer20 callback) {
        // The bridge is identified by its serial number alone; this call carries neither client
        // credentials nor user tokens.
        UpdateSwBridgePushToken.Request request = new UpdateSwBridgePushToken.Request();
        request.setSerialNo(serialNo);
        request.setOlePushToken(oldPushToken);
        request.setNewPushToken(newPushToken);
        send(service.updateSwBridgePushToken(request), UpdateSwBridgePushToken.Response.class, callback);
    }

    // ############################################################################################
    // Account: these and every call below carry the user token and the access token

    /**
     * Logs out: whatever the server answers, the tokens held here are dropped.
     */
    public void removeAccessToken(final ICallbackApiServer20 callback) {
        // args holds only the callback, and the tokens are read when the lambda runs, so an
        // expired token is refreshed before the logout request goes out.
        withToken(ApiCommand.REMOVE_ACCESS_TOKEN, new Object[]{callback}, (userToken, accessToken) -> {
            RemoveAccessToken.Request request = new RemoveAccessToken.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            // Tokens are cleared before the caller's callback runs, so that callback already sees
            // a signed-out TokenMgt; callback must be non-null, since both branches call it.
            send(service.removeAccessToken(request), RemoveAccessToken.Response.class, new ICallbackApiServer20() {
                @Override
                public void onSuccess(Object response) {
                    tokenMgt.removeAllToken();
                    callback.onSuccess(response);
                }

                @Override
                public void onFail(String message) {
                    tokenMgt.removeAllToken();
                    callback.onFail(message);
                }
            });
        });
    }

    public void requestMyUserInfo(ICallbackApiServer20 callback) {
        // This pattern repeats in every method below. args lists the parameters in order with the
        // callback last; it feeds the ApiCmdData that a Google refresh replays, and retryTokenEnd
        // takes its last element as the callback. The lambda reads the tokens only when it runs.
        withToken(ApiCommand.REQUEST_MY_USER_INFO, new Object[]{callback}, (userToken, accessToken) -> {
            RequestMyUserInfo.Request request = new RequestMyUserInfo.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            send(service.requestMyUserInfo(request), RequestMyUserInfo.Response.class, callback);
        });
    }

    public void updateMyUserInfo(UpdateMyUserInfoData data, ICallbackApiServer20 callback) {
        // data is captured by the lambda and read only when the lambda runs, which can be after a
        // refresh, so any changes the caller makes to it in between go out too.
        withToken(ApiCommand.UPDATE_MY_USER_INFO, new Object[]{data, callback}, (userToken, accessToken) -> {
            UpdateMyUserInfo.Request request = new UpdateMyUserInfo.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setPassword(data.getPassword());
            request.setName(data.getName());
            request.setGender(data.getGender());
            request.setAge(data.getAge());
            request.setLanguageCode(data.getLanguageCode());
            request.setAgreementMask(data.getAgreementMask());
            request.setPhoneSignature(data.getPhoneSignature());
            request.setPhoneLocNum(data.getPhoneLocNum());
            request.setPhoneNum(data.getPhoneNum());
            request.setProfileUrl(data.getProfileUrl());
            send(service.updateMyUserInfo(request), UpdateMyUserInfo.Response.class, callback);
        });
    }

    public void withdrawUser(ICallbackApiServer20 callback) {
        // Goes through send like any other call; unlike removeAccessToken, it does not clear
        // TokenMgt.
        withToken(ApiCommand.WITHDRAW_USER, new Object[]{callback}, (userToken, accessToken) -> {
            WithdrawUser.Request request = new WithdrawUser.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            send(service.withdrawUser(request), WithdrawUser.Response.class, callback);
        });
    }

    public void verifyPassword(String password, ICallbackApiServer20 callback) {
        // The password travels beside the tokens, and the reply is passed on as it is.
        withToken(ApiCommand.VERIFY_PASSWORD, new Object[]{password, callback}, (userToken, accessToken) -> {
            VerifyPassword.Request request = new VerifyPassword.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setPassword(password);
            send(service.verifyPassword(request), VerifyPassword.Response.class, callback);
        });
    }

    public void updateAppInfo(UpdateAppInfoData data, ICallbackApiServer20 callback) {
        // Sends the same device fields that requestAccessToken sends at sign-in, here for a user
        // who is already signed in.
        withToken(ApiCommand.UPDATE_APP_INFO, new Object[]{data, callback}, (userToken, accessToken) -> {
            UpdateAppInfo.Request request = new UpdateAppInfo.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setOs(ClientOsType.getValue(ClientOsType.ANDROID));
            request.setAppType(AppType.getValue(appType));
            request.setDeviceToken(data.getDeviceToken());
            request.setOsVer(data.getOsVer());
            request.setAppVer(data.getAppVer());
            request.settManuf(data.gettManuf());
            request.settModel(data.gettModel());
            send(service.updateAppInfo(request), UpdateAppInfo.Response.class, callback);
        });
    }

    public void requestServerEnv(ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_SERVER_ENV, new Object[]{callback}, (userToken, accessToken) -> {
            RequestServerEnv.Request request = new RequestServerEnv.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            send(service.requestServerEnv(request), RequestServerEnv.Response.class, callback);
        });
    }

    public void requestNfcId(long userId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_NFC_ID, new Object[]{userId, callback}, (userToken, accessToken) -> {
            RequestNfcId.Request request = new RequestNfcId.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setUserId(userId);
            send(service.requestNfcId(request), RequestNfcId.Response.class, callback);
        });
    }

    public void updateUserImage(long userId, byte[] image, ICallbackApiServer20 callback) {
        // command and args are null, so this upload cannot be queued for a Google refresh. With a
        // Google account it goes out at once even on an expired token; for other accounts an
        // expired token is still refreshed first through runAfterRefresh.
        withToken(null, null, (userToken, accessToken) -> {
            // The tokens ride in the query string. Uri's builder encodes each value, and the path
            // is appended straight to baseUrl.
            Uri uri = Uri.parse(baseUrl + "Image/UpdateProfileImage").buildUpon()
                    .appendQueryParameter("userId", String.valueOf(userId))
                    .appendQueryParameter("userToken", userToken)
                    .appendQueryParameter("accessToken", accessToken)
                    .build();
            // The upload bypasses send and Retrofit: nothing here logs it or parses its reply, and
            // the callback is handed to ImageUpload.
            new ImageUpload(callback).execute(uri.toString(), image);
        });
    }

    // ############################################################################################
    // Invited users

    public void addUser(AddUserData data, ICallbackApiServer20 callback) {
        withToken(ApiCommand.ADD_USER, new Object[]{data, callback}, (userToken, accessToken) -> {
            AddUser.Request request = new AddUser.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setPhoneLocNum(data.getPhoneLocNum());
            request.setPhoneNum(data.getPhoneNum());
            request.setDoorId(data.getDoorId());
            request.setUserType(data.getUserType());
            request.setPeriodFr(data.getPeriodFr());
            request.setPeriodTo(data.getPeriodTo());
            request.setAllowedTime(data.getAllowedTime());
            request.setAccessWeek(data.getAccessWeek());
            send(service.addUser(request), AddUser.Response.class, callback);
        });
    }

    public void requestUserAddition(ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_USER_ADDITION, new Object[]{callback}, (userToken, accessToken) -> {
            RequestUserAddition.Request request = new RequestUserAddition.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            send(service.requestUserAddition(request), RequestUserAddition.Response.class, callback);
        });
    }

    public void removeUserAddition(int phoneLocNum, String phoneNum, long doorId, ICallbackApiServer20 callback) {
        // The primitives in args are boxed (Integer, String, Long) in parameter order, followed by
        // the callback.
        withToken(ApiCommand.REMOVE_USER_ADDITION, new Object[]{phoneLocNum, phoneNum, doorId, callback}, (userToken, accessToken) -> {
            RemoveUserAddition.Request request = new RemoveUserAddition.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setPhoneLocNum(phoneLocNum);
            request.setPhoneNum(phoneNum);
            request.setDoorId(doorId);
            send(service.removeUserAddition(request), RemoveUserAddition.Response.class, callback);
        });
    }

    // ############################################################################################
    // Doors and permissions

    public void requestDoorLockInfo(Long doorLockId, String serialNum, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_DOOR_LOCK_INFO, new Object[]{doorLockId, serialNum, callback}, (userToken, accessToken) -> {
            RequestDoorLockInfo.Request request = new RequestDoorLockInfo.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            // doorLockId is a boxed Long and is set as given, together with the serial number.
            request.setDoorLockId(doorLockId);
            request.setSerialNum(serialNum);
            send(service.requestDoorLockInfo(request), RequestDoorLockInfo.Response.class, callback);
        });
    }

    public void registerDoor(RegisterDoorData data, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REGISTER_DOOR, new Object[]{data, callback}, (userToken, accessToken) -> {
            RegisterDoor.Request request = new RegisterDoor.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorLockId(data.getDoorLockId());
            request.setName(data.getName());
            request.setLocLat(data.getLocLat());
            request.setLocLong(data.getLocLong());
            send(service.registerDoor(request), RegisterDoor.Response.class, callback);
        });
    }

    public void requestDoorInfo(long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_DOOR_INFO, new Object[]{doorId, callback}, (userToken, accessToken) -> {
            RequestDoorInfo.Request request = new RequestDoorInfo.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            send(service.requestDoorInfo(request), RequestDoorInfo.Response.class, callback);
        });
    }

    public void updateDoorInfo(UpdateDoorData data, ICallbackApiServer20 callback) {
        withToken(ApiCommand.UPDATE_DOOR_INFO, new Object[]{data, callback}, (userToken, accessToken) -> {
            UpdateDoorInfo.Request request = new UpdateDoorInfo.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(data.getDoorId());
            request.setName(data.getName());
            request.setLocLat(data.getLocLat());
            request.setLocLong(data.getLocLong());
            send(service.updateDoorInfo(request), UpdateDoorInfo.Response.class, callback);
        });
    }

    public void removeDoorData(long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REMOVE_DOOR, new Object[]{doorId, callback}, (userToken, accessToken) -> {
            RemoveDoor.Request request = new RemoveDoor.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            send(service.removeDoor(request), RemoveDoor.Response.class, callback);
        });
    }

    public void updateDoorImage(long userId, long doorId, byte[] image, ICallbackApiServer20 callback) {
        // As in updateUserImage, the null command and args keep this call out of the Google
        // replay.
        withToken(null, null, (userToken, accessToken) -> {
            Uri uri = Uri.parse(baseUrl + "Image/UpdateDoorImage").buildUpon()
                    .appendQueryParameter("userId", String.valueOf(userId))
                    .appendQueryParameter("doorId", String.valueOf(doorId))
                    .appendQueryParameter("userToken", userToken)
                    .appendQueryParameter("accessToken", accessToken)
                    .build();
            // No image resets the door's background to the default.
            new ImageUpload(callback).execute(uri.toString(), image == null ? new byte[0] : image);
        });
    }

    public void requestDoorPermissions(ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_DOOR_PERMISSIONS, new Object[]{callback}, (userToken, accessToken) -> {
            RequestDoorPermissions.Request request = new RequestDoorPermissions.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            send(service.requestDoorPermissions(request), RequestDoorPermissions.Response.class, callback);
        });
    }

    public void requestDoorPermissionsForDoor(long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_DOOR_PERMISSIONS_FOR_DOOR, new Object[]{doorId, callback}, (userToken, accessToken) -> {
            RequestDoorPermissionsForDoor.Request request = new RequestDoorPermissionsForDoor.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            send(service.requestDoorPermissionsForDoor(request), RequestDoorPermissionsForDoor.Response.class, callback);
        });
    }

    public void updateDoorPermission(UpdateDoorPermissionData data, ICallbackApiServer20 callback) {
        withToken(ApiCommand.UPDATE_DOOR_PERMISSION, new Object[]{data, callback}, (userToken, accessToken) -> {
            UpdateDoorPermission.Request request = new UpdateDoorPermission.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setTargetUserId(data.getTargetUserId());
            request.setDoorId(data.getDoorId());
            request.setUserType(data.getUserType());
            request.setPermOption(data.getPermOption());
            request.setUserActivation(data.getUserActivation());
            request.setDoorActLogConfig(data.getDoorActLogConfig());
            // The period goes out through the data's Src getters, the same ones registerTmpDoorKey
            // and updateTmpDoorKey use.
            request.setPeriodFr(data.getPeriodFrSrc());
            request.setPeriodTo(data.getPeriodToSrc());
            request.setAllowedTime(data.getAllowedTime());
            request.setAccessWeek(data.getAccessWeek());
            send(service.updateDoorPermission(request), UpdateDoorPermission.Response.class, callback);
        });
    }

    public void removePermissionFromDoor(long userIdToRemove, long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REMOVE_PERMISSION_FROM_DOOR, new Object[]{userIdToRemove, doorId, callback}, (userToken, accessToken) -> {
            RemovePermissionFromDoor.Request request = new RemovePermissionFromDoor.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setUserIdToRemove(userIdToRemove);
            request.setDoorId(doorId);
            send(service.removePermissionFromDoor(request), RemovePermissionFromDoor.Response.class, callback);
        });
    }

    // ############################################################################################
    // Activity logs

    public void putDoorActivityLog(PutDoorActivityLogData data, ICallbackApiServer20 callback) {
        // Records an action under the caller's user name; the door is sent both by id and by name,
        // with btMac as given.
        withToken(ApiCommand.PUT_DOOR_ACTIVITY_LOG, new Object[]{data, callback}, (userToken, accessToken) -> {
            PutDoorActivityLog.Request request = new PutDoorActivityLog.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setActTime(data.getActTime());
            request.setAction(data.getAction());
            request.setUserName(data.getUserName());
            request.setDoorId(data.getDoorId());
            request.setDoorName(data.getDoorName());
            request.setBtMac(data.getBtMac());
            send(service.putDoorActivityLog(request), PutDoorActivityLog.Response.class, callback);
        });
    }

    public void requestDoorActivityLog(RequestDoorActivityLogData data, ICallbackApiServer20 callback) {
        // The query window fields queryCount, startTime, endTime and seqNumTo are passed through
        // unchanged.
        withToken(ApiCommand.REQUEST_DOOR_ACTIVITY_LOG, new Object[]{data, callback}, (userToken, accessToken) -> {
            RequestDoorActivityLog.Request request = new RequestDoorActivityLog.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(data.getDoorId());
            request.setQueryCount(data.getQueryCount());
            request.setStartTime(data.getStartTime());
            request.setEndTime(data.getEndTime());
            request.setSeqNumTo(data.getSeqNumTo());
            send(service.requestDoorActivityLog(request), RequestDoorActivityLog.Response.class, callback);
        });
    }

    // ############################################################################################
    // Temporary keys and OTP

    public void registerTmpDoorKey(RegisterTmpDoorKeyData data, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REGISTER_TMP_DOOR_KEY, new Object[]{data, callback}, (userToken, accessToken) -> {
            RegisterTmpDoorKey.Request request = new RegisterTmpDoorKey.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setTmpDoorKeyName(data.getTmpDoorKeyName());
            request.setDoorId(data.getDoorId());
            request.setPeriodFr(data.getPeriodFrSrc());
            request.setPeriodTo(data.getPeriodToSrc());
            send(service.registerTmpDoorKey(request), RegisterTmpDoorKey.Response.class, callback);
        });
    }

    public void updateTmpDoorKey(UpdateTmpDoorKeyData data, ICallbackApiServer20 callback) {
        withToken(ApiCommand.UPDATE_TMP_DOOR_KEY, new Object[]{data, callback}, (userToken, accessToken) -> {
            UpdateTmpDoorKey.Request request = new UpdateTmpDoorKey.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setTmpDoorKeyId(data.getTmpDoorKeyId());
            request.setTmpDoorKeyName(data.getTmpDoorKeyName());
            request.setPeriodFr(data.getPeriodFrSrc());
            request.setPeriodTo(data.getPeriodToSrc());
            send(service.updateTmpDoorKey(request), UpdateTmpDoorKey.Response.class, callback);
        });
    }

    public void removeTmpDoorKey(long tmpDoorKeyId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REMOVE_TMP_DOOR_KEY, new Object[]{tmpDoorKeyId, callback}, (userToken, accessToken) -> {
            RemoveTmpDoorKey.Request request = new RemoveTmpDoorKey.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setTmpDoorKeyId(tmpDoorKeyId);
            send(service.removeTmpDoorKey(request), RemoveTmpDoorKey.Response.class, callback);
        });
    }

    public void requestTmpDoorKeyList(ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_TMP_DOOR_KEY_LIST, new Object[]{callback}, (userToken, accessToken) -> {
            RequestTmpDoorKeyList.Request request = new RequestTmpDoorKeyList.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            send(service.requestTmpDoorKeyList(request), RequestTmpDoorKeyList.Response.class, callback);
        });
    }

    public void registerOtpKey(long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REGISTER_OTP_KEY, new Object[]{doorId, callback}, (userToken, accessToken) -> {
            RegisterOtpKey.Request request = new RegisterOtpKey.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            send(service.registerOtpKey(request), RegisterOtpKey.Response.class, callback);
        });
    }

    public void requestOtp(long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_OTP, new Object[]{doorId, callback}, (userToken, accessToken) -> {
            RequestOtp.Request request = new RequestOtp.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            send(service.requestOtp(request), RequestOtp.Response.class, callback);
        });
    }

    // ############################################################################################
    // App settings, for the user and for each door

    public void requestAppConfig(ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_APP_CONFIG, new Object[]{callback}, (userToken, accessToken) -> {
            RequestAppConfig.Request request = new RequestAppConfig.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            send(service.requestAppConfig(request), RequestAppConfig.Response.class, callback);
        });
    }

    public void updateAppConfig(AppConfigModel config, ICallbackApiServer20 callback) {
        // Whatever config holds for each field is sent, whether or not it changed.
        withToken(ApiCommand.UPDATE_APP_CONFIG, new Object[]{config, callback}, (userToken, accessToken) -> {
            UpdateAppConfig.Request request = new UpdateAppConfig.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setFavDoorId(config.getFavDoorId());
            request.setUseFingerprint(config.getUseFingerprint());
            request.setUseNoti(config.getUseNoti());
            request.setUseNotiBarWidget(config.getUseNotiBarWidget());
            request.setNotibarWidgetType(config.getNotiBarWidgetType());
            request.setNotiBarWidgetBackColorType(config.getNotiBarWidgetBackColorType());
            request.setUseSmartNfc(config.getUseSmartNfc());
            send(service.updateAppConfig(request), UpdateAppConfig.Response.class, callback);
        });
    }

    public void removeAppConfig(ICallbackApiServer20 callback) {
        withToken(ApiCommand.REMOVE_APP_CONFIG, new Object[]{callback}, (userToken, accessToken) -> {
            RemoveAppConfig.Request request = new RemoveAppConfig.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            send(service.removeAppConfig(request), RemoveAppConfig.Response.class, callback);
        });
    }

    public void requestAppConfigForDoor(long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_APP_CONFIG_FOR_DOOR, new Object[]{doorId, callback}, (userToken, accessToken) -> {
            RequestAppConfigForDoor.Request request = new RequestAppConfigForDoor.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            send(service.requestAppConfigForDoor(request), RequestAppConfigForDoor.Response.class, callback);
        });
    }

    public void requestAppConfigForDoorList(ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_APP_CONFIG_FOR_DOOR_LIST, new Object[]{callback}, (userToken, accessToken) -> {
            RequestAppConfigForDoorList.Request request = new RequestAppConfigForDoorList.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            send(service.requestAppConfigForDoorList(request), RequestAppConfigForDoorList.Response.class, callback);
        });
    }

    public void updateAppConfigForDoor(long doorId, AppConfigForDoorModel config, ICallbackApiServer20 callback) {
        // doorId comes as its own parameter rather than from config, and it sits before config in
        // args.
        withToken(ApiCommand.UPDATE_APP_CONFIG_FOR_DOOR, new Object[]{doorId, config, callback}, (userToken, accessToken) -> {
            UpdateAppConfigForDoor.Request request = new UpdateAppConfigForDoor.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            request.setUseSmartOpen(config.getUseSmartOpen());
            request.setSmartOpenRage(config.getSmartOpenRage());
            request.setSmartOpenDuration(config.getSmartOpenDuration());
            request.setSmartOpenSensitivity(config.getSmartOpenSensitivity());
            request.setSmartOpenNotify(config.getSmartOpenNotify());
            request.setUseMagicTouch(config.getUseMagicTouch());
            request.setMagicTouchRange(config.getMagicTouchRange());
            request.setMagicTouchDuration(config.getMagicTouchDuration());
            request.setMagicTouchSensitivity(config.getMagicTouchSensitivity());
            request.setMagicTouchNotify(config.getMagicTouchNotify());
            send(service.updateAppConfigForDoor(request), UpdateAppConfigForDoor.Response.class, callback);
        });
    }

    public void removeAppConfigForDoor(long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REMOVE_APP_CONFIG_FOR_DOOR, new Object[]{doorId, callback}, (userToken, accessToken) -> {
            RemoveAppConfigForDoor.Request request = new RemoveAppConfigForDoor.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            send(service.removeAppConfigForDoor(request), RemoveAppConfigForDoor.Response.class, callback);
        });
    }

    // ############################################################################################
    // Bridges

    public void registerBridge(String serialNo, String name, ICallbackApiServer20 callback) {
        // registerSwBridge differs from this call only in the pushToken it adds;
        // updateSwBridgePushToken later replaces that token without user tokens.
        withToken(ApiCommand.REGISTER_BRIDGE, new Object[]{serialNo, name, callback}, (userToken, accessToken) -> {
            RegisterBridge.Request request = new RegisterBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setSerialNo(serialNo);
            request.setName(name);
            send(service.registerBridge(request), RegisterBridge.Response.class, callback);
        });
    }

    public void registerSwBridge(String serialNo, String name, String pushToken, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REGISTER_SW_BRIDGE, new Object[]{serialNo, name, pushToken, callback}, (userToken, accessToken) -> {
            RegisterSwBridge.Request request = new RegisterSwBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setSerialNo(serialNo);
            request.setName(name);
            request.setPushToken(pushToken);
            send(service.registerSwBridge(request), RegisterSwBridge.Response.class, callback);
        });
    }

    public void requestBridgeExistance(String serialNo, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_BRIDGE_EXISTANCE, new Object[]{serialNo, callback}, (userToken, accessToken) -> {
            RequestBridgeExistance.Request request = new RequestBridgeExistance.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setSerialNo(serialNo);
            send(service.requestBridgeExistance(request), RequestBridgeExistance.Response.class, callback);
        });
    }

    public void requestBridgeList(ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_BRIDGE_LIST, new Object[]{callback}, (userToken, accessToken) -> {
            RequestBridgeList.Request request = new RequestBridgeList.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            send(service.requestBridgeList(request), RequestBridgeList.Response.class, callback);
        });
    }

    public void updateBridge(long bridgeUid, String name, ICallbackApiServer20 callback) {
        withToken(ApiCommand.UPDATE_BRIDGE, new Object[]{bridgeUid, name, callback}, (userToken, accessToken) -> {
            UpdateBridge.Request request = new UpdateBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setBridgeUid(bridgeUid);
            request.setName(name);
            send(service.updateBridge(request), UpdateBridge.Response.class, callback);
        });
    }

    public void removeBridge(long bridgeUid, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REMOVE_BRIDGE, new Object[]{bridgeUid, callback}, (userToken, accessToken) -> {
            RemoveBridge.Request request = new RemoveBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setBridgeUid(bridgeUid);
            send(service.removeBridge(request), RemoveBridge.Response.class, callback);
        });
    }

    public void requestBridgeInfo(long bridgeUid, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_BRIDGE_INFO, new Object[]{bridgeUid, callback}, (userToken, accessToken) -> {
            RequestBridgeInfo.Request request = new RequestBridgeInfo.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setBridgeUid(bridgeUid);
            send(service.requestBridgeInfo(request), RequestBridgeInfo.Response.class, callback);
        });
    }

    public void requestBridgeReset(long bridgeUid, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_BRIDGE_RESET, new Object[]{bridgeUid, callback}, (userToken, accessToken) -> {
            RequestBridgeReset.Request request = new RequestBridgeReset.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setBridgeUid(bridgeUid);
            send(service.requestBridgeReset(request), RequestBridgeReset.Response.class, callback);
        });
    }

    public void requestDeviceOta(long bridgeUid, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_DEVICE_OTA, new Object[]{bridgeUid, callback}, (userToken, accessToken) -> {
            RequestDeviceOta.Request request = new RequestDeviceOta.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setBridgeUid(bridgeUid);
            send(service.requestDeviceOta(request), RequestDeviceOta.Response.class, callback);
        });
    }

    public void requestNewBridgeFirmwareVer(long bridgeUid, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_NEW_BRIDGE_FIRMWARE_VER, new Object[]{bridgeUid, callback}, (userToken, accessToken) -> {
            RequestNewBridgeFirmwareVer.Request request = new RequestNewBridgeFirmwareVer.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setBridgeUid(bridgeUid);
            send(service.requestNewBridgeFirmwareVer(request), RequestNewBridgeFirmwareVer.Response.class, callback);
        });
    }

    public void requestBridgeResult(long cmdUid, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_BRIDGE_RESULT, new Object[]{cmdUid, callback}, (userToken, accessToken) -> {
            RequestBridgeResult.Request request = new RequestBridgeResult.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setCmdUid(cmdUid);
            send(service.requestBridgeResult(request), RequestBridgeResult.Response.class, callback);
        });
    }

    public void requestLinkBridgeToDoor(long doorId, long bridgeUid, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_LINK_BRIDGE_TO_DOOR, new Object[]{doorId, bridgeUid, callback}, (userToken, accessToken) -> {
            RequestLinkBridgeToDoor.Request request = new RequestLinkBridgeToDoor.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            request.setBridgeUid(bridgeUid);
            send(service.requestLinkBridgeToDoor(request), RequestLinkBridgeToDoor.Response.class, callback);
        });
    }

    public void requestUnlinkBridgeFromDoor(long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_UNLINK_BRIDGE_FROM_DOOR, new Object[]{doorId, callback}, (userToken, accessToken) -> {
            RequestUnlinkBridgeFromDoor.Request request = new RequestUnlinkBridgeFromDoor.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            send(service.requestUnlinkBridgeFromDoor(request), RequestUnlinkBridgeFromDoor.Response.class, callback);
        });
    }

    // ############################################################################################
    // Door commands through a bridge: each answers with a command id for requestBridgeResult

    public void requestDoorOpenByBridge(long doorId, int openDuration, ICallbackApiServer20 callback) {
        // openDuration is sent as given, with no range check here.
        withToken(ApiCommand.REQUEST_DOOR_OPEN_BY_BRIDGE, new Object[]{doorId, openDuration, callback}, (userToken, accessToken) -> {
            RequestDoorOpenByBridge.Request request = new RequestDoorOpenByBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            request.setOpenDuration(openDuration);
            send(service.requestDoorOpenByBridge(request), RequestDoorOpenByBridge.Response.class, callback);
        });
    }

    public void requestDoorCloseByBridge(long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_DOOR_CLOSE_BY_BRIDGE, new Object[]{doorId, callback}, (userToken, accessToken) -> {
            RequestDoorCloseByBridge.Request request = new RequestDoorCloseByBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            send(service.requestDoorCloseByBridge(request), RequestDoorCloseByBridge.Response.class, callback);
        });
    }

    public void requestDoorStatusByBridge(long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_DOOR_STATUS_BY_BRIDGE, new Object[]{doorId, callback}, (userToken, accessToken) -> {
            RequestDoorStatusByBridge.Request request = new RequestDoorStatusByBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            send(service.requestDoorStatusByBridge(request), RequestDoorStatusByBridge.Response.class, callback);
        });
    }

    public void requestBankStatusByBridge(long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_BANK_STATUS_BY_BRIDGE, new Object[]{doorId, callback}, (userToken, accessToken) -> {
            RequestBankStatusByBridge.Request request = new RequestBankStatusByBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            send(service.requestBankStatusByBridge(request), RequestBankStatusByBridge.Response.class, callback);
        });
    }

    public void requestSetOtpTimeByBridge(long doorId, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_SET_OTP_TIME_BY_BRIDGE, new Object[]{doorId, callback}, (userToken, accessToken) -> {
            RequestSetOtpTimeByBridge.Request request = new RequestSetOtpTimeByBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            send(service.requestSetOtpTimeByBridge(request), RequestSetOtpTimeByBridge.Response.class, callback);
        });
    }

    public void requestSetPasscodeByBridge(long doorId, int userNo, String passcode, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_SET_PASSCODE_BY_BRIDGE, new Object[]{doorId, userNo, passcode, callback}, (userToken, accessToken) -> {
            RequestSetPasscodeByBridge.Request request = new RequestSetPasscodeByBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            request.setUserNo(userNo);
            request.setPasscode(passcode);
            send(service.requestSetPasscodeByBridge(request), RequestSetPasscodeByBridge.Response.class, callback);
        });
    }

    public void requestSetPasscodeOldByBridge(long doorId, String passcode, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_SET_PASSCODE_OLD_BY_BRIDGE, new Object[]{doorId, passcode, callback}, (userToken, accessToken) -> {
            RequestSetPasscodeOldByBridge.Request request = new RequestSetPasscodeOldByBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            request.setPasscode(passcode);
            send(service.requestSetPasscodeOldByBridge(request), RequestSetPasscodeOldByBridge.Response.class, callback);
        });
    }

    public void requestSet1TimePasscodeByBridge(long doorId, String passcode, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_SET_1_TIME_PASSCODE_BY_BRIDGE, new Object[]{doorId, passcode, callback}, (userToken, accessToken) -> {
            RequestSet1TimePasscodeByBridge.Request request = new RequestSet1TimePasscodeByBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            // The passcode parameter goes into passcode1Time, not passcode.
            request.setPasscode1Time(passcode);
            send(service.requestSet1TimePasscodeByBridge(request), RequestSet1TimePasscodeByBridge.Response.class, callback);
        });
    }

    public void requestRemovePasscodeByBridge(long doorId, int userNo, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_REMOVE_PASSCODE_BY_BRIDGE, new Object[]{doorId, userNo, callback}, (userToken, accessToken) -> {
            RequestRemovePasscodeByBridge.Request request = new RequestRemovePasscodeByBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            request.setUserNo(userNo);
            send(service.requestRemovePasscodeByBridge(request), RequestRemovePasscodeByBridge.Response.class, callback);
        });
    }

    public void requestGetPasscodeByBridge(long doorId, int userNo, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_GET_PASSCODE_BY_BRIDGE, new Object[]{doorId, userNo, callback}, (userToken, accessToken) -> {
            RequestGetPasscodeByBridge.Request request = new RequestGetPasscodeByBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            request.setUserNo(userNo);
            send(service.requestGetPasscodeByBridge(request), RequestGetPasscodeByBridge.Response.class, callback);
        });
    }

    public void requestSetCardNoByBridge(long doorId, int userNo, String cardNo, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_SET_CARD_NO_BY_BRIDGE, new Object[]{doorId, userNo, cardNo, callback}, (userToken, accessToken) -> {
            RequestSetCardNoByBridge.Request request = new RequestSetCardNoByBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            request.setUserNo(userNo);
            request.setCardNo(cardNo);
            send(service.requestSetCardNoByBridge(request), RequestSetCardNoByBridge.Response.class, callback);
        });
    }

    public void requestRemoveCardNoByBridge(long doorId, int userNo, ICallbackApiServer20 callback) {
        withToken(ApiCommand.REQUEST_REMOVE_CARD_NO_BY_BRIDGE, new Object[]{doorId, userNo, callback}, (userToken, accessToken) -> {
            RequestRemoveCardNoByBridge.Request request = new RequestRemoveCardNoByBridge.Request();
            request.setUserToken(userToken);
            request.setAccessToken(accessToken);
            request.setDoorId(doorId);
            request.setUserNo(userNo);
            send(service.requestRemoveCardNoByBridge(request), RequestRemoveCardNoByBridge.Response.class, callback);
        });
    }

    // ############################################################################################
    // Sending

    /**
     * Builds and sends a token-bearing request with the tokens held when it goes out.
     */
    private interface TokenRequest {
        /**
         * Called either straight from withToken or later from runWaiting, and in both cases it
         * gets the tokens that are current at that moment.
         */
        void sendWith(String userToken, String accessToken);
    }

    /**
     * Sends the request at once while the access token is valid; otherwise refreshes it first.
     * command and args name the call for a replay after a Google refresh (null: not replayable).
     * A call the Google refresh replays goes out as it is: the server knows a Google account by
     * its user token, and queueing it behind the refresh that replays it would never end.
     */
    private void withToken(ApiCommand command, Object[] args, final TokenRequest request) {
        // getAuthType also runs tokenDataConvert, so the stored values are in TokenMgt's form
        // before the expiry check below.
        boolean google = getAuthType() == AuthType.GOOGLE;
        // There are three ways out. With a valid token, send now. With a Google account and no
        // replayable command, or when running on the RefreshGoogleIdToken thread, also send now,
        // expired or not. Otherwise the expired token is refreshed first: through the ApiCmdData
        // queue for a Google account, through runAfterRefresh for any other.
        if (!tokenMgt.isExpirationTimeToken()
                || (google && (command == null || Thread.currentThread() instanceof RefreshGoogleIdToken))) {
            request.sendWith(tokenMgt.getUserToken(), tokenMgt.getAccessToken());
        } else if (google) {
            // For a Google account the lambda itself is not kept; the command and args are all
            // that a replay has.
            ApiCmdData apiCmdData = new ApiCmdData();
            apiCmdData.setApiCommand(command);
            apiCmdData.setObjects(args);
            waitForGoogleIdToken(apiCmdData);
        } else {
            // The lambda reads TokenMgt only when runWaiting runs it, so it sends the refreshed
            // tokens. It calls sendWith directly rather than withToken, so a failed refresh cannot
            // send it round again.
            runAfterRefresh(() -> request.sendWith(tokenMgt.getUserToken(), tokenMgt.getAccessToken()));
        }
    }

    /**
     * Asks for a new access token with the refresh token, stores it, then runs the calls that
     * waited for it (run may be null). Should the refresh fail, the calls still go out, and the
     * server's answer to the old token reaches their callers.
     */
    private void runAfterRefresh(Runnable run) {
        // The run is added before the flag test, under the same lock runWaiting uses to take the
        // list. Each run therefore either lands in the list the current refresh will drain or
        // starts a new refresh; none is lost between the two.
        synchronized (waitingForRefresh) {
            if (run != null) {
                waitingForRefresh.add(run);
            }
            if (refreshingToken) {
                // A refresh is already out, and this run will go once it has its result.
                return;
            }
            refreshingToken = true;
        }

        // Built outside the lock; the refresh and user tokens are read now, not when the waiting
        // calls were made.
        RefreshAccessToken.Request request = new RefreshAccessToken.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setRefreshToken(tokenMgt.getRefreshToken());
        request.setUserToken(tokenMgt.getUserToken());

        send(service.refreshAccessToken(request), RefreshAccessToken.Response.class, new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RefreshAccessToken.Response res = (RefreshAccessToken.Response) response;
                // Only a SUCCESS result replaces the tokens; with any other result type the
                // waiting calls go out with the old tokens, just as after a transport failure.
                if (res.getResultType() == ResultType.SUCCESS) {
                    tokenMgt.setRespAccessTokenModel(res.getData());
                }
                runWaiting();
            }

            @Override
            public void onFail(String message) {
                // A transport failure or non-2xx status also releases the waiting calls; otherwise
                // their callers would never get a reply.
                runWaiting();
            }
        });
    }

    private void runWaiting() {
        List<Runnable> waiting;
        synchronized (waitingForRefresh) {
            // Copy, clear and reset the flag together, then run outside the lock. Other threads
            // calling runAfterRefresh meanwhile are not held up, and a call that arrives now
            // starts a fresh refresh instead of joining a finished one.
            waiting = new ArrayList<>(waitingForRefresh);
            waitingForRefresh.clear();
            refreshingToken = false;
        }
        for (Runnable run : waiting) {
            // Runs on the main thread, since runWaiting is called from send's callbacks.
            run.run();
        }
    }

    /**
     * Posts the call; the reply body, parsed into responseClass, goes to onSuccess and anything
     * else to onFail, both on the main thread.
     */
    private void send(Call<ResponseBody> call, final Class<?> responseClass, final ICallbackApiServer20 callback) {
        // Only the URL path is kept, for the log and for every failure message below.
        final String route = call.request().url().encodedPath();
        log("request " + route);

        // Asynchronous: send returns at once, and both callbacks below run through mainHandler.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status never reaches Gson parsing. For example, a 401 with a fault
                // body gives onFail the text "<path> HTTP 401 <faultCode> <message>".
                if (!response.isSuccessful()) {
                    fail(callback, route + " HTTP " + response.code() + errorMessage(response));
                    return;
                }
                Object result;
                // try-with-resources closes the body on every path. An empty or absent body, a
                // JSON null or malformed JSON all end as a null result: Gson returns null for an
                // empty document, a null body throws inside the try, and parse errors are caught.
                try (ResponseBody body = response.body()) {
                    result = gson.fromJson(body.charStream(), responseClass);
                } catch (Exception e) {
                    result = null;
                }
                // A 2xx reply that cannot be read is reported as a failure, so onSuccess always
                // gets a non-null object of responseClass.
                if (result == null) {
                    fail(callback, route + " unreadable reply");
                    return;
                }
                log("response " + route);
                // A null callback is allowed here and in fail; the reply is then only logged.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached on a transport error or a cancelled call; the message is the path
                // followed by the throwable's toString, which gives its class name and message.
                fail(callback, route + " " + t);
            }
        });
    }

    /**
     * A fault body ({faultCode, message}) adds its message to the failure; any other body adds
     * nothing.
     */
    private String errorMessage(Response<ResponseBody> response) {
        // Retrofit gives every unsuccessful response an error body; it is read here and closed in
        // finally whether or not parsing worked.
        try {
            ResponseErrorBodyData error = gson.fromJson(response.errorBody().charStream(), ResponseErrorBodyData.class);
            // An empty error body parses to null and adds nothing; a fault with code 12 and
            // message Expired adds " 12 Expired".
            return error == null ? "" : " " + error.getFaultCode() + " " + error.getMessage();
        } catch (Exception e) {
            return "";
        } finally {
            response.errorBody().close();
        }
    }

    /**
     * Every failure from send passes through here, so each one is logged before the caller hears
     * of it.
     */
    private void fail(ICallbackApiServer20 callback, String message) {
        log("fail " + message);
        if (callback != null) {
            callback.onFail(message);
        }
    }

    private void log(String message) {
        // Each line goes both to DLog and to LogFile, with logSaveFile passed along.
        DLog.d(context, message);
        LogFile.saveLogAndView(message, logSaveFile);
    }
}
