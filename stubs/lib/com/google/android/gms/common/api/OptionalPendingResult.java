/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.OptionalPendingResult, with
 * only the members this app calls.
 */
package com.google.android.gms.common.api;

/**
 * A PendingResult whose result may already be there (isDone), to be read at once with get().
 */
public abstract class OptionalPendingResult<R extends Result> extends PendingResult<R> {

    public abstract boolean isDone();

    public abstract R get();
}
