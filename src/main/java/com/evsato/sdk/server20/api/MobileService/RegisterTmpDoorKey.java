/*
 * Builds the JSON body for creating a temporary door key: the door, a key name and a periodFr to
 * periodTo window, with userToken and accessToken. Gson serializes Request from its setter-filled
 * fields, then fills Response with the result code, apiName and a TmpDoorKeyModel in data.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

public class RegisterTmpDoorKey {
    public static class Request {

        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("tmpDoorKeyName")
        private String tmpDoorKeyName;
        @SerializedName("doorId")
        private long doorId;
        @SerializedName("periodFr")
        private String periodFr;
        @SerializedName("periodTo")
        private String periodTo;

        public Request() {
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setPeriodFr(String periodFr) {
            this.periodFr = periodFr;
        }

        public void setPeriodTo(String periodTo) {
            this.periodTo = periodTo;
        }

        public void setTmpDoorKeyName(String tmpDoorKeyName) {
            this.tmpDoorKeyName = tmpDoorKeyName;
        }
    }

    public static class Response {

        /**
         * data is null whenever the reply has no data key, so getData can return null.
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

        /**
         * Maps the result int through ResultType.getType on each call.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public TmpDoorKeyModel getData() {
            return this.data;
        }
    }
}
