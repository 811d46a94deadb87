/*
 * Registers a bridge from a serial number and name under the user and access tokens, also sending
 * a push token. It reads back the API name, a result code and a BridgeModel. Gson maps each
 * private field through its SerializedName key in both directions.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.type.ResultType;

public class RegisterSwBridge {

    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("serialNo")
        private String serialNo;

        @SerializedName("name")
        private String name;

        /**
         * Left null if setPushToken is not called, and under Gson's default settings the pushToken
         * key is then omitted from the body.
         */
        @SerializedName("pushToken")
        private String pushToken;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPushToken(String pushToken) {
            this.pushToken = pushToken;
        }
    }

    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        @SerializedName("data")
        private BridgeModel data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        /**
         * Returns null if the reply omits the data key.
         */
        public BridgeModel getData() {
            return data;
        }
    }
}
