/*
 * Replaces a bridge's push token, naming the bridge by serial number and sending both the old and
 * the new token. Unlike the other bridge requests it carries no user or access token. The reply
 * holds only the API name and a result code.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateSwBridgePushToken {

    public static class Request {

        @SerializedName("serialNo")
        private String serialNo;

        /**
         * The JSON key comes from the annotation, not from the field or setter name, so this value
         * is sent as oldPushToken.
         */
        @SerializedName("oldPushToken")
        private String olePushToken;

        @SerializedName("newPushToken")
        private String newPushToken;

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public void setOlePushToken(String olePushToken) {
            this.olePushToken = olePushToken;
        }

        public void setNewPushToken(String newPushToken) {
            this.newPushToken = newPushToken;
        }
    }

    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}
