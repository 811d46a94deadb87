/*
 * Holds the JSON request and response bodies for fetching server environment settings. Request
 * carries only the access and user tokens. Gson fills Response, whose getData returns a
 * ServerEnvModel and whose getResultType maps the int result through ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.ServerEnvModel;
import com.evsato.sdk.server20.type.ResultType;

public class RequestServerEnv {

    public static class Request {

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
    }


    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        /**
         * Kept as the raw int; only getResultType exposes it.
         */
        @SerializedName("result")
        private int result;

        /**
         * Stays null when the reply has no data key.
         */
        @SerializedName("data")
        private ServerEnvModel data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public ServerEnvModel getData() {
            return data;
        }
    }
}
