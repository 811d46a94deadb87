/*
 * Builds the JSON body that takes an added user off a door, naming the user by phoneNum and
 * phoneLocNum instead of an id, and sent with userToken and accessToken. Response returns only
 * apiName and the result code mapped through ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

// 사용자 제거
public class RemoveUserAddition {
    public static class Request {

        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("phoneNum")
        private String phoneNum;

        @SerializedName("phoneLocNum")
        private int phoneLocNum;

        @SerializedName("doorId")
        private long doorId;

        public Request() {
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setPhoneLocNum(int phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

    }

    public static class Response {

        @SerializedName("result")
        private int result;

        @SerializedName("apiName")
        private String apiName;

        Response() {
        }

        public String getApiName() {
            return apiName;
        }

        /**
         * Converts the stored code through ResultType.getType on each call.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }

    }

}
