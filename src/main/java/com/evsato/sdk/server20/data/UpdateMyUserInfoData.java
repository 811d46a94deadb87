/*
 * Collects user profile fields for an update: password, name, gender, age, language, agreement
 * bitmask, phone signature, phone number and profile URL. Every field starts as null, and the
 * numeric ones are boxed Integer, so a field whose setter was never called reads as null rather
 * than zero or an empty string. Setters store values exactly as given, with no checks.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class UpdateMyUserInfoData implements Serializable {
    private String password = null;
    private String name = null;
    /**
     * Boxed so that a null value, meaning nothing was set, stays distinct from zero.
     */
    private Integer gender = null;
    private Integer age = null;
    private String languageCode = null;
    /**
     * Stored as passed; this class reads none of its bits.
     */
    private Integer agreementMask = null;
    private String phoneSignature = null;
    private Integer phoneLocNum = null;
    private String phoneNum = null;
    private String profileUrl = null;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setLanguageCode(String lang) {
        this.languageCode = lang;
    }

    public void setAgreementMask(Integer maskValue) {
        this.agreementMask = maskValue;
    }

    public void setPhoneSignature(String phoneSign) {
        this.phoneSignature = phoneSign;
    }

    public void setPhoneLocNum(Integer locNum) {
        this.phoneLocNum = locNum;
    }

    public void setPhoneNum(String phone) {
        this.phoneNum = phone;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getAge() {
        return age;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Integer getAgreementMask() {
        return agreementMask;
    }

    public String getPhoneSignature() {
        return phoneSignature;
    }

    public Integer getPhoneLocNum() {
        return phoneLocNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getProfileUrl() {
        return profileUrl;
    }
}
