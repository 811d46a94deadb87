/*
 * Holds a new-user registration: auth type, an external service token, email and phone signatures,
 * account and password, language, name, gender, age, an agreement bitmask, phone number and photo
 * URL. The auth type is kept as an int. setAuthType accepts either that int or an AuthType, which
 * it turns into the int with AuthType.getValue, and the getters read it back both ways. Every
 * other field is a plain setter and getter pair with no checks.
 */
package com.evsato.sdk.server20.data;

import com.evsato.sdk.server20.type.AuthType;

import java.io.Serializable;

public class RegisterUserData implements Serializable {
    private int authType; // refer to AuthType.getValue
    private String extServiceAccessToken;
    private String emailSignature;
    private String phoneSignature;
    private String account;
    private String password;
    private String languageCode;
    private String name;
    /**
     * gender and age read as zero until they are set, since they are primitive ints.
     */
    private int gender;
    private int age;
    /**
     * Stored exactly as passed to setAgreementMask; this class reads none of its bits.
     */
    private int agreementMask;
    private int phoneLocNum;
    private String phoneNum;
    private String photoUrl;

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setAuthType(AuthType authType) {
        this.authType = AuthType.getValue(authType);
    }

    public void setExtServiceAccessToken(String aToken) {
        this.extServiceAccessToken = aToken;
    }

    public void setEmailSignature(String email) {
        this.emailSignature = email;
    }

    public void setPhoneSignature(String phoneSign) {
        this.phoneSignature = phoneSign;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLanguageCode(String lang) {
        this.languageCode = lang;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAgreementMask(int maskValue) {
        this.agreementMask = maskValue;
    }

    public void setPhoneLocNum(int locNum) {
        this.phoneLocNum = locNum;
    }

    public void setPhoneNum(String phone) {
        this.phoneNum = phone;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Returns the stored int unchanged, for callers that need the raw code rather than the
     * AuthType.
     */
    public int getAuthTypeSrc() {
        return authType;
    }

    /**
     * Converts the stored int with AuthType.getType on every call; nothing is cached, so a later
     * setAuthType shows up at once.
     */
    public AuthType getAuthType() {
        return AuthType.getType(authType);
    }

    public String getExtServiceAccessToken() {
        return extServiceAccessToken;
    }

    public String getEmailSignature() {
        return emailSignature;
    }

    public String getPhoneSignature() {
        return phoneSignature;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getAgreementMask() {
        return agreementMask;
    }

    public int getPhoneLocNum() {
        return phoneLocNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
