/*
 * Decides whether the device looks rooted. isRooted ORs four checks: su and daemonsu files in
 * fixed directories, a test-keys build tag or a Superuser.apk file, and running su -c id when su
 * is found on PATH. Because || stops at the first true result, the su process is started only when
 * every earlier check finds nothing.
 */
package com.quavolio.evsato.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RootTool {

    public static boolean isRooted(){
        return hasBinary("su") || hasBinary("daemonsu") || hasTestKeysOrSuperuserApk() || isSuGranted();
    }

    private static boolean hasBinary(String command){
        String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/" };
        boolean result = false;
        // Every directory is checked without an early exit; result becomes true if the file exists
        // in any of them.
        for (String path : paths) {
            File f = new File(path + command);
            if (f.exists()) {
                result = true;
            }
        }
        return result;
    }

    private static boolean hasTestKeysOrSuperuserApk(){
        String tag = Build.TAGS;
        // Build.TAGS is null-checked, and a build signed with test keys counts as rooted without
        // looking for the apk.
        if (tag != null && tag.contains("test-keys")) {
            return true;
        } else {
            try{
                if (new File("/system/app/Superuser.apk").exists()) {
                    return true;
                }
            } catch (Throwable e) {
                // treated as not rooted
            }
        }
        return false;
    }

    private static boolean isSuInPath (){
        String pathStr = System.getenv("PATH");
        String[] paths = pathStr.split (":");
        boolean result = false;
        for (String path : paths)
        {
            // Each PATH entry split on ':' is probed for an su file, so a PATH of
            // "/sbin:/system/bin" checks /sbin/su and then /system/bin/su.
            File f = new File (path, "su");
            if (f.exists ())
            {
                result = true;
            }
        }
        return result;
    }

    private static boolean isSuGranted (){
        if (isSuInPath ()){
            boolean result = false;
            Process p = null;
            try
            {
                p = Runtime.getRuntime ().exec (new String [] { "su", "-c", "id" });
                BufferedReader in = new BufferedReader (new InputStreamReader (
                        p.getInputStream ()));

                String line = in.readLine ();
                // Only the first output line is read. A line such as "uid=0(root) gid=0(root)"
                // contains uid=0 and means su ran as root; no output or an exception leaves result
                // false.
                if ((line != null) && line.toLowerCase ().contains ("uid=0"))
                {
                    result = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (p != null)
                {
                    // The su process is destroyed in finally, on both the normal path and the
                    // exception path.
                    p.destroy ();
                }
            }
            return result;
        }
        else
        {
            return false;
        }

    }
}
