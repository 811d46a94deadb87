/*
 * Holds the JSON request and response bodies for fetching the current user's details. Request
 * carries only the access and user tokens. Gson fills Response, whose getData returns a UserModel
 * and whose getResultType maps the int result through ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

public class RequestMyUserInfo {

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

        @SerializedName("result")
        private int result;

        /**
         * Stays null when the reply omits data, so callers should test for null.
         */
        @SerializedName("data")
        private UserModel data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public UserModel getData() {
            return data;
        }
    }

}
