/*
 * Sends a tmpDoorKeyId with a new name and a periodFr and periodTo pair, plus the tokens. The
 * reply reports only the API name and a result code.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateTmpDoorKey {
	public static class Request {
		@SerializedName("userToken")
		private String userToken;
		@SerializedName("accessToken")
		private String accessToken;
		/**
		 * This is a primitive long, so a request built without calling setTmpDoorKeyId still sends
		 * 0 as the id.
		 */
		@SerializedName("tmpDoorKeyId")
		private long tmpDoorKeyId;
		@SerializedName("tmpDoorKeyName")
		private String tmpDoorKeyName;
		/**
		 * The period bounds are Strings forwarded without parsing, so their format and ordering
		 * are not checked here.
		 */
		@SerializedName("periodFr")
		private String periodFr;
		@SerializedName("periodTo")
		private String periodTo;
		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
		public void setTmpDoorKeyId(long tmpDoorKeyId) {
			this.tmpDoorKeyId = tmpDoorKeyId;
		}
		public void setPeriodFr(String periodFr) {
			this.periodFr = periodFr;
		}
		public void setPeriodTo(String periodTo) {
			this.periodTo = periodTo;
		}
		public void setTmpDoorKeyName(String tmpDoorKeyName) {
			this.tmpDoorKeyName = tmpDoorKeyName;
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
