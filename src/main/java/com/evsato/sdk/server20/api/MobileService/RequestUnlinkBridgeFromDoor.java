/*
 * Sends a door id with the user and access tokens. The reply reports only an API name and a
 * numeric result, converted on demand into a ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestUnlinkBridgeFromDoor {
	public static class Request {
		@SerializedName("userToken")
		private String userToken;
		@SerializedName("accessToken")
		private String accessToken;
		@SerializedName("doorId")
		private long doorId;
		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
		public void setDoorId(long doorId) {
			this.doorId = doorId;
		}
	}
	
	/**
	 * There is no data field, so the outcome can be read only through getResultType.
	 */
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
