/*
 * Holds the JSON request and response bodies for reading a door's status through a bridge. Request
 * sends the two tokens and the door id. Gson fills Response, and getData returns the reply's data
 * as a long.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestDoorStatusByBridge {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("doorId")
        private long doorId;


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

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Primitive long, so a reply without data yields 0. A reply whose data is not numeric
         * makes Gson fail to parse the reply.
         */
        @SerializedName("data")
        private long data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public long getData() {
            return data;
        }
    }
}
