/*
 * Holds the JSON request and response bodies for setting a user's passcode on a door through a
 * bridge. Request adds passcode and userNo to the tokens and doorId, and
 * RequestSetPasscodeOldByBridge is the same without userNo. Gson fills Response, whose getData
 * returns a long.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestSetPasscodeByBridge {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("doorId")
        private long doorId;

        /**
         * Kept as a String, so it is sent exactly as given, leading zeros included; nothing here
         * checks its format.
         */
        @SerializedName("passcode")
        private String passcode;

        /**
         * Primitive int, so 0 is sent unless setUserNo is called.
         */
        @SerializedName("userNo")
        private int userNo;


        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setUserNo(int userNo) {
            this.userNo = userNo;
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
