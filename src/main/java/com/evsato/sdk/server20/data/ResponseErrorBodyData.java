/*
 * Holds an error response body as a numeric fault code and a message string, filled and read
 * through setters and getters.
 */
package com.evsato.sdk.server20.data;

public class ResponseErrorBodyData {
    private int faultCode;
    private String message;

    public int getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(int faultCode) {
        this.faultCode = faultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
