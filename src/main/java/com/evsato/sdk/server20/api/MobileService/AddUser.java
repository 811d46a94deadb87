/*
 * Carries the request and reply bodies of the add-user call: the caller fills Request through its
 * setters, Gson writes each field under its @SerializedName key, and Gson later fills Response
 * from the server's JSON. Request has no getters, so its values leave only through serialization.
 * Response has no setters, so its values arrive only through deserialization.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class AddUser {

    public static class Request {

        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("phoneNum")
        private String phoneNum;
        @SerializedName("phoneLocNum")
        private int phoneLocNum;
        @SerializedName("doorId")
        private long doorId;
        @SerializedName("userType")
        private int userType;
        @SerializedName("periodFr")
        private String periodFr;
        @SerializedName("periodTo")
        private String periodTo;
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

    public static class Response {

        @SerializedName("result")
        private int result;
        @SerializedName("apiName")
        private String apiName;

        /**
         * The constructor is package-private, so outside this package only Gson, which can call a
         * no-argument constructor of any access through reflection, creates responses.
         */
        Response() {
        }

        public String getApiName() {
            return apiName;
        }

        /**
         * Maps the raw result code through ResultType.getType on each call instead of storing a
         * converted value.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

}
