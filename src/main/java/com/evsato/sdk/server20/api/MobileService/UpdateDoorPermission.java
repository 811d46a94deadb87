/*
 * Builds a request that changes one target user's access to one door, identified by targetUserId
 * and doorId. It can carry a user type, a permission option, an activation flag, a log setting, a
 * period, an allowed time and an accessWeek string. The reply gives only the API name and a result
 * code. Unlike most request classes here, the ids and numbers are boxed types.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateDoorPermission {
	public static class Request {
		@SerializedName("userToken")
		private String userToken;
		@SerializedName("accessToken")
		private String accessToken;
		/**
		 * Being a Long, this field can stay null. Under Gson's default settings a null field is
		 * omitted from the JSON instead of being sent as 0, so the body holds only the values that
		 * were actually set.
		 */
		@SerializedName("targetUserId")
		private Long targetUserId;
		@SerializedName("doorId")
		private Long doorId;
		@SerializedName("userType")
		private Integer userType;
		@SerializedName("permOption")
		private Integer permOption;
		@SerializedName("userActivation")
		private Integer userActivation;
		@SerializedName("doorActLogConfig")
        private Integer doorActLogConfig;
		/**
		 * periodFr, periodTo and accessWeek are passed through as plain Strings, and no format is
		 * checked on this side.
		 */
		@SerializedName("periodFr")
        private String periodFr;
		@SerializedName("periodTo")
        private String periodTo;
		@SerializedName("allowedTime")
        private Integer allowedTime;
		@SerializedName("accessWeek")
        private String accessWeek;
		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
		public void setTargetUserId(Long targetUserId) {
			this.targetUserId = targetUserId;
		}
		public void setDoorId(Long doorId) {
			this.doorId = doorId;
		}
		public void setUserType(Integer userType) {
			this.userType = userType;
		}
		public void setPermOption(Integer permOption) {
			this.permOption = permOption;
		}
		public void setUserActivation(Integer userActivation) {
			this.userActivation = userActivation;
		}
		public void setDoorActLogConfig(Integer doorActLogConfig) {
            this.doorActLogConfig = doorActLogConfig;
		}
		public void setPeriodFr(String periodFr) {
            this.periodFr = periodFr;
		}
		public void setPeriodTo(String periodTo) {
            this.periodTo = periodTo;
		}
		public void setAllowedTime(Integer allowedTime) {
            this.allowedTime = allowedTime;
		}
		public void setAccessWeek(String accessWeek){
			this.accessWeek = accessWeek;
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
