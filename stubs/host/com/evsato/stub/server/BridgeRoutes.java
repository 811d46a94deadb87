/*
 * Stand-in for the cloud API server's bridge routes, and for the Wi-Fi bridges it would relay
 * commands to: part of the API server stand-in (ApiServerStandIn).
 */
package com.evsato.stub.server;

import static com.evsato.stub.server.ApiState.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

/**
 * The bridge routes: the user's Wi-Fi bridges, linking them to doors, and the commands sent to a
 * door or a bridge through one. The stand-in reaches no bridge: it plays the bridge's part itself, answers
 * each command with a command id at once, and keeps the bridge's report, in the push message's
 * JSON form, for RequestBridgeResult.
 */
class BridgeRoutes {

    // The push message types of the reports (PushType).
    private static final int DEVICE_INFO = 100;
    private static final int DEVICE_OTA = 101;
    private static final int DEVICE_RESET = 102;
    private static final int LOCK_STATUS = 111;
    private static final int LOCK_OPEN = 112;
    private static final int LOCK_CLOSE = 113;
    private static final int SET_1_TIME_PASSCODE = 114;
    private static final int SET_OTP_TIME = 115;
    private static final int BANK_STATUS = 116;
    private static final int BANK_SET_PASSCODE = 117;
    private static final int BANK_REMOVE_PASSCODE = 118;
    private static final int BANK_SET_RFID = 119;
    private static final int BANK_REMOVE_RFID = 120;
    private static final int SET_PASSCODE_OLD = 121;
    private static final int BANK_GET_PASSCODE = 122;

    static void add(Map<String, ApiServerStandIn.Route> routes, ApiState state) {
        BridgeRoutes bridges = new BridgeRoutes(state);
        routes.put("Bridge/RegisterBridge", bridges::registerBridge);
        routes.put("Bridge/RegisterSwBridge", bridges::registerBridge);
        routes.put("Bridge/UpdateSwBridgePushToken", bridges::updateSwBridgePushToken);
        routes.put("Bridge/RequestBridgeExistance", request -> {
            state.user(request);
            Bridge bridge = bridges.bySerial(required(request, "serialNo"));
            if (bridge == null) {
                throw new Refusal(NOT_FOUND);
            }
            return ok(bridge.name);
        });
        routes.put("Bridge/RequestBridgeList", bridges::requestBridgeList);
        routes.put("Bridge/UpdateBridge", request -> {
            Bridge bridge = bridges.own(request);
            bridge.name = required(request, "name");
            return ok(bridge.name);
        });
        routes.put("Bridge/RemoveBridge", request -> {
            Bridge bridge = bridges.own(request);
            state.bridges.remove(bridge.uid);
            for (Door door : state.doors.values()) {
                if (door.bridgeUid == bridge.uid) {
                    door.bridgeUid = 0;
                }
            }
            return ok();
        });
        routes.put("Bridge/RequestNewBridgeFirmwareVer", request -> {
            bridges.own(request);
            return ok(state.bridgeFirmwareVersion);
        });
        routes.put("Bridge/RequestBridgeInfo", request -> {
            Bridge bridge = bridges.own(request);
            JsonObject report = bridges.report(DEVICE_INFO, "bridge info");
            report.addProperty("serialNo", bridge.serialNo);
            report.addProperty("version", bridge.version);
            report.addProperty("localIp", "");
            report.addProperty("bootTime", date(bridge.registered));
            report.addProperty("currentTime", date(System.currentTimeMillis()));
            return ok(bridges.command(request, report));
        });
        routes.put("Bridge/RequestDeviceOta", request -> {
            Bridge bridge = bridges.own(request);
            bridge.version = state.bridgeFirmwareVersion;
            return ok(bridges.command(request, bridges.report(DEVICE_OTA, "bridge updated")));
        });
        routes.put("Bridge/RequestBridgeReset", request -> {
            bridges.own(request);
            return ok(bridges.command(request, bridges.report(DEVICE_RESET, "bridge reset")));
        });
        routes.put("Bridge/RequestBridgeResult", bridges::requestBridgeResult);
        routes.put("Mobile/RequestLinkBridgeToDoor", request -> {
            Bridge bridge = bridges.own(request);
            User user = state.user(request);
            state.admin(lng(request, "doorId"), user);
            state.door(lng(request, "doorId")).bridgeUid = bridge.uid;
            return ok();
        });
        routes.put("Mobile/RequestUnlinkBridgeFromDoor", request -> {
            User user = state.user(request);
            state.admin(lng(request, "doorId"), user);
            state.door(lng(request, "doorId")).bridgeUid = 0;
            return ok();
        });
        for (String name : new String[]{"RequestDoorOpenByBridge", "RequestDoorCloseByBridge",
                "RequestDoorStatusByBridge", "RequestBankStatusByBridge", "RequestSetOtpTimeByBridge",
                "RequestSetPasscodeByBridge", "RequestSetPasscodeOldByBridge", "RequestSet1TimePasscodeByBridge",
                "RequestRemovePasscodeByBridge", "requestGetPasscodeByBridge", "RequestSetCardNoByBridge",
                "RequestRemoveCardNoByBridge"}) {
            routes.put("Mobile/" + name, request -> bridges.doorCommand(name, request));
        }
    }

    private final ApiState state;

    private BridgeRoutes(ApiState state) {
        this.state = state;
    }

    private Bridge bySerial(String serialNo) {
        for (Bridge bridge : state.bridges.values()) {
            if (bridge.serialNo.equals(serialNo)) {
                return bridge;
            }
        }
        return null;
    }

    /** The caller's bridge named by bridgeUid. */
    private Bridge own(JsonObject request) {
        User user = state.user(request);
        Bridge bridge = state.bridges.get(lng(request, "bridgeUid"));
        if (bridge == null) {
            throw new Refusal(NOT_FOUND);
        }
        if (bridge.owner != user.userId) {
            throw new Refusal(PERMISSION);
        }
        return bridge;
    }

    private static JsonObject bridgeJson(Bridge bridge) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", bridge.uid);
        json.addProperty("serialNo", bridge.serialNo);
        json.addProperty("name", bridge.name);
        return json;
    }

    /** A hardware bridge, or (with pushToken) the app itself acting as one. */
    private JsonObject registerBridge(JsonObject request) {
        User user = state.user(request);
        String serialNo = required(request, "serialNo");
        if (bySerial(serialNo) != null) {
            throw new Refusal(ALREADY_EXIST);
        }
        Bridge bridge = new Bridge();
        bridge.uid = state.newId();
        bridge.serialNo = serialNo;
        bridge.name = required(request, "name");
        bridge.owner = user.userId;
        if (has(request, "pushToken")) bridge.pushToken = str(request, "pushToken");
        bridge.version = state.bridgeFirmwareVersion;
        bridge.registered = System.currentTimeMillis();
        state.bridges.put(bridge.uid, bridge);
        return ok(bridgeJson(bridge));
    }

    private JsonObject updateSwBridgePushToken(JsonObject request) {
        Bridge bridge = bySerial(required(request, "serialNo"));
        if (bridge == null) {
            throw new Refusal(NOT_FOUND);
        }
        if (!bridge.pushToken.equals(text(request, "oldPushToken"))) {
            throw new Refusal(NOT_CORRESPOND);
        }
        bridge.pushToken = required(request, "newPushToken");
        return ok();
    }

    private JsonObject requestBridgeList(JsonObject request) {
        User user = state.user(request);
        JsonArray list = new JsonArray();
        for (Bridge bridge : state.bridges.values()) {
            if (bridge.owner == user.userId) {
                list.add(bridgeJson(bridge));
            }
        }
        return ok(list);
    }

    private JsonObject requestBridgeResult(JsonObject request) {
        User user = state.user(request);
        BridgeCommand command = state.bridgeCommands.get(lng(request, "cmdUid"));
        if (command == null || command.userId != user.userId) {
            throw new Refusal(NOT_FOUND);
        }
        return ok(command.result);
    }

    // ############################################################################################
    // Commands

    /** A report as the bridge sends it (PushDataModel's JSON), on success. */
    private JsonObject report(int msgId, String msgString) {
        JsonObject report = new JsonObject();
        report.addProperty("msgId", msgId);
        report.addProperty("msgString", msgString);
        report.addProperty("msgTime", date(System.currentTimeMillis()));
        report.addProperty("bridgeControlResult", 0);
        report.addProperty("succeed", true);
        return report;
    }

    /** Keeps the report under a new command id, which is the answer. */
    private long command(JsonObject request, JsonObject report) {
        BridgeCommand command = new BridgeCommand();
        command.cmdUid = state.newId();
        command.userId = state.user(request).userId;
        report.addProperty("bridgeCmdUid", command.cmdUid);
        command.result = ApiServerStandIn.GSON.toJson(report);
        state.bridgeCommands.put(command.cmdUid, command);
        // The bridge's report also goes to the user's phones as a push message.
        state.push(command.userId, report);
        return command.cmdUid;
    }

    /**
     * A command to the door's lock through the door's bridge: the stand-in carries it out on the
     * lock's state it keeps (locked or not, each bank's passcode and card) and reports.
     */
    private JsonObject doorCommand(String route, JsonObject request) {
        User user = state.user(request);
        long doorId = lng(request, "doorId");
        state.member(doorId, user);
        Door door = state.door(doorId);
        if (!state.bridges.containsKey(door.bridgeUid)) {
            throw new Refusal(NOT_FOUND);
        }
        JsonObject report;
        int bank;
        switch (route) {
            case "RequestDoorOpenByBridge":
                door.locked = false;
                report = lockReport(LOCK_OPEN, "door opened", door);
                report.addProperty("openDuration", num(request, "openDuration"));
                break;
            case "RequestDoorCloseByBridge":
                door.locked = true;
                report = lockReport(LOCK_CLOSE, "door closed", door);
                break;
            case "RequestDoorStatusByBridge":
                report = lockReport(LOCK_STATUS, "door status", door);
                break;
            case "RequestSet1TimePasscodeByBridge":
                report = lockReport(SET_1_TIME_PASSCODE, "one-time passcode set", door);
                report.addProperty("passCode", required(request, "passcode1Time"));
                break;
            case "RequestSetPasscodeOldByBridge":
                door.passcodes[1] = required(request, "passcode");
                report = lockReport(SET_PASSCODE_OLD, "passcode set", door);
                break;
            case "RequestSetOtpTimeByBridge":
                report = report(SET_OTP_TIME, "OTP time set");
                break;
            case "RequestBankStatusByBridge":
                report = report(BANK_STATUS, "bank status");
                report.addProperty("bank", bankStatus(door));
                break;
            case "RequestSetPasscodeByBridge":
                // bank 0 is the master passcode
                bank = num(request, "userNo") == 0 ? 0 : bank(request);
                door.passcodes[bank] = required(request, "passcode");
                report = bankReport(BANK_SET_PASSCODE, "passcode set", bank);
                report.addProperty("passcode", door.passcodes[bank]);
                break;
            case "requestGetPasscodeByBridge":
                bank = bank(request);
                report = bankReport(BANK_GET_PASSCODE, "passcode", bank);
                report.addProperty("succeed", door.passcodes[bank] != null);
                report.addProperty("passcode", door.passcodes[bank] == null ? "" : door.passcodes[bank]);
                break;
            case "RequestRemovePasscodeByBridge":
                bank = bank(request);
                door.passcodes[bank] = null;
                report = bankReport(BANK_REMOVE_PASSCODE, "passcode removed", bank);
                break;
            case "RequestSetCardNoByBridge":
                bank = bank(request);
                door.cardNos[bank] = required(request, "cardNo");
                report = bankReport(BANK_SET_RFID, "card set", bank);
                report.addProperty("cardNo", door.cardNos[bank]);
                break;
            default:
                bank = bank(request);
                door.cardNos[bank] = null;
                report = bankReport(BANK_REMOVE_RFID, "card removed", bank);
                break;
        }
        return ok(command(request, report));
    }

    /** The bank (userNo) a command names, 1 to BANKS. */
    private static int bank(JsonObject request) {
        int userNo = num(request, "userNo");
        if (userNo < 1 || userNo > BANKS) {
            throw new Refusal(INVALID_PARAMETERS);
        }
        return userNo;
    }

    private JsonObject bankReport(int msgId, String msgString, int bank) {
        JsonObject report = report(msgId, msgString);
        report.addProperty("userNo", bank);
        return report;
    }

    private JsonObject lockReport(int msgId, String msgString, Door door) {
        JsonObject report = report(msgId, msgString);
        report.addProperty("locked", door.locked);
        report.addProperty("opened", false);
        report.addProperty("needBattChange", false);
        return report;
    }

    /** Two bits a bank, passcode then card, the first bank in the first byte's top bits. */
    private static String bankStatus(Door door) {
        byte[] bits = new byte[BANKS / 4];
        for (int bank = 1; bank <= BANKS; bank++) {
            int bit = (bank - 1) * 2;
            if (door.passcodes[bank] != null) bits[bit / 8] |= 0x80 >> (bit % 8);
            if (door.cardNos[bank] != null) bits[(bit + 1) / 8] |= 0x80 >> ((bit + 1) % 8);
        }
        return Base64.getEncoder().encodeToString(bits);
    }
}
