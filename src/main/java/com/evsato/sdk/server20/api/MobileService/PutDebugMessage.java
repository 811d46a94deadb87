/*
 * Builds the JSON body that sends one debug message, with its time, os code, message type, two
 * custom numbers and text, and reads back the result code and apiName. Callers fill Request
 * through its setters. Gson serializes it and later fills Response from the reply.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class PutDebugMessage {
    public static class Request {

        @SerializedName("msgTime")
        private String msgTime;
        @SerializedName("os")
        private int os;
        @SerializedName("msgType")
        private int msgType;
        @SerializedName("customDataInt32")
        private int customDataInt32;
        @SerializedName("customDataInt64")
        private long customDataInt64;
        @SerializedName("msg")
        private String msg;

        public Request() {
        }

        public void setMsgTime(String msgTime) {
            this.msgTime = msgTime;
        }


        public void setOs(int os) {
            this.os = os;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public void setCustomDataInt32(int customDataInt32) {
            this.customDataInt32 = customDataInt32;
        }

        public void setCustomDataInt64(long customDataInt64) {
            this.customDataInt64 = customDataInt64;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static class Response {

        @SerializedName("result")
        private int result;
        @SerializedName("apiName")
        private String apiName;

        /**
         * Gson can still call this package-private constructor through reflection when it builds
         * the response.
         */
        Response() {
        }

        public String getApiName() {
            return apiName;
        }

        /**
         * Converts the int result through ResultType.getType on each call.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

}
