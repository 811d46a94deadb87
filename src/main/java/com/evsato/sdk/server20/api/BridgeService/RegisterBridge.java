/*
 * Registers a bridge by serial number and name under the caller's user and access tokens. It reads
 * back the API name, a result code and a BridgeModel. Gson writes and fills the private fields by
 * their SerializedName keys, so the setters and getters are the only access.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.type.ResultType;

public class RegisterBridge {

    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("serialNo")
        private String serialNo;

        @SerializedName("name")
        private String name;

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
    }

    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Null when the reply carries no data key, so getData can return null even while a result
         * code is present.
         */
        @SerializedName("data")
        private BridgeModel data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public BridgeModel getData() {
            return data;
        }
    }
}
