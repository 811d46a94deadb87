/*
 * Sends an app type and an os value, both plain ints with no tokens, and reads a reply holding one
 * VersionCheckModel beside the API name and the result code.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.VersionCheckModel;
import com.evsato.sdk.server20.type.ResultType;

public class RequestVersionCheck {
    public static class Request {
        /**
         * Both request fields are primitives, so a value that was never set is still sent as 0.
         */
        @SerializedName("appType")
        private int appType;
        @SerializedName("os")
        private int os;

        public void setOs(int os) {
            this.os = os;
        }

        public void setAppType(int appType) {
            this.appType = appType;
        }
    }

    public static class Response {
        @SerializedName("apiName")
        private String apiName;
        @SerializedName("result")
        private int result;
        @SerializedName("data")
        private VersionCheckModel data;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public VersionCheckModel getData() {
            return data;
        }

    }

}
