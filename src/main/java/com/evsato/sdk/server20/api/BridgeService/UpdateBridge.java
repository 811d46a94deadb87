/*
 * Sends a new name for the bridge with the given uid, authorised by the user and access tokens,
 * and reads back the API name and a result code. Gson maps the fields through their SerializedName
 * keys.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateBridge {

    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        /**
         * Primitive long, so it is written as 0 if setBridgeUid is not called, while an unset name
         * stays null.
         */
        @SerializedName("bridgeUid")
        private long bridgeUid;

        @SerializedName("name")
        private String name;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setBridgeUid(long bridgeUid) {
            this.bridgeUid = bridgeUid;
        }

        public void setName(String name) {
            this.name = name;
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

        /**
         * Converts the stored int on each call; it is 0 when the reply lacks a result key.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}
