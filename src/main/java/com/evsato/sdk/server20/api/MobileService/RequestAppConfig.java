/*
 * Builds the JSON body that fetches the app configuration tied to userToken and accessToken. Gson
 * fills Response with the result code, apiName and an AppConfigModel in data.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.type.ResultType;

public class RequestAppConfig {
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
        private AppConfigModel data;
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
         * Returns the AppConfigModel instance Gson built, without copying it.
         */
        public AppConfigModel getData() {
            return this.data;
        }
    }

}
