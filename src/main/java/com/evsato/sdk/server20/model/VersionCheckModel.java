/*
 * Holds the app version data that Gson maps from JSON, and decides whether the installed version
 * needs an update. currentVersion has no JSON key, so callers must call setCurrentVersion before
 * isVersionUpdate or isForceUpdate; otherwise parsing the null version throws
 * NullPointerException. Both checks call isNewerThan, which compares the major, minor and revision
 * numbers that parseVersionPart extracts. The server-check period getters turn "/Date(n)/" text
 * into longs.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionCheckModel implements Serializable {
    @SerializedName("os")
    private int os;
    @SerializedName("lastVersion")
    private String lastVersion;
    @SerializedName("minVersion")
    private String minVersion;
    @SerializedName("serverCheck")
    private boolean serverCheck;
    @SerializedName("serverCheckPeriodFrom")
    private String serverCheckPeriodFrom;
    @SerializedName("serverCheckPeriodTo")
    private String serverCheckPeriodTo;

    /**
     * Set only by callers through setCurrentVersion; Gson never fills it from the response.
     */
    private String currentVersion;

    public void setOs(int os) {
        this.os = os;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public void setServerCheck(boolean serverCheck) {
        this.serverCheck = serverCheck;
    }

    public void setServerCheckPeriodFrom(String serverCheckPeriodFrom) {
        this.serverCheckPeriodFrom = serverCheckPeriodFrom;
    }

    public void setServerCheckPeriodTo(String serverCheckPeriodTo) {
        this.serverCheckPeriodTo = serverCheckPeriodTo;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public int getOs() {
        return os;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public boolean isServerCheck() {
        return serverCheck;
    }

    public long getServerCheckPeriodFrom() {
        // "/Date(1500)/" gives 1500 and "" gives -1; any other leftover text makes Long.valueOf
        // throw NumberFormatException, and a null field throws NullPointerException.
        String target = serverCheckPeriodFrom.replace("/Date(", "").replace(")/", "");
        return target != null && !target.equals("") ? Long.valueOf(target) : -1;
    }

    public long getServerCheckPeriodTo() {
        String target = serverCheckPeriodTo.replace("/Date(", "").replace(")/", "");
        return target != null && !target.equals("") ? Long.valueOf(target) : -1;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public boolean isVersionUpdate() {
        return isNewerThan(lastVersion, currentVersion);
    }

    public boolean isForceUpdate() {
        return isNewerThan(minVersion, currentVersion);
    }

    private boolean isNewerThan(String serverVer, String localVer) {
        // The comparison is ordered: a higher major wins outright, an equal major defers to minor,
        // and equal major and minor defer to revision. So "1.3.0" over "1.2.9" is true, "1.1.9"
        // over "1.2.0" is false, and equal versions give false.
        int serverMajor = parseVersionPart(serverVer, 1);
        int serverMinor = parseVersionPart(serverVer, 2);
        int serverRevision = parseVersionPart(serverVer, 3);
        int localMajor = parseVersionPart(localVer, 1);
        int localMinor = parseVersionPart(localVer, 2);
        int localRevision = parseVersionPart(localVer, 3);

        /*
         * compare SERVER to LOCAL
         * 1. Compare MAJOR
         * 2. Compare MINOR
         * 3. Compare REVISION
         */
        if ((serverMajor == localMajor) && (serverMinor == localMinor) && (serverRevision > localRevision))
            return true;
        else if ((serverMajor == localMajor) && (serverMinor > localMinor))
            return true;
        else return serverMajor > localMajor;
    }

    private int parseVersionPart(String ver, int level) {
        String target = ver;
        // Skips level-1 dot-separated parts. When the string has fewer parts, indexOf returns -1
        // and substring(0) keeps the last part, so "1.2" reads as 1, 2, 2.
        for (int i = 0; i < level - 1; i++) {
            target = target.substring(target.indexOf(".") + 1);
        }
        if (target.indexOf(".") != -1)
            target = target.substring(0, target.indexOf("."));
        else {
            // A "(...)" suffix on the last part is cut off, so "1.2.3(45)" gives a revision of 3;
            // text that is not digits makes Integer.valueOf throw NumberFormatException.
            int endIdx = target.indexOf("(");
            target = target.substring(0, endIdx == -1 ? target.length() : endIdx);
        }

        return Integer.valueOf(target);
    }
}
