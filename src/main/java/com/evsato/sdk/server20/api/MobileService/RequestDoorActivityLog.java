/*
 * Holds the JSON request and response bodies for fetching a door's activity log. Callers fill
 * Request through its setters, and Gson writes each field under its @SerializedName key. Gson
 * fills Response from the reply, and its getters return the API name, the result code mapped
 * through ResultType, and the DoorActivityLogModel list.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.DoorActivityLogModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class RequestDoorActivityLog {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        /**
         * Boxed Long, so it stays null until set; with Gson's default settings a null field is
         * left out of the JSON rather than sent as 0.
         */
        @SerializedName("seqNumTo")
        private Long seqNumTo;

        @SerializedName("endTime")
        private String endTime;

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("startTime")
        private String startTime;

        /**
         * Primitive int, so 0 is sent when setQueryCount is never called.
         */
        @SerializedName("queryCount")
        private int queryCount;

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

        public void setQueryCount(int queryCount) {
            this.queryCount = queryCount;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setSeqNumTo(Long seqNumTo) {
            this.seqNumTo = seqNumTo;
        }
    }



    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        @SerializedName("data")
        private List<DoorActivityLogModel> data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public List<DoorActivityLogModel> getData() {
            return data;
        }
    }
}
