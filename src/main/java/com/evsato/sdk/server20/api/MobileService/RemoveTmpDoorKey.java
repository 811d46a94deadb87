/*
 * Builds the JSON body that deletes a temporary door key, given by tmpDoorKeyId, with userToken
 * and accessToken. Response carries only apiName and the result code mapped through ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RemoveTmpDoorKey {
    public static class Request {

        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("tmpDoorKeyId")
        private long tmpDoorKeyId;

        public Request() {
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setTmpDoorKeyId(long tmpDoorKeyId) {
            this.tmpDoorKeyId = tmpDoorKeyId;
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
         * Maps the result int on each call.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

}
