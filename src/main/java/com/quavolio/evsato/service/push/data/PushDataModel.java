/*
 * Turns one push message, delivered either as a JSON object or as a string-to-string map, into a
 * flat Serializable holder read through getters. Both setData overloads first store msgId, which
 * also derives pushType, then msgString and msgTime, and then switch on pushType to fill only the
 * fields that message type carries. Every other field keeps its Java default or whatever an
 * earlier setData call left there. The three Date fields are parsed from a string holding epoch
 * milliseconds between parentheses, and the ...Str getters format them in the default date-time
 * style. The JSON path reports a missing key by printing a stack trace and keeping the fields set
 * so far; the map path turns absent strings into null and absent booleans into false, and throws
 * on absent numbers.
 */
package com.quavolio.evsato.service.push.data;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both constructors delegate straight to the matching setData overload, so an instance is filled
 * in a single pass from one message; setData can be called again on the same object, but it never
 * clears fields the new type does not read.
 */
public class PushDataModel implements Serializable {

    /**
     * Source of pushType: setMsgId writes both together, so the two stay consistent as long as the
     * id is changed only through that setter.
     */
    private int msgId;

    private String msgString;

    /**
     * Epoch-millisecond instant produced by parseTime; stays null when the map path returns early
     * because msgId is missing.
     */
    private Date msgTime;

    /**
     * Has no setter of its own; setMsgId derives it through PushType.getType, and the switch in
     * each setData overload reads it, so msgId must be stored before that switch runs.
     */
    private PushType pushType;

    private String adminName;

    /**
     * Filled for LOGIN, the three door-permission types, CONTROL_DOOR and both activation types;
     * every other type leaves it at 0.
     */
    private long userId;

    private String userName;

    private String doorName;

    /**
     * Filled for the added, updated and removed door-permission types, CONTROL_DOOR and
     * DOOR_PERMISSION_ACTIVATION only.
     */
    private long doorId;

    /**
     * Read only for ACCOUNT_ACTIVATION and DOOR_PERMISSION_ACTIVATION; false for every other type.
     */
    private boolean activated;

    /**
     * Read only for CONTROL_DOOR and kept as the raw integer; nothing here maps it to a named
     * action.
     */
    private int actionCode;

    /**
     * Together with msgUid, read only for PUSH_TEST and kept as the raw string.
     */
    private String extData;

    private long msgUid;

    /**
     * Set by every BRIDGE_ case except BRIDGE_DOOR_DEVICE_RESET, which reads only the result code,
     * so for that type it stays 0.
     */
    private long bridgeCmdUid;

    /**
     * Converted by BridgeControlResultType.getType from the integer under the key
     * bridgeControlResult; every BRIDGE_ case sets it.
     */
    private BridgeControlResultType bridgeControlResultType;

    /**
     * locked, opened and needBattChange are read together, by LOCK_OPEN, LOCK_CLOSE, LOCK_STATUS,
     * SET_1_TIME_PASSCODE and SET_PASSCODE_OLD only.
     */
    private boolean locked;

    private boolean opened;

    private boolean needBattChange;

    /**
     * Read only for BRIDGE_DOOR_LOCK_OPEN; 0 for every other type.
     */
    private int openDuration;

    /**
     * Read by most bridge types but not by LOCK_STATUS, DEVICE_INFO, DEVICE_OTA or DEVICE_RESET;
     * for those it stays false, which there means not reported rather than failed.
     */
    private boolean succeed;

    /**
     * Filled from the key bank, only for BRIDGE_DOOR_BANK_STATUS, and stored as the received
     * string without decoding.
     */
    private String bankBase64;

    /**
     * Read from the key userNo by the two bank passcode set/remove types, the two RFID set/remove
     * types and BANK_GET_PASSCODE.
     */
    private int bankUserNo;

    /**
     * Read from the lowercase key passcode, only by BANK_SET_PASSCODE and BANK_GET_PASSCODE; the
     * one-time passcode goes to the separate passcode field.
     */
    private String bankPasscode;

    /**
     * Read from the key cardNo, only for BRIDGE_DOOR_BANK_SET_RFID.
     */
    private String bankCardNo;

    /**
     * Read from the key passCode with a capital C, only for BRIDGE_DOOR_SET_1_TIME_PASSCODE; JSON
     * and map keys are case-sensitive, so the two spellings never collide.
     */
    private String passcode;

    /**
     * serialNo, version and localIp are read only for BRIDGE_DOOR_DEVICE_INFO.
     */
    private String serialNo;

    private String version;

    private String localIp;

    /**
     * bootTime and currentTime are set only for BRIDGE_DOOR_DEVICE_INFO and go through parseTime,
     * so they need the same parenthesised millisecond form as msgTime.
     */
    private Date bootTime;

    private Date currentTime;

    /**
     * setData catches JSONException, so none reaches the caller here, but unchecked exceptions
     * from time parsing or a null pushType do leave the constructor.
     */
    public PushDataModel(JSONObject jsonObject) {
        setData(jsonObject);
    }

    /**
     * A map without a usable msgId yields an object with every field at its default, including a
     * null pushType and a null msgTime.
     */
    public PushDataModel(Map<String, String> map) {
        setData(map);
    }

    /**
     * Each getString, getInt, getLong or getBoolean throws JSONException when its key is absent,
     * and the single catch wraps the whole body, so the first missing key ends parsing with
     * earlier fields already assigned. For example, a LOGIN message lacking userId still gets its
     * userName stored, while userId stays 0.
     */
    public void setData(JSONObject jsonObject) {
        try {
            // Must run first: setMsgId also sets pushType, which the switch below reads.
            setMsgId(jsonObject.getInt("msgId"));
            setMsgString(jsonObject.getString("msgString"));
            // parseTime fails with unchecked exceptions on a malformed value; those are not
            // JSONException, so they escape this method rather than reaching the catch below.
            setMsgTime(jsonObject.getString("msgTime"));

            // Switching on a null enum throws NullPointerException, so an id that PushType.getType
            // does not map to a constant ends parsing here. Types with no case get only the
            // three common fields.
            switch (pushType) {
                case LOGIN:
                    setUserName(jsonObject.getString("userName"));
                    setUserId(jsonObject.getLong("userId"));
                    break;

                case ADDED_DOOR_PERMISSION:
                    setAdminName(jsonObject.getString("adminName"));
                    setUserName(jsonObject.getString("userName"));
                    setUserId(jsonObject.getLong("userId"));
                    setDoorName(jsonObject.getString("doorName"));
                    setDoorId(jsonObject.getLong("doorId"));
                    break;

                // Reads exactly the same five keys as ADDED_DOOR_PERMISSION; only pushType tells
                // the two apart afterwards.
                case UPDATED_DOOR_PERMISSION:
                    setAdminName(jsonObject.getString("adminName"));
                    setUserName(jsonObject.getString("userName"));
                    setUserId(jsonObject.getLong("userId"));
                    setDoorName(jsonObject.getString("doorName"));
                    setDoorId(jsonObject.getLong("doorId"));
                    break;

                // Unlike the add and update cases, no adminName is read, so it stays null or keeps
                // a value from an earlier call.
                case REMOVED_DOOR_PERMISSION:
                    setUserName(jsonObject.getString("userName"));
                    setDoorName(jsonObject.getString("doorName"));
                    setUserId(jsonObject.getLong("userId"));
                    setDoorId(jsonObject.getLong("doorId"));
                    break;

                case CONTROL_DOOR:
                    setUserName(jsonObject.getString("userName"));
                    setUserId(jsonObject.getLong("userId"));
                    setDoorName(jsonObject.getString("doorName"));
                    setDoorId(jsonObject.getLong("doorId"));
                    setActionCode(jsonObject.getInt("actionCode"));
                    break;

                case ACCOUNT_ACTIVATION:
                    setUserName(jsonObject.getString("userName"));
                    setUserId(jsonObject.getLong("userId"));
                    setActivated(jsonObject.getBoolean("activated"));
                    break;

                // Touches only msgUid and extData; user, door and bridge fields are left as they
                // were.
                case PUSH_TEST:
                    setMsgUid(jsonObject.getLong("msgUid"));
                    setExtData(jsonObject.getString("extData"));
                    break;

                case DOOR_PERMISSION_ACTIVATION:
                    setUserName(jsonObject.getString("userName"));
                    setUserId(jsonObject.getLong("userId"));
                    setActivated(jsonObject.getBoolean("activated"));
                    setDoorName(jsonObject.getString("doorName"));
                    setDoorId(jsonObject.getLong("doorId"));
                    break;

                // The only type that reads openDuration; the close case below reads the same keys
                // without it.
                case BRIDGE_DOOR_LOCK_OPEN:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setLocked(jsonObject.getBoolean("locked"));
                    setOpened(jsonObject.getBoolean("opened"));
                    setNeedBattChange(jsonObject.getBoolean("needBattChange"));
                    setOpenDuration(jsonObject.getInt("openDuration"));
                    setSucceed(jsonObject.getBoolean("succeed"));
                    break;

                case BRIDGE_DOOR_LOCK_CLOSE:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setLocked(jsonObject.getBoolean("locked"));
                    setOpened(jsonObject.getBoolean("opened"));
                    setNeedBattChange(jsonObject.getBoolean("needBattChange"));
                    setSucceed(jsonObject.getBoolean("succeed"));
                    break;

                // Reports lock state but reads no succeed flag.
                case BRIDGE_DOOR_LOCK_STATUS:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setLocked(jsonObject.getBoolean("locked"));
                    setOpened(jsonObject.getBoolean("opened"));
                    setNeedBattChange(jsonObject.getBoolean("needBattChange"));
                    break;

                // The bank payload comes under the key bank and is stored as received in
                // bankBase64.
                case BRIDGE_DOOR_BANK_STATUS:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setBankBase64(jsonObject.getString("bank"));
                    setSucceed(jsonObject.getBoolean("succeed"));
                    break;

                // The lowercase passcode key fills bankPasscode, a different field from the
                // one-time passcode case further down.
                case BRIDGE_DOOR_BANK_SET_PASSCODE:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setBankPasscode(jsonObject.getString("passcode"));
                    setBankUserNo(jsonObject.getInt("userNo"));
                    setSucceed(jsonObject.getBoolean("succeed"));
                    break;

                case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setBankUserNo(jsonObject.getInt("userNo"));
                    setSucceed(jsonObject.getBoolean("succeed"));
                    break;

                case BRIDGE_DOOR_BANK_SET_RFID:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setBankCardNo(jsonObject.getString("cardNo"));
                    setBankUserNo(jsonObject.getInt("userNo"));
                    setSucceed(jsonObject.getBoolean("succeed"));
                    break;

                case BRIDGE_DOOR_BANK_REMOVE_RFID:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setBankUserNo(jsonObject.getInt("userNo"));
                    setSucceed(jsonObject.getBoolean("succeed"));
                    break;

                // passCode with a capital C fills passcode, not bankPasscode.
                case BRIDGE_DOOR_SET_1_TIME_PASSCODE:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setLocked(jsonObject.getBoolean("locked"));
                    setOpened(jsonObject.getBoolean("opened"));
                    setNeedBattChange(jsonObject.getBoolean("needBattChange"));
                    setPasscode(jsonObject.getString("passCode"));
                    setSucceed(jsonObject.getBoolean("succeed"));
                    break;

                // Carries only the command id, the result code and the succeed flag.
                case BRIDGE_SET_OTP_TIME:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setSucceed(jsonObject.getBoolean("succeed"));
                    break;

                case BRIDGE_DOOR_SET_PASSCODE_OLD:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setLocked(jsonObject.getBoolean("locked"));
                    setOpened(jsonObject.getBoolean("opened"));
                    setNeedBattChange(jsonObject.getBoolean("needBattChange"));
                    setSucceed(jsonObject.getBoolean("succeed"));
                    break;

                // The only case that fills the device fields; a malformed bootTime or currentTime
                // throws out of setData after serialNo, version and localIp are already set.
                case BRIDGE_DOOR_DEVICE_INFO:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setSerialNo(jsonObject.getString("serialNo"));
                    setVersion(jsonObject.getString("version"));
                    setLocalIp(jsonObject.getString("localIp"));
                    setBootTime(jsonObject.getString("bootTime"));
                    setCurrentTime(jsonObject.getString("currentTime"));
                    break;

                case BRIDGE_DOOR_DEVICE_OTA:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    break;

                // Reads no bridgeCmdUid, so getBridgeCmdUid returns 0 or a value left by an
                // earlier setData call.
                case BRIDGE_DOOR_DEVICE_RESET:
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    break;

                // Reads the same keys into the same fields as BRIDGE_DOOR_BANK_SET_PASSCODE; only
                // pushType distinguishes the two.
                case BRIDGE_DOOR_BANK_GET_PASSCODE:
                    setBridgeCmdUid(jsonObject.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(jsonObject.getInt("bridgeControlResult")));
                    setBankPasscode(jsonObject.getString("passcode"));
                    setBankUserNo(jsonObject.getInt("userNo"));
                    setSucceed(jsonObject.getBoolean("succeed"));
                    break;
            }

        } catch (JSONException e) {
            // Only JSONException lands here; the stack trace is the sole report, and the caller
            // sees the missing data only as default field values.
            e.printStackTrace();
        }
    }

    /**
     * Every value arrives as a string and is converted per field: Long.valueOf and Integer.valueOf
     * throw NumberFormatException on a missing or non-numeric value, which nothing here catches,
     * while strings absent from the map simply become null.
     */
    public void setData(Map<String, String> map) {
        String msgId = map.get("msgId");
        // Guards msgId only: a null or empty id returns before anything is set, so pushType stays
        // null and the switch is never reached. msgTime has no such guard, and a missing msgTime
        // makes parseTime throw.
        if (msgId == null || msgId.equals("")) {
            return;
        }

        // A value of "12" gives 12, which setMsgId also turns into pushType; a value such as "12a"
        // throws NumberFormatException here.
        setMsgId(Integer.valueOf(msgId));
        setMsgString(map.get("msgString"));
        setMsgTime(map.get("msgTime"));

        // Same case list and same keys as the JSON overload, so a new message type has to be added
        // to both switches to be read the same way from either source.
        switch (pushType) {
            case LOGIN:
                setUserName(map.get("userName"));
                setUserId(Long.valueOf(map.get("userId")));
                break;

            case ADDED_DOOR_PERMISSION:
                setAdminName(map.get("adminName"));
                setUserName(map.get("userName"));
                setUserId(Long.valueOf(map.get("userId")));
                setDoorName(map.get("doorName"));
                setDoorId(Long.valueOf(map.get("doorId")));
                break;

            case UPDATED_DOOR_PERMISSION:
                setAdminName(map.get("adminName"));
                setUserName(map.get("userName"));
                setUserId(Long.valueOf(map.get("userId")));
                setDoorName(map.get("doorName"));
                setDoorId(Long.valueOf(map.get("doorId")));
                break;

            case REMOVED_DOOR_PERMISSION:
                setUserName(map.get("userName"));
                setDoorName(map.get("doorName"));
                setUserId(Long.valueOf(map.get("userId")));
                setDoorId(Long.valueOf(map.get("doorId")));
                break;

            case CONTROL_DOOR:
                setUserName(map.get("userName"));
                setUserId(Long.valueOf(map.get("userId")));
                setDoorName(map.get("doorName"));
                setDoorId(Long.valueOf(map.get("doorId")));
                setActionCode(Integer.valueOf(map.get("actionCode")));
                break;

            case ACCOUNT_ACTIVATION:
                setUserName(map.get("userName"));
                setUserId(Long.valueOf(map.get("userId")));
                // Boolean.valueOf gives true only for "true" in any letter case; "1", "yes" or a
                // missing key give false, where the JSON path would throw for a missing key.
                setActivated(Boolean.valueOf(map.get("activated")));
                break;

            case PUSH_TEST:
                setMsgUid(Long.valueOf(map.get("msgUid")));
                setExtData(map.get("extData"));
                break;

            case DOOR_PERMISSION_ACTIVATION:
                setUserName(map.get("userName"));
                setUserId(Long.valueOf(map.get("userId")));
                setActivated(Boolean.valueOf(map.get("activated")));
                setDoorName(map.get("doorName"));
                setDoorId(Long.valueOf(map.get("doorId")));
                break;

            case BRIDGE_DOOR_LOCK_OPEN:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                // The result code goes from string to Integer before
                // BridgeControlResultType.getType sees it; a missing bridgeControlResult key
                // throws NumberFormatException before getType is called.
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setLocked(Boolean.valueOf(map.get("locked")));
                setOpened(Boolean.valueOf(map.get("opened")));
                setNeedBattChange(Boolean.valueOf(map.get("needBattChange")));
                setOpenDuration(Integer.valueOf(map.get("openDuration")));
                setSucceed(Boolean.valueOf(map.get("succeed")));
                break;

            case BRIDGE_DOOR_LOCK_CLOSE:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setLocked(Boolean.valueOf(map.get("locked")));
                setOpened(Boolean.valueOf(map.get("opened")));
                setNeedBattChange(Boolean.valueOf(map.get("needBattChange")));
                setSucceed(Boolean.valueOf(map.get("succeed")));
                break;

            case BRIDGE_DOOR_LOCK_STATUS:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setLocked(Boolean.valueOf(map.get("locked")));
                setOpened(Boolean.valueOf(map.get("opened")));
                setNeedBattChange(Boolean.valueOf(map.get("needBattChange")));
                break;

            case BRIDGE_DOOR_BANK_STATUS:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setBankBase64(map.get("bank"));
                setSucceed(Boolean.valueOf(map.get("succeed")));
                break;

            case BRIDGE_DOOR_BANK_SET_PASSCODE:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setBankPasscode(map.get("passcode"));
                setBankUserNo(Integer.valueOf(map.get("userNo")));
                setSucceed(Boolean.valueOf(map.get("succeed")));
                break;

            case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setBankUserNo(Integer.valueOf(map.get("userNo")));
                setSucceed(Boolean.valueOf(map.get("succeed")));
                break;

            case BRIDGE_DOOR_BANK_SET_RFID:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setBankCardNo(map.get("cardNo"));
                setBankUserNo(Integer.valueOf(map.get("userNo")));
                setSucceed(Boolean.valueOf(map.get("succeed")));
                break;

            case BRIDGE_DOOR_BANK_REMOVE_RFID:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setBankUserNo(Integer.valueOf(map.get("userNo")));
                setSucceed(Boolean.valueOf(map.get("succeed")));
                break;

            case BRIDGE_DOOR_SET_1_TIME_PASSCODE:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setLocked(Boolean.valueOf(map.get("locked")));
                setOpened(Boolean.valueOf(map.get("opened")));
                setNeedBattChange(Boolean.valueOf(map.get("needBattChange")));
                // Key passCode with a capital C, matching the JSON path; a map holding only
                // passcode leaves this field null.
                setPasscode(map.get("passCode"));
                setSucceed(Boolean.valueOf(map.get("succeed")));
                break;

            case BRIDGE_SET_OTP_TIME:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setSucceed(Boolean.valueOf(map.get("succeed")));
                break;

            case BRIDGE_DOOR_SET_PASSCODE_OLD:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setLocked(Boolean.valueOf(map.get("locked")));
                setOpened(Boolean.valueOf(map.get("opened")));
                setNeedBattChange(Boolean.valueOf(map.get("needBattChange")));
                setSucceed(Boolean.valueOf(map.get("succeed")));
                break;

            case BRIDGE_DOOR_DEVICE_INFO:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setSerialNo(map.get("serialNo"));
                setVersion(map.get("version"));
                setLocalIp(map.get("localIp"));
                // Both time values pass through parseTime, so a missing bootTime or currentTime
                // key hands it null and throws.
                setBootTime(map.get("bootTime"));
                setCurrentTime(map.get("currentTime"));
                break;

            case BRIDGE_DOOR_DEVICE_OTA:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                break;

            case BRIDGE_DOOR_DEVICE_RESET:
                // As in the JSON overload, only the result code is read for a reset.
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                break;

            // This type reads the same keys here as on the JSON path.
            case BRIDGE_DOOR_BANK_GET_PASSCODE:
                setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(map.get("bridgeControlResult"))));
                setBankPasscode(map.get("passcode"));
                setBankUserNo(Integer.valueOf(map.get("userNo")));
                setSucceed(Boolean.valueOf(map.get("succeed")));
                break;
        }
    }

    // Reads the millisecond value between the parentheses, e.g. "/Date(1234567890)/"
    private Date parseTime(String time) {
        // Takes the text between the first "(" and the first ")": for "/Date(1234567890)/" the "("
        // is at index 5, so reading starts at 6, and the ")" is at 16, giving "1234567890". A
        // string with neither parenthesis yields begin 0 and end -1, which throws
        // StringIndexOutOfBoundsException; non-numeric text in between throws
        // NumberFormatException.
        long millis = Long.valueOf(time.substring(time.indexOf("(") + 1, time.indexOf(")")));
        long timezone = 0;

        // Date stores the instant as epoch milliseconds with no zone of its own; a zone comes in
        // only when a ...Str getter formats it.
        return new Date(millis + timezone);
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
        // Both setData overloads depend on this side effect, because their switch reads pushType
        // right after this call.
        this.pushType = PushType.getType(msgId);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMsgString() {
        return msgString;
    }

    public void setMsgString(String msgString) {
        this.msgString = msgString;
    }

    public Date getMsgTime() {
        return msgTime;
    }

    /**
     * Formats in the default date and time style for the JVM's default locale and time zone, so
     * the same message can read differently on different devices; msgTime must already be set.
     */
    public String getMsgTimeStr() {
        DateFormat df = SimpleDateFormat.getDateTimeInstance();
        return df.format(this.msgTime);
    }

    /**
     * Takes the raw message string rather than a Date; parsing happens here, so any value not in
     * the parenthesised millisecond form throws from this setter.
     */
    public void setMsgTime(String msgTime) {
        this.msgTime = parseTime(msgTime);
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public long getDoorId() {
        return doorId;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    /**
     * Returns false both for a reported false and for message types that never read activated.
     */
    public boolean getActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    /**
     * Read-only from outside; the type changes only when setMsgId is called.
     */
    public PushType getPushType() {
        return pushType;
    }

    public long getBridgeCmdUid() {
        return bridgeCmdUid;
    }

    public void setBridgeCmdUid(long bridgeCmdUid) {
        this.bridgeCmdUid = bridgeCmdUid;
    }

    public BridgeControlResultType getBridgeControlResultType() {
        return bridgeControlResultType;
    }

    public void setBridgeControlResultType(BridgeControlResultType bridgeControlResultType) {
        this.bridgeControlResultType = bridgeControlResultType;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isNeedBattChange() {
        return needBattChange;
    }

    public void setNeedBattChange(boolean needBattChange) {
        this.needBattChange = needBattChange;
    }

    public int getOpenDuration() {
        return openDuration;
    }

    public void setOpenDuration(int openDuration) {
        this.openDuration = openDuration;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public String getBankBase64() {
        return bankBase64;
    }

    public void setBankBase64(String bankBase64) {
        this.bankBase64 = bankBase64;
    }

    public int getBankUserNo() {
        return bankUserNo;
    }

    public void setBankUserNo(int bankUserNo) {
        this.bankUserNo = bankUserNo;
    }

    public String getBankPasscode() {
        return bankPasscode;
    }

    public void setBankPasscode(String bankPasscode) {
        this.bankPasscode = bankPasscode;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public Date getBootTime() {
        return bootTime;
    }

    /**
     * Works like getMsgTimeStr, but bootTime is set only by BRIDGE_DOOR_DEVICE_INFO, so for other
     * types the Date to format is null or left from an earlier message.
     */
    public String getBootTimeStr() {
        DateFormat df = SimpleDateFormat.getDateTimeInstance();
        return df.format(this.bootTime);
    }

    public void setBootTime(String bootTime) {
        this.bootTime = parseTime(bootTime);
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    /**
     * Same default-style formatting; currentTime is filled only by BRIDGE_DOOR_DEVICE_INFO.
     */
    public String getCurrentTimeStr() {
        DateFormat df = SimpleDateFormat.getDateTimeInstance();
        return df.format(this.currentTime);
    }

    /**
     * Uses the same parseTime rule as setMsgTime; both setData overloads call it only in the
     * device-info case.
     */
    public void setCurrentTime(String currentTime) {
        this.currentTime = parseTime(currentTime);
    }

    public long getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(long msgUid) {
        this.msgUid = msgUid;
    }

    public String getExtData() {
        return extData;
    }

    /**
     * Stored exactly as received; nothing in this class parses extData further.
     */
    public void setExtData(String extData) {
        this.extData = extData;
    }
}
