/*
 * Sends the user's profile data: password, name, gender, age, language code, agreement mask, phone
 * signature, phone location number, phone number and profile URL. The tokens go with it, and the
 * reply returns only the API name and a result code. Every optional numeric field is boxed, so it
 * can be left null. Under Gson's default settings a null is left out of the body rather than sent
 * as 0.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateMyUserInfo {
	public static class Request {
		@SerializedName("userToken")
		private String userToken;
		@SerializedName("accessToken")
		private String accessToken;
		/**
		 * setPassword stores the password as given and Gson writes it as a plain JSON string; no
		 * hashing happens in this class.
		 */
		@SerializedName("password")
		private String password;
		@SerializedName("name")
		private String name;
		/**
		 * gender, age, agreementMask and phoneLocNum are Integers. For example, skipping setAge
		 * leaves age null rather than 0.
		 */
		@SerializedName("gender")
		private Integer gender;
		@SerializedName("age")
		private Integer age;
		@SerializedName("languageCode")
		private String languageCode;
		/**
		 * The value is sent as a single integer exactly as passed. No bits are combined or checked
		 * here.
		 */
		@SerializedName("agreementMask")
		private Integer agreementMask;
		@SerializedName("phoneSignature")
		private String phoneSignature;
		@SerializedName("phoneLocNum")
		private Integer phoneLocNum;
		@SerializedName("phoneNum")
		private String phoneNum;
		@SerializedName("profileUrl")
		private String profileUrl;
		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setGender(Integer gender) {
			this.gender = gender;
		}
		public void setAge(Integer age) {
			this.age = age;
		}
		public void setLanguageCode(String languageCode) {
			this.languageCode = languageCode;
		}
		public void setAgreementMask(Integer agreementMask) {
			this.agreementMask = agreementMask;
		}
		public void setPhoneSignature(String phoneSignature) {
			this.phoneSignature = phoneSignature;
		}
		public void setPhoneLocNum(Integer phoneLocNum) {
			this.phoneLocNum = phoneLocNum;
		}
		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}
		public void setProfileUrl(String profileUrl) {
			this.profileUrl = profileUrl;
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
