/*
 * Keeps the app's login state, token data, feature switches, widget settings and per-door
 * smart-open options in Android shared preferences, behind one shared instance. Server token
 * responses enter through setRespAccessTokenModel, which hands each part to its setter;
 * setExpiresIn turns a lifetime in seconds into an absolute expiry that isExpriationTimeOver
 * compares with the clock. Door lists and per-door options are stored as JSON text in the
 * "prefEvsato" file and rebuilt on read, with fixed defaults filling any gaps. allClear resets
 * account, token and several feature values in one pass, and the order of its steps matters for
 * the vendor value. getInstance must have supplied a Context before any other method runs, because
 * every read and write goes through it.
 */
package com.quavolio.evsato.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.data.smart.SmartEvsaToData;
import com.quavolio.evsato.service.smartkeywe.data.SmartEvsaToDoorInfo;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.PreferencesUtil;
import com.evsato.sdk.server20.model.AccessTokenModel;
import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.type.AuthType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton over the app's preferences. Each getter that reads from PreferencesUtil re-reads the
 * stored value and refreshes its cached field, and each setter writes both. So the fields only
 * mirror storage and never act as the source of truth for those getters. Per-door and per-user
 * values go straight to the "prefEvsato" SharedPreferences file.
 */
public class AppInfo {
    /**
     * The one shared object, created on the first getInstance call and never replaced afterwards.
     */
    private static AppInfo instance                = null;
    /**
     * Used by every preference read and write; it holds whatever context the most recent
     * getInstance call passed in.
     */
    private Context        context;

    private String appVersion;
    private String lastVendor;

    private boolean autoLogin;
    private long    userId;
    private String  account             = "";
    private String  authToken           = "";
    private String  deviceToken         = "";
    /**
     * Stays -1 until setAuthType runs; getAuthType does not use this field and reads storage
     * instead.
     */
    private int     authType            = -1;
    private String  tokenType           = "";
    private String  accessToken         = "";
    private String  refreshToken        = "";
    /**
     * Token lifetime in seconds, as given by the server; setExpiresIn derives expirationTimeToken
     * from it.
     */
    private int     expiresIn;
    /**
     * Absolute expiry as epoch milliseconds, written only through setExpiresIn.
     */
    private long    expirationTimeToken;
    private String  userToken           = "";
    private String  tempUserAuthCode    = "";
    private String  userName;

    private boolean mainGuideShowed;
    private boolean autoOpenLocationPush = false;
    private boolean lockSettingsUse;
    private boolean fingerprintUse       = false;
    private boolean nfcCardUse;
    private boolean pushServiceUse       = false;
    private boolean locationServiceUse   = false;
    
    /**
     * The -1 here is replaced by whatever PreferencesUtil returns once getLastViewDoorId runs.
     */
    private long    lastViewDoorId       = -1;
    /**
     * setLastVendor tests this cached value directly without re-reading storage, so it matters
     * which getter or setter touched it last.
     */
    private long    favoritesDoorId      = -1;

    /**
     * A bit mask of agreements; getLocationActivate counts as active only the exact value 7.
     */
    private int     agreementMask        = 0;

    /** Notification widget style*/
    private int     notifyWidgetStyle    = 0;
    private boolean notifyWidgetUse = true;
    /**
     * The initial 1 is overwritten on the first getNotifyWidgetColor call, and that method never
     * returns -1.
     */
    private int notifyWidgetColor = 1;

    private String googleAuthServerClientId;

    private String nfcId;

    private boolean saveLogFile = false;
    private boolean pathsenseGeofenceUse = false;
    private boolean baiduPushUse = false;
    private boolean baiduMapUse = false;

    /**
     * Private, so the only instance is the one getInstance makes.
     */
    private AppInfo() {}

    /**
     * Each call swaps in the given context, so everyone holding the instance then reads and writes
     * through the most recently passed one.
     */
    public static AppInfo getInstance(Context context) {
        if (instance == null)
            instance = new AppInfo();

        instance.context = context;

        return instance;
    }

    public boolean isMainGuideShowed() {
        mainGuideShowed = PreferencesUtil.getPreferencesBool(context, "mainGuideShowed");
        return mainGuideShowed;
    }

    public void setMainGuideShowed(boolean mainGuideShowed) {
        this.mainGuideShowed = mainGuideShowed;
        PreferencesUtil.setPreferencesBool(context, "mainGuideShowed", mainGuideShowed);
    }

    public String getNfcId() {
        nfcId = PreferencesUtil.getPreferencesString(context, "nfcId");
        return nfcId;
    }

    public void setNfcId(String nfcId) {
        this.nfcId = nfcId;
        PreferencesUtil.setPreferencesString(context, "nfcId", nfcId);
    }

    public boolean isSaveLogFile() {
        saveLogFile = PreferencesUtil.getPreferencesBool(context, "saveLogFile");
        return saveLogFile;
    }

    public void setSaveLogFile(boolean saveLogFile) {
        this.saveLogFile = saveLogFile;
        PreferencesUtil.setPreferencesBool(context, "saveLogFile", this.saveLogFile);
    }

    public boolean isPathsenseGeofenceUse() {
        pathsenseGeofenceUse = PreferencesUtil.getPreferencesBool(context, "pathsenseGeofenceUse");
        return pathsenseGeofenceUse;
    }

    public void setPathsenseGeofenceUse(boolean pathsenseGeofenceUse) {
        this.pathsenseGeofenceUse = pathsenseGeofenceUse;
        PreferencesUtil.setPreferencesBool(context, "pathsenseGeofenceUse", this.pathsenseGeofenceUse);
    }

    public boolean isBaiduPushUse() {
        baiduPushUse = PreferencesUtil.getPreferencesBool(context, "baiduPushUse");
        return baiduPushUse;
    }

    public void setBaiduPushUse(boolean baiduPushUse) {
        this.baiduPushUse = baiduPushUse;
        PreferencesUtil.setPreferencesBool(context, "baiduPushUse", this.baiduPushUse);
    }

    public boolean isBaiduMapUse() {
        baiduMapUse = PreferencesUtil.getPreferencesBool(context, "baiduMapUse");
        return baiduMapUse;
    }

    public void setBaiduMapUse(boolean baiduMapUse) {
        this.baiduMapUse = baiduMapUse;
        PreferencesUtil.setPreferencesBool(context, "baiduMapUse", this.baiduMapUse);
    }

    public void setGoogleAuthServerClientId(String googleAuthServerClientId) {
        this.googleAuthServerClientId = googleAuthServerClientId;
        PreferencesUtil.setPreferencesString(context, "googleAuthServerClientId", this.googleAuthServerClientId);
    }

    /**
     * Copies each part of the response into storage through its own setter. Because setExpiresIn
     * stamps the expiry from the current clock, the stored expiry is counted from when this runs,
     * not from when the server issued the token. A null model or a null access token throws a
     * NullPointerException before anything is written.
     */
    public void setRespAccessTokenModel(RespAccessTokenModel model) {
        AccessTokenModel accessToken = model.getAccessToken();
        String userToken = model.getUserToken();

        setTokenType(accessToken.getToken_type());
        setAccessToken(accessToken.getAccess_token());
        setRefreshToken(accessToken.getRefresh_token());
        setExpiresIn(accessToken.getExpires_in());
        setUserToken(userToken);
    }

    public String getTempUserAuthCode() {
        tempUserAuthCode = PreferencesUtil.getPreferencesString(context, "tempUserAuthCode");
        return tempUserAuthCode;
    }

    public void setTempUserAuthCode(String tempUserAuthCode) {
        this.tempUserAuthCode = tempUserAuthCode;
        PreferencesUtil.setPreferencesString(context, "tempUserAuthCode", this.tempUserAuthCode);
    }

    public long getLastViewDoorId() {
        lastViewDoorId = PreferencesUtil.getPreferencesLong(context, "lastViewDoorId");
        return lastViewDoorId;
    }

    public void setLastViewDoorId(long lastViewDoorId) {
        this.lastViewDoorId = lastViewDoorId;
        PreferencesUtil.setPreferencesLong(context, "lastViewDoorId", this.lastViewDoorId);
    }

    public long getFavoritesDoorId() {
        favoritesDoorId = PreferencesUtil.getPreferencesLong(context, "favoritesDoorId");
        return favoritesDoorId;
    }

    public void setFavoritesDoorId(long favoritesDoorId) {
        this.favoritesDoorId = favoritesDoorId;
        PreferencesUtil.setPreferencesLong(context, "favoritesDoorId", this.favoritesDoorId);
    }

    public boolean getAutoOpenLocationPush() {
        autoOpenLocationPush = PreferencesUtil.getPreferencesBool(context, "autoOpenLocationPush");
        return autoOpenLocationPush;
    }

    public void setAutoOpenLocationPush(boolean autoOpenLocationPush) {
        this.autoOpenLocationPush = autoOpenLocationPush;
        PreferencesUtil.setPreferencesBool(context, "autoOpenLocationPush", this.autoOpenLocationPush);
    }

    public boolean getAutoLogin() {
        autoLogin = PreferencesUtil.getPreferencesBool(context, "autoLogin");
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
        PreferencesUtil.setPreferencesBool(context, "autoLogin", this.autoLogin);
    }

    public long getUserId() {
        userId = PreferencesUtil.getPreferencesLong(context, "userId");
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
        PreferencesUtil.setPreferencesLong(context, "userId", this.userId);
    }

    public String getUserName() {
        userName = PreferencesUtil.getPreferencesString(context, "userName");
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        PreferencesUtil.setPreferencesString(context, "userName", this.userName);
    }

    public String getAccount() {
        account = PreferencesUtil.getPreferencesString(context, "account");
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
        PreferencesUtil.setPreferencesString(context, "account", this.account);
    }

    public String getAuthToken() {
        authToken = PreferencesUtil.getPreferencesString(context, "authToken");
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
        PreferencesUtil.setPreferencesString(context, "authToken", this.authToken);
    }

    public String getDeviceToken() {
        deviceToken = PreferencesUtil.getPreferencesString(context, "deviceToken");
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        PreferencesUtil.setPreferencesString(context, "deviceToken", deviceToken);
    }

    public String getTokenType() {
        tokenType = PreferencesUtil.getPreferencesString(context, "tokenType");
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
        PreferencesUtil.setPreferencesString(context, "tokenType", tokenType);
    }

    public String getAccessToken() {
        accessToken = PreferencesUtil.getPreferencesString(context, "accessToken");
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        PreferencesUtil.setPreferencesString(context, "accessToken", accessToken);
    }

    public String getRefreshToken() {
        refreshToken = PreferencesUtil.getPreferencesString(context, "refreshToken");
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        PreferencesUtil.setPreferencesString(context, "refreshToken", refreshToken);
    }

    public int getExpiresIn() {
        expiresIn = PreferencesUtil.getPreferencesInt(context, "expiresIn");
        return expiresIn;
    }

    /**
     * Stores the raw lifetime first, then recomputes the absolute expiry, so the two values are
     * always written together.
     */
    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
        PreferencesUtil.setPreferencesInt(context, "expiresIn", expiresIn);

        // Expiry = now + expiresIn seconds. For example, expiresIn 3600 at a current time of
        // 1,000,000 ms stores 3,601,000 ms. A negative value, such as the -1 that allClear passes,
        // puts the expiry one second before the call.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, expiresIn);
        setExpirationTimeToken(calendar.getTimeInMillis());
    }

    /**
     * Boxes the primitive it just read, so the result is never null.
     */
    public Long getExpirationTimeToken() {
        expirationTimeToken = PreferencesUtil.getPreferencesLong(context, "expirationTimeToken");
        return expirationTimeToken;
    }

    /**
     * Returns true while the stored expiry is still later than now, meaning the token is still
     * inside its lifetime. After allClear the expiry is one second before the clear, so this
     * returns false.
     */
    public boolean isExpriationTimeOver() {
        expirationTimeToken = PreferencesUtil.getPreferencesLong(context, "expirationTimeToken");

        return (expirationTimeToken > System.currentTimeMillis()) ? true : false;
    }

    /**
     * Private, so the expiry can change only through setExpiresIn and always matches a stored
     * lifetime.
     */
    private void setExpirationTimeToken(long expirationTimeToken) {
        this.expirationTimeToken = expirationTimeToken;
        PreferencesUtil.setPreferencesLong(context, "expirationTimeToken", expirationTimeToken);
    }

    public String getUserToken() {
        userToken = PreferencesUtil.getPreferencesString(context, "userToken");
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
        PreferencesUtil.setPreferencesString(context, "userToken", userToken);
    }

    public boolean getFingerprintUse() {
        fingerprintUse = PreferencesUtil.getPreferencesBool(context, "fingerprintUse");
        return fingerprintUse;
    }

    public void setFingerprintUse(boolean fingerprintUse) {
        this.fingerprintUse = fingerprintUse;
        PreferencesUtil.setPreferencesBool(context, "fingerprintUse", this.fingerprintUse);
    }

    public boolean isLockSettingsUse() {
        lockSettingsUse = PreferencesUtil.getPreferencesBool(context, "lockSettingsUse");
        return lockSettingsUse;
    }

    public void setLockSettingsUse(boolean lockSettingsUse) {
        this.lockSettingsUse = lockSettingsUse;
        PreferencesUtil.setPreferencesBool(context, "lockSettingsUse", this.lockSettingsUse);
    }

    public boolean isNfcCardUse() {
        nfcCardUse = PreferencesUtil.getPreferencesBool(context, "nfcCardUse");
        return nfcCardUse;
    }

    public void setNfcCardUse(boolean nfcCardUse) {
        this.nfcCardUse = nfcCardUse;
        PreferencesUtil.setPreferencesBool(context, "nfcCardUse", this.nfcCardUse);
    }

    public boolean getPushServiceUse() {
        pushServiceUse = PreferencesUtil.getPreferencesBool(context, "pushServiceUse");
        return pushServiceUse;
    }

    public void setPushServiceUse(boolean pushServiceUse) {
        this.pushServiceUse = pushServiceUse;
        PreferencesUtil.setPreferencesBool(context, "pushServiceUse", this.pushServiceUse);
    }

    public boolean getLocationServiceUse() {
        locationServiceUse = PreferencesUtil.getPreferencesBool(context, "locationServiceUse");
        return locationServiceUse;
    }

    public void setLocationServiceUse(boolean locationServiceUse) {
        this.locationServiceUse = locationServiceUse;
        PreferencesUtil.setPreferencesBool(context, "locationServiceUse", this.locationServiceUse);
    }

    public int getAgreementMask() {
        agreementMask = PreferencesUtil.getPreferencesInt(context, "agreementMask");
        return agreementMask;
    }

    public void setAgreementMask(int agreementMask) {
        this.agreementMask = agreementMask;
        PreferencesUtil.setPreferencesInt(context, "agreementMask", this.agreementMask);
    }

    /**
     * True only when the mask is exactly 7. A mask of 3 (one bit missing) or 15 (an extra bit set)
     * gives false.
     */
    public boolean getLocationActivate() {
        return getAgreementMask() == 7 ? true : false;
    }

    public boolean isNotifyWidgetUse() {
        notifyWidgetUse = PreferencesUtil.getPreferencesBoolTrue(context, "notifyWidgetUse");
        return notifyWidgetUse;
    }
    public void setNotifyWidgetUse(boolean notifyWidgetUse) {
        this.notifyWidgetUse = notifyWidgetUse;
        PreferencesUtil.setPreferencesBool(context, "notifyWidgetUse", this.notifyWidgetUse);
    }

    public void setNotifyWidgetColor(int notifyWidgetColor) {
        this.notifyWidgetColor = notifyWidgetColor;
        PreferencesUtil.setPreferencesInt(context, "notifyWidgetColor", this.notifyWidgetColor);
    }
    public int getNotifyWidgetColor() {
        // A -1 from the reader is reported as 0, so callers never see -1; every other value passes
        // through unchanged.
        notifyWidgetColor = PreferencesUtil.getPreferencesIntDefMinus(context, "notifyWidgetColor");
        if(notifyWidgetColor == -1)
            notifyWidgetColor = 0;

        return notifyWidgetColor;
    }
    public int getNotifyWidgetStyle() {
        notifyWidgetStyle = PreferencesUtil.getPreferencesInt(context, "notifyWidgetStyle");
        return notifyWidgetStyle;
    }
    public void setNotifyWidgetStyle(int notifyWidgetStyle) {
        this.notifyWidgetStyle = notifyWidgetStyle;
        PreferencesUtil.setPreferencesInt(context, "notifyWidgetStyle", this.notifyWidgetStyle);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        PreferencesUtil.setPreferencesString(context, "appVersion", this.appVersion);
    }

    /**
     * Returns only the in-memory field and never reads storage, unlike the other getters. It stays
     * null in a new process until setAppVersion runs on this instance.
     */
    public String getAppVersion() {
        return this.appVersion;
    }

    /**
     * Asks the package manager for this app's versionName. If the lookup throws, the stack trace
     * is printed and "1.0.0" is returned.
     */
    public String getCurrentVersion(){
        String version = "1.0.0";
        try{
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        }catch(Exception e){
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Writes only when the cached favoritesDoorId field is -1 or equals the userId argument. That
     * field is not re-read here, so it holds whatever the last getFavoritesDoorId or
     * setFavoritesDoorId call left, or -1 if neither ran. When the test fails, neither the field
     * nor storage changes.
     */
    public void setLastVendor(long userId, String lastVendor){
        if(favoritesDoorId == -1 || favoritesDoorId == userId){
            this.lastVendor = lastVendor;
            PreferencesUtil.setPreferencesString(context, "lastVendor", this.lastVendor);
        }
    }

    public String getLastVendor(){
        lastVendor = PreferencesUtil.getPreferencesString(context, "lastVendor");
        return lastVendor;
    }

    /** Saves the Smart EvsaTo door list as a JSON array. */
    public void setSmartEvsaToDoorInfoList(List<SmartEvsaToDoorInfo> doorsList) {
        // The array is saved even if the loop fails. A null list throws inside the try, is caught,
        // and "[]" is stored. A failure partway through stores the entries added before it.
        JSONArray doorInfoJsonArr = new JSONArray();
        JSONObject doorInfoJsonObj;

        try {
            for(SmartEvsaToDoorInfo evsato : doorsList) {
                doorInfoJsonObj = new JSONObject();

                // getSmartEvsaToDoorInfoList reads these four names back with getLong, getString
                // and getDouble, and a missing one ends that read.
                doorInfoJsonObj.put("doorId",   evsato.getDoorId());
                doorInfoJsonObj.put("doorName", evsato.getDoorName());
                doorInfoJsonObj.put("locLat",   evsato.getLocLat());
                doorInfoJsonObj.put("locLong",  evsato.getLocLong());

                doorInfoJsonArr.put(doorInfoJsonObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // This key must match the one read in getSmartEvsaToDoorInfoList and removed in
        // clearSmartEvsaToDoorIdList, spelling included. Renaming it in one place leaves the stored
        // list unreachable.
        editor.putString("SmartKeyWdDoorInfoList", doorInfoJsonArr.toString()).apply();
        editor.commit();
    }

    public List<SmartEvsaToDoorInfo> getSmartEvsaToDoorInfoList() {
        List<SmartEvsaToDoorInfo> doorsList = new ArrayList<>();

        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        // A missing key gives "", which the check below turns into an empty list.
        String doorInfoListJson = pref.getString("SmartKeyWdDoorInfoList", "");

        if(doorInfoListJson.equals(""))
            return new ArrayList<>();

        // A malformed string or a missing field stops parsing at that entry. Doors already parsed
        // are returned, later ones are dropped, and only a stack trace shows the failure.
        try {
            JSONArray doorsJsonArray = new JSONArray(doorInfoListJson);
            SmartEvsaToDoorInfo doorInfo;
            JSONObject doorInfoJsonObj;

            for(int i = 0; i < doorsJsonArray.length(); i++) {
                doorInfoJsonObj = doorsJsonArray.getJSONObject(i);
                doorInfo = new SmartEvsaToDoorInfo();

                doorInfo.setDoorId(doorInfoJsonObj.getLong("doorId"));
                doorInfo.setDoorName(doorInfoJsonObj.getString("doorName"));
                doorInfo.setLocLat(doorInfoJsonObj.getDouble("locLat"));
                doorInfo.setLocLong(doorInfoJsonObj.getDouble("locLong"));

                doorsList.add(doorInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doorsList;
    }

    /** Saves the Smart EvsaTo options of a door as a JSON object. */
    public void setSmartEvsaToData(SmartEvsaToData smartEvsaToData) {
        // The key is per door; for example door 42 uses "DOOR_42_SmartOpenData". getSmartEvsaToData
        // and clearSmartEvsaToData build the same string, so the format must change in all three
        // together.
        String smartOptionKey = "DOOR_" + (smartEvsaToData == null ? null : smartEvsaToData.getDoorId()) + "_SmartOpenData";
        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // With a null argument the key contains the text null, giving "DOOR_null_SmartOpenData",
        // and an empty string is stored there. getSmartEvsaToData only builds keys from a numeric
        // id.
        if(smartEvsaToData == null)
            editor.putString(smartOptionKey, "").apply();

        else {
            try {
                // Each option becomes one JSON field. getSmartEvsaToData reads most of these names
                // back, so renaming a key here needs the same change there.
                JSONObject info = new JSONObject();
                info.put("DoorId", smartEvsaToData.getDoorId());
                info.put("SmartOpen", smartEvsaToData.getSmartOpen());
                info.put("Radius", smartEvsaToData.getRadius());
                info.put("OpenTime", smartEvsaToData.getOpenTime());
                info.put("DefaultRssi", smartEvsaToData.getDefaultRssi());
                info.put("OpenResi", smartEvsaToData.getOpenRssi());
                // The mode object is put as it is. When the JSON is written out it becomes its
                // toString text, which getSmartEvsaToData reads back with getString.
                info.put("OperationMode", smartEvsaToData.getOperationMode());
                info.put("Sensitivity", smartEvsaToData.getSensitivity());
                info.put("SensitivityMagic", smartEvsaToData.getSensitivityMagic());
                info.put("RadiusMagic", smartEvsaToData.getRadiusMagic());
                info.put("WaitTime", smartEvsaToData.getWaitTime());
                info.put("RadiusAlarmSmartOpen", smartEvsaToData.isRadiusAlarmSmartOpen());
                info.put("RadiusAlarmMagicTouch", smartEvsaToData.isRadiusAlarmMagicTouch());

                // Stored only after every field has been put, so a failure above leaves this
                // door's previous stored value unchanged.
                editor.putString(smartOptionKey, info.toString()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        editor.commit();
    }

    /** Loads the Smart EvsaTo options of a door; defaults are used when nothing is stored. */
    public SmartEvsaToData getSmartEvsaToData(long doorId) {
        // Starts from a new object carrying the requested id. Any field not set below keeps
        // SmartEvsaToData's own initial value.
        SmartEvsaToData smartEvsaToData = new SmartEvsaToData();
        smartEvsaToData.setDoorId(doorId);

        // Read the Smart EvsaTo data from the preferences
        String smartOptionKey = "DOOR_" + doorId + "_SmartOpenData";
        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        String smartDataJson = pref.getString(smartOptionKey, "");

        // An empty or missing entry takes the defaults branch. Anything else is parsed as JSON.
        if(!smartDataJson.equals("")) {
            JSONObject smartkey;

            try {
                smartkey = new JSONObject(smartDataJson);

                /*정형 데이터 설정*/
                smartEvsaToData.setDoorId(smartkey.getLong("DoorId"));                   // smartEvsato Door ID

                // SmartOpen, Radius, DefaultRssi, OperationMode, Sensitivity and SensitivityMagic
                // are required. If one is missing, its getter throws JSONException, the catch
                // prints it, and the object keeps only the fields set before that point. The
                // no-data defaults of the else branch are not applied in that case.
                smartEvsaToData.setSmartOpen(smartkey.getBoolean("SmartOpen"));          // smartOpen Use
                smartEvsaToData.setRadius(smartkey.getInt("Radius"));
                // isNull is true both for a missing key and for a JSON null, so records without
                // OpenTime fall back to 20.
                if(smartkey.isNull("OpenTime"))
                    smartEvsaToData.setOpenTime(20);
                else
                    smartEvsaToData.setOpenTime(smartkey.getInt("OpenTime"));

                smartEvsaToData.setDefaultRssi(smartkey.getInt("DefaultRssi"));          // Initial Rssi
                smartEvsaToData.setOperationMode(smartkey.getString("OperationMode"));   // Magic touch, Smart Open

                String sensitivity = smartkey.getString("Sensitivity");
                smartEvsaToData.setSensitivity(sensitivity);
                String sensitivityMagic = smartkey.getString("SensitivityMagic");
                smartEvsaToData.setSensitivityMagic(sensitivityMagic);
                // The same fallback pattern applies here: RadiusMagic falls back to 200 and
                // WaitTime to 20.
                if(smartkey.isNull("RadiusMagic"))
                    smartEvsaToData.setRadiusMagic(200);
                else
                    smartEvsaToData.setRadiusMagic(smartkey.getInt("RadiusMagic"));
                if(smartkey.isNull("WaitTime"))
                    smartEvsaToData.setWaitTime(20);
                else
                    smartEvsaToData.setWaitTime(smartkey.getInt("WaitTime"));

                // A stored RSSI of 0 counts as unset and becomes -81, the same value the no-data
                // branch uses.
                if(smartEvsaToData.getDefaultRssi() == 0)
                    smartEvsaToData.setDefaultRssi(-81);

                // Missing alarm flags read as false.
                if(smartkey.isNull("RadiusAlarmSmartOpen"))
                    smartEvsaToData.setRadiusAlarmSmartOpen(false);
                else
                    smartEvsaToData.setRadiusAlarmSmartOpen(smartkey.getBoolean("RadiusAlarmSmartOpen"));

                if(smartkey.isNull("RadiusAlarmMagicTouch"))
                    smartEvsaToData.setRadiusAlarmMagicTouch(false);
                else
                    smartEvsaToData.setRadiusAlarmMagicTouch(smartkey.getBoolean("RadiusAlarmMagicTouch"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else { /*Nothing stored: defaults*/
            // Defaults when nothing is stored for the door: no operation mode, radius 200, RSSI
            // -81 and sensitivity NORMAL. The remaining fields keep SmartEvsaToData's own values.
            smartEvsaToData.setOperationMode(ESmartOperationMode.NONE);
            smartEvsaToData.setRadius(200);
            smartEvsaToData.setDefaultRssi(-81);
            smartEvsaToData.setSensitivity("NORMAL");                    // Sensitivity
        }

        return smartEvsaToData;
    }

    /** Returns true when the door's operation mode is smart open. */
    public boolean isSmartOpen(long doorId) {
        boolean isSmartOpen = false;

        // Each call rebuilds the options from storage and parses the door's JSON again. The mode
        // is then compared by identity with the enum constant.
        SmartEvsaToData smartEvsaToData = this.getSmartEvsaToData(doorId);

        if(smartEvsaToData.getOperationMode() == ESmartOperationMode.SMART_OPEN)
            isSmartOpen = true;

        return isSmartOpen;
    }

    /** Returns true when the door's operation mode is magic touch. */
    public boolean isMagicTouch(long doorId) {
        boolean isMagicTouch = false;

        // Goes through the same full read as isSmartOpen; the two checks are separate, and a door
        // with mode NONE fails both.
        SmartEvsaToData smartEvsaToData = this.getSmartEvsaToData(doorId);

        if(smartEvsaToData.getOperationMode() == ESmartOperationMode.MAGIC_TOUCH)
            isMagicTouch = true;

        return isMagicTouch;
    }

    /** Removes the stored Smart EvsaTo door list. */
    public void clearSmartEvsaToDoorIdList() {
        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Only the list is removed. Per-door smart data under the DOOR_ keys stays until
        // clearSmartEvsaToData is called for each door.
        editor.remove("SmartKeyWdDoorInfoList").apply();
        editor.commit();
    }
    /**
     * Removes only this door's options. A later getSmartEvsaToData for the door returns the
     * no-data defaults.
     */
    public void clearSmartEvsaToData(long doorId) {
        String smartOptionKey = "DOOR_" + doorId + "_SmartOpenData";
        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(smartOptionKey).apply();
        editor.commit();
    }

    /** Saves the background image url of a door. */
    public void setDoorBackUrl(long doorId, long fileId, String accessUrl) {
        // The key combines the door and file ids; for example, door 5 with file 9 gives
        // "DoorBackUrl_5_9". Each file id gets its own entry, and the getter must pass the same
        // pair.
        String backGroundUrlKey = "DoorBackUrl_" + doorId+"_"+fileId;

        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(backGroundUrlKey, accessUrl).apply();
        editor.commit();
    }

    /** Returns the background image url of a door. */
    public String getDoorBackUrl(long doorId, long fileId) {
        String backGroundUrl = "";
        String backGroundUrlKey = "DoorBackUrl_" + doorId + "_" + fileId;

        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        // Returns "" when nothing was saved for this door and file pair.
        backGroundUrl = pref.getString(backGroundUrlKey, "");

        return backGroundUrl;
    }

    /** Saves the background image file path of a door. */
    public void setDoorBackFilePath(long doorId, long fileId, String filePath) {
        // Uses the same scheme as the URL but with the DoorBackFilePath_ prefix, so a door's URL
        // and file path never share a key.
        String backGroundFilePathKey = "DoorBackFilePath_" + doorId+"_"+fileId;

        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(backGroundFilePathKey, filePath).apply();
        editor.commit();
    }

    /** Returns the background image file path of a door. */
    public String getDoorBackFilePath(long doorId, long fileId) {
        String backGroundFilePath = "";
        String backGroundFilePathKey = "DoorBackFilePath_" + doorId + "_" + fileId;

        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        backGroundFilePath = pref.getString(backGroundFilePathKey, "");

        return backGroundFilePath;
    }

    /** Saves the profile image url of a user. */
    public void setUserProfileUrl(long userId, String accessUrl) {
        // For example, user 12 is stored under "UserProfileUrl_12". getUserProfileUrl builds the
        // same key and returns "" when it is absent.
        String userProfileUrlKey = "UserProfileUrl_" + userId;

        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(userProfileUrlKey, accessUrl).apply();
        editor.commit();
    }

    /** Returns the profile image url of a user. */
    public String getUserProfileUrl(long userId) {
        String userProfileUrl = "";
        String userProfileUrlKey = "UserProfileUrl_" + userId;

        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        userProfileUrl = pref.getString(userProfileUrlKey, "");

        return userProfileUrl;
    }

    /** Saves the profile image file path of a user. */
    public void setUserProfileUrlPath(long userId, String accessUrl) {
        // Writes under the UserProfileFilePath_ key that getUserProfileFilePath reads, so the two
        // form a pair even though their names differ.
        String userProfileFilePathKey = "UserProfileFilePath_" + userId;

        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(userProfileFilePathKey, accessUrl).apply();
        editor.commit();
    }

    /** Returns the profile image file path of a user. */
    public String getUserProfileFilePath(long userId) {
        String userProfileFilePath = "";
        String userProfileFilePathKey = "UserProfileFilePath_" + userId;

        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        // Returns "" when no path was saved for this user.
        userProfileFilePath = pref.getString(userProfileFilePathKey, "");

        return userProfileFilePath;
    }

    /** Resets the stored user, token and settings data. */
    public void allClear() {
        // Each reset goes through the normal setter, so both storage and the cached fields change.
        // Per-door and per-user keys in "prefEvsato", the agreement mask, the widget settings, the
        // guide flag and the last viewed door are left as they are.
        setAutoLogin(false);
        setUserId(-1);
        setUserName("");
        setAccount("");
        setAuthToken("");
        setDeviceToken("");

        setTokenType("");
        setAccessToken("");
        setRefreshToken("");
        setUserToken("");
        // A lifetime of -1 puts the stored expiry one second before this call, so
        // isExpriationTimeOver reports false afterwards.
        setExpiresIn(-1);

        setTempUserAuthCode("");
        setTempUserRegisterGuideConfirm(false);
        setTempUserTermsCheck(false);

        setAuthType(AuthType.EVSATO);

        // Fingerprint use is switched on again only on devices where AppUtils reports support.
        if(AppUtils.checkFingerprintSupport(context))
            setFingerprintUse(true);
        else
            setFingerprintUse(false);

        // Push is switched on and location off, not both off.
        setPushServiceUse(true);
        setLocationServiceUse(false);
        // Must come before setLastVendor. Setting the cached favorite to -1 lets that method's
        // guard pass, so the vendor really is cleared.
        setFavoritesDoorId(-1);
        setLastVendor(-1, "");
        setNfcId("");
    }

    /**
     * Stores the int form from AuthType.getValue. getAuthType converts it back with
     * AuthType.getType, so both must agree on the mapping.
     */
    public void setAuthType(AuthType type){
        this.authType = AuthType.getValue(type);
        PreferencesUtil.setPreferencesInt(context, "authType", this.authType);
    }

    public AuthType getAuthType(){
        return AuthType.getType(PreferencesUtil.getPreferencesInt(context, "authType"));
    }

    /**
     * These temporary flags have no cached field and go straight to storage. allClear resets the
     * two below to false.
     */
    public void setTempUserRegisterGuideConfirm(boolean agreement){
        PreferencesUtil.setPreferencesBool(context, "tempUserRegisterGuideConfirm", agreement);
    }

    public boolean getTempUserRegisterGuideConfirm(){
        return PreferencesUtil.getPreferencesBool(context, "tempUserRegisterGuideConfirm");
    }

    public void setTempUserTermsCheck(boolean agreement){
        PreferencesUtil.setPreferencesBool(context, "tempUserTermsCheck", agreement);
    }

    public boolean getTempUserTermsCheck(){
        return PreferencesUtil.getPreferencesBool(context, "tempUserTermsCheck");
    }

    /**
     * Like the temporary flags, this one has no cached field and is read from storage on every
     * call.
     */
    public boolean isFirstNewGuideNotView(){
        return PreferencesUtil.getPreferencesBool(context, "firstNewGuideNotView");
    }

    public void setFirstNewGuideNotView(boolean enabled){
        PreferencesUtil.setPreferencesBool(context, "firstNewGuideNotView", enabled);
    }
}
