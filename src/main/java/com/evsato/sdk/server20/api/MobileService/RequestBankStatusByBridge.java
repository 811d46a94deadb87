/*
 * Builds the JSON body that asks for a status value for one door, given by doorId, with userToken
 * and accessToken. Response returns the result code, apiName and a long in data.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestBankStatusByBridge {
    public static class Request {

        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("doorId")
        private long doorId;

        public Request() {
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }
    }

    public static class Response {

        @SerializedName("data")
        private long data;
        @SerializedName("result")
        private int result;
        @SerializedName("apiName")
        private String apiName;

        Response() {
        }

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        /**
         * Returns the raw long. Check getResultType to tell a real value from the default 0.
         */
        public long getData() {
            return data;
        }
    }

}
