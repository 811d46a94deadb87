/*
 * Holds one door permission entry as Gson maps it from JSON, and tracks edits through a changed
 * flag that each tracked setter recomputes and isChanged reads and clears. Each setter compares
 * the new value with the stored one and overwrites the flag, so a caller who sets several fields
 * and checks once learns only about the last setter call. Most getters return stored values, but
 * some convert them: the BLE MAC string gains colons, the eKey long becomes a 12-digit hex string,
 * "/Date(n)/" periods become longs, and the latitude and longitude strings become an android
 * Location.
 */
package com.evsato.sdk.server20.model;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Locale;

public class PermissionRelatedDataModel implements Serializable {
    @SerializedName("doorId")
    private long doorId;
    @SerializedName("doorLockId")
    private long doorLockId;
    /**
     * Stored without separators; getBleMac needs at least 12 characters here unless the value is
     * empty or the text "null".
     */
    @SerializedName("bleMac")
    private String bleMac = "";
    /**
     * Kept as a long; getEKey turns its low six bytes into hex, while getEKeySrc returns the raw
     * value.
     */
    @SerializedName("eKey")
    private long eKey;
    @SerializedName("moduleDesc")
    private long moduleDesc;
    @SerializedName("doorLockModel")
    private String doorLockModel = "";
    /**
     * Latitude and longitude default to "0", which getLocation treats like an empty string,
     * meaning no location.
     */
    @SerializedName("locLat")
    private String locLat = "0";
    @SerializedName("locLong")
    private String locLong = "0";
    @SerializedName("doorName")
    private String doorName = "";
    @SerializedName("doorBgUrl")
    private String doorBgUrl = "";
    @SerializedName("account")
    private String account = "";
    @SerializedName("accountStop")
    private int accountStop;
    @SerializedName("userId")
    private long userId;
    @SerializedName("userName")
    private String userName = "";
    @SerializedName("profileUrl")
    private String profileUrl = "";
    @SerializedName("phoneLocalNum")
    private int phoneLocalNum;
    @SerializedName("phoneNum")
    private String phoneNum = "";
    @SerializedName("userType")
    private int userType;
    @SerializedName("permStop")
    private int permStop;
    @SerializedName("doorActLogConfig")
    private int doorActLogConfig;
    /**
     * Holds text in the form "/Date(n)/"; the Long setters write that form and getPeriodFr parses
     * it back.
     */
    @SerializedName("periodFr")
    private String periodFr = "";
    @SerializedName("periodTo")
    private String periodTo = "";
    @SerializedName("allowedTime")
    private int allowedTime;
    @SerializedName("accessWeek")
    private String accessWeek = "";

    /**
     * Set only through setTempUserAuthCode, which leaves the changed flag alone.
     */
    private String tempUserAuthCode = "";

    private boolean deleted;

    /**
     * True when the most recent tracked setter call stored a different value; each setter replaces
     * it rather than adding to it.
     */
    private boolean changed;

    public void setDoorId(long doorId) {
        // For example, setting 5 twice leaves changed false after the second call, because the
        // stored value already equals 5.
        changed = this.doorId != doorId;

        this.doorId = doorId;
    }

    public void setDoorLockId(long doorLockId) {
        changed = this.doorLockId != doorLockId;

        this.doorLockId = doorLockId;
    }

    public void setBleMac(String bleMac) {
        // String setters call equals on the stored value, so passing null counts as a change and
        // stores null, after which the next call to this setter throws NullPointerException.
        changed = !this.bleMac.equals(bleMac);

        this.bleMac = bleMac;
    }

    public void setEKey(long eKey) {
        changed = this.eKey != eKey;

        this.eKey = eKey;
    }

    public void setModuleDesc(long moduleDesc) {
        changed = this.moduleDesc != moduleDesc;

        this.moduleDesc = moduleDesc;
    }

    public void setDoorLockModel(String doorLockModel) {
        changed = !this.doorLockModel.equals(doorLockModel);

        this.doorLockModel = doorLockModel;
    }

    public void setLocLat(String locLat) {
        changed = !this.locLat.equals(locLat);

        this.locLat = locLat;
    }

    public void setLocLong(String locLong) {
        changed = !this.locLong.equals(locLong);

        this.locLong = locLong;
    }

    public void setDoorName(String doorName) {
        changed = !this.doorName.equals(doorName);

        this.doorName = doorName;
    }

    public void setDoorBgUrl(String doorBgUrl) {
        changed = !this.doorBgUrl.equals(doorBgUrl);

        this.doorBgUrl = doorBgUrl;
    }

    public void setAccount(String account) {
        changed = !this.account.equals(account);

        this.account = account;
    }

    public void setAccountStop(int accountStop) {
        changed = this.accountStop != accountStop;

        this.accountStop = accountStop;
    }

    public void setUserId(long userId) {
        changed = this.userId != userId;

        this.userId = userId;
    }

    public void setUserName(String userName) {
        changed = !this.userName.equals(userName);

        this.userName = userName;
    }

    public void setProfileUrl(String profileUrl) {
        changed = !this.profileUrl.equals(profileUrl);

        this.profileUrl = profileUrl;
    }

    public void setPhoneLocalNum(final int phoneLocalNum) {
        changed = this.phoneLocalNum != phoneLocalNum;

        this.phoneLocalNum = phoneLocalNum;
    }

    public void setPhoneNum(final String phoneNum) {
        changed = !this.phoneNum.equals(phoneNum);

        this.phoneNum = phoneNum;
    }

    public void setUserType(int userType) {
        changed = this.userType != userType;

        this.userType = userType;
    }

    public void setPermStop(int permStop) {
        changed = this.permStop != permStop;

        this.permStop = permStop;
    }

    public void setDoorActLogConfig(int doorActLogConfig) {
        changed = this.doorActLogConfig != doorActLogConfig;

        this.doorActLogConfig = doorActLogConfig;
    }

    public void setPeriodFr(String periodFr) {
        changed = !this.periodFr.equals(periodFr);

        this.periodFr = periodFr;
    }

    public void setPeriodFr(Long periodFr) {
        // Wraps the millis before comparing, e.g. 1500 gives "/Date(1500)/"; Locale.US keeps the
        // digits ASCII so getPeriodFr can parse them back.
        String temp = String.format(Locale.US, "/Date(%d)/", periodFr);

        changed = !this.periodFr.equals(temp);

        this.periodFr = temp;
    }

    public void setPeriodTo(String periodTo) {
        changed = !this.periodTo.equals(periodTo);

        this.periodTo = periodTo;
    }

    public void setPeriodTo(Long periodTo) {
        String temp = String.format(Locale.US, "/Date(%d)/", periodTo);

        changed = !this.periodTo.equals(temp);

        this.periodTo = temp;
    }

    public void setAllowedTime(int allowedTime) {
        changed = this.allowedTime != allowedTime;

        this.allowedTime = allowedTime;
    }

    public void setAccessWeek(String accessWeek) {
        changed = !this.accessWeek.equals(accessWeek);

        this.accessWeek = accessWeek;
    }

    public void setTempUserAuthCode(String tempUserAuthCode) {
        // Unlike the other setters, this one never touches the changed flag.
        this.tempUserAuthCode = tempUserAuthCode;
    }

    public long getDoorId() {
        return doorId;
    }

    public long getDoorLockId() {
        return doorLockId;
    }

    public String getBleMac() {
        return formatMacAddress(bleMac);
    }

    public String getBleMacSrc() {
        return bleMac;
    }

    public String getEKey() {
        return toHexKey(eKey);
    }

    public long getEKeySrc() {
        return eKey;
    }

    public long getModuleDesc() {
        return moduleDesc;
    }

    public String getDoorLockModel() {
        // Returns an empty string in place of null, so callers never receive null from this
        // getter.
        if (doorLockModel == null) return "";

        return doorLockModel;
    }

    public String getLocLat() {
        return locLat;
    }

    public String getLocLong() {
        return locLong;
    }

    public String getDoorName() {
        return doorName;
    }

    public String getDoorBgUrl() {
        return doorBgUrl;
    }

    public String getAccount() {
        return account;
    }

    public int getAccountStop() {
        return accountStop;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public int getPhoneLocalNum() {
        return phoneLocalNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getUserType() {
        return userType;
    }

    public int getPermStop() {
        return permStop;
    }

    public int getDoorActLogConfig() {
        return doorActLogConfig;
    }

    public long getPeriodFr() {
        // Strips the wrapper, so "/Date(1500)/" gives 1500 and "" gives -1; any other leftover
        // text, such as a "+0900" offset, makes Long.valueOf throw NumberFormatException.
        String target = periodFr.replace("/Date(", "").replace(")/", "");
        return target.equals("") ? -1 : Long.valueOf(target);
    }

    public long getPeriodTo() {
        String target = periodTo.replace("/Date(", "").replace(")/", "");
        return target == null || target.equals("") ? -1 : Long.valueOf(target);
    }

    public int getAllowedTime() {
        return allowedTime;
    }

    public String getAccessWeek() {
        return accessWeek;
    }

    public String getTempUserAuthCode() {
        return tempUserAuthCode;
    }

    public void setDeleted(final boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isChanged(){
        // Read-and-clear: the flag is returned and reset, so a second call returns false until a
        // tracked setter stores a new value.
        final boolean temp = changed;

        changed = false;

        return temp;
    }

    public boolean isDeleted(){
        return deleted;
    }

    public void setLocation(Location location) {
        // setLocLong overwrites the flag, so the latitude result is saved first and then ORed back
        // in; the flag ends true if either coordinate changed.
        final boolean latChanged;
        if (location == null) {
            // A null location stores empty strings, which getLocation reads as no location.
            setLocLat("");
            latChanged = changed;
            setLocLong("");
        } else {
            setLocLat(String.valueOf(location.getLatitude()));
            latChanged = changed;
            setLocLong(String.valueOf(location.getLongitude()));
        }
        changed = changed || latChanged;
    }

    public Location getLocation() {
        // Returns null when either coordinate is "0" or empty; otherwise Double.valueOf parses
        // them and throws NumberFormatException on non-numeric text.
        if (locLat.equals("0") || locLong.equals("0") || locLat.equals("") || locLong.equals(""))
            return null;

        // The door name is used as the Location's provider name.
        Location location = new Location(doorName);

        location.setLatitude(Double.valueOf(locLat));
        location.setLongitude(Double.valueOf(locLong));

        return location;
    }

    private String toHexKey(long key) {
        // Writes the key big-endian into 8 bytes, then walks backward from the last byte over
        // seven bytes and keeps the first 12 hex digits, which are the low six bytes, least
        // significant first. For example, 0x0000112233445566 gives the bytes 00 00 11 22 33 44 55
        // 66, the loop yields "66554433221100", and the result is "665544332211".
        ByteBuffer byteBuffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        byteBuffer.putLong(key);

        byte[] bytes = byteBuffer.array();
        String hexKey = "";

        for (int i = 0; i < bytes.length - 1; i++) {
            hexKey += String.format("%02X", bytes[(bytes.length - 1) - i]);
        }

        return hexKey.substring(0, 12);
    }

    private String formatMacAddress(String bleMac) {
        // An empty string or the text "null" gives ""; otherwise the first 12 characters are split
        // into pairs, so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF", and a shorter string makes
        // substring throw StringIndexOutOfBoundsException.
        if (bleMac.equals("") || bleMac.equals("null")) return "";

        return String.format("%s:%s:%s:%s:%s:%s",
                bleMac.substring(0, 2), bleMac.substring(2, 4),
                bleMac.substring(4, 6), bleMac.substring(6, 8),
                bleMac.substring(8, 10), bleMac.substring(10, 12));
    }
}
