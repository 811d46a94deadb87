/*
 * Holds the JSON request and response bodies for assigning a card number to a user on a door
 * through a bridge. Request sends the tokens, doorId, userNo and cardNo. Gson fills Response,
 * whose getData returns the reply's data as a long.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestSetCardNoByBridge {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("doorId")
        private long doorId;

        /**
         * Primitive int, so 0 goes out when setUserNo is never called.
         */
        @SerializedName("userNo")
        private int userNo;

        /**
         * A String, so the card number is sent exactly as given, leading zeros included. With
         * Gson's default settings a null leaves the key out.
         */
        @SerializedName("cardNo")
        private String cardNo;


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

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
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
