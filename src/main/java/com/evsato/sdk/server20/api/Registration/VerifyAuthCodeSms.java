/*
 * Models the step that checks a code received by SMS. The Request identifies the phone by
 * phoneLocNum and phoneNum and adds the authCode, and the Response returns the API name, a result
 * code and a String data field.
 */
package com.evsato.sdk.server20.api.Registration;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

/**
 * SDK Registration API - 계정 생성을 위해 SMS로 받은 인증코드를 확인하는 SDK API
 */
public class VerifyAuthCodeSms {
    public static class Request {
        @SerializedName("clientId")
        private String clientId;

        @SerializedName("clientSecret")
        private String clientSecret;

        /**
         * A primitive int, so if setPhoneLocNum is never called the JSON still contains
         * phoneLocNum with the value 0.
         */
        @SerializedName("phoneLocNum")
        private int phoneLocNum;

        @SerializedName("phoneNum")
        private String phoneNum;

        /**
         * Kept as a String, so the code is passed through exactly as entered.
         */
        @SerializedName("authCode")
        private String authCode;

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

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }
    }


    public static class Response {
        /**
         * 요청을 받은 API 명
         */
        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;


        /**
         * Stays null when the reply has no "data" string; its content is returned as-is by
         * getData.
         */
        @SerializedName("data")
        private String data;

        /**
         * Package-private; only Gson deserialization creates a Response.
         */
        Response() {
        }

        public String getApiName() { return apiName; }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public String getData() {
            return data;
        }
    }
}
