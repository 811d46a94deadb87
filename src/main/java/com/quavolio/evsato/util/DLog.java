/*
 * Logging wrappers under one tag that write only when BaseApplication.DEBUG is true, prefixing
 * each message with the calling file and method.
 */
package com.quavolio.evsato.util;

import android.util.Log;

import com.quavolio.evsato.BaseApplication;

public class DLog {

    static final String TAG = "EvsaTo";

    /**
     * The message is built inside the check, so with DEBUG off the stack walk is skipped too.
     */
    public static final void e(String message) {
        if (BaseApplication.DEBUG) {
            message = buildLogMsg(message);
            Log.e(TAG, message);
        }
    }

    public static final void w(String message) {
        if (BaseApplication.DEBUG) {
            message = buildLogMsg(message);
            Log.w(TAG, message);
        }
    }

    public static final void i(String message) {
        if (BaseApplication.DEBUG) {
            message = buildLogMsg(message);
            Log.i(TAG, message);
        }
    }

    public static final void d(String message) {
        if (BaseApplication.DEBUG) {
            message = buildLogMsg(message);
            Log.d(TAG, message);
        }
    }

    public static final void v(String message) {
        if (BaseApplication.DEBUG) {
            message = buildLogMsg(message);
            Log.v(TAG, message);
        }
    }

    public static String buildLogMsg(String message) {

        // Index 4 steps past the stack-trace frames, buildLogMsg and the e/w/i/d/v wrapper to
        // reach the code that called the wrapper; calling buildLogMsg directly reports a different
        // frame.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];

        StringBuilder builder = new StringBuilder();

        // Example: a call from method bar in Foo.java gives "[Foo::bar]" followed by the message.
        builder.append("[")
                .append(caller.getFileName().replace(".java", ""))
                .append("::")
                .append(caller.getMethodName())
                .append("]")
                .append(message);

        String logMsg = builder.toString();

        return logMsg;
    }
}
