/*
 * Models the call that asks for a verification SMS. It pairs a Request holding client credentials,
 * phone fields and a language code with a Response that gives the API name and a result code.
 */
package com.evsato.sdk.server20.api.Registration;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

/**
 * SDK Registration API - 계정 생성을 위해 인증을 위한 SMS 발송을 요청하기 위한 SDK API
 */
public class RequestAuthCodeSms {
    public static class Request {
        @SerializedName("clientId")
        private String clientId;

        @SerializedName("clientSecret")
        private String clientSecret;

        /**
         * Declared as a primitive int, so a Request whose setter was never called still sends
         * phoneLocNum as 0. In the existence-check requests the same key is an Integer and can be
         * omitted instead.
         */
        @SerializedName("phoneLocNum")
        private int phoneLocNum;

        @SerializedName("phoneNum")
        private String phoneNum;

        @SerializedName("languageCode")
        private String languageCode;

        /**
         * Setters may be called in any order; nothing is checked until the server answers.
         */
        public Request() {
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setPhoneLocNum(int phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }
    }

    /**
     * Same shape as the email variant: the API name and a result code, with no payload.
     */
    public static class Response {
        /**
         * 요청을 받은 API 명
         */
        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Package-private; Gson builds instances by reflection.
         */
        Response() {
        }

        public String getApiName() { return apiName; }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}
