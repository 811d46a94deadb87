/*
 * Models the call that removes a guest's access to a door. The Request carries the caller's two
 * tokens, the guest's phone fields and the door id, and the Response gives the API name and a
 * result code. Its phone and door fields match those of AddUserToast but without the period, time
 * and week settings.
 */
package com.evsato.sdk.server20.api.Toast;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

/**
 * Toast API - 게스트 유저가 권한을 제거하는 SDK API
 */

public class RemoveUserAdditionToast {
    public static class Request
    {
        @SerializedName("userToken")
        private String userToken;

        @SerializedName("accessToken")
        private String accessToken;

        /**
         * A primitive int, written as 0 if never set.
         */
        @SerializedName("phoneLocNum")
        private int phoneLocNum;

        @SerializedName("phoneNum")
        private String phoneNum;

        /**
         * A long like in AddUserToast, so ids must match what was used when the access was
         * granted.
         */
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

    /**
     * No payload; the caller learns the outcome from getResultType alone.
     */
    public static class Response {
        /**
         * 요청을 받은 API 명
         */
        @SerializedName("apiName")
        private String apiName;

        /**
         * 이 API가 실행된 결과값
         */
        @SerializedName("result")
        private int result;

        /**
         * Package-private; instances come from Gson deserialization.
         */
        Response() {
        }

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

    }
}
