/*
 * Builds the JSON body that removes a door by doorId, sent with userToken and accessToken.
 * Response holds only apiName and the result code mapped through ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RemoveDoor {
    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("doorId")
        private long doorId;

        public Request() {
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }
    }

    public static class Response {

        @SerializedName("result")
        private int result;

        @SerializedName("apiName")
        private String apiName;

        Response() {
        }

        public String getApiName() {
            return apiName;
        }

        /**
         * Maps the stored int through ResultType.getType on each call.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }

    }

}
