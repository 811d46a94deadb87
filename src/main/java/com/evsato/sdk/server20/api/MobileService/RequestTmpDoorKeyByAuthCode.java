/*
 * Pairs a Gson-mapped request body, which carries a client id, a client secret and an auth code,
 * with the reply it is parsed into. The reply holds an API name, a numeric result and one
 * TmpDoorKeyModel. Callers fill the request through its setters, and Gson fills the response
 * fields by reflection, so they need no setters.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

public class RequestTmpDoorKeyByAuthCode {
	public static class Request {
		@SerializedName("clientId")
		private String clientId;
		@SerializedName("clientSecret")
		private String clientSecret;
		@SerializedName("authCode")
		private String authCode;
		public void setClientId(String clientId) {
			this.clientId = clientId;
		}
		public void setClientSecret(String clientSecret) {
			this.clientSecret = clientSecret;
		}
		public void setAuthCode(String authCode) {
			this.authCode = authCode;
		}
	}
	
	public static class Response {
		@SerializedName("apiName")
		private String apiName;
		@SerializedName("result")
		private int result;
		@SerializedName("data")
		private TmpDoorKeyModel data;
		
		public String getApiName() {
			return apiName;
		}
		/**
		 * Converts the stored int through ResultType.getType on every call. The int stays 0 if the
		 * reply had no result key.
		 */
		public ResultType getResultType() {
			return ResultType.getType(result);
		}
		public TmpDoorKeyModel getData() {
			return data;
		}
		
	}

}
