/*
 * Holds the JSON request and response bodies for fetching one door's details. Request names the
 * door by id alongside the access and user tokens. Gson fills Response, whose getData returns the
 * DoorModel and whose getResultType maps the int result through ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.DoorModel;
import com.evsato.sdk.server20.type.ResultType;

public class RequestDoorInfo {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        /**
         * Primitive long, so an unset id goes out as 0.
         */
        @SerializedName("doorId")
        private long doorId;


        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }
    }


    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        /**
         * Stays null when the reply has no data key.
         */
        @SerializedName("data")
        private DoorModel data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public DoorModel getData() {
            return data;
        }
    }
}
