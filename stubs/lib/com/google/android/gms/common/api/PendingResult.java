/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult, with only the
 * members this app calls.
 */
package com.google.android.gms.common.api;

/**
 * A result that a call through a GoogleApiClient hands back.
 */
public abstract class PendingResult<R extends Result> {

    /**
     * Blocks until the result is there and returns it.
     */
    public abstract R await();

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
