/*
 * Logs to the Android log under one tag, but only when the running app is marked debuggable; each
 * of e, w, i, d and v checks that flag afresh through the PackageManager on every call. Each
 * message is prefixed by buildLogMsg with the caller's file and method name, read from the current
 * thread's stack trace.
 */
package com.evsato.sdk.server20.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DLog {
    final static String TAG = "EvsaTo";

    /**
     * Reads FLAG_DEBUGGABLE from this app's own ApplicationInfo and returns false if the package
     * lookup fails.
     */
    public static boolean isDebuggable(Context context){
        boolean debuggable = false;

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            /*debuggable variable will remain false*/
        }

        return debuggable;
    }
    public final static void e(Context context, String msg){
        if(isDebuggable(context)){
            Log.e(TAG, buildLogMsg(msg));
        }
    }

    public final static void w(Context context, String msg){
        if(isDebuggable(context)){
            Log.w(TAG, buildLogMsg(msg));
        }
    }

    public final static void i(Context context, String msg){
        if(isDebuggable(context)){
            Log.i(TAG, buildLogMsg(msg));
        }
    }

    public final static void d(Context context, String msg){
        if(isDebuggable(context)){
            Log.d(TAG, buildLogMsg(msg));
        }
    }

    public final static void v(Context context, String msg){
        if(isDebuggable(context)){
            Log.v(TAG, buildLogMsg(msg));
        }
    }

    /**
     * Builds the prefix from one stack frame; for a caller in Foo.java, method bar, message "x",
     * the result is "[Foo::bar]x".
     */
    public static String buildLogMsg(String message) {
        // Index 4 assumes buildLogMsg is reached through one of the level methods, so the frame is
        // that method's caller; a direct call reports a frame one level higher.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(ste.getFileName().replace(".java", ""));
        sb.append("::");
        sb.append(ste.getMethodName());
        sb.append("]");
        sb.append(message);

        return sb.toString();
    }
}
