/*
 * Holds the JSON request and response bodies for removing a passcode through a bridge. As in
 * RequestRemoveCardNoByBridge, Request names its target only by doorId and userNo. Gson fills
 * Response, whose getData returns the reply's data as a long.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestRemovePasscodeByBridge {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("doorId")
        private long doorId;

        /**
         * Primitive int, so the default 0 is sent when setUserNo is skipped.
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
         * A missing data key leaves 0, and a non-numeric one makes Gson fail to parse the reply.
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
