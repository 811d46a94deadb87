/*
 * Sends a reset request for the bridge with the given uid, authorised by the user and access
 * tokens, and reads back the API name, a result code and a long in data.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestBridgeReset {

    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        /**
         * Primitive long, written as 0 when setBridgeUid is not called.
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
         * Also primitive, so an absent data key leaves 0, which looks the same as a real 0 in the
         * reply.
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
