/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.OnFailureListener.
 */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/**
 * Called with the exception of a Task that failed.
 */
public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
