/*
 * Holds the JSON request and response bodies for listing the permissions of one door. It matches
 * RequestDoorPermissions except that Request also sends a doorId. Response returns the same list
 * of PermissionRelatedDataModel together with the API name and a ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class RequestDoorPermissionsForDoor {

    public static class Request {

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        /**
         * Primitive long, so 0 is sent when no door is set.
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
         * Null when the reply has no data key.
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
