/*
 * Sends a door id, a name and a latitude and longitude pair with the user and access tokens. The
 * reply holds only the API name and a result code that getResultType converts.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateDoorInfo {
	public static class Request {
		@SerializedName("userToken")
		private String userToken;
		@SerializedName("accessToken")
		private String accessToken;
		@SerializedName("doorId")
		private long doorId;
		@SerializedName("name")
		private String name;
		/**
		 * The coordinates are Strings, so they go out as JSON strings in whatever format the
		 * caller supplied, not as numbers.
		 */
		@SerializedName("locLat")
		private String locLat;
		@SerializedName("locLong")
		private String locLong;
		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
		public void setDoorId(long doorId) {
			this.doorId = doorId;
		}
		public void setLocLat(String locLat) {
			this.locLat = locLat;
		}
		public void setLocLong(String locLong) {
			this.locLong = locLong;
		}
		public void setName(String name) {
			this.name = name;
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
