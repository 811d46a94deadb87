/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener.
 */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/**
 * Called with a Task once it has finished.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
