/*
 * Holds the JSON request and response bodies for fetching a door lock's details. Request carries
 * the tokens plus a lock id and a serial number, and either of the last two may be left unset.
 * Gson fills Response, whose getData returns a DoorLockModel.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.type.ResultType;

public class RequestDoorLockInfo {

    public static class Request {

        /**
         * Boxed Long rather than long, so it can stay null when only serialNum is set. With Gson's
         * default settings null fields are left out of the JSON, so neither this key nor serialNum
         * is sent unless it is given a non-null value.
         */
        @SerializedName("doorLockId")
        private Long doorLockId;

        @SerializedName("serialNum")
        private String serialNum;

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;


        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorLockId(Long doorLockId) {
            this.doorLockId = doorLockId;
        }

        public void setSerialNum(String serialNum) {
            this.serialNum = serialNum;
        }
    }
    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        @SerializedName("data")
        private DoorLockModel data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public DoorLockModel getData() {
            return data;
        }
    }
}
