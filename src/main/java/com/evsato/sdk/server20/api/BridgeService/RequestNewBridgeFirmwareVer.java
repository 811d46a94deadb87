/*
 * Sends a bridge uid with the user and access tokens and reads back the API name, a result code
 * and a String in data, which is passed through without parsing. Gson maps each field by its
 * SerializedName key.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestNewBridgeFirmwareVer {

    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        /**
         * Primitive long, sent as 0 when not set.
         */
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

        @SerializedName("data")
        private String data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        /**
         * Returns null when the reply has no data key.
         */
        public String getData() {
            return data;
        }
    }
}
