/*
 * Holds the JSON request and response bodies for listing door permissions. Unlike
 * RequestDoorPermissionsForDoor, Request sends no door id, only the access and user tokens. Gson
 * fills Response, whose getData returns a list of PermissionRelatedDataModel.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class RequestDoorPermissions {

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
         * Null rather than empty when the reply lacks a data key, so check it before iterating.
         */
        @SerializedName("data")
        private List<PermissionRelatedDataModel> data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public List<PermissionRelatedDataModel> getData() {
            return data;
        }
    }
}
