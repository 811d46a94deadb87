/*
 * Builds the JSON body for registering a door: the door lock id, a name and a location, sent with
 * userToken and accessToken. Gson serializes Request from its setter-filled fields and fills
 * Response, which returns the result code, apiName and a long in data.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RegisterDoor {
    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("doorLockId")
        private long doorLockId;

        @SerializedName("name")
        private String name;

        @SerializedName("locLat")
        private String locLat;

        @SerializedName("locLong")
        private String locLong;

        public Request() {
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorLockId(long doorLockId) {
            this.doorLockId = doorLockId;
        }

        public void setLocLat(String locLat) {
            this.locLat = locLat;
        }

        public void setLocLong(String locLong) {
            this.locLong = locLong;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class Response {

        /**
         * data is a primitive long, so a reply without a data key leaves it at 0, the same as a
         * returned 0.
         */
        @SerializedName("data")
        private long data;

        @SerializedName("result")
        private int result;

        @SerializedName("apiName")
        private String apiName;

        Response() {
        }

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            // Converts the result code through ResultType.getType on each call.
            return ResultType.getType(result);
        }

        /**
         * Returns the raw long from the reply. Check getResultType to tell a real value from the
         * default 0.
         */
        public long getData() {
            return this.data;
        }

    }

}
