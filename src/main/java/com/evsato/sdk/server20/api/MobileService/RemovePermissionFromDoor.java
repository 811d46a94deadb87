/*
 * Builds the JSON body that takes one user's permission away from one door, sent with userToken
 * and accessToken. Response returns only apiName and the result code mapped through ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RemovePermissionFromDoor {
    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userIdToRemove")
        private long userIdToRemove;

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

        public void setUserIdToRemove(long userIdToRemove) {
            this.userIdToRemove = userIdToRemove;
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
         * Converts the stored code through ResultType.getType on each call.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }

    }

}
