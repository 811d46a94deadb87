/*
 * Models the call that edits the signed-in user's profile. The Request is authenticated by
 * userToken and accessToken. Every other field is a reference type: String or boxed Integer. With
 * a default Gson instance, any field left null is omitted, so the JSON carries only the values
 * that were set. The Response gives the API name and a result code.
 */
package com.evsato.sdk.server20.api.Toast;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

/**
 * Toast API - 사용자의 정보를 수정하는 SDK API
 */

public class UpdateMyUserInfoToast {
    public static class Request {
        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("password")
        private String password;

        @SerializedName("name")
        private String name;

        /**
         * gender, age, agreementMask and phoneLocNum are Integer, not int as in the sign-up
         * requests. An unset value stays null instead of being sent as 0.
         */
        @SerializedName("gender")
        private Integer gender;

        @SerializedName("age")
        private Integer age;

        @SerializedName("languageCode")
        private String languageCode;

        @SerializedName("agreementMask")
        private Integer agreementMask;

        @SerializedName("phoneSignature")
        private String phoneSignature;

        @SerializedName("phoneLocNum")
        private Integer phoneLocNum;

        @SerializedName("phoneNum")
        private String phoneNum;

        /**
         * profileUrl appears only in this request among these files; it is sent as given, without
         * checking.
         */
        @SerializedName("profileUrl")
        private String profileUrl;

        public Request() {
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Passing null clears the value held in the Request, so the key is left out of the JSON
         * again.
         */
        public void setGender(Integer gender) {
            this.gender = gender;
        }

        public void setAge(Integer age) {
            this.age = age;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }

        public void setAgreementMask(Integer agreementMask) {
            this.agreementMask = agreementMask;
        }

        public void setPhoneSignature(String phoneSignature) {
            this.phoneSignature = phoneSignature;
        }

        public void setPhoneLocNum(Integer phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setProfileUrl(String profileUrl) {
            this.profileUrl = profileUrl;
        }
    }

    /**
     * Returns no updated profile; the caller learns the outcome only from getResultType.
     */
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
         * Package-private; only Gson deserialization creates a Response.
         */
        Response() {
        }

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

    }
}
