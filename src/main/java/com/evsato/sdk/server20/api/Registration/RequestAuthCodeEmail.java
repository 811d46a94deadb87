/*
 * Models the call that asks for a verification email. The Request carries client credentials, the
 * email address and a language code, and the Response returns only the API name and a result code.
 */
package com.evsato.sdk.server20.api.Registration;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

/**
 * SDK Registration API - 계정 생성을 위해 인증을 위한 메일 발송을 요청하기 위한 SDK API
 */
public class RequestAuthCodeEmail {
    /**
     * Every field is a String, so any field left unset stays null and is dropped from the JSON by
     * a default Gson instance.
     */
    public static class Request {
        @SerializedName("clientId")
        private String clientId;

        @SerializedName("clientSecret")
        private String clientSecret;

        @SerializedName("emailAddr")
        private String emailAddr;

        @SerializedName("languageCode")
        private String languageCode;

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

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }
    }

    /**
     * Returns no data; the outcome is the result code alone, converted on each getResultType call.
     */
    public static class Response {
        /**
         * 요청을 받은 API 명
         */
        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        Response() {
        }

        public String getApiName() { return apiName; }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}
