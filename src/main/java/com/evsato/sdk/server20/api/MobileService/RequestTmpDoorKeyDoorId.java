/*
 * Defines a request that sends a user token, an access token and a tmpDoorKeyId, and a response
 * that Gson fills with an API name, a numeric result and one TmpDoorKeyModel.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

public class RequestTmpDoorKeyDoorId {
	public static class Request {
		@SerializedName("accessToken")
		private String accessToken;
		/**
		 * This is a primitive long, so an id that was never set is still sent as 0 rather than
		 * left out of the JSON.
		 */
		@SerializedName("tmpDoorKeyId")
		private long tmpDoorKeyId;
		@SerializedName("userToken")
		private String userToken;
		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
		public void setTmpDoorKeyId(long tmpDoorKeyId) {
			this.tmpDoorKeyId = tmpDoorKeyId;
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
		public ResultType getResultType() {
			return ResultType.getType(result);
		}
		/**
		 * Returns null when the reply carries no data key.
		 */
		public TmpDoorKeyModel getData() {
			return data;
		}
		
	}

}
