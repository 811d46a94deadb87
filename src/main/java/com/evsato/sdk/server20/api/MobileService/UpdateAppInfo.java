/*
 * Reports client details to the server: the tokens, an os number, a device token, an app type and
 * the strings osVer, appVer, tManuf and tModel. The reply gives back only an API name and a result
 * code. Each setter stores its argument as is, with no validation.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateAppInfo {
	public static class Request {
		@SerializedName("userToken")
		private String userToken;
		@SerializedName("accessToken")
		private String accessToken;
		/**
		 * os and appType are ints, so if unset they are sent as 0. The String fields stay null
		 * instead, and under Gson's default settings a null is left out of the JSON.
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
		/**
		 * The JSON keys match the field names exactly. The matching setters are spelled settManuf
		 * and settModel.
		 */
		@SerializedName("tManuf")
		private String tManuf;
		@SerializedName("tModel")
		private String tModel;
		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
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
		public void settManuf(String tManuf) {
			this.tManuf = tManuf;
		}
		public void settModel(String tModel) {
			this.tModel = tModel;
		}
	}
	
	public static class Response {
		@SerializedName("apiName")
		private String apiName;
		@SerializedName("result")
		private int result;
		public String getApiName() {
			return apiName;
		}
		public ResultType getResultType() {
			return ResultType.getType(result);
		}
	}
}
