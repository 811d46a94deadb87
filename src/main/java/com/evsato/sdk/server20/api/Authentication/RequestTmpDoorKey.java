/*
 * Sends client credentials with an authorization code and reads back the API name, a result code
 * and a TmpDoorKeyModel. Gson maps each private field through its SerializedName key in both
 * directions.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

public class RequestTmpDoorKey {

    public static class Request {

        @SerializedName("clientId")
        private String clientId;

        @SerializedName("clientSecret")
        private String clientSecret;

        @SerializedName("authCode")
        private String authCode;

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }
    }

    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Gson leaves this null when the reply has no data key, so getData can return null even
         * when a result code is present.
         */
        @SerializedName("data")
        private TmpDoorKeyModel data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public TmpDoorKeyModel getData() {
            return data;
        }
    }
}
