/*
 * Carries per-door settings keyed by doorId along with the user and access tokens. They are two
 * parallel groups of ints, smart-open and magic-touch, each with a use flag and range, duration,
 * sensitivity and notify values. The reply exposes only the API name and the result code. All
 * settings are primitives, so every key is written on each call, and any setter that was skipped
 * sends 0.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateAppConfigForDoor {
	public static class Request {
		@SerializedName("userToken")
		private String userToken;
		@SerializedName("accessToken")
		private String accessToken;
		@SerializedName("doorId")
		private long doorId;
		/**
		 * The settings fields are package-private, so classes in this package can bypass the
		 * setters. Gson serializes them the same way either way.
		 */
		@SerializedName("useSmartOpen")
		int useSmartOpen;
		/**
		 * The JSON key is smartOpenRange, while the field and its setter are named smartOpenRage.
		 * Only the annotation decides what the server sees, so renaming the field leaves the wire
		 * format unchanged.
		 */
		@SerializedName("smartOpenRange")
		int smartOpenRage;
		@SerializedName("smartOpenDuration")
		int smartOpenDuration;
		@SerializedName("smartOpenSensitivity")
		int smartOpenSensitivity;
		@SerializedName("smartOpenNotify")
		int smartOpenNotify;
		/**
		 * The magic-touch fields mirror the smart-open fields one for one, in the same order: use
		 * flag, range, duration, sensitivity, notify.
		 */
		@SerializedName("useMagicTouch")
		int useMagicTouch;
		@SerializedName("magicTouchRange")
		int magicTouchRange;
		@SerializedName("magicTouchDuration")
		int magicTouchDuration;
		@SerializedName("magicTouchSensitivity")
		int magicTouchSensitivity;
		@SerializedName("magicTouchNotify")
		int magicTouchNotify;
		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
		public void setDoorId(long doorId) {
			this.doorId = doorId;
		}
		public void setUseSmartOpen(int useSmartOpen) {
			this.useSmartOpen = useSmartOpen;
		}
		/**
		 * The name differs from the JSON key, but this setter is what fills the smartOpenRange
		 * value.
		 */
		public void setSmartOpenRage(int smartOpenRage) {
			this.smartOpenRage = smartOpenRage;
		}
		public void setSmartOpenDuration(int smartOpenDuration) {
			this.smartOpenDuration = smartOpenDuration;
		}
		public void setSmartOpenSensitivity(int smartOpenSensitivity) {
			this.smartOpenSensitivity = smartOpenSensitivity;
		}
		public void setSmartOpenNotify(int smartOpenNotify) {
			this.smartOpenNotify = smartOpenNotify;
		}
		public void setUseMagicTouch(int useMagicTouch) {
			this.useMagicTouch = useMagicTouch;
		}
		public void setMagicTouchRange(int magicTouchRange) {
			this.magicTouchRange = magicTouchRange;
		}
		public void setMagicTouchDuration(int magicTouchDuration) {
			this.magicTouchDuration = magicTouchDuration;
		}
		public void setMagicTouchSensitivity(int magicTouchSensitivity) {
			this.magicTouchSensitivity = magicTouchSensitivity;
		}
		public void setMagicTouchNotify(int magicTouchNotify) {
			this.magicTouchNotify = magicTouchNotify;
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
