/*
 * Sends a password with the user and access tokens. Whether it was accepted is read only from the
 * converted result code, since the reply has no data field.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class VerifyPassword {
	public static class Request {
		@SerializedName("userToken")
		private String userToken;

		@SerializedName("accessToken")
		private String accessToken;
		@SerializedName("password")
		private String password;

		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}
	
	/**
	 * The reply holds just apiName and result, so getResultType is the only outcome signal.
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
