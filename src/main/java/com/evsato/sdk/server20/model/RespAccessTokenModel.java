/*
 * Carries a token response: Gson fills the nested AccessTokenModel from "accessToken" and the
 * string from "userToken". The class only stores and returns them, with no checks.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RespAccessTokenModel implements Serializable {
    @SerializedName("accessToken")
    private AccessTokenModel accessToken;
    @SerializedName("userToken")
    private String userToken;

    public void setAccessToken(AccessTokenModel accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public AccessTokenModel getAccessToken() {
        return accessToken;
    }

    public String getUserToken() {
        return userToken;
    }
}
