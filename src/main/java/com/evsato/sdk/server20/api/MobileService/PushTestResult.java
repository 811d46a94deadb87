/*
 * Holds the JSON body that reports a push test message, keyed by msgUid, with app and device
 * details that Gson serializes under the @SerializedName keys. The Response class has no fields,
 * so nothing from the reply is kept.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;

public class PushTestResult {
    public static class Request {

        @SerializedName("msgUid")
        private long msgUid;
        @SerializedName("extData")
        private String extData;
        @SerializedName("os")
        private int os;
        @SerializedName("appVer")
        private String appVer;
        @SerializedName("osVer")
        private String osVer;
        @SerializedName("tVendor")
        private String tVendor;
        @SerializedName("tModel")
        private String tModel;

        public Request() {
        }

        public void setMsgUid(long msgUid) {
            this.msgUid = msgUid;
        }

        public void setExtData(String extData) {
            this.extData = extData;
        }

        public void setOs(int os) {
            this.os = os;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
        }

        public void setOsVer(String osVer) {
            this.osVer = osVer;
        }

        /**
         * The setter is named set plus the field name unchanged, so its spelling follows tVendor
         * exactly, and the same holds for settModel.
         */
        public void settVendor(String tVendor) {
            this.tVendor = tVendor;
        }

        public void settModel(String tModel) {
            this.tModel = tModel;
        }
    }

    /**
     * With no fields declared, Gson maps no keys into this class, so a caller can learn only that
     * a reply was parsed, not its result code.
     */
    public static class Response {
        Response() {
        }
    }

}
