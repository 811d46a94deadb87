/*
 * Builds the JSON body that fetches app configurations for doors using only userToken and
 * accessToken. Response returns the result code, apiName and a list of AppConfigForDoorModel in
 * data.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class RequestAppConfigForDoorList {
    public static class Request {

        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;

        public Request() {
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }

    public static class Response {

        @SerializedName("data")
        private List<AppConfigForDoorModel> data;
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
         * Returns the list Gson built, so changes to it show in this Response.
         */
        public List<AppConfigForDoorModel> getData() {
            return this.data;
        }
    }

}
