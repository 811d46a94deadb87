/*
 * Stand-in for the cloud API server's stored data: the in-memory state of the API server
 * stand-in (ApiServerStandIn).
 */
package com.evsato.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The records the routes read and write, the session check every token-bearing route makes, and
 * the JSON helpers they share. Every route runs under this object's lock.
 */
class ApiState {

    // ResultType's codes (the app reads no others).
    static final int SUCCESS = 1;
    static final int NOT_FOUND = -1;
    static final int ALREADY_EXIST = -2;
    static final int NOT_CORRESPOND = -100;
    static final int AUTH_TYPE = -101;
    static final int INVALID_PARAMETERS = -200;
    static final int PERMISSION = -201;
    static final int LAST_ADMIN = -202;
    static final int NOT_ADMIN = -203;
    static final int EXPIRED = -204;

    static final int AUTH_EVSATO_LEGACY = 0;
    static final int AUTH_EVSATO = 1;
    static final int AUTH_GOOGLE = 10;
    static final int USER_ADMIN = 0;

    // An access token lives an hour; the refresh token lives until it is used.
    static final int ACCESS_TOKEN_SECONDS = 3600;
    static final int BANKS = 20;

    /** A route's refusal: the reply carries this result and no data. */
    static class Refusal extends RuntimeException {
        final int result;

        Refusal(int result) {
            super(null, null, false, false);
            this.result = result;
        }
    }

    static class User {
        long userId;
        String account;
        int accountStop;
        String language = "";
        String name = "";
        int gender;
        int age;
        String profileUrl = "";
        int agreementMask;
        int phoneLocalNum;
        String phoneNum = "";
        transient String password = "";
        transient int authType;
        transient String googleSubject;
        transient byte[] nfcId;
        transient JsonObject appConfig;
    }

    static class Session {
        long userId;
        String userToken;
        String accessToken;
        String refreshToken;
        long accessExpiresAt;
        JsonObject appInfo;
    }

    static class Lock {
        long doorLockId;
        String bleMac;
        Long eKey;
        String vendor;
        String model;
        String serialNum;
        int moduleDesc;
        String picUrl = "";
        long instDoorId;
    }

    static class Door {
        long doorId;
        long doorLockId;
        String name;
        String locLat = "0";
        String locLong = "0";
        int lastAction;
        long lastActionTime;
        long updateDate;
        long bridgeUid;
        String doorBgUrl = "";
        byte[] otpKey;
        long otpKeyTime;
        // The lock as the bridge last left it.
        boolean locked = true;
        String[] passcodes = new String[BANKS + 1];
        String[] cardNos = new String[BANKS + 1];
        Map<Long, JsonObject> appConfigs = new HashMap<>();
    }

    static class Permission {
        long doorId;
        long userId;
        int userType;
        int permOption;
        int permStop;
        int doorActLogConfig;
        long periodFr;
        long periodTo;
        int allowedTime;
        String accessWeek = "1111111";
    }

    static class Invitation {
        long seq;
        int phoneLocalNum;
        String phoneNum;
        long doorId;
        long periodFr;
        long periodTo;
        int allowedTime;
        String accessWeek;
        int userType;
        long userIdWhoAdd;
        long regDate;
    }

    static class TmpKey {
        long tmpDoorKeyId;
        String tmpDoorKeyName;
        String authCode;
        long doorId;
        long periodFr;
        long periodTo;
        long owner;
    }

    static class LogEntry {
        long seq;
        long actTime;
        int action;
        long doorId;
        String doorName;
        long userId;
        String userName;
        String btMac;
    }

    static class Bridge {
        long uid;
        String serialNo;
        String name;
        long owner;
        String pushToken = "";
        String version;
        long registered;
    }

    static class BridgeCommand {
        long cmdUid;
        long userId;
        String result;
    }

    final Map<String, String> clients = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Long, Lock> locks = new LinkedHashMap<>();
    final Map<Long, Door> doors = new LinkedHashMap<>();
    final List<Permission> permissions = new ArrayList<>();
    final List<Invitation> invitations = new ArrayList<>();
    final Map<Long, TmpKey> tmpKeys = new LinkedHashMap<>();
    final List<LogEntry> logs = new ArrayList<>();
    final Map<Long, Bridge> bridges = new LinkedHashMap<>();
    final Map<Long, BridgeCommand> bridgeCommands = new HashMap<>();
    // The codes "sent" by e-mail or SMS, by address; and the signatures that proved an address.
    final Map<String, String> sentAuthCodes = new HashMap<>();
    final Map<String, String> signatures = new HashMap<>();
    // Uploaded images by path, served back at the URL the upload answered.
    final Map<String, byte[]> images = new HashMap<>();
    // The app's reports (debug messages, push test results), by route name, oldest first.
    final Map<String, List<JsonObject>> reports = new HashMap<>();
    // The push messages (their data) sent to each user's phones, by userId, until a test takes them.
    final Map<Long, List<Map<String, String>>> pushes = new HashMap<>();

    // What the server offers: the app's newest and oldest allowed version, maintenance, the
    // bridges' firmware.
    String lastVersion = "1.0.0";
    String minVersion = "1.0.0";
    boolean serverCheck;
    String bridgeFirmwareVersion = "1.0.0";

    private long nextId = 1;
    private final SecureRandom random = new SecureRandom();

    long newId() {
        return nextId++;
    }

    String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    String newDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    byte[] newBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    /** A lock key: six random bytes, as a long. */
    long newEKey() {
        return random.nextLong() & 0xFFFFFFFFFFFFL;
    }

    // ############################################################################################
    // Callers

    void checkClient(JsonObject request) {
        String secret = clients.get(str(request, "clientId"));
        if (secret == null || !secret.equals(str(request, "clientSecret"))) {
            throw new Refusal(NOT_CORRESPOND);
        }
    }

    /**
     * The session's user. An EVSATO account's access token must be the session's current one and
     * unexpired; a Google account sends its changing Google ID token, so the user token alone
     * names it.
     */
    User user(JsonObject request) {
        Session session = sessions.get(str(request, "userToken"));
        User user = session == null ? null : users.get(session.userId);
        if (user == null) {
            throw new Refusal(NOT_CORRESPOND);
        }
        if (user.authType != AUTH_GOOGLE) {
            if (!session.accessToken.equals(str(request, "accessToken"))) {
                throw new Refusal(NOT_CORRESPOND);
            }
            if (System.currentTimeMillis() >= session.accessExpiresAt) {
                throw new Refusal(EXPIRED);
            }
        }
        return user;
    }

    Session session(JsonObject request) {
        return sessions.get(str(request, "userToken"));
    }

    Session newSession(User user) {
        Session session = new Session();
        session.userId = user.userId;
        session.userToken = newToken();
        renew(session);
        sessions.put(session.userToken, session);
        return session;
    }

    void renew(Session session) {
        session.accessToken = newToken();
        session.refreshToken = newToken();
        session.accessExpiresAt = System.currentTimeMillis() + ACCESS_TOKEN_SECONDS * 1000L;
    }

    /** RespAccessTokenModel. */
    JsonObject tokenJson(Session session) {
        JsonObject accessToken = new JsonObject();
        accessToken.addProperty("token_type", "bearer");
        accessToken.addProperty("access_token", session.accessToken);
        accessToken.addProperty("refresh_token", session.refreshToken);
        accessToken.addProperty("expires_in", ACCESS_TOKEN_SECONDS);
        JsonObject json = new JsonObject();
        json.add("accessToken", accessToken);
        json.addProperty("userToken", session.userToken);
        return json;
    }

    User userByAccount(String account) {
        for (User user : users.values()) {
            if (user.account.equalsIgnoreCase(account)) {
                return user;
            }
        }
        return null;
    }

    User userByPhone(int phoneLocalNum, String phoneNum) {
        for (User user : users.values()) {
            if (user.phoneLocalNum == phoneLocalNum && user.phoneNum.equals(phoneNum)) {
                return user;
            }
        }
        return null;
    }

    static String phoneAddress(int phoneLocalNum, String phoneNum) {
        return "+" + phoneLocalNum + " " + phoneNum;
    }

    /** The claims of a JWT (a Google ID token), read without checking its signature. */
    static JsonObject jwtClaims(String token) {
        try {
            String payload = token.split("\\.")[1];
            String json = new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8);
            return ApiServerStandIn.GSON.fromJson(json, JsonObject.class);
        } catch (RuntimeException e) {
            throw new Refusal(INVALID_PARAMETERS);
        }
    }

    /** Sends a push message to the user's phones: its data are the JSON object's values as text. */
    void push(long userId, JsonObject message) {
        Map<String, String> data = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : message.entrySet()) {
            data.put(entry.getKey(), entry.getValue().getAsString());
        }
        pushes.computeIfAbsent(userId, id -> new ArrayList<>()).add(data);
    }

    // ############################################################################################
    // Doors and permissions

    Door door(long doorId) {
        Door door = doors.get(doorId);
        if (door == null) {
            throw new Refusal(NOT_FOUND);
        }
        return door;
    }

    Permission permission(long doorId, long userId) {
        for (Permission permission : permissions) {
            if (permission.doorId == doorId && permission.userId == userId) {
                return permission;
            }
        }
        return null;
    }

    /** The caller's permission on the door; none is refused. */
    Permission member(long doorId, User user) {
        door(doorId);
        Permission permission = permission(doorId, user.userId);
        if (permission == null) {
            throw new Refusal(PERMISSION);
        }
        return permission;
    }

    Permission admin(long doorId, User user) {
        Permission permission = member(doorId, user);
        if (permission.userType != USER_ADMIN) {
            throw new Refusal(NOT_ADMIN);
        }
        return permission;
    }

    List<Permission> permissionsOf(long doorId) {
        List<Permission> list = new ArrayList<>();
        for (Permission permission : permissions) {
            if (permission.doorId == doorId) {
                list.add(permission);
            }
        }
        return list;
    }

    /** True when the permission is the door's only admin's and other users remain. */
    boolean isLastAdmin(Permission permission) {
        if (permission.userType != USER_ADMIN) {
            return false;
        }
        int admins = 0;
        List<Permission> all = permissionsOf(permission.doorId);
        for (Permission other : all) {
            if (other.userType == USER_ADMIN) {
                admins++;
            }
        }
        return admins == 1 && all.size() > 1;
    }

    /** Drops a permission; a door left with no user goes too. */
    void removePermission(Permission permission) {
        permissions.remove(permission);
        if (permissionsOf(permission.doorId).isEmpty()) {
            removeDoor(permission.doorId);
        }
    }

    /** Drops the door with all that hangs on it, and frees its lock for another registration. */
    void removeDoor(long doorId) {
        Door door = doors.remove(doorId);
        permissions.removeIf(permission -> permission.doorId == doorId);
        invitations.removeIf(invitation -> invitation.doorId == doorId);
        tmpKeys.values().removeIf(key -> key.doorId == doorId);
        Lock lock = locks.get(door.doorLockId);
        if (lock != null) {
            lock.eKey = null;
            lock.instDoorId = 0;
        }
    }

    /** DoorModel. */
    JsonObject doorJson(Door door) {
        JsonObject json = new JsonObject();
        json.addProperty("doorId", door.doorId);
        json.addProperty("doorLockId", door.doorLockId);
        json.addProperty("locLat", door.locLat);
        json.addProperty("locLong", door.locLong);
        json.addProperty("name", door.name);
        json.addProperty("lastAction", door.lastAction);
        json.addProperty("lastActionTime", date(door.lastActionTime));
        json.addProperty("updateDate", date(door.updateDate));
        Bridge bridge = bridges.get(door.bridgeUid);
        json.addProperty("bridgeUid", bridge == null ? 0 : bridge.uid);
        json.addProperty("bridgeName", bridge == null ? "" : bridge.name);
        json.addProperty("bridgeSerialNo", bridge == null ? "" : bridge.serialNo);
        return json;
    }

    /** PermissionRelatedDataModel: the permission joined with its door, lock and user. */
    JsonObject permissionJson(Permission permission) {
        Door door = doors.get(permission.doorId);
        Lock lock = locks.get(door.doorLockId);
        User user = users.get(permission.userId);
        JsonObject json = new JsonObject();
        json.addProperty("doorId", door.doorId);
        json.addProperty("doorLockId", lock.doorLockId);
        json.addProperty("bleMac", lock.bleMac);
        json.addProperty("eKey", lock.eKey);
        json.addProperty("moduleDesc", lock.moduleDesc);
        json.addProperty("doorLockModel", lock.model);
        json.addProperty("locLat", door.locLat);
        json.addProperty("locLong", door.locLong);
        json.addProperty("doorName", door.name);
        json.addProperty("doorBgUrl", door.doorBgUrl);
        json.addProperty("account", user.account);
        json.addProperty("accountStop", user.accountStop);
        json.addProperty("userId", user.userId);
        json.addProperty("userName", user.name);
        json.addProperty("profileUrl", user.profileUrl);
        json.addProperty("phoneLocalNum", user.phoneLocalNum);
        json.addProperty("phoneNum", user.phoneNum);
        json.addProperty("userType", permission.userType);
        json.addProperty("permStop", permission.permStop);
        json.addProperty("doorActLogConfig", permission.doorActLogConfig);
        json.addProperty("periodFr", date(permission.periodFr));
        json.addProperty("periodTo", date(permission.periodTo));
        json.addProperty("allowedTime", permission.allowedTime);
        json.addProperty("accessWeek", permission.accessWeek);
        return json;
    }

    /** TmpDoorKeyModel. */
    JsonObject tmpKeyJson(TmpKey key) {
        Door door = doors.get(key.doorId);
        Lock lock = locks.get(door.doorLockId);
        JsonObject json = new JsonObject();
        json.addProperty("tmpDoorKeyId", key.tmpDoorKeyId);
        json.addProperty("tmpDoorKeyName", key.tmpDoorKeyName);
        json.addProperty("authCode", key.authCode);
        json.addProperty("doorId", door.doorId);
        json.addProperty("doorName", door.name);
        json.addProperty("periodFr", date(key.periodFr));
        json.addProperty("periodTo", date(key.periodTo));
        json.addProperty("eKey", lock.eKey);
        json.addProperty("bleMac", lock.bleMac);
        json.addProperty("moduleDesc", lock.moduleDesc);
        json.addProperty("doorLockModel", lock.model);
        return json;
    }

    // ############################################################################################
    // JSON

    static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", SUCCESS);
        return reply;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    static JsonObject ok(Number data) {
        JsonObject reply = ok();
        reply.addProperty("data", data);
        return reply;
    }

    static JsonObject ok(String data) {
        JsonObject reply = ok();
        reply.addProperty("data", data);
        return reply;
    }

    static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A string, "" when absent. */
    static String text(JsonObject json, String key) {
        String value = str(json, key);
        return value == null ? "" : value;
    }

    /** A string the caller must send, not empty. */
    static String required(JsonObject json, String key) {
        String value = str(json, key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(INVALID_PARAMETERS);
        }
        return value;
    }

    static long lng(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    static int num(JsonObject json, String key) {
        return (int) lng(json, key);
    }

    static boolean has(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull();
    }

    /** The app's dates: "/Date(ms)/", with or without an offset after the milliseconds. */
    static long parseDate(String text) {
        if (text == null || !text.contains("(")) {
            return 0;
        }
        String inside = text.substring(text.indexOf('(') + 1);
        int end = 1;
        while (end < inside.length() && Character.isDigit(inside.charAt(end))) {
            end++;
        }
        try {
            return Long.parseLong(inside.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "/Date(ms)/" with no offset, as the app's models parse it; "" when unset. */
    static String date(long millis) {
        return millis == 0 ? "" : "/Date(" + millis + ")/";
    }
}
