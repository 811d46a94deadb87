/*
 * Fetches the bridges for the given user and access tokens; the request carries no bridge id. Gson
 * reads the reply's data array into a list of BridgeModel alongside the API name and result code.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class RequestBridgeList {

    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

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

        @SerializedName("data")
        private List<BridgeModel> data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        /**
         * Returns the list Gson built, or null if the reply has no data key; an empty JSON array
         * gives an empty list.
         */
        public List<BridgeModel> getData() {
            return data;
        }
    }
}
