/*
 * Serializable holder for an access token reply. Gson maps the snake_case JSON keys token_type,
 * access_token, refresh_token and expires_in onto camelCase fields. The accessors keep the
 * underscore spelling of the JSON keys rather than the field names, so callers use names like
 * getAccess_token.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccessTokenModel implements Serializable {
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * A primitive int, so a reply without expires_in leaves it at 0 rather than null.
     */
    @SerializedName("expires_in")
    private int expiresIn;

    public void setToken_type(String token_type) {
        this.tokenType = token_type;
    }

    public void setAccess_token(String access_token) {
        this.accessToken = access_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refreshToken = refresh_token;
    }

    public void setExpires_in(int expires_in) {
        this.expiresIn = expires_in;
    }

    public String getToken_type() { return this.tokenType; }
    public String getAccess_token() { return this.accessToken; }
    public String getRefresh_token() { return this.refreshToken; }
    public int getExpires_in() { return this.expiresIn; }
}
