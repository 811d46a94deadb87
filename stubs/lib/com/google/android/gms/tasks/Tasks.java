/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Tasks: makes the finished tasks
 * that the other stand-ins (location, Firebase) hand back.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

/**
 * Tasks that are finished from the start.
 */
public final class Tasks {

    private Tasks() {
    }

    /**
     * A task that has succeeded with the given result; each listener added is posted to the main
     * looper, as the real tasks post theirs.
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new DoneTask<>(result);
    }

    private static final class DoneTask<TResult> extends Task<TResult> {
        private final TResult result;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        DoneTask(TResult result) {
            this.result = result;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public TResult getResult() {
            return result;
        }

        @NonNull
        @Override
        public Task<TResult> addOnSuccessListener(@NonNull final OnSuccessListener<? super TResult> listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
            return this;
        }

        @NonNull
        @Override
        public Task<TResult> addOnSuccessListener(@NonNull final Activity activity,
                                                  @NonNull final OnSuccessListener<? super TResult> listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isDestroyed()) {
                        listener.onSuccess(result);
                    }
                }
            });
            return this;
        }

        /**
         * A task that has succeeded never calls its failure listeners.
         */
        @NonNull
        @Override
        public Task<TResult> addOnFailureListener(@NonNull Activity activity,
                                                  @NonNull OnFailureListener listener) {
            return this;
        }

        @NonNull
        @Override
        public Task<TResult> addOnCompleteListener(@NonNull final OnCompleteListener<TResult> listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(DoneTask.this);
                }
            });
            return this;
        }
    }
}
