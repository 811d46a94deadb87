/*
 * Models the call that grants a guest access to a door. The Request is authenticated by userToken
 * and accessToken, names the guest by phone, targets one door by its long id and sets the access
 * window. The Response carries only the API name and a result code.
 */
package com.evsato.sdk.server20.api.Toast;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

/**
 * Toast API - 게스트 유저가 권한을 주기 위한 SDK API
 */

public class AddUserToast{
    /**
     * Unlike the registration requests, it carries no clientId or clientSecret; the two tokens
     * take their place.
     */
    public static class Request
    {
        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("phoneLocNum")
        private int phoneLocNum;

        @SerializedName("phoneNum")
        private String phoneNum;

        /**
         * A long, so door ids beyond the int range fit. A Request whose setter is never called
         * sends doorId as 0.
         */
        @SerializedName("doorId")
        private long doorId;

        @SerializedName("userType")
        private int userType;

        /**
         * periodFr and periodTo are plain Strings; their format is not checked here and goes to
         * the server unchanged.
         */
        @SerializedName("periodFr")
        private String periodFr;

        @SerializedName("periodTo")
        private String periodTo;

        /**
         * allowedTime and userType are primitive ints and are always written, as 0 when unset.
         * accessWeek is a String and is left out when null under default Gson settings.
         */
        @SerializedName("allowedTime")
        private int allowedTime;

        @SerializedName("accessWeek")
        private String accessWeek;

        public Request() {
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setPhoneLocNum(int phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public void setPeriodFr(String periodFr) {
            this.periodFr = periodFr;
        }

        public void setPeriodTo(String periodTo) {
            this.periodTo = periodTo;
        }

        public void setAllowedTime(int allowedTime) {
            this.allowedTime = allowedTime;
        }

        public void setAccessWeek(String accessWeek) {
            this.accessWeek = accessWeek;
        }

    }

    /**
     * Gives no payload; success or failure is read only through getResultType.
     */
    public static class Response {
        /**
         * 요청을 받은 API 명
         */
        @SerializedName("apiName")
        private String apiName;

        /**
         * 이 API가 실행된 결과값
         */
        @SerializedName("result")
        private int result;

        /**
         * Package-private; Gson creates it during deserialization.
         */
        Response() {
        }

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}
