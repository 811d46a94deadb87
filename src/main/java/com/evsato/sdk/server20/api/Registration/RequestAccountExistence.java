/*
 * Models the account-existence check. The Request carries the client id and secret plus an email
 * address and phone fields. The Response reports only the API name and a result code.
 */
package com.evsato.sdk.server20.api.Registration;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

/**
 * SDK Registration API - 계정의 존재 여부를 요청하기 위한 SDK API
 */
public class RequestAccountExistence {
    public static class Request {
        @SerializedName("clientId")
        private String clientId;

        @SerializedName("clientSecret")
        private String clientSecret;

        @SerializedName("emailAddr")
        private String emailAddr;

        /**
         * A boxed Integer, unlike the int used by the SMS requests. It can stay null, and a
         * default Gson instance then omits the key instead of sending 0.
         */
        @SerializedName("phoneLocNum")
        private Integer phoneLocNum;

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

        public void setEmailAddr(String emailAddr) {
            this.emailAddr = emailAddr;
        }

        public void setPhoneLocNum(Integer phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

    }

    /**
     * Has no data field. The whole answer is the result code, read through getResultType.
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
         * Package-private; instances come from Gson deserialization.
         */
        Response() {
        }

        public String getApiName() { return apiName; }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}
