/*
 * Models the step that checks a code received by email. The Request pairs the email address with
 * the authCode the user typed, and the Response adds a String data field to the usual API name and
 * result code.
 */
package com.evsato.sdk.server20.api.Registration;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

/**
 * SDK Registration API - 계정 생성을 위해 인증을 위한 메일에 있는 인증코드를 확인하는 SDK API
 */
public class VerifyAuthCodeEmail {
    public static class Request {
        @SerializedName("clientId")
        private String clientId;

        @SerializedName("clientSecret")
        private String clientSecret;

        @SerializedName("emailAddr")
        private String emailAddr;

        /**
         * Sent as a String, so leading zeros or non-digit characters pass through unchanged.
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

        public void setEmailAddr(String emailAddr) {
            this.emailAddr = emailAddr;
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
         * Null unless the reply carries a string under "data"; read it only after checking
         * getResultType.
         */
        @SerializedName("data")
        private String data;

        Response() {
        }

        public String getApiName() { return apiName; }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        /**
         * Returns the stored String as received, without parsing it.
         */
        public String getData() {
            return data;
        }
    }
}
