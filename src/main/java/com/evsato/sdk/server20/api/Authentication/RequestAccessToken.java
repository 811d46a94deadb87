/*
 * Builds the login request that trades client credentials, account details and a description of
 * the device and app for an access token. It reads back a reply holding a RespAccessTokenModel
 * plus an authentication type code. Gson writes the private Request fields and fills the Response
 * fields by their SerializedName keys, so callers only set request values and read reply values.
 * The reply's two numeric codes become ResultType and AuthType values on each getter call.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

public class RequestAccessToken {

    public static class Request {

        @SerializedName("clientId")
        private String clientId;

        @SerializedName("clientSecret")
        private String clientSecret;

        /**
         * Boxed, unlike os and appType, so it stays null when unset and, under Gson's default
         * settings, is left out of the body instead of being sent as 0.
         */
        @SerializedName("phoneLocNum")
        private Integer phoneLocNum;

        @SerializedName("account")
        private String account;

        @SerializedName("password")
        private String password;

        /**
         * Primitive int: if setOs is never called, the body still carries 0 under this key.
         */
        @SerializedName("os")
        private int os;

        @SerializedName("deviceToken")
        private String deviceToken;

        /**
         * Also primitive, so an unset app type goes out as 0.
         */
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

        public void setPhoneLocNum(Integer phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setPassword(String password) {
            this.password = password;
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
        private RespAccessTokenModel data1;

        /**
         * Kept as the raw int from the reply; a missing data2 key leaves 0, which getData2 then
         * passes to AuthType.getType.
         */
        @SerializedName("data2")
        private int data2;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        public RespAccessTokenModel getData1() {
            return data1;
        }

        public AuthType getData2 () {
            return AuthType.getType(data2);
        }
    }
}
