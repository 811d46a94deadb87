/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task, with only the members this
 * app calls.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * The result of an asynchronous call. Listeners are called on the main thread.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    @NonNull
    public abstract Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener);

    /**
     * As addOnSuccessListener(listener), but the listener is dropped once the activity is destroyed.
     */
    @NonNull
    public abstract Task<TResult> addOnSuccessListener(@NonNull Activity activity,
                                                       @NonNull OnSuccessListener<? super TResult> listener);

    /**
     * The listener is called if the task fails, and dropped once the activity is destroyed.
     */
    @NonNull
    public abstract Task<TResult> addOnFailureListener(@NonNull Activity activity,
                                                       @NonNull OnFailureListener listener);

    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener);
}
