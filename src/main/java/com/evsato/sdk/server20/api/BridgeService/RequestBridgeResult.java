/*
 * Looks up a result by command uid rather than bridge uid, using the user and access tokens. It
 * reads back the API name, a result code and a String in data, with Gson mapping every field
 * through its SerializedName key.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestBridgeResult {

    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        /**
         * Primitive long, sent as 0 if setCmdUid is never called.
         */
        @SerializedName("cmdUid")
        private long cmdUid;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setCmdUid(long cmdUid) {
            this.cmdUid = cmdUid;
        }
    }

    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Returned as the raw String from the reply, or null if the key is absent.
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
