/*
 * Sends a user token and an access token to the server for removal and reads back a reply holding
 * only the API name and a result code, with no data payload.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RemoveAccessToken {

    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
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

        /**
         * Maps the stored int through ResultType on each call; a reply with no result key arrives
         * here as 0.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}
