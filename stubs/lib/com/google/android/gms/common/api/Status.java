/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Status, with only the members
 * this app and the other stand-ins call.
 */
package com.google.android.gms.common.api;

/**
 * A status code; 0 is success. A Status is its own Result (sign-out and revoke answer with one).
 */
public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
