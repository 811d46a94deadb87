/*
 * Holds the JSON request and response bodies for removing a card number through a bridge. Request
 * picks the entry by doorId and userNo and does not send the card number itself. Response exposes
 * the API name, a ResultType and a long data value.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestRemoveCardNoByBridge {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("doorId")
        private long doorId;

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
    }


    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Left at 0 when the reply has no data key.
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
