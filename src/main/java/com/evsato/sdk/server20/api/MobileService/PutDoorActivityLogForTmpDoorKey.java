/*
 * Builds the JSON body that reports a door action made with a temporary door key. Unlike the user
 * log, it authenticates with clientId and clientSecret and names the actor by tmpDoorKeyName.
 * Callers fill Request through its setters and Gson serializes it. Response is filled by Gson and
 * returns the result code, apiName and a TmpDoorKeyModel in data.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

public class PutDoorActivityLogForTmpDoorKey {
    public static class Request {

        @SerializedName("clientId")
        private String clientId;
        @SerializedName("clientSecret")
        private String clientSecret;
        @SerializedName("actTime")
        private String actTime;
        @SerializedName("action")
        private int action;
        @SerializedName("tmpDoorKeyName")
        private String tmpDoorKeyName;
        @SerializedName("doorId")
        private long doorId;
        @SerializedName("doorName")
        private String doorName;
        @SerializedName("btMac")
        private String btMac;

        public Request() {
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setActTime(String actTime) {
            this.actTime = actTime;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setTmpDoorKeyName(String tmpDoorKeyName) {
            this.tmpDoorKeyName = tmpDoorKeyName;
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

        /**
         * data stays null when the reply has no data key. Checking getResultType first avoids
         * acting on a missing model.
         */
        @SerializedName("data")
        private TmpDoorKeyModel data;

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
            return ResultType.getType(result);
        }

        /**
         * Returns the same model instance Gson built, so changes made through it are seen by every
         * later caller of this Response.
         */
        public TmpDoorKeyModel getData() {
            return this.data;
        }
    }

}
