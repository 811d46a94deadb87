/*
 * Serializes the user and access tokens with a favorite door id and a set of integer flags and
 * widget settings. The reply carries only an API name and a result code. Each setter writes
 * exactly one field with no checking. Gson reads the fields directly, so the JSON holds whatever
 * values are present at serialization time.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateAppConfig {
	public static class Request {
		@SerializedName("userToken")
		private String userToken;
		@SerializedName("accessToken")
		private String accessToken;
		/**
		 * Every setting field is a primitive, so each key is always written. A setting whose
		 * setter was never called goes out as 0, which looks exactly like an explicit 0.
		 */
		@SerializedName("favDoorId")
		private long favDoorId;
		@SerializedName("useFingerprint")
		private int useFingerprint;
		@SerializedName("useNoti")
		private int useNoti;
		/**
		 * These four fields have no private modifier, so code in the same package can assign them
		 * directly as well as through the setters. Gson maps them the same way either way.
		 */
		@SerializedName("useNotiBarWidget")
		int useNotiBarWidget;
		@SerializedName("notiBarWidgetType")
		int notiBarWidgetType;
		@SerializedName("notiBarWidgetBackColorType")
		int notiBarWidgetBackColorType;
		@SerializedName("useSmartNfc")
		int useSmartNfc;
		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
		public void setFavDoorId(long favDoorId) {
			this.favDoorId = favDoorId;
		}
		public void setUseFingerprint(int useFingerprint) {
			this.useFingerprint = useFingerprint;
		}
		public void setUseNoti(int useNoti) {
			this.useNoti = useNoti;
		}
		public void setUseNotiBarWidget(int useNotiBarWidget) {
			this.useNotiBarWidget = useNotiBarWidget;
		}
		/**
		 * The capitalization differs from the field name, but the method still writes
		 * notiBarWidgetType.
		 */
		public void setNotibarWidgetType(int notiBarWidgetType) {
			this.notiBarWidgetType = notiBarWidgetType;
		}
		public void setNotiBarWidgetBackColorType(int notiBarWidgetBackColorType) {
			this.notiBarWidgetBackColorType = notiBarWidgetBackColorType;
		}
		public void setUseSmartNfc(int useSmartNfc) {
			this.useSmartNfc = useSmartNfc;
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
