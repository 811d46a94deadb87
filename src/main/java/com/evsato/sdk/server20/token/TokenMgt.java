/*
 * Persists a token set through PreferencesUtilApi, so every value is encrypted and survives
 * restarts. The set holds the token type, access and refresh tokens, lifetime, absolute expiry,
 * user token, auth type and a Google client id. Each setter writes straight to preferences and
 * each getter reads straight back. setRespAccessTokenModel stores a whole server response in one
 * call. setExpiresIn turns a lifetime in seconds into an absolute expiry, and
 * isExpirationTimeToken compares that expiry with the clock.
 */
package com.evsato.sdk.server20.token;

import android.content.Context;

import com.evsato.sdk.server20.model.AccessTokenModel;
import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.type.AuthType;

import java.util.Calendar;

public class TokenMgt {
    private int authType = 0;
    private String tokenType = "";
    private String accessToken = "";
    private String refreshToken = "";
    private int expiresIn;
    private long expirationTimeToken;
    private String userToken = "";
    private String googleAuthServerClientId;

    private Context context;
    private ApiCommand apiCommand;

    public TokenMgt(Context context) {
        this.context = context;
    }

    /**
     * respAccessTokenModel and its access token must not be null. Each value goes into its own
     * preference write, in the order shown.
     */
    public void setRespAccessTokenModel(RespAccessTokenModel respAccessTokenModel){
        AccessTokenModel accessTokenModel = respAccessTokenModel.getAccessToken();
        String userToken = respAccessTokenModel.getUserToken();

        storeTokenType(accessTokenModel.getToken_type());
        setAccessToken(accessTokenModel.getAccess_token());
        setRefreshToken(accessTokenModel.getRefresh_token());
        setExpiresIn(accessTokenModel.getExpires_in());
        setUserToken(userToken);
    }

    /**
     * setExpiresIn(-1) stores now minus one second, and setExpirationTimeToken(-1) then overwrites
     * it with -1, so isExpirationTimeToken reports expired either way. The auth type is left as it
     * is.
     */
    public void removeAllToken(){
        storeTokenType("");
        setAccessToken("");
        setRefreshToken("");
        setExpiresIn(-1);
        setExpirationTimeToken(-1);
        setUserToken("");
        setGoogleAuthServerClientId("");
    }

    public void setAuthType(int authType){
        PreferencesUtilApi.setPreferencesInt(context, "authType", authType);
    }
    public void setAuthType(AuthType authType){
        int newAuthType = AuthType.getValue(authType);
        PreferencesUtilApi.setPreferencesInt(context, "authType", newAuthType);
    }

    private void storeTokenType(String tokenType){
        PreferencesUtilApi.saveEncryptedPreference(context, "tokenType", tokenType);
    }
    public void setRefreshToken(String refreshToken) {
        PreferencesUtilApi.saveEncryptedPreference(context, "refreshToken", refreshToken);
    }

    public void setExpiresIn(int expiresIn){
        PreferencesUtilApi.setPreferencesInt(context, "expiresIn", expiresIn);

        // The expiry is now plus expiresIn seconds, in epoch milliseconds: 3600 at time T gives T
        // + 3,600,000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, expiresIn);
        setExpirationTimeToken(calendar.getTimeInMillis());
    }

    public long getExpirationTimeToken(){
        return PreferencesUtilApi.getPreferencesLong(context, "expirationTimeToken");
    }

    public void setExpirationTimeToken(long expirationTimeToken) {
        PreferencesUtilApi.setPreferencesLong(context, "expirationTimeToken", expirationTimeToken);
    }

    public boolean isExpirationTimeToken(){
        long currentExpirationTime = getExpirationTimeToken();
        long currentCurrentTime = System.currentTimeMillis();
        long responseExpirationCurrentTimeIn = currentExpirationTime - currentCurrentTime;

        // Integer division truncates toward zero, so an expiry up to 999 ms in the past gives 0
        // and still counts as valid. A missing expiry reads as 0 and counts as expired.
        if(responseExpirationCurrentTimeIn / 1000 < 0)
            return true;
        else return false;
    }

    public void setAccessToken(String accessToken){
        PreferencesUtilApi.saveEncryptedPreference(context, "accessToken", accessToken);
    }
    public void setUserToken(String userToken) {
        PreferencesUtilApi.saveEncryptedPreference(context, "userToken", userToken);
    }
    public void setGoogleAuthServerClientId(String userToken) {
        PreferencesUtilApi.saveEncryptedPreference(context, "googleAuthServerClientId", userToken);
    }

    public Context getContext() {
        return context;
    }

    public AuthType getAuthType(){
        // A missing or unparseable value reads as 0 before AuthType.getType maps it.
        int authType = PreferencesUtilApi.getPreferencesInt(context, "authType");
        return AuthType.getType(authType);
    }

    public String getTokenType(){
        return PreferencesUtilApi.getEncryptedPreference(context, "tokenType");
    }

    public String getAccessToken(){
        return PreferencesUtilApi.getEncryptedPreference(context, "accessToken");
    }

    public String getUserToken() {
        return PreferencesUtilApi.getEncryptedPreference(context, "userToken");
    }

    public String getRefreshToken() {
        return PreferencesUtilApi.getEncryptedPreference(context, "refreshToken");
    }

    private int getStoredExpiresIn() {
        return PreferencesUtilApi.getPreferencesInt(context, "expiresIn");
    }

    public String getGoogleAuthServerClientId() {
        return PreferencesUtilApi.getEncryptedPreference(context, "googleAuthServerClientId");
    }
}
