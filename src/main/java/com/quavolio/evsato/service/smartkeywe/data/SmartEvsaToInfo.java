/*
 * Holds one door's runtime smart-open data: BLE identity, coordinates, open and magic-touch
 * settings, and a Location built from the coordinates. A setData overload has to run first,
 * because it supplies the Context that every preferences method uses. Geofence state and the last,
 * opened and egress locations live in the "prefEvsato" SharedPreferences under keys that start
 * with "DOOR_" plus the door id. Any instance with the same door id therefore sees the same stored
 * values, and the matching getters reload from storage instead of trusting the cached fields.
 * isRadiusAlarm picks one of the two alarm flags by oneTouchOpen.
 */
package com.quavolio.evsato.service.smartkeywe.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.data.smart.SmartEvsaToData;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.DoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 스마트자동개방 도어정보 클래스
 */
public class SmartEvsaToInfo {

    /**
     * Null until a setData call, so preference-backed methods throw NullPointerException if called
     * before it.
     */
    private Context context;
    private long doorId;                                // 도어아이디
    private String doorName;                            // 도어이름
    private String bleMac;                              // BLE MAc
    private long bleKey;                                // BLE Key
    private String bleKeyStr;                           // BLE Key String
    private double locLat;                              // 위도
    private double locLong;                             // 경도
    private int openTime;                               // 열림유지시간
    private int radius;                                 // 반응반경
    private int openRssi;                               // 오픈에 필요한 RSSI
    private boolean oneTouchOpen;                       // 매직터치 동작
    private int radiusMagic;                            // 매직터치 동작 반경
    private int waitTime;                               // 열림확인대기시간
    private boolean radiusAlarmSmartOpen = true;		// 스마트개방 개폐알림
    private boolean radiusAlarmMagicTouch = true;		// 매직터치 개폐알림

    /**
     * Starts as NORMAL, and every setData overload resets it to NORMAL.
     */
    private SmartOpenState state = SmartOpenState.NORMAL;        // 개방 상태
    private String message;                             // 메세지
    private long messageTime;                           // 메세지 호출 시간
    /**
     * Null until setData; afterwards it holds either the stored state or START.
     */
    private GeofenceState geofenceState;               // 지오펜스 상태
    /**
     * The door's position, rebuilt on each setData from locLat and locLong, with the door name as
     * provider.
     */
    private Location location;                          // 위치정보

    private Location previousLocation;                  // 이동 전 위치정보
    private Location lastLocation;                      // 마지막 수신 위치정보
    /**
     * Written by setOpenedLocation, but getOpenedLocation reads preferences, not this field.
     */
    private Location openedLocation;                    // 스마트자동개방 실행 위치
    /**
     * Written by setEgressLocation, but getEgressLocation reads preferences, not this field.
     */
    private Location egressLocation;                    // 벗어나기 위치

    // 도어 설정
    public void setData(Context context, DoorModel door, DoorLockModel doorLock, int openTime, int radius, int waitTime, int radiusMagic) {

        // Context and doorId must be set before the getGeofenceState call below, which reads the
        // preference key built from doorId.
        this.context = context;

        this.doorId = door.getDoorId();
        this.doorName = door.getName();
        this.bleMac = doorLock.getBleMac();
        this.bleKey = doorLock.getEKeySrc();
        this.bleKeyStr = doorLock.getEKey();
        this.locLat = Double.valueOf(door.getLocLat());
        this.locLong = Double.valueOf(door.getLocLong());
        // This overload does not touch openRssi, oneTouchOpen or the two alarm flags, so a fresh
        // instance keeps 0, false and true for them.
        this.openTime = openTime;
        this.radius = radius;
        this.waitTime = waitTime;
        this.radiusMagic = radiusMagic;
        this.state = SmartOpenState.NORMAL;

        // Restores the state stored for this door, or START when nothing is stored.
        geofenceState = this.getGeofenceState();

        location = new Location(this.doorName);
        location.setLatitude(locLat);
        location.setLongitude(locLong);
    }

    // 도어 설정
    public void setData(Context context, PermissionRelatedDataModel door, SmartEvsaToData smartData) {

        this.context = context;

        this.doorId = door.getDoorId();
        this.doorName = door.getDoorName();
        this.bleMac = door.getBleMac();
        this.bleKey = door.getEKeySrc();
        this.bleKeyStr = door.getEKey();
        this.locLat = Double.valueOf(door.getLocLat());
        this.locLong = Double.valueOf(door.getLocLong());
        this.openTime = smartData.getOpenTime();
        this.radius = smartData.getRadius();
        this.openRssi = smartData.getOpenRssi();
        // True only for MAGIC_TOUCH; SMART_OPEN and any other mode give false.
        this.oneTouchOpen = (smartData.getOperationMode() == ESmartOperationMode.MAGIC_TOUCH) ? true : false;
        this.waitTime = smartData.getWaitTime();
        this.radiusMagic = smartData.getRadiusMagic();
        this.radiusAlarmSmartOpen = smartData.isRadiusAlarmSmartOpen();
        this.radiusAlarmMagicTouch = smartData.isRadiusAlarmMagicTouch();
        this.state = SmartOpenState.NORMAL;

        // Unlike the other overloads, this sets START in memory only and neither reads nor writes
        // preferences, so the stored state for the door stays as it was.
        geofenceState = GeofenceState.START;

        location = new Location(this.doorName);
        location.setLatitude(locLat);
        location.setLongitude(locLong);
    }

    // 도어 설정
    public void setData(Context context, PermissionRelatedDataModel door) {

        // Only the door's identity, BLE data and coordinates are copied; timing, radius, RSSI,
        // magic-touch and alarm settings keep their earlier values.
        this.context = context;

        this.doorId = door.getDoorId();
        this.doorName = door.getDoorName();
        this.bleMac = door.getBleMac();
        this.bleKey = door.getEKeySrc();
        this.bleKeyStr = door.getEKey();
        this.locLat = Double.valueOf(door.getLocLat());
        this.locLong = Double.valueOf(door.getLocLong());
        this.state = SmartOpenState.NORMAL;

        geofenceState = GeofenceState.START;

        location = new Location(this.doorName);
        location.setLatitude(locLat);
        location.setLongitude(locLong);
    }

    // 스마트자동개방 도어 설정
    public void setData(Context context, SmartEvsaToDoorInfo door, SmartEvsaToData smartData) {

        this.context = context;

        // The id comes from smartData, not from door. bleMac, bleKey and bleKeyStr are left
        // unchanged by this overload.
        this.doorId = smartData.getDoorId();
        this.doorName = door.getDoorName();
        this.locLat = door.getLocLat();
        this.locLong = door.getLocLong();
        this.openTime = smartData.getOpenTime();
        this.radius = smartData.getRadius();
        this.openRssi = smartData.getOpenRssi();
        this.oneTouchOpen = (smartData.getOperationMode() == ESmartOperationMode.MAGIC_TOUCH) ? true : false;
        this.waitTime = smartData.getWaitTime();
        this.radiusMagic = smartData.getRadiusMagic();
        this.radiusAlarmSmartOpen = smartData.isRadiusAlarmSmartOpen();
        this.radiusAlarmMagicTouch = smartData.isRadiusAlarmMagicTouch();
        this.state = SmartOpenState.NORMAL;
        // Reads the stored state under the key built from the doorId assigned above.
        geofenceState = this.getGeofenceState();

        location = new Location(this.doorName);
        location.setLatitude(locLat);
        location.setLongitude(locLong);
    }

    public long getDoorId() {

        return this.doorId;
    }

    public String getDoorName() {

        return this.doorName;
    }

    public String getBleMac() {

        return this.bleMac;
    }

    public String getBleMacStr() {

        // Removes every colon, so "12:34:56:78:9A:BC" becomes "123456789ABC".
        return this.bleMac.replace(":", "");
    }

    public Long getBleKey() {

        return this.bleKey;
    }

    public String getBleKeyStr() {

        return this.bleKeyStr;
    }

    public double getLocLat() {

        return this.locLat;
    }

    public double getLocLong() {

        return this.locLong;
    }

    public int getOpenTime() {

        return this.openTime;
    }

    public int getRadius() {

        return this.radius;
    }

    public int getOpenRssi() {

        return this.openRssi;
    }

    public boolean getOneTouchOpen() {

        return this.oneTouchOpen;
    }

    public int getRadiusMagic() {

        return this.radiusMagic;
    }

    public int getWaitTime() {

        return this.waitTime;
    }

    public boolean isRadiusAlarmSmartOpen() {
        return radiusAlarmSmartOpen;
    }

    public boolean isRadiusAlarmMagicTouch() {
        return radiusAlarmMagicTouch;
    }

    public boolean isRadiusAlarm() {

        // With oneTouchOpen true the magic-touch alarm flag applies; otherwise the smart-open flag
        // applies.
        return this.oneTouchOpen ? this.radiusAlarmMagicTouch : this.radiusAlarmSmartOpen;
    }

    public void setState(SmartOpenState state) {

        this.state = state;
    }

    public SmartOpenState getState() {

        return this.state;
    }

    public void setMessage(String message) {

        this.message = message;
    }

    public String getMessage() {

        return this.message;
    }

    public void setMessageTime(long messageTime) {

        this.messageTime = messageTime;
    }

    public long getMessageTime() {

        return this.messageTime;
    }

    // 상태 설정
    public void setGeofenceState(GeofenceState state) {

        SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Stores the enum name, for example key "DOOR_17" with value "INGRESS". apply() schedules
        // the write and commit() then writes synchronously before the field is updated.
        editor.putString("DOOR_" + this.doorId, state.toString()).apply();
        editor.commit();

        this.geofenceState = state;
    }

    // 상태 가져오기
    public GeofenceState getGeofenceState() {

        SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);

        // A missing key gives "START"; a stored string matching no known name comes back as NORMAL
        // through parseGeofenceState.
        this.geofenceState = parseGeofenceState(prefs.getString("DOOR_" + this.doorId, GeofenceState.START.toString()));

        return this.geofenceState;
    }

    // 위치정보 읽기
    private Location loadLocation(String prefName) {

        SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);

        // An empty string means nothing is stored, which is also what saveLocation writes for a
        // null location.
        String lastLoc = prefs.getString(prefName, "");

        Location location = null;

        if (!"".equals(lastLoc)) {

            try {
                JSONObject object = new JSONObject(lastLoc);

                Location loc = new Location(this.doorName);
                loc.setLatitude(object.getDouble("LocLat"));
                loc.setLongitude(object.getDouble("LocLong"));
                // saveLocation stores accuracy as a number, so it is read back in its string form
                // and parsed to a float.
                loc.setAccuracy(Float.valueOf(object.getString("Accuracy")));
                loc.setTime(object.getLong("Time"));
                location = loc;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return location;
    }

    // 위치정보 저장
    private void saveLocation(String prefName, Location loc) {

        SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            if (loc != null) {
                JSONObject lastLoc = new JSONObject();

                // These key names must match the ones loadLocation reads: "LocLat", "LocLong",
                // "Accuracy" and "Time".
                lastLoc.put("LocLat", loc.getLatitude());
                lastLoc.put("LocLong", loc.getLongitude());
                lastLoc.put("Accuracy", loc.getAccuracy());
                lastLoc.put("Time", loc.getTime());

                editor.putString(prefName, lastLoc.toString());
            } else {
                // Clearing to "" makes a later loadLocation on this key return null.
                editor.putString(prefName, "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit() writes synchronously, so a following load sees the new value.
        editor.commit();
    }

    // 도어 위치(Location) 읽기
    public Location getLocation() {
        return this.location;
    }

    // 마지막 위치(Location) 읽기
    public Location getLastLocation() {
        // Reloads from preferences on every call and overwrites the cached field, so changes saved
        // through another instance with the same door id are picked up.
        this.lastLocation = loadLocation("DOOR_" + this.doorId + "_LastLocation");
        return this.lastLocation;
    }

    // 마지막 위치(Location) 설정
    public void setLastLocation(Location loc) {
        this.lastLocation = loc;
        saveLocation("DOOR_" + this.doorId + "_LastLocation", this.lastLocation);
    }

    // 마지막 위치에서의 이동거리
    public float getLastDistance() {

        // Returns 0 when the door location or the stored last location is missing. The
        // getLastLocation call also refreshes lastLocation, which the next line then uses. Because
        // of short-circuiting, that refresh happens only when location is non-null.
        if (this.getLocation() == null || this.getLastLocation() == null) {
            return 0;
        }

        // Distance in meters from the door to the last stored position; a fix about 150 m from the
        // door returns roughly 150.
        return this.location.distanceTo(this.lastLocation);
    }

    // 자동개방 위치(Location) 읽기
    public Location getOpenedLocation() {
        // Always read from storage, so it returns null after setOpenedLocation(null) or when
        // nothing was saved.
        Location loc = loadLocation("DOOR_" + this.doorId + "_OpenedLocation");
        return loc;
    }

    // 자동개방 위치(Location) 설정
    public void setOpenedLocation(Location loc) {
        this.openedLocation = loc;
        saveLocation("DOOR_" + this.doorId + "_OpenedLocation", this.openedLocation);
    }

    // 벗어나기 위치(Location) 읽기
    public Location getEgressLocation() {
        // Returns null when nothing, or an empty value, is stored under the egress key.
        Location loc = loadLocation("DOOR_" + this.doorId + "_EgressLocation");
        return loc;
    }

    // 벗어나기 위치(Location) 설정
    public void setEgressLocation(Location loc) {

        this.egressLocation = loc;
        saveLocation("DOOR_" + this.doorId + "_EgressLocation", this.egressLocation);
    }

    // 문자열 --> 도어상태로 변환
    private GeofenceState parseGeofenceState(String str) {
        // Every GeofenceState name has its own case, so only unrecognized strings reach the NORMAL
        // default.
        GeofenceState state = null;
        switch (str) {
            case "START":
                state = GeofenceState.START;
                break;
            case "INGRESS":
                state = GeofenceState.INGRESS;
                break;
            case "EGRESS":
                state = GeofenceState.EGRESS;
                break;
            case "STOP":
                state = GeofenceState.STOP;
                break;
            case "AUTO_OPEN":
                state = GeofenceState.AUTO_OPEN;
                break;
            case "AUTO_OPEN_REMOVE":
                state = GeofenceState.AUTO_OPEN_REMOVE;
                break;
            case "NORMAL":
                state = GeofenceState.NORMAL;
                break;
            default:
                state = GeofenceState.NORMAL;
                break;
        }
        return state;
    }

    /**
     * Inside this class this nested enum shadows the package-level SmartOpenState class of the
     * same name, so the state field uses these four values, not the int codes.
     */
    public enum SmartOpenState {
        NORMAL, ACTIVATE, DISABLE, RESERVATION
    }
}
