/*
 * Builds the JSON body that asks for an OTP key for one door, identified by doorId and sent with
 * userToken and accessToken. Gson fills Response with the result code, apiName and an OtpKeyModel
 * in data.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.OtpKeyModel;
import com.evsato.sdk.server20.type.ResultType;

public class RegisterOtpKey {
    public static class Request {

        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("doorId")
        private long doorId;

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
    }

    public static class Response {

        @SerializedName("data")
        private OtpKeyModel data;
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
         * Returns the OtpKeyModel instance Gson built, without copying it.
         */
        public OtpKeyModel getData() {
            return this.data;
        }
    }

}
