/*
 * Serializable pair of an OTP key and its time, both kept as strings, filled by Gson from the keys
 * otpKey and otpKeyTime.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OtpKeyModel implements Serializable {
    @SerializedName("otpKey")
    private String otpKey;

    @SerializedName("otpKeyTime")
    private String otpKeyTime;

    public void setOtpKey(String otpKey) { this.otpKey = otpKey; }

    public void setOtpKeyTime(String otpKeyTime) { this.otpKeyTime = otpKeyTime; }

    public String getOtpKey() { return this.otpKey; }

    public String getOtpKeyTime() { return this.otpKeyTime;  }

}
