/*
 * Runs on a worker thread to silently sign in to Google again and fetch a fresh ID token, then
 * replays the API calls that were waiting for it. run calls signInSilently, which builds sign-in
 * options from the server client id held by TokenMgt, connects a GoogleApiClient and waits for
 * silentSignIn, then passes the outcome to handleSignInResult. On success the token and its JWT
 * expiry are stored in TokenMgt, the triggering command and the queued commands are dispatched
 * again through ApiServer20 by executeApiCmd, and apiServer.retryTokenEnd is called. On failure
 * the triggering command's callback is told on the main thread, and then either a new refresh is
 * requested after a 10 second wait or retry mode is ended and all tokens are removed. Each
 * ApiCmdData carries an objects array whose last element is the command's callback. The connect
 * and await calls block, so the thread has to be started rather than having run called on the main
 * thread.
 */
package com.evsato.sdk.server20.oauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.auth0.android.jwt.JWT;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.sdk.server20.data.ApiCmdData;
import com.evsato.sdk.server20.data.PutDoorActivityLogData;
import com.evsato.sdk.server20.data.PutDoorActivityLogForTmpDoorKeyData;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.RegisterTmpDoorKeyData;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.data.UpdateDoorData;
import com.evsato.sdk.server20.data.UpdateDoorPermissionData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.data.UpdateTmpDoorKeyData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.token.KeyStoreHelper;
import com.evsato.sdk.server20.token.TokenMgt;
import com.evsato.sdk.server20.util.DLog;

import java.util.List;

/**
 * Each instance handles one refresh attempt; a further attempt after a failure is requested
 * through apiServer.refreshGoogleIdToken rather than by running this instance again.
 */
public class RefreshGoogleIdToken extends Thread {
    private boolean logSaveFile = false;

    private Context context;
    private TokenMgt tokenMgt;
    private ApiServer20 apiServer;
    /**
     * The command whose call set off the refresh. It may be null, and then nothing is replayed and
     * no failure callback is posted.
     */
    private ApiCmdData firstApiCmdData;
    /**
     * Kept by reference. executeRetryCmdDataList removes from and clears this list, so the
     * caller's list ends up empty after a successful refresh.
     */
    private List<ApiCmdData> retryCmdDataList;

    /**
     * Only stores the collaborators and logs which command set off the refresh. No sign-in work
     * happens until the thread is started.
     */
    public RefreshGoogleIdToken(Context context, ApiServer20 apiServer, TokenMgt tokenMgt,
                                ApiCmdData firstApiCmdData) {
        this.context = context;
        this.apiServer = apiServer;
        this.firstApiCmdData = firstApiCmdData;
        this.tokenMgt = tokenMgt;

        if (this.firstApiCmdData == null) {
            DLog.d(this.context, "mFirstApiCmdData = null");
        } else {
            DLog.d(this.context,
                    "mFirstApiCmdData ApiCommand = " + this.firstApiCmdData.getApiCommand());
        }
    }

    public void setLogSaveFile(boolean logSaveFile) {
        this.logSaveFile = logSaveFile;
    }

    /**
     * Must be called before start for queued commands to be replayed. The list is stored as given,
     * not copied.
     */
    public void setRetryCmdDataList(List<ApiCmdData> retryCmdDataList) {
        this.retryCmdDataList = retryCmdDataList;
    }

    @Override
    public void run() {
        // Thread.run does nothing here, because this thread was created without a Runnable target.
        super.run();

        // All sign-in, token storage and replay happen synchronously on this thread.
        signInSilently();
    }

    private void signInSilently() {
        GoogleSignInOptions gso = null;
        // Any exception while reading the client id or building the options ends this attempt at
        // once. Stored tokens and keystore data are wiped, no retry is scheduled and retryTokenEnd
        // is not called on this path.
        try {
            String googleAuthServerClientId = tokenMgt.getGoogleAuthServerClientId();
            gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(googleAuthServerClientId)
                    .requestEmail()
                    .build();
        } catch (final Exception e) {
            tokenMgt.removeAllToken();
            KeyStoreHelper.clear(context);

            final String errorMessage = e.toString();

            if (firstApiCmdData != null) {
                // The callback is taken from the last slot of the first command's objects array.
                final ApiServer20.ICallbackApiServer20 callback = getCallback(firstApiCmdData.getObjects());

                // Posted to the main looper so that callers receive onFail on the UI thread, as
                // they would from a normal API call.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onFail("GoogleSignInOptions builder fail : " + errorMessage);
                    }
                });
            }

            return;
        }

        // A new client is built for every attempt and is always disconnected in the finally block
        // below.
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        try {
            // Blocks this thread until the connection succeeds or fails.
            ConnectionResult result = mGoogleApiClient.blockingConnect();
            if (result.isSuccess()) {
                OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi
                        .silentSignIn(mGoogleApiClient);

                // Blocks until silent sign-in finishes. If a valid cached result exists, the
                // pending result is already complete and await returns straight away.
                GoogleSignInResult googleSignInResult = opr.await();

                handleSignInResult(googleSignInResult);
            } else {
                // A failed connection is wrapped as a failed sign-in result that carries the
                // connection error code, so it goes down the same failure branch as a refused
                // silent sign-in.
                handleSignInResult(new GoogleSignInResult(null, new Status(result.getErrorCode())));
            }
        } finally {
            // The disconnect runs only after handleSignInResult returns. The replays and any 10
            // second wait therefore happen while the client is still connected.
            mGoogleApiClient.disconnect();
        }
    }

    private void handleSignInResult(final GoogleSignInResult result) {
        if (result.isSuccess()) {
            final GoogleSignInAccount account = result.getSignInAccount();
            // If the account or its ID token is null, the method returns without replaying,
            // without a callback and without calling retryTokenEnd.
            if (account != null) {
                String idToken = account.getIdToken();

                if (idToken != null) {
                    JWT jwt = new JWT(idToken);
                    // The JWT exp claim is converted to epoch milliseconds. For example, exp =
                    // 1700000000 becomes 1700000000000.
                    final long expAt = jwt.getExpiresAt().getTime();

                    // The token and its expiry are stored before any replay, so the replayed calls
                    // read the new token from TokenMgt.
                    tokenMgt.setAccessToken(account.getIdToken());
                    tokenMgt.setExpirationTimeToken(expAt);

                    String msg = String.format("[refreshGoogleIdTokenResult] authType = %s token = %s",
                            tokenMgt.getAuthType(), "****");
                    DLog.d(context, msg);

                    try {
                        // A short 200 ms pause before replaying. The replay sits in finally, so it
                        // still runs if the sleep is interrupted.
                        Thread.sleep(200);
                    } catch (Exception e) {

                    } finally {
                        // 토큰 세팅 후, 호출한 API 재시도 시킴
                        executeApiCmd(firstApiCmdData);

                        // Runs after the first command, so the triggering call is dispatched
                        // before the queued ones.
                        executeRetryCmdDataList();
                    }

                    // Called only after every replay has been dispatched, so apiServer leaves
                    // token-retry mode only once the waiting calls are resent.
                    apiServer.retryTokenEnd();
                }
            }
        } else {
            // Failure branch: either the silent sign-in was refused or the client could not
            // connect.
            if (firstApiCmdData != null) {
                final ApiServer20.ICallbackApiServer20 callback = getCallback(firstApiCmdData.getObjects());

                if (callback!=null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The message carries the sign-in status and whether apiServer was
                            // still in retry mode when the callback ran.
                            callback.onFail(result.getStatus().toString() + " retry = " + apiServer.isRetryToken());
                        }
                    });
                }
            }

            try {
                // While apiServer still reports retry mode, this thread waits 10 seconds and then
                // asks apiServer to start another refresh for the same first command. Otherwise
                // retry mode is ended and every stored token is removed. An interrupt during the
                // wait lands in the empty catch, so no further refresh is requested.
                if (apiServer.isRetryToken()) {
                    // 재 로그인 하기전에, 10초간 대기
                    Thread.sleep(10 * 1000);

                    apiServer.refreshGoogleIdToken(firstApiCmdData);
                } else {
                    apiServer.retryTokenEnd();

                    tokenMgt.removeAllToken();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * By convention the callback is always the last element. For example, UPDATE_APP_INFO stores
     * {data, callback}, so this returns objects[1]. A null array gives null, and an empty array
     * would throw ArrayIndexOutOfBoundsException.
     */
    private ApiServer20.ICallbackApiServer20 getCallback(Object[] objects) {
        if (objects == null) {
            return null;
        }

        return ((ApiServer20.ICallbackApiServer20) objects[objects.length - 1]);
    }

    /**
     * Maps the recorded command back to the matching ApiServer20 method and casts each array slot
     * to that method's parameter type by position. The array layout must match the order in which
     * the call was recorded; a mismatch throws ClassCastException. A command that has no case here
     * is ignored without a callback, and a null command is skipped.
     */
    private void executeApiCmd(ApiCmdData apiCmdData){
        if (apiCmdData==null) return;

        final Object[] objects = apiCmdData.getObjects();

        switch (apiCmdData.getApiCommand()) {
            // Commands that take only a callback store it at objects[0].
            case REMOVE_ACCESS_TOKEN:
                apiServer.removeAccessToken((ApiServer20.ICallbackApiServer20) objects[0]);
                break;

            case REQUEST_VERSION_CHECK:
                apiServer.requestVersionCheck((ApiServer20.ICallbackApiServer20) objects[0]);
                break;

            case REQUEST_SERVER_ENV:
                apiServer.requestServerEnv((ApiServer20.ICallbackApiServer20) objects[0]);
                break;

            case UPDATE_APP_INFO:
                apiServer.updateAppInfo((UpdateAppInfoData) objects[0],
                        (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_MY_USER_INFO:
                apiServer.requestMyUserInfo((ApiServer20.ICallbackApiServer20) objects[0]);
                break;

            case UPDATE_MY_USER_INFO:
                apiServer.updateMyUserInfo((UpdateMyUserInfoData) objects[0],
                        (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case WITHDRAW_USER:
                apiServer.withdrawUser((ApiServer20.ICallbackApiServer20) objects[0]);
                break;

            // Two Long arguments come first, so the callback sits at objects[2].
            case REMOVE_PERMISSION_FROM_DOOR:
                apiServer.removePermissionFromDoor((Long) objects[0],
                        (Long) objects[1], (ApiServer20.ICallbackApiServer20) objects[2]);
                break;

            case ADD_USER:
                apiServer.addUser((AddUserData) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_USER_ADDITION:
                apiServer.requestUserAddition((ApiServer20.ICallbackApiServer20) objects[0]);
                break;

            case REMOVE_USER_ADDITION:
                // Four slots: Integer, String, Long, then the callback at objects[3].
                apiServer.removeUserAddition((Integer) objects[0], (String) objects[1],
                        (Long) objects[2], (ApiServer20.ICallbackApiServer20) objects[3]);
                break;

            case VERIFY_PASSWORD:
                apiServer.verifyPassword((String) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_DOOR_LOCK_INFO:
                apiServer.requestDoorLockInfo((Long) objects[0], (String) objects[1],
                        (ApiServer20.ICallbackApiServer20) objects[2]);
                break;

            case REGISTER_DOOR:
                apiServer.registerDoor((RegisterDoorData) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_DOOR_INFO:
                apiServer.requestDoorInfo((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case UPDATE_DOOR_INFO:
                apiServer.updateDoorInfo((UpdateDoorData) objects[0],
                        (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REMOVE_DOOR:
                apiServer.removeDoorData((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_DOOR_PERMISSIONS:
                apiServer.requestDoorPermissions((ApiServer20.ICallbackApiServer20) objects[0]);
                break;

            case REQUEST_DOOR_PERMISSIONS_FOR_DOOR:
                apiServer.requestDoorPermissionsForDoor((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case UPDATE_DOOR_PERMISSION:
                apiServer.updateDoorPermission((UpdateDoorPermissionData) objects[0],
                        (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case PUT_DOOR_ACTIVITY_LOG:
                apiServer.putDoorActivityLog((PutDoorActivityLogData) objects[0],
                        (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_DOOR_ACTIVITY_LOG:
                apiServer.requestDoorActivityLog((RequestDoorActivityLogData) objects[0],
                        (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REGISTER_TMP_DOOR_KEY:
                apiServer.registerTmpDoorKey((RegisterTmpDoorKeyData) objects[0],
                        (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_TMP_DOOR_KEY_LIST:
                apiServer.requestTmpDoorKeyList((ApiServer20.ICallbackApiServer20) objects[0]);
                break;

            case UPDATE_TMP_DOOR_KEY:
                apiServer.updateTmpDoorKey((UpdateTmpDoorKeyData) objects[0],
                        (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REMOVE_TMP_DOOR_KEY:
                apiServer.removeTmpDoorKey((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_TMP_DOOR_KEY_BY_AUTH_CODE:
                apiServer.requestTmpDoorKeyByAuthCode((String) objects[0],
                    (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case PUT_DOOR_ACTIVITY_LOG_FOR_TMP_DOOR_KEY:
                apiServer.putDoorActivityLogForTmpDoorKey((PutDoorActivityLogForTmpDoorKeyData) objects[0],
                    (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REGISTER_OTP_KEY:
                apiServer.registerOtpKey((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_OTP:
                apiServer.requestOtp((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case UPDATE_APP_CONFIG:
                apiServer.updateAppConfig((AppConfigModel) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_APP_CONFIG:
                apiServer.requestAppConfig((ApiServer20.ICallbackApiServer20) objects[0]);
                break;

            case REMOVE_APP_CONFIG:
                apiServer.removeAppConfig((ApiServer20.ICallbackApiServer20) objects[0]);
                break;

            case UPDATE_APP_CONFIG_FOR_DOOR:
                apiServer.updateAppConfigForDoor((Long) objects[0], (AppConfigForDoorModel) objects[1],
                    (ApiServer20.ICallbackApiServer20) objects[2]);
                break;

            case REQUEST_APP_CONFIG_FOR_DOOR:
                apiServer.requestAppConfigForDoor((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_APP_CONFIG_FOR_DOOR_LIST:
                apiServer.requestAppConfigForDoorList((ApiServer20.ICallbackApiServer20) objects[0]);
                break;

            case REMOVE_APP_CONFIG_FOR_DOOR:
                apiServer.removeAppConfigForDoor((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_NFC_ID:
                apiServer.requestNfcId((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_LINK_BRIDGE_TO_DOOR:
                apiServer.requestLinkBridgeToDoor((Long) objects[0], (Long) objects[1],
                    (ApiServer20.ICallbackApiServer20) objects[2]);
                break;

            case REQUEST_UNLINK_BRIDGE_FROM_DOOR:
                apiServer.requestUnlinkBridgeFromDoor((Long) objects[0],
                    (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_DOOR_STATUS_BY_BRIDGE:
                apiServer.requestDoorStatusByBridge((Long) objects[0],
                    (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_DOOR_OPEN_BY_BRIDGE:
                // The Integer in objects[1] is passed straight through to the door-open call, and
                // the callback moves to objects[2].
                apiServer.requestDoorOpenByBridge((Long) objects[0], (Integer) objects[1],
                    (ApiServer20.ICallbackApiServer20) objects[2]);
                break;

            case REQUEST_DOOR_CLOSE_BY_BRIDGE:
                apiServer.requestDoorCloseByBridge((Long) objects[0],
                    (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_BANK_STATUS_BY_BRIDGE:
                apiServer.requestBankStatusByBridge((Long) objects[0],
                    (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_SET_PASSCODE_BY_BRIDGE:
                apiServer.requestSetPasscodeByBridge((Long) objects[0], (Integer) objects[1],
                    (String) objects[2], (ApiServer20.ICallbackApiServer20) objects[3]);
                break;

            case REQUEST_SET_PASSCODE_OLD_BY_BRIDGE:
                apiServer.requestSetPasscodeOldByBridge((Long) objects[0], (String) objects[1],
                    (ApiServer20.ICallbackApiServer20) objects[2]);
                break;

            case REQUEST_SET_CARD_NO_BY_BRIDGE:
                apiServer.requestSetCardNoByBridge((Long) objects[0], (Integer) objects[1],
                    (String) objects[2], (ApiServer20.ICallbackApiServer20) objects[3]);
                break;

            case REQUEST_SET_OTP_TIME_BY_BRIDGE:
                apiServer.requestSetOtpTimeByBridge((Long) objects[0],
                    (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_SET_1_TIME_PASSCODE_BY_BRIDGE:
                apiServer.requestSet1TimePasscodeByBridge((Long) objects[0],
                    (String) objects[1], (ApiServer20.ICallbackApiServer20) objects[2]);
                break;

            case REQUEST_REMOVE_CARD_NO_BY_BRIDGE:
                apiServer.requestRemoveCardNoByBridge((Long) objects[0], (Integer) objects[1],
                    (ApiServer20.ICallbackApiServer20) objects[2]);
                break;

            case REQUEST_REMOVE_PASSCODE_BY_BRIDGE:
                apiServer.requestRemovePasscodeByBridge((Long) objects[0], (Integer) objects[1],
                    (ApiServer20.ICallbackApiServer20) objects[2]);
                break;

            case PUT_DEBUG_MESSAGE:
                // The widest layout: two Integers, a Long, a String, and the callback at
                // objects[4].
                apiServer.putDebugMessage((Integer) objects[0], (Integer) objects[1],
                    (Long) objects[2], (String) objects[3], (ApiServer20.ICallbackApiServer20) objects[4]);
                break;

            case REQUEST_GET_PASSCODE_BY_BRIDGE:
                apiServer.requestGetPasscodeByBridge((Long) objects[0], (Integer) objects[1],
                    (ApiServer20.ICallbackApiServer20) objects[2]);
                break;

            case REQUEST_BRIDGE_EXISTANCE:
                apiServer.requestBridgeExistance((String) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REGISTER_BRIDGE:
                apiServer.registerBridge((String) objects[0], (String) objects[1],
                    (ApiServer20.ICallbackApiServer20) objects[2]);
                break;

            case REMOVE_BRIDGE:
                apiServer.removeBridge((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_BRIDGE_LIST:
                apiServer.requestBridgeList((ApiServer20.ICallbackApiServer20) objects[0]);
                break;

            case UPDATE_BRIDGE:
                apiServer.updateBridge((Long) objects[0], (String) objects[1], (ApiServer20.ICallbackApiServer20) objects[2]);
                break;

            case REQUEST_BRIDGE_RESULT:
                apiServer.requestBridgeResult((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_BRIDGE_INFO:
                apiServer.requestBridgeInfo((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_DEVICE_OTA:
                apiServer.requestDeviceOta((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REQUEST_NEW_BRIDGE_FIRMWARE_VER:
                apiServer.requestNewBridgeFirmwareVer((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;

            case REGISTER_SW_BRIDGE:
                apiServer.registerSwBridge((String) objects[0], (String) objects[1],
                    (String) objects[2], (ApiServer20.ICallbackApiServer20) objects[3]);
                break;

            case UPDATE_SW_BRIDGE_PUSH_TOKEN:
                apiServer.updateSwBridgePushToken((String) objects[0], (String) objects[1],
                    (String) objects[2], (ApiServer20.ICallbackApiServer20) objects[3]);
                break;

            case REQUEST_BRIDGE_RESET:
                apiServer.requestBridgeReset((Long) objects[0], (ApiServer20.ICallbackApiServer20) objects[1]);
                break;
        }
    }

    /**
     * Drops the first queued entry without running it, runs the rest in order, then empties the
     * list. For example, [A, B, C] runs B then C and leaves the list empty, while a list with one
     * entry runs nothing. A null or empty list is skipped.
     */
    private void executeRetryCmdDataList(){
        if (retryCmdDataList!=null && retryCmdDataList.size()>0) {
            retryCmdDataList.remove(0);

            for (ApiCmdData apiCmdData : retryCmdDataList) {
                executeApiCmd(apiCmdData);
            }

            // Emptying the shared list means a later call, here or by the list's owner, finds
            // nothing left to replay.
            retryCmdDataList.clear();
        }
    }
}
