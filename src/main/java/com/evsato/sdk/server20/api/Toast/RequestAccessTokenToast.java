/*
 * Models the sign-in call that returns an access token. The Request holds client credentials,
 * account and password, a boxed phoneLocNum, and device details: os, appType, versions, a device
 * token, and the tManuf and tModel strings. The Response carries two payloads. data1 is
 * deserialized by Gson into a RespAccessTokenModel object, and data2 is a plain String. Both are
 * returned untouched by their getters.
 */
package com.evsato.sdk.server20.api.Toast;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.type.ResultType;

/**
 * Toast API - Access Token을 받아오기위한 SDK API
 */

public class RequestAccessTokenToast {
    public static class Request {
        @SerializedName("clientId")
        private String clientId;

        @SerializedName("clientSecret")
        private String clientSecret;

        /**
         * A boxed Integer, so it may be left null and dropped from the JSON by default Gson, while
         * os and appType are ints and always sent.
         */
        @SerializedName("phoneLocNum")
        private Integer phoneLocNum;

        @SerializedName("account")
        private String account;

        @SerializedName("password")
        private String password;

        /**
         * os and appType start at 0 and are written as 0 when their setters are not called.
         */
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

        @SerializedName("tManuf")
        private String tManuf;

        @SerializedName("tModel")
        private String tModel;

        public Request() {
        }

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

        /**
         * The setter names settManuf and settModel follow the field names tManuf and tModel.
         * Renaming them does not affect the JSON, which uses the annotation keys.
         */
        public void settManuf(String tManuf) {
            this.tManuf = tManuf;
        }

        public void settModel(String tModel) {
            this.tModel = tModel;
        }

    }


    public static class Response {
        /**
         * 요청을 받은 API 명
         */
        @SerializedName("apiName")
        private String apiName;

        /**
         * 결과값
         */
        @SerializedName("result")
        private int result;


        /**
         * Gson builds this object from a JSON object under "data1". It stays null when the reply
         * has no such key.
         */
        @SerializedName("data1")
        private RespAccessTokenModel data1;

        /**
         * A String taken from "data2"; null when absent.
         */
        @SerializedName("data2")
        private String data2;


        /**
         * Package-private; only Gson creates a Response.
         */
        Response() {
        }

        public String getApiName() { return apiName; }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        /**
         * Returns the deserialized model instance held by this Response.
         */
        public RespAccessTokenModel getData1() { return data1; }

        public String getData2() { return data2; }
    }
}
