/*
 * Holds the JSON request and response bodies for sending passcode1Time to a door through a bridge.
 * Unlike RequestSetPasscodeByBridge, Request carries the tokens, doorId and the passcode1Time
 * string but no userNo. Response exposes the API name, a ResultType and a long data value.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestSet1TimePasscodeByBridge {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("doorId")
        private long doorId;

        /**
         * Sent as given, with no check here on its length or characters. With Gson's default
         * settings a null value leaves the key out.
         */
        @SerializedName("passcode1Time")
        private String passcode1Time;


        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setPasscode1Time(String passcode1Time) {
            this.passcode1Time = passcode1Time;
        }
    }


    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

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
