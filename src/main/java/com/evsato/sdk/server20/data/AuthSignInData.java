/*
 * Carries sign-in details through plain setters and getters: auth type, email, name, token, photo
 * URL, expiration time and a server client id. The auth type is stored only as an int. The
 * AuthType overload of setAuthType stores the value that AuthType.getValue returns, so both
 * setters fill the same field and getAuthType returns that int.
 */
package com.evsato.sdk.server20.data;

import com.evsato.sdk.server20.type.AuthType;

import java.io.Serializable;

public class AuthSignInData implements Serializable {
    private int authType;
    private String email;
    private String name;
    private String token;
    private String photoUrl;
    /**
     * Reads as zero until setExpirationTime is called, since long fields default to zero.
     */
    private long expirationTime;
    private String googleServerClientId;

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setAuthType(AuthType authType) {
        this.authType = AuthType.getValue(authType);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setGoogleServerClientId(String googleServerClientId) {
        this.googleServerClientId = googleServerClientId;
    }

    public int getAuthType() {
        return authType;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public String getGoogleServerClientId() {
        return googleServerClientId;
    }
}
