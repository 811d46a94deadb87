/*
 * Models a sign-up variant keyed by a userUUID. Compared with RegisterUser, its Request drops
 * password, authType, emailSignature and extServiceAccessToken and adds userUUID, while keeping
 * the profile fields and phone fields. The Response matches RegisterUser's: API name, result code
 * and a String data field. Request objects are filled through setters and written to JSON by Gson
 * under the annotated keys.
 */
package com.evsato.sdk.server20.api.Toast;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

/**
 * Toast API - 회원 가입
 */

public class RegisterUserToast {
    /**
     * Strings left unset stay null and are omitted by a default Gson instance. The ints gender,
     * age, agreementMask and phoneLocNum are always sent, as 0 when unset.
     */
    public static class Request {
        @SerializedName("clientId")
        private String clientId;

        @SerializedName("clientSecret")
        private String clientSecret;

        @SerializedName("userUUID")
        private String userUUID;

        /**
         * phoneSignature is the only signature field here; the email signature present in
         * RegisterUser does not exist in this request.
         */
        @SerializedName("phoneSignature")
        private String phoneSignature;

        @SerializedName("account")
        private String account;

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

        public void setUserUUID(String userUUID) {
            this.userUUID = userUUID;
        }

        public void setPhoneSignature(String phoneSignature) {
            this.phoneSignature = phoneSignature;
        }

        public void setAccount(String account) {
            this.account = account;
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
         * Holds whatever string the reply puts under "data", or null when that key is absent.
         */
        @SerializedName("data")
        private String data;


        /**
         * Package-private, so callers obtain a Response only through Gson.
         */
        Response() {
        }

        public String getApiName() { return apiName; }

        /**
         * Looks the code up through ResultType.getType on each call; the raw int is never exposed.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public String getData() { return data; }
    }
}
