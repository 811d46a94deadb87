/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (the outcome of
 * connecting a GoogleApiClient), with only the members this app calls.
 */
package com.google.android.gms.common;

/**
 * The result of a connection attempt: an error code, where SUCCESS (0) means connected.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
