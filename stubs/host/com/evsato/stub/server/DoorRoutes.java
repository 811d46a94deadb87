/*
 * Stand-in for the cloud API server's door routes: part of the API server stand-in
 * (ApiServerStandIn).
 */
package com.evsato.stub.server;

import static com.evsato.stub.server.ApiState.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The door routes: the lock catalog, doors, permissions, invited users, activity logs, temporary
 * keys, OTP and each door's app settings.
 */
class DoorRoutes {

    static void add(Map<String, ApiServerStandIn.Route> routes, ApiState state) {
        DoorRoutes doors = new DoorRoutes(state);
        routes.put("Mobile/RequestDoorLockInfo", doors::requestDoorLockInfo);
        routes.put("Mobile/RegisterDoor", doors::registerDoor);
        routes.put("Mobile/RequestDoorInfo", request -> {
            User user = state.user(request);
            state.member(lng(request, "doorId"), user);
            return ok(state.doorJson(state.door(lng(request, "doorId"))));
        });
        routes.put("Mobile/UpdateDoorInfo", doors::updateDoorInfo);
        routes.put("Mobile/RemoveDoor", request -> {
            User user = state.user(request);
            state.admin(lng(request, "doorId"), user);
            state.removeDoor(lng(request, "doorId"));
            return ok();
        });
        routes.put("Mobile/RequestDoorPermissions", doors::requestDoorPermissions);
        routes.put("Mobile/RequestDoorPermissionsForDoor", doors::requestDoorPermissionsForDoor);
        routes.put("Mobile/UpdateDoorPermission", doors::updateDoorPermission);
        routes.put("Mobile/RemovePermissionFromDoor", doors::removePermissionFromDoor);
        routes.put("Mobile/AddUser", doors::addUser);
        routes.put("Mobile/RequestUserAddition", doors::requestUserAddition);
        routes.put("Mobile/RemoveUserAddition", doors::removeUserAddition);
        routes.put("Toast/AddUser", doors::addUser);
        routes.put("Toast/RemoveUserAddition", doors::removeUserAddition);
        routes.put("Mobile/PutDoorActivityLog", request -> {
            User user = state.user(request);
            state.member(lng(request, "doorId"), user);
            doors.putLog(request, user.userId, str(request, "userName"));
            return ok();
        });
        routes.put("Mobile/PutDoorActivityLogForTmpDoorKey", request -> {
            state.checkClient(request);
            state.door(lng(request, "doorId"));
            doors.putLog(request, 0, str(request, "tmpDoorKeyName"));
            return ok();
        });
        routes.put("Mobile/RequestDoorActivityLog", doors::requestDoorActivityLog);
        routes.put("Mobile/RegisterTmpDoorKey", doors::registerTmpDoorKey);
        routes.put("Mobile/UpdateTmpDoorKey", doors::updateTmpDoorKey);
        routes.put("Mobile/RemoveTmpDoorKey", request -> {
            doors.ownTmpKey(request);
            state.tmpKeys.remove(lng(request, "tmpDoorKeyId"));
            return ok();
        });
        routes.put("Mobile/RequestTmpDoorKeyList", doors::requestTmpDoorKeyList);
        routes.put("Mobile/RequestTmpDoorKeyByAuthCode", doors::requestTmpDoorKeyByAuthCode);
        routes.put("Mobile/RegisterOtpKey", doors::registerOtpKey);
        routes.put("Mobile/RequestOtp", doors::requestOtp);
        routes.put("Mobile/RequestAppConfigForDoor", request -> {
            User user = state.user(request);
            state.member(lng(request, "doorId"), user);
            return ok(doors.doorConfig(state.door(lng(request, "doorId")), user));
        });
        routes.put("Mobile/RequestAppConfigForDoorList", doors::requestAppConfigForDoorList);
        routes.put("Mobile/UpdateAppConfigForDoor", doors::updateAppConfigForDoor);
        routes.put("Mobile/RemoveAppConfigForDoor", request -> {
            User user = state.user(request);
            state.member(lng(request, "doorId"), user);
            state.door(lng(request, "doorId")).appConfigs.remove(user.userId);
            return ok();
        });
    }

    private final ApiState state;

    private DoorRoutes(ApiState state) {
        this.state = state;
    }

    // ############################################################################################
    // Locks and doors

    /** By doorLockId when given, else by serial number. An unregistered lock has no eKey. */
    private JsonObject requestDoorLockInfo(JsonObject request) {
        state.user(request);
        long doorLockId = lng(request, "doorLockId");
        String serialNum = str(request, "serialNum");
        for (Lock lock : state.locks.values()) {
            if (doorLockId != 0 ? lock.doorLockId == doorLockId : lock.serialNum.equalsIgnoreCase(String.valueOf(serialNum))) {
                return ok(ApiServerStandIn.GSON.toJsonTree(lock));
            }
        }
        throw new Refusal(NOT_FOUND);
    }

    /**
     * Makes the door, gives the lock a new key and the caller admin rights; data is the doorId.
     */
    private JsonObject registerDoor(JsonObject request) {
        User user = state.user(request);
        Lock lock = state.locks.get(lng(request, "doorLockId"));
        if (lock == null) {
            throw new Refusal(NOT_FOUND);
        }
        if (lock.eKey != null) {
            throw new Refusal(ALREADY_EXIST);
        }
        Door door = new Door();
        door.doorId = state.newId();
        door.doorLockId = lock.doorLockId;
        door.name = required(request, "name");
        if (has(request, "locLat")) door.locLat = str(request, "locLat");
        if (has(request, "locLong")) door.locLong = str(request, "locLong");
        door.updateDate = System.currentTimeMillis();
        state.doors.put(door.doorId, door);
        lock.eKey = state.newEKey();
        lock.instDoorId = door.doorId;

        Permission permission = new Permission();
        permission.doorId = door.doorId;
        permission.userId = user.userId;
        permission.userType = USER_ADMIN;
        state.permissions.add(permission);
        return ok(door.doorId);
    }

    private JsonObject updateDoorInfo(JsonObject request) {
        User user = state.user(request);
        state.admin(lng(request, "doorId"), user);
        Door door = state.door(lng(request, "doorId"));
        if (has(request, "name")) door.name = str(request, "name");
        if (has(request, "locLat")) door.locLat = str(request, "locLat");
        if (has(request, "locLong")) door.locLong = str(request, "locLong");
        door.updateDate = System.currentTimeMillis();
        return ok();
    }

    // ############################################################################################
    // Permissions

    private JsonObject requestDoorPermissions(JsonObject request) {
        User user = state.user(request);
        JsonArray list = new JsonArray();
        for (Permission permission : state.permissions) {
            if (permission.userId == user.userId) {
                list.add(state.permissionJson(permission));
            }
        }
        return ok(list);
    }

    private JsonObject requestDoorPermissionsForDoor(JsonObject request) {
        User user = state.user(request);
        state.member(lng(request, "doorId"), user);
        JsonArray list = new JsonArray();
        for (Permission permission : state.permissionsOf(lng(request, "doorId"))) {
            list.add(state.permissionJson(permission));
        }
        return ok(list);
    }

    /**
     * Changes only what the request carries. An admin may change anyone's; a user only their
     * own log setting. The last admin of a shared door can't step down.
     */
    private JsonObject updateDoorPermission(JsonObject request) {
        User user = state.user(request);
        long doorId = lng(request, "doorId");
        Permission own = state.member(doorId, user);
        Permission target = state.permission(doorId, lng(request, "targetUserId"));
        if (target == null) {
            throw new Refusal(NOT_FOUND);
        }
        boolean logSettingOnly = request.keySet().stream()
                .allMatch(key -> key.equals("doorActLogConfig") || key.equals("doorId") || key.equals("targetUserId")
                        || key.equals("userToken") || key.equals("accessToken"));
        if (own.userType != USER_ADMIN && !(target == own && logSettingOnly)) {
            throw new Refusal(NOT_ADMIN);
        }
        if (has(request, "userType") && num(request, "userType") != USER_ADMIN && state.isLastAdmin(target)) {
            throw new Refusal(LAST_ADMIN);
        }
        if (has(request, "userType")) target.userType = num(request, "userType");
        if (has(request, "permOption")) target.permOption = num(request, "permOption");
        if (has(request, "userActivation")) target.permStop = num(request, "userActivation") == 1 ? 0 : 1;
        if (has(request, "doorActLogConfig")) target.doorActLogConfig = num(request, "doorActLogConfig");
        if (has(request, "periodFr")) target.periodFr = parseDate(str(request, "periodFr"));
        if (has(request, "periodTo")) target.periodTo = parseDate(str(request, "periodTo"));
        if (has(request, "allowedTime")) target.allowedTime = num(request, "allowedTime");
        if (has(request, "accessWeek")) target.accessWeek = str(request, "accessWeek");
        return ok();
    }

    /** An admin removes anyone; a user removes only themself. */
    private JsonObject removePermissionFromDoor(JsonObject request) {
        User user = state.user(request);
        long doorId = lng(request, "doorId");
        Permission own = state.member(doorId, user);
        Permission target = state.permission(doorId, lng(request, "userIdToRemove"));
        if (target == null) {
            throw new Refusal(NOT_FOUND);
        }
        if (own.userType != USER_ADMIN && target != own) {
            throw new Refusal(NOT_ADMIN);
        }
        if (state.isLastAdmin(target)) {
            throw new Refusal(LAST_ADMIN);
        }
        state.removePermission(target);
        return ok();
    }

    // ############################################################################################
    // Invited users

    /**
     * Invites a phone number to a door: a registered user gets the permission at once, anyone
     * else when they register that number.
     */
    private JsonObject addUser(JsonObject request) {
        User user = state.user(request);
        long doorId = lng(request, "doorId");
        state.admin(doorId, user);
        int phoneLocalNum = num(request, "phoneLocNum");
        String phoneNum = required(request, "phoneNum");
        for (Invitation invitation : state.invitations) {
            if (invitation.doorId == doorId && invitation.phoneLocalNum == phoneLocalNum && invitation.phoneNum.equals(phoneNum)) {
                throw new Refusal(ALREADY_EXIST);
            }
        }
        User invited = state.userByPhone(phoneLocalNum, phoneNum);
        if (invited != null && state.permission(doorId, invited.userId) != null) {
            throw new Refusal(ALREADY_EXIST);
        }
        Invitation invitation = new Invitation();
        invitation.seq = state.newId();
        invitation.phoneLocalNum = phoneLocalNum;
        invitation.phoneNum = phoneNum;
        invitation.doorId = doorId;
        invitation.userType = num(request, "userType");
        invitation.periodFr = parseDate(str(request, "periodFr"));
        invitation.periodTo = parseDate(str(request, "periodTo"));
        invitation.allowedTime = num(request, "allowedTime");
        invitation.accessWeek = has(request, "accessWeek") ? str(request, "accessWeek") : "1111111";
        invitation.userIdWhoAdd = user.userId;
        invitation.regDate = System.currentTimeMillis();
        state.invitations.add(invitation);
        if (invited != null) {
            acceptInvitations(state, invited);
        }
        return ok();
    }

    /** Turns the invitations to the user's phone number into permissions. */
    static void acceptInvitations(ApiState state, User user) {
        for (Invitation invitation : state.invitations.toArray(new Invitation[0])) {
            if (invitation.phoneLocalNum == user.phoneLocalNum && invitation.phoneNum.equals(user.phoneNum)) {
                state.invitations.remove(invitation);
                if (state.permission(invitation.doorId, user.userId) == null) {
                    Permission permission = new Permission();
                    permission.doorId = invitation.doorId;
                    permission.userId = user.userId;
                    permission.userType = invitation.userType;
                    permission.periodFr = invitation.periodFr;
                    permission.periodTo = invitation.periodTo;
                    permission.allowedTime = invitation.allowedTime;
                    permission.accessWeek = invitation.accessWeek;
                    state.permissions.add(permission);
                }
            }
        }
    }

    /** The pending invitations to every door the caller holds. */
    private JsonObject requestUserAddition(JsonObject request) {
        User user = state.user(request);
        JsonArray list = new JsonArray();
        for (Invitation invitation : state.invitations) {
            if (state.permission(invitation.doorId, user.userId) != null) {
                JsonObject json = new JsonObject();
                json.addProperty("seq", invitation.seq);
                json.addProperty("phoneLocalNum", invitation.phoneLocalNum);
                json.addProperty("phoneNum", invitation.phoneNum);
                json.addProperty("doorId", invitation.doorId);
                json.addProperty("periodFr", date(invitation.periodFr));
                json.addProperty("periodTo", date(invitation.periodTo));
                json.addProperty("accessWeek", invitation.accessWeek);
                json.addProperty("userType", invitation.userType);
                json.addProperty("userIdWhoAdd", invitation.userIdWhoAdd);
                json.addProperty("regDate", date(invitation.regDate));
                list.add(json);
            }
        }
        return ok(list);
    }

    private JsonObject removeUserAddition(JsonObject request) {
        User user = state.user(request);
        long doorId = lng(request, "doorId");
        state.admin(doorId, user);
        boolean removed = state.invitations.removeIf(invitation -> invitation.doorId == doorId
                && invitation.phoneLocalNum == num(request, "phoneLocNum")
                && invitation.phoneNum.equals(str(request, "phoneNum")));
        if (!removed) {
            throw new Refusal(NOT_FOUND);
        }
        return ok();
    }

    // ############################################################################################
    // Activity logs

    /** Appends to the door's log and makes it the door's last action. */
    private void putLog(JsonObject request, long userId, String userName) {
        Door door = state.door(lng(request, "doorId"));
        LogEntry entry = new LogEntry();
        entry.seq = state.newId();
        entry.actTime = has(request, "actTime") ? parseDate(str(request, "actTime")) : System.currentTimeMillis();
        entry.action = num(request, "action");
        entry.doorId = door.doorId;
        entry.doorName = door.name;
        entry.userId = userId;
        entry.userName = userName == null ? "" : userName;
        entry.btMac = text(request, "btMac");
        state.logs.add(entry);
        door.lastAction = entry.action;
        door.lastActionTime = entry.actTime;
    }

    /**
     * The door's entries, newest first, at most queryCount: between startTime and endTime, or
     * (paging on) those before seqNumTo.
     */
    private JsonObject requestDoorActivityLog(JsonObject request) {
        User user = state.user(request);
        long doorId = lng(request, "doorId");
        state.member(doorId, user);
        long start = has(request, "startTime") ? parseDate(str(request, "startTime")) : Long.MIN_VALUE;
        long end = has(request, "endTime") ? parseDate(str(request, "endTime")) : Long.MAX_VALUE;
        long seqNumTo = has(request, "seqNumTo") ? lng(request, "seqNumTo") : Long.MAX_VALUE;
        int count = num(request, "queryCount");
        JsonArray list = new JsonArray();
        for (int i = state.logs.size() - 1; i >= 0 && list.size() < count; i--) {
            LogEntry entry = state.logs.get(i);
            if (entry.doorId == doorId && entry.seq < seqNumTo && entry.actTime >= start && entry.actTime <= end) {
                JsonObject json = new JsonObject();
                json.addProperty("seq", entry.seq);
                json.addProperty("actTime", date(entry.actTime));
                json.addProperty("action", entry.action);
                json.addProperty("doorId", entry.doorId);
                json.addProperty("doorName", entry.doorName);
                json.addProperty("userId", entry.userId);
                json.addProperty("userName", entry.userName);
                json.addProperty("btMac", entry.btMac);
                list.add(json);
            }
        }
        return ok(list);
    }

    // ############################################################################################
    // Temporary keys

    private JsonObject registerTmpDoorKey(JsonObject request) {
        User user = state.user(request);
        long doorId = lng(request, "doorId");
        state.admin(doorId, user);
        TmpKey key = new TmpKey();
        key.tmpDoorKeyId = state.newId();
        key.tmpDoorKeyName = required(request, "tmpDoorKeyName");
        key.doorId = doorId;
        key.periodFr = parseDate(str(request, "periodFr"));
        key.periodTo = parseDate(str(request, "periodTo"));
        key.owner = user.userId;
        do {
            key.authCode = state.newDigits(8);
        } while (keyByAuthCode(key.authCode) != null);
        state.tmpKeys.put(key.tmpDoorKeyId, key);
        return ok(state.tmpKeyJson(key));
    }

    private TmpKey ownTmpKey(JsonObject request) {
        User user = state.user(request);
        TmpKey key = state.tmpKeys.get(lng(request, "tmpDoorKeyId"));
        if (key == null) {
            throw new Refusal(NOT_FOUND);
        }
        if (key.owner != user.userId) {
            throw new Refusal(PERMISSION);
        }
        return key;
    }

    private JsonObject updateTmpDoorKey(JsonObject request) {
        TmpKey key = ownTmpKey(request);
        if (has(request, "tmpDoorKeyName")) key.tmpDoorKeyName = str(request, "tmpDoorKeyName");
        if (has(request, "periodFr")) key.periodFr = parseDate(str(request, "periodFr"));
        if (has(request, "periodTo")) key.periodTo = parseDate(str(request, "periodTo"));
        return ok();
    }

    private JsonObject requestTmpDoorKeyList(JsonObject request) {
        User user = state.user(request);
        JsonArray list = new JsonArray();
        for (TmpKey key : state.tmpKeys.values()) {
            if (key.owner == user.userId) {
                list.add(state.tmpKeyJson(key));
            }
        }
        return ok(list);
    }

    private TmpKey keyByAuthCode(String authCode) {
        for (TmpKey key : state.tmpKeys.values()) {
            if (key.authCode.equals(authCode)) {
                return key;
            }
        }
        return null;
    }

    /** For a guest with no account: the key's door and lock, until the key's period ends. */
    private JsonObject requestTmpDoorKeyByAuthCode(JsonObject request) {
        state.checkClient(request);
        TmpKey key = keyByAuthCode(required(request, "authCode"));
        if (key == null) {
            throw new Refusal(NOT_FOUND);
        }
        if (key.periodTo != 0 && System.currentTimeMillis() > key.periodTo) {
            throw new Refusal(EXPIRED);
        }
        return ok(state.tmpKeyJson(key));
    }

    // ############################################################################################
    // OTP

    private JsonObject registerOtpKey(JsonObject request) {
        User user = state.user(request);
        state.admin(lng(request, "doorId"), user);
        Door door = state.door(lng(request, "doorId"));
        door.otpKey = state.newBytes(16);
        door.otpKeyTime = System.currentTimeMillis();
        JsonObject otp = new JsonObject();
        otp.addProperty("otpKey", Base64.getEncoder().encodeToString(door.otpKey));
        otp.addProperty("otpKeyTime", date(door.otpKeyTime));
        return ok(otp);
    }

    /**
     * A one-time passcode of eight digits from the door's OTP key and the current minute (an
     * HMAC-SHA1 over the minute's number, read as in RFC 4226), so that a lock holding the same
     * key and time can check it. A door with no key yet gets one.
     */
    private JsonObject requestOtp(JsonObject request) {
        User user = state.user(request);
        state.member(lng(request, "doorId"), user);
        Door door = state.door(lng(request, "doorId"));
        if (door.otpKey == null) {
            door.otpKey = state.newBytes(16);
            door.otpKeyTime = System.currentTimeMillis();
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(door.otpKey, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 60000).array());
            int offset = hash[hash.length - 1] & 0xF;
            int code = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF) % 100000000;
            return ok(String.format("%08d", code));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ############################################################################################
    // Each door's app settings

    /** AppConfigForDoorModel: the user's stored one for the door, or all off. */
    private JsonObject doorConfig(Door door, User user) {
        JsonObject config = door.appConfigs.get(user.userId);
        if (config != null) {
            return config;
        }
        config = new JsonObject();
        config.addProperty("doorId", door.doorId);
        for (String key : CONFIG_KEYS) {
            config.addProperty(key, 0);
        }
        return config;
    }

    private static final String[] CONFIG_KEYS = {"useSmartOpen", "smartOpenRange", "smartOpenDuration",
            "smartOpenSensitivity", "smartOpenNotify", "useMagicTouch", "magicTouchRange", "magicTouchDuration",
            "magicTouchSensitivity", "magicTouchNotify"};

    private JsonObject requestAppConfigForDoorList(JsonObject request) {
        User user = state.user(request);
        JsonArray list = new JsonArray();
        List<Long> doorIds = new ArrayList<>();
        for (Permission permission : state.permissions) {
            if (permission.userId == user.userId) {
                doorIds.add(permission.doorId);
            }
        }
        for (long doorId : doorIds) {
            list.add(doorConfig(state.door(doorId), user));
        }
        return ok(list);
    }

    private JsonObject updateAppConfigForDoor(JsonObject request) {
        User user = state.user(request);
        long doorId = lng(request, "doorId");
        state.member(doorId, user);
        JsonObject config = new JsonObject();
        config.addProperty("doorId", doorId);
        for (String key : CONFIG_KEYS) {
            config.addProperty(key, num(request, key));
        }
        state.door(doorId).appConfigs.put(user.userId, config);
        return ok();
    }
}
