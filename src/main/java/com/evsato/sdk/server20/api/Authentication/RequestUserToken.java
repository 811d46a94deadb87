/*
 * Trades client credentials plus a token of a stated auth type, together with details of the
 * device and app, for a reply with a result code and two data values. Gson writes the Request
 * fields and fills the Response fields under their SerializedName keys. data1 comes back as a
 * plain String, and data2 as an int code that getData2 converts to AuthType on every call.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

public class RequestUserToken {

    public static class Request {

        @SerializedName("clientId")
        private String clientId;

        @SerializedName("clientSecret")
        private String clientSecret;

        /**
         * Primitive int, like os and appType, so each of these is sent as 0 when its setter is not
         * called, while the String fields stay null instead.
         */
        @SerializedName("authType")
        private int authType;

        @SerializedName("token")
        private String token;

        @SerializedName("os")
        private int os;

        @SerializedName("deviceToken")
        private String deviceToken;

        @SerializedName("appType")
        private int appType;

        @SerializedName("osVer")
        private String osVer;

        @SerializedName("appVer")
        private String appVer;

        @SerializedName("tModel")
        private String tModel;

        @SerializedName("tManuf")
        private String tManuf;

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        /**
         * Takes the raw int rather than an AuthType, so the value written is whatever the caller
         * passes; the reply reports its own auth type through getData2.
         */
        public void setAuthType(int authType) {
            this.authType = authType;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setOs(int os) {
            this.os = os;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public void setAppType(int appType) {
            this.appType = appType;
        }

        public void setOsVer(String osVer) {
            this.osVer = osVer;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
        }

        public void settModel(String tModel) {
            this.tModel = tModel;
        }

        public void settManuf(String tManuf) {
            this.tManuf = tManuf;
        }
    }

    public static class Response {

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        @SerializedName("data1")
        private String data1;

        @SerializedName("data2")
        private int data2;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public String getData1() {
            return data1;
        }

        /**
         * Converts on every call; a reply with no data2 key leaves 0, and 0 is what
         * AuthType.getType then receives.
         */
        public AuthType getData2() {
            return AuthType.getType(data2);
        }
    }
}
