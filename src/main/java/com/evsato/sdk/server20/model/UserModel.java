/*
 * Holds a user's profile as Gson maps it from JSON: account details, language, name, gender, age,
 * a profile URL, an agreement mask and phone fields. Each setter and getter simply assigns or
 * returns its field, with no checks, conversion or change tracking.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserModel implements Serializable {
    @SerializedName("userId")
    private long userId;
    @SerializedName("account")
    private String account;
    /**
     * The int fields, such as accountStop, gender and age, stay 0 when their keys are absent,
     * while the String fields stay null.
     */
    @SerializedName("accountStop")
    private int accountStop;
    @SerializedName("language")
    private String language;
    @SerializedName("name")
    private String name;
    @SerializedName("gender")
    private int gender;
    @SerializedName("age")
    private int age;
    @SerializedName("profileUrl")
    private String profileUrl;
    /**
     * Stored and returned as a whole int; this class reads no individual bits from it.
     */
    @SerializedName("agreementMask")
    private int agreementMask;
    /**
     * The phone is kept as an int and a String, the same pair of fields that
     * PermissionRelatedDataModel and UserAdditionModel hold.
     */
    @SerializedName("phoneLocalNum")
    private int phoneLocalNum;
    @SerializedName("phoneNum")
    private String phoneNum;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountStop(int accountStop) {
        this.accountStop = accountStop;
    }

    public void setLanguage(String language) {
        this.language = language;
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

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setAgreementMask(int agreementMask) {
        this.agreementMask = agreementMask;
    }

    public void setPhoneLocalNum(int phoneLocalNum) {
        this.phoneLocalNum = phoneLocalNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public long getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public int getAccountStop() {
        return accountStop;
    }

    public String getLanguage() {
        return language;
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

    public String getProfileUrl() {
        return profileUrl;
    }

    public int getAgreementMask() {
        return agreementMask;
    }

    public int getPhoneLocalNum() {
        return phoneLocalNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
