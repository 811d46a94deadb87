/*
 * Holds the JSON request and response bodies for opening a door through a bridge. Request adds an
 * openDuration to the tokens and door id, and Response exposes the API name, a ResultType and a
 * long data value.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestDoorOpenByBridge {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        /**
         * Primitive int, so 0 is sent when setOpenDuration is never called.
         */
        @SerializedName("openDuration")
        private int openDuration;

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

        public void setOpenDuration(int openDuration) {
            this.openDuration = openDuration;
        }
    }


    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Left at 0 when the reply carries no data key.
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
