/*
 * Holds the JSON bodies for the sign-up call as Gson-mapped objects. The caller fills a Request
 * through its setters, and Gson writes it out under the keys given in the @SerializedName
 * annotations. Renaming a Java field therefore leaves the wire format alone, while editing an
 * annotation changes it. The Response is filled by Gson from the reply and is read only through
 * its getters. Request has setters and no getters, so calling code can build one but not read it
 * back.
 */
package com.evsato.sdk.server20.api.Registration;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

/**
 * SDK Registration API  - 회원 가입
 */

public class RegisterUser {
    /**
     * Mixes String fields, which stay null until set, with int fields (authType, gender, age,
     * agreementMask, phoneLocNum), which start at 0. With a default Gson instance, null Strings
     * are left out of the JSON, but the ints are always written. An int that is never set
     * therefore reaches the server as 0, not as a missing key.
     */
    public static class Request {
        @SerializedName("clientId")
        private String clientId;

        @SerializedName("clientSecret")
        private String clientSecret;

        @SerializedName("authType")
        private int authType;

        @SerializedName("extServiceAccessToken")
        private String extServiceAccessToken;

        @SerializedName("emailSignature")
        private String emailSignature;

        @SerializedName("phoneSignature")
        private String phoneSignature;

        @SerializedName("account")
        private String account;

        @SerializedName("password")
        private String password;

        @SerializedName("languageCode")
        private String languageCode;

        @SerializedName("name")
        private String name;

        @SerializedName("gender")
        private int gender;

        @SerializedName("age")
        private int age;

        @SerializedName("agreementMask")
        private int agreementMask;

        @SerializedName("phoneLocNum")
        private int phoneLocNum;

        @SerializedName("phoneNum")
        private String phoneNum;

        public Request() {
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setAuthType(int authType) {
            this.authType = authType;
        }

        public void setExtServiceAccessToken(String extServiceAccessToken) {
            this.extServiceAccessToken = extServiceAccessToken;
        }

        public void setEmailSignature(String emailSignature) {
            this.emailSignature = emailSignature;
        }

        public void setPhoneSignature(String phoneSignature) {
            this.phoneSignature = phoneSignature;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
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

        public void setAgreementMask(int agreementMask) {
            this.agreementMask = agreementMask;
        }

        public void setPhoneLocNum(int phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }
    }

    public static class Response {
        /**
         * 요청을 받은 API 명
         */
        @SerializedName("apiName")
        private String apiName;

        /**
         * 이 API가 실행된 결과값
         */
        @SerializedName("result")
        private int result;

        /**
         * Gson fills this only from a JSON string under "data"; it stays null when the reply has
         * no such key.
         */
        @SerializedName("data")
        private String data;


        /**
         * Package-private, so code outside this package never builds a Response; Gson creates it
         * by reflection during deserialization.
         */
        Response() {
        }

        public String getApiName() { return apiName; }

        /**
         * Converts the raw code through ResultType.getType on every call rather than storing the
         * result, so the int itself stays private and callers work with ResultType values.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public String getData() { return data; }
    }
}
