/*
 * Holds the JSON request and response bodies for setting a door passcode through a bridge. Unlike
 * RequestSetPasscodeByBridge, it sends no userNo. Request sends the tokens, doorId and passcode,
 * and Gson fills Response, whose getters return the API name, a ResultType and a long data value.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestSetPasscodeOldByBridge {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("doorId")
        private long doorId;

        /**
         * Sent as given; with Gson's default settings a null passcode leaves the key out of the
         * JSON.
         */
        @SerializedName("passcode")
        private String passcode;


        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setPasscode(String passcode) {
            this.passcode = passcode;
        }
    }


    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Left at 0 if the reply has no data key.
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
