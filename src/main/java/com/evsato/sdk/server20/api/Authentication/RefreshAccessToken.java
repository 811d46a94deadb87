/*
 * Defines the JSON body sent to refresh an access token and the JSON reply read back. Gson writes
 * and fills the private fields directly through their SerializedName keys, so the setters are the
 * only way callers shape the request and the getters the only way they read the reply.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.type.ResultType;

public class RefreshAccessToken {

    /**
     * Every field here is a String, so a setter that is never called leaves its field null, and
     * under Gson's default settings that key is left out of the body.
     */
    public static class Request {

        @SerializedName("clientId")
        private String clientId;

        @SerializedName("clientSecret")
        private String clientSecret;

        @SerializedName("refreshToken")
        private String refreshToken;

        @SerializedName("userToken")
        private String userToken;

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }

    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        @SerializedName("data")
        private RespAccessTokenModel data;

        public String getApiName() {
            return apiName;
        }

        /**
         * The raw int is converted on each call rather than stored as a ResultType; a reply with
         * no result key leaves it at 0, and 0 is what gets converted.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public RespAccessTokenModel getData() {
            return data;
        }
    }
}
