/*
 * Builds the JSON body that reports a single door action by a user, authenticated with userToken
 * and accessToken. It carries the action code, time, user name, door id, door name and btMac.
 * Callers fill Request through its setters and Gson serializes it. The reply is read into
 * Response, which exposes only apiName and the result code converted through ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class PutDoorActivityLog {
    public static class Request {

        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("actTime")
        private String actTime;
        @SerializedName("action")
        private int action;
        @SerializedName("userName")
        private String userName;
        @SerializedName("doorId")
        private long doorId;
        @SerializedName("doorName")
        private String doorName;
        @SerializedName("btMac")
        private String btMac;

        public Request() {
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setActTime(String actTime) {
            this.actTime = actTime;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setDoorName(String doorName) {
            this.doorName = doorName;
        }

        public void setBtMac(String btMac) {
            this.btMac = btMac;
        }
    }

    public static class Response {

        @SerializedName("result")
        private int result;
        @SerializedName("apiName")
        private String apiName;

        Response() {
        }

        public String getApiName() {
            return apiName;
        }

        /**
         * Maps the stored int through ResultType.getType on each call.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

}
