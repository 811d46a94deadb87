/*
 * Sends a bridge uid with the user and access tokens and reads back the API name, a result code
 * and a long in data. Its field layout matches RequestBridgeReset and RequestBridgeInfo.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestDeviceOta {

    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        /**
         * Written as 0 if setBridgeUid is never called.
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

        /**
         * Primitive long: it reads as 0 when the reply has no data key.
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
