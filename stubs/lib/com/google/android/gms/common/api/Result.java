/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Result.
 */
package com.google.android.gms.common.api;

/**
 * The result of a call made through a GoogleApiClient.
 */
public interface Result {
    Status getStatus();
}
