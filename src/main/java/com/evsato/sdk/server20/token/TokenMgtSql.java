/*
 * Offers the same token-storage methods as TokenMgt but keeps the values in a TokenDBHelper from
 * getInstance instead of encrypted preferences. Every getter reads from dbHelper and copies the
 * result into the matching field. Every setter writes to dbHelper and then to the field, so the
 * fields hold the last value seen while getters always return what the database gives.
 * setExpiresIn derives the absolute expiry the same way TokenMgt does, and isExpirationTimeToken
 * compares it with the clock. apiCommand is only held for callers through its getter and setter.
 */
package com.evsato.sdk.server20.token;

import android.content.Context;

import com.evsato.sdk.server20.model.AccessTokenModel;
import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.token.sqlite.TokenDBHelper;
import com.evsato.sdk.server20.type.AuthType;

import java.util.Calendar;

public class TokenMgtSql {
    private TokenDBHelper dbHelper;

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

    public TokenMgtSql(Context context) {
        this.context = context;
        // The helper is fetched once, and every later call on this object goes through this
        // reference.
        dbHelper = TokenDBHelper.getInstance(context);
    }

    public void setRespAccessTokenModel(RespAccessTokenModel respAccessTokenModel){
        AccessTokenModel accessTokenModel = respAccessTokenModel.getAccessToken();
        String userToken = respAccessTokenModel.getUserToken();

        setTokenType(accessTokenModel.getToken_type());
        setAccessToken(accessTokenModel.getAccess_token());
        setRefreshToken(accessTokenModel.getRefresh_token());
        setExpiresIn(accessTokenModel.getExpires_in());
        setUserToken(userToken);
    }
    /**
     * Unlike TokenMgt.removeAllToken, this leaves the auth type and the Google client id in place.
     * The expires-in write stores now minus one second as the expiry, and the -1 write that
     * follows replaces it.
     */
    public void removeAllToken(){
        setTokenType("");
        setAccessToken("");
        setRefreshToken("");
        setExpiresIn(-1);
        setExpirationTimeToken(-1);
        setUserToken("");
    }

    /**
     * Hands off to dbHelper.destroy, the same helper every other method uses.
     */
    public void destroy(){
        dbHelper.destroy();
    }

    private int loadAuthType() {
        int authType = dbHelper.getAuthType();
        this.authType = authType;
        return authType;
    }

    public AuthType getAuthType(){
        // Reads from the database on each call; the field is overwritten and never used as a
        // shortcut.
        authType = loadAuthType();
        AuthType authTypet = AuthType.getType(authType);
        return authTypet;
    }
    public void setAuthType(AuthType authType){
        this.authType = AuthType.getValue(authType);
        dbHelper.setAuthType(this.authType);
    }
    public void setAuthType(int authType){
        dbHelper.setAuthType(authType);
        this.authType = authType;
    }

    public String getTokenType(){
        String tokenType = dbHelper.getTokenType();
        this.tokenType = tokenType;
        return tokenType;
    }
    public void setTokenType(String tokenType){
        dbHelper.setTokenType(tokenType);
        this.tokenType = tokenType;
    }

    public String getAccessToken(){
        String accessToken = dbHelper.getAccessToken();
        this.accessToken = accessToken;
        return accessToken;
    }
    public void setAccessToken(String accessToken){
        dbHelper.setAccessToken(accessToken);
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        String refreshToken = dbHelper.getRefreshToken();
        this.refreshToken = refreshToken;
        return refreshToken;
    }
    public void setRefreshToken(String refreshToken) {
        dbHelper.setRefreshToken(refreshToken);
        this.refreshToken = refreshToken;
    }

    public int getExpiresIn(){
        int expiresIn = dbHelper.getExpiresIn();
        this.expiresIn = expiresIn;
        return expiresIn;
    }
    public void setExpiresIn(int expiresIn){
        dbHelper.setExpiresIn(expiresIn);
        this.expiresIn = expiresIn;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, expiresIn);
        // For example, expiresIn 3600 at epoch time T ms stores T + 3,600,000, and -1 stores T -
        // 1000.
        setExpirationTimeToken(calendar.getTimeInMillis());
    }

    public long getExpirationTimeToken(){
        long expirationTimeToken = dbHelper.getExpirationTimeToken();
        this.expirationTimeToken = expirationTimeToken;
        return expirationTimeToken;
    }
    public void setExpirationTimeToken(long expirationTimeToken) {
        dbHelper.setExpirationTimeToken(expirationTimeToken);
        this.expirationTimeToken = expirationTimeToken;
    }

    public boolean isExpirationTimeToken(){
        // Reading expiresIn only refreshes the field; the decision rests on the stored absolute
        // expiry alone.
        expiresIn = getExpiresIn();
        expirationTimeToken = getExpirationTimeToken();
        long currentCurrentTime = System.currentTimeMillis();
        long responseExpirationCurrentTimeIn = expirationTimeToken - currentCurrentTime;

        // Dividing by 1000 truncates toward zero, so up to 999 ms past the expiry still returns
        // false, and a stored -1 returns true.
        if(responseExpirationCurrentTimeIn / 1000 < 0)
            return true;
        else return false;
    }

    public String getUserToken() {
        String userToken = dbHelper.getUserToken();
        this.userToken = userToken;
        return userToken;
    }
    public void setUserToken(String userToken) {
        dbHelper.setUserToken(userToken);
        this.userToken = userToken;
    }

    public String getGoogleAuthServerClientId() {
        String googleAuthServerClientId = dbHelper.getGoogleAuthServerClientId();
        this.googleAuthServerClientId = googleAuthServerClientId;
        return googleAuthServerClientId;
    }
    public void setGoogleAuthServerClientId(String googleAuthServerClientId) {
        dbHelper.setGoogleAuthServerClientId(googleAuthServerClientId);
        this.googleAuthServerClientId = googleAuthServerClientId;
    }

    public ApiCommand getApiCommand() {
        return apiCommand;
    }
    public void setApiCommand(ApiCommand apiCommand) {
        this.apiCommand = apiCommand;
    }
}
