/*
 * Asks about a bridge by its serial number rather than by uid, using the user and access tokens.
 * It reads back the API name, a result code and a String data value, with Gson mapping each field
 * through its SerializedName key.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestBridgeExistance {

    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("serialNo")
        private String serialNo;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }
    }

    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Kept exactly as the String in the reply with no parsing, and null when the reply has no
         * data key.
         */
        @SerializedName("data")
        private String data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public String getData() {
            return data;
        }
    }
}
