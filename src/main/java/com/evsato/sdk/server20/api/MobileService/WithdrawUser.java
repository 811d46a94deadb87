/*
 * Sends only the user and access tokens. The reply's numeric result is exposed through
 * getResultType next to the API name.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class WithdrawUser {
	public static class Request {
		@SerializedName("userToken")
		private String userToken;

		@SerializedName("accessToken")
		private String accessToken;

		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
	}
	
	/**
	 * There is no data field, and Gson fills apiName and result by reflection.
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
