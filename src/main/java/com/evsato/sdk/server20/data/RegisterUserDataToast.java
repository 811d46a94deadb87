/*
 * Holds registration fields keyed by a user UUID instead of an auth type: phone signature, account
 * and password, language, name, gender, age, agreement bitmask, phone number and photo URL. Each
 * field has a plain setter and getter with no checks or conversion. The int fields read as zero
 * and the strings as null until they are set. The UUID accessors are named setUserUUID and
 * getUserUUID, while the field is userUuid.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class RegisterUserDataToast implements Serializable {
    private String userUuid;
    private String phoneSignature;
    private String account;
    private String password;
    private String languageCode;
    private String name;
    private int gender;
    private int age;
    /**
     * Stored as passed; no bit of it is read in this class.
     */
    private int agreementMask;
    private int phoneLocNum;
    private String phoneNum;
    private String photoUrl;

    /**
     * Accepts any string; nothing here checks that it has UUID form.
     */
    public void setUserUUID(String userUuid) {
        this.userUuid = userUuid;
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

    public String getUserUUID() {
        return userUuid;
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
