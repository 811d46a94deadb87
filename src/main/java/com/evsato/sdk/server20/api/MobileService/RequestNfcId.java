/*
 * Holds the JSON request and response bodies for fetching an NFC id for a user. Request sends the
 * tokens and a numeric userId, and Response returns the id as a String in data along with the API
 * name and a ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestNfcId {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        /**
         * Primitive long, so 0 is sent when setUserId is never called.
         */
        @SerializedName("userId")
        private long userId;


        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }
    }



    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Null when the reply has no data key.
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
