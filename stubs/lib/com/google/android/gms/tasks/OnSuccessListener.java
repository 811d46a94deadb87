/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.OnSuccessListener.
 */
package com.google.android.gms.tasks;

/**
 * Called with the result of a Task that succeeded.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
