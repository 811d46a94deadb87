/*
 * Holds the JSON request and response bodies for fetching a passcode through a bridge for the user
 * given by userNo on a door. Request sends the tokens, doorId and userNo, and Response returns the
 * API name, a ResultType and a long data value.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestGetPasscodeByBridge {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("doorId")
        private long doorId;

        /**
         * Primitive int, so 0 is sent when setUserNo is never called; nothing here checks its
         * range.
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
    }


    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Read as a long; a missing key leaves 0.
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
