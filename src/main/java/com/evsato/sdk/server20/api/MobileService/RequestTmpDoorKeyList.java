/*
 * Builds a token-only request, and reads back a reply whose data key holds a list of
 * TmpDoorKeyModel entries next to the API name and the numeric result.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class RequestTmpDoorKeyList {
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
	
	public static class Response {
		@SerializedName("apiName")
		private String apiName;
		
		@SerializedName("result")
		private int result;
		
		@SerializedName("data")
		private List<TmpDoorKeyModel> data;
		
		public String getApiName() {
			return apiName;
		}
		public ResultType getResultType() {
			return ResultType.getType(result);
		}
		public List<TmpDoorKeyModel> getData() {
			return data;
		}
	}

}
