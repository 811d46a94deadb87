/*
 * Sends a bridge uid with the user and access tokens and reads back the API name, a result code
 * and a single long value in data. Gson maps the private fields by their SerializedName keys.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestBridgeInfo {

    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("bridgeUid")
        private long bridgeUid;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setBridgeUid(long bridgeUid) {
            this.bridgeUid = bridgeUid;
        }
    }

    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Primitive long, so a reply without a data key reads as 0 and cannot be told apart from a
         * real 0.
         */
        @SerializedName("data")
        private long data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public long getData() {
            return data;
        }
    }
}
