/*
 * Holds the JSON reply of an upload, filled by Gson from the keys apiName, result and data, or
 * through the setters when ImageUpload builds a failure reply itself.
 */
package com.evsato.sdk.server20.image;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class ImageUploadResponse {
    @SerializedName("apiName")
    private String apiName;

    @SerializedName("result")
    private int result;

    @SerializedName("data")
    private String data;

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }
    public void setResult(int result) {
        this.result = result;
    }
    public void setData(String data) { this.data = data; }

    public String getApiName() { return this.apiName; }
    /**
     * The stored int code is exposed only as a ResultType, converted on each call through
     * ResultType.getType.
     */
    public ResultType getResultType() { return ResultType.getType(this.result); }
    public String getData() { return this.data; }
}
