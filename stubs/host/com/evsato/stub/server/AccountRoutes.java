/*
 * Stand-in for the cloud API server's account routes: part of the API server stand-in
 * (ApiServerStandIn).
 */
package com.evsato.stub.server;

import static com.evsato.stub.server.ApiState.*;

import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;

/**
 * The account routes: Authentication/*, Registration/*, the user's own data, app info and
 * settings, version and server time, and the Toast variants of these.
 */
class AccountRoutes {

    static void add(Map<String, ApiServerStandIn.Route> routes, ApiState state) {
        AccountRoutes account = new AccountRoutes(state);
        routes.put("Authentication/RequestAccessToken", account::requestAccessToken);
        routes.put("Authentication/RequestUserToken", account::requestUserToken);
        routes.put("Authentication/RefreshAccessToken", account::refreshAccessToken);
        routes.put("Authentication/RemoveAccessToken", account::removeAccessToken);
        routes.put("Registration/RequestAuthCodeEmail", request -> account.sendAuthCode(request, required(request, "emailAddr")));
        routes.put("Registration/RequestAuthCodeSms", request -> account.sendAuthCode(request, phoneAddress(num(request, "phoneLocNum"), required(request, "phoneNum"))));
        routes.put("Registration/VerifyAuthCodeEmail", request -> account.verifyAuthCode(request, required(request, "emailAddr")));
        routes.put("Registration/VerifyAuthCodeSms", request -> account.verifyAuthCode(request, phoneAddress(num(request, "phoneLocNum"), required(request, "phoneNum"))));
        routes.put("Registration/RequestAccountExistence", account::requestAccountExistence);
        routes.put("Registration/RegisterUser", account::registerUser);
        routes.put("Mobile/RequestMyUserInfo", request -> ok(ApiServerStandIn.GSON.toJsonTree(state.user(request))));
        routes.put("Mobile/UpdateMyUserInfo", account::updateMyUserInfo);
        routes.put("Mobile/VerifyPassword", account::verifyPassword);
        routes.put("Mobile/WithdrawUser", account::withdrawUser);
        routes.put("Mobile/UpdateAppInfo", account::updateAppInfo);
        routes.put("Mobile/RequestVersionCheck", account::requestVersionCheck);
        routes.put("Mobile/RequestServerEnv", account::requestServerEnv);
        routes.put("Mobile/RequestNfcId", account::requestNfcId);
        routes.put("Mobile/RequestAppConfig", request -> ok(account.appConfig(state.user(request))));
        routes.put("Mobile/UpdateAppConfig", account::updateAppConfig);
        routes.put("Mobile/RemoveAppConfig", request -> {
            state.user(request).appConfig = null;
            return ok();
        });
        // Reports from the app that no route reads back: kept (ApiServerStandIn.reports) and
        // acknowledged.
        routes.put("Mobile/PutDebugMessage", request -> report(state, "PutDebugMessage", request));
        routes.put("Test/PushTestResult", request -> report(state, "PushTestResult", request));

        routes.put("Toast/RequestAccessToken", account::requestAccessTokenToast);
        routes.put("Toast/RequestAccountExistence", account::requestAccountExistence);
        routes.put("Toast/RegisterUser", account::registerUserToast);
        routes.put("Toast/UpdateMyUserInfo", account::updateMyUserInfo);
    }

    private static JsonObject report(ApiState state, String name, JsonObject request) {
        state.reports.computeIfAbsent(name, key -> new ArrayList<>()).add(request);
        return ok();
    }

    private final ApiState state;

    private AccountRoutes(ApiState state) {
        this.state = state;
    }

    // ############################################################################################
    // Sign-in

    /**
     * By e-mail (account) or by phone (phoneLocNum and the number as account). An account made
     * with an outside sign-in is refused with its auth type in data2.
     */
    private JsonObject requestAccessToken(JsonObject request) {
        state.checkClient(request);
        String account = required(request, "account");
        User user = has(request, "phoneLocNum")
                ? state.userByPhone(num(request, "phoneLocNum"), account)
                : state.userByAccount(account);
        if (user == null) {
            throw new Refusal(NOT_FOUND);
        }
        if (user.authType != AUTH_EVSATO && user.authType != AUTH_EVSATO_LEGACY) {
            JsonObject reply = new JsonObject();
            reply.addProperty("result", AUTH_TYPE);
            reply.addProperty("data2", user.authType);
            return reply;
        }
        if (!user.password.equals(str(request, "password"))) {
            throw new Refusal(NOT_CORRESPOND);
        }
        Session session = state.newSession(user);
        session.appInfo = request;
        JsonObject reply = ok();
        reply.add("data1", state.tokenJson(session));
        reply.addProperty("data2", user.authType);
        return reply;
    }

    private JsonObject requestAccessTokenToast(JsonObject request) {
        JsonObject reply = requestAccessToken(request);
        if (reply.has("data2")) {
            reply.addProperty("data2", reply.get("data2").getAsString());
        }
        return reply;
    }

    /**
     * A Google sign-in: token is the account's Google ID token. The answer is a user token alone;
     * the ID token goes on serving as the access token.
     */
    private JsonObject requestUserToken(JsonObject request) {
        state.checkClient(request);
        if (num(request, "authType") != AUTH_GOOGLE) {
            throw new Refusal(INVALID_PARAMETERS);
        }
        JsonObject claims = jwtClaims(required(request, "token"));
        String subject = str(claims, "sub");
        User user = null;
        for (User candidate : state.users.values()) {
            if (subject != null && subject.equals(candidate.googleSubject)) {
                user = candidate;
            }
        }
        if (user == null) {
            User sameEmail = state.userByAccount(text(claims, "email"));
            if (sameEmail == null) {
                throw new Refusal(NOT_FOUND);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("result", AUTH_TYPE);
            reply.addProperty("data2", sameEmail.authType);
            return reply;
        }
        Session session = state.newSession(user);
        session.appInfo = request;
        JsonObject reply = ok();
        reply.addProperty("data1", session.userToken);
        reply.addProperty("data2", user.authType);
        return reply;
    }

    private JsonObject refreshAccessToken(JsonObject request) {
        state.checkClient(request);
        Session session = state.session(request);
        if (session == null || !session.refreshToken.equals(str(request, "refreshToken"))) {
            throw new Refusal(NOT_CORRESPOND);
        }
        state.renew(session);
        return ok(state.tokenJson(session));
    }

    private JsonObject removeAccessToken(JsonObject request) {
        state.user(request);
        state.sessions.remove(str(request, "userToken"));
        return ok();
    }

    // ############################################################################################
    // Registration

    /**
     * The code goes out by e-mail or SMS: here it is printed and kept for sentAuthCode. It has
     * four digits, the length at which the app's code fields send it for verification.
     */
    private JsonObject sendAuthCode(JsonObject request, String address) {
        state.checkClient(request);
        String code = state.newDigits(4);
        state.sentAuthCodes.put(address, code);
        System.out.println("API server stand-in: auth code for " + address + " is " + code);
        return ok();
    }

    /** The right code earns a signature, which proves the address to RegisterUser and the like. */
    private JsonObject verifyAuthCode(JsonObject request, String address) {
        state.checkClient(request);
        String code = state.sentAuthCodes.get(address);
        if (code == null) {
            throw new Refusal(NOT_FOUND);
        }
        if (!code.equals(str(request, "authCode"))) {
            throw new Refusal(NOT_CORRESPOND);
        }
        state.sentAuthCodes.remove(address);
        String signature = state.newToken();
        state.signatures.put(signature, address);
        return ok(signature);
    }

    private JsonObject requestAccountExistence(JsonObject request) {
        state.checkClient(request);
        String email = str(request, "emailAddr");
        User user = email != null && !email.isEmpty()
                ? state.userByAccount(email)
                : state.userByPhone(num(request, "phoneLocNum"), required(request, "phoneNum"));
        throw new Refusal(user == null ? NOT_FOUND : ALREADY_EXIST);
    }

    private void checkSignature(String signature, String address) {
        if (!address.equals(state.signatures.get(signature))) {
            throw new Refusal(NOT_CORRESPOND);
        }
    }

    /**
     * An EVSATO account proves its e-mail and phone with the verification signatures; a Google
     * account proves its e-mail with its ID token, and the phone as well when it gives one.
     */
    private JsonObject registerUser(JsonObject request) {
        state.checkClient(request);
        int authType = num(request, "authType");
        String account = required(request, "account");
        User user = new User();
        if (authType == AUTH_GOOGLE) {
            JsonObject claims = jwtClaims(required(request, "extServiceAccessToken"));
            if (!account.equalsIgnoreCase(text(claims, "email"))) {
                throw new Refusal(NOT_CORRESPOND);
            }
            user.googleSubject = str(claims, "sub");
        } else if (authType == AUTH_EVSATO) {
            checkSignature(required(request, "emailSignature"), account);
            user.password = required(request, "password");
        } else {
            throw new Refusal(INVALID_PARAMETERS);
        }
        if (has(request, "phoneSignature")) {
            checkSignature(str(request, "phoneSignature"), phoneAddress(num(request, "phoneLocNum"), str(request, "phoneNum")));
            user.phoneLocalNum = num(request, "phoneLocNum");
            user.phoneNum = str(request, "phoneNum");
        }
        return ok(String.valueOf(register(user, authType, account, request)));
    }

    /** A Toast account: a verified phone, and the app's user UUID for a password. */
    private JsonObject registerUserToast(JsonObject request) {
        state.checkClient(request);
        User user = new User();
        user.phoneLocalNum = num(request, "phoneLocNum");
        user.phoneNum = required(request, "phoneNum");
        checkSignature(required(request, "phoneSignature"), phoneAddress(user.phoneLocalNum, user.phoneNum));
        user.password = required(request, "userUUID");
        return ok(String.valueOf(register(user, AUTH_EVSATO, required(request, "account"), request)));
    }

    private long register(User user, int authType, String account, JsonObject request) {
        if (state.userByAccount(account) != null
                || (!user.phoneNum.isEmpty() && state.userByPhone(user.phoneLocalNum, user.phoneNum) != null)) {
            throw new Refusal(ALREADY_EXIST);
        }
        user.userId = state.newId();
        user.authType = authType;
        user.account = account;
        user.name = text(request, "name");
        user.language = text(request, "languageCode");
        user.gender = num(request, "gender");
        user.age = num(request, "age");
        user.agreementMask = num(request, "agreementMask");
        state.users.put(user.userId, user);
        DoorRoutes.acceptInvitations(state, user);
        return user.userId;
    }

    // ############################################################################################
    // The user's own data

    /** Changes only what the request carries; a new phone needs its verification signature. */
    private JsonObject updateMyUserInfo(JsonObject request) {
        User user = state.user(request);
        if (has(request, "phoneNum")) {
            int phoneLocalNum = num(request, "phoneLocNum");
            String phoneNum = str(request, "phoneNum");
            checkSignature(required(request, "phoneSignature"), phoneAddress(phoneLocalNum, phoneNum));
            User other = state.userByPhone(phoneLocalNum, phoneNum);
            if (other != null && other != user) {
                throw new Refusal(ALREADY_EXIST);
            }
            user.phoneLocalNum = phoneLocalNum;
            user.phoneNum = phoneNum;
            DoorRoutes.acceptInvitations(state, user);
        }
        if (has(request, "password")) user.password = str(request, "password");
        if (has(request, "name")) user.name = str(request, "name");
        if (has(request, "gender")) user.gender = num(request, "gender");
        if (has(request, "age")) user.age = num(request, "age");
        if (has(request, "languageCode")) user.language = str(request, "languageCode");
        if (has(request, "agreementMask")) user.agreementMask = num(request, "agreementMask");
        if (has(request, "profileUrl")) user.profileUrl = str(request, "profileUrl");
        return ok();
    }

    private JsonObject verifyPassword(JsonObject request) {
        User user = state.user(request);
        if (!user.password.equals(str(request, "password"))) {
            throw new Refusal(NOT_CORRESPOND);
        }
        return ok();
    }

    /** Refused while the user is the last admin of a door others still use. */
    private JsonObject withdrawUser(JsonObject request) {
        User user = state.user(request);
        for (Permission permission : state.permissions) {
            if (permission.userId == user.userId && state.isLastAdmin(permission)) {
                throw new Refusal(LAST_ADMIN);
            }
        }
        for (Permission permission : state.permissions.toArray(new Permission[0])) {
            if (permission.userId == user.userId) {
                state.removePermission(permission);
            }
        }
        state.sessions.values().removeIf(session -> session.userId == user.userId);
        state.users.remove(user.userId);
        return ok();
    }

    private JsonObject updateAppInfo(JsonObject request) {
        state.user(request);
        state.session(request).appInfo = request;
        return ok();
    }

    private JsonObject requestVersionCheck(JsonObject request) {
        JsonObject version = new JsonObject();
        version.addProperty("os", num(request, "os"));
        version.addProperty("lastVersion", state.lastVersion);
        version.addProperty("minVersion", state.minVersion);
        version.addProperty("serverCheck", state.serverCheck);
        version.addProperty("serverCheckPeriodFrom", "/Date(0)/");
        version.addProperty("serverCheckPeriodTo", "/Date(0)/");
        return ok(version);
    }

    /**
     * The server's time, also as the six bytes a lock takes to set its clock (year of the
     * century, month, day, hour, minute, second; UTC), in Base64.
     */
    private JsonObject requestServerEnv(JsonObject request) {
        state.user(request);
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        byte[] time = {(byte) (now.getYear() % 100), (byte) now.getMonthValue(), (byte) now.getDayOfMonth(),
                (byte) now.getHour(), (byte) now.getMinute(), (byte) now.getSecond()};
        JsonObject env = new JsonObject();
        env.addProperty("serverTime", date(now.toInstant().toEpochMilli()));
        env.addProperty("svrTime", Base64.getEncoder().encodeToString(time));
        return ok(env);
    }

    /** The user's card id for the phone's NFC card emulation: made once, kept. */
    private JsonObject requestNfcId(JsonObject request) {
        state.user(request);
        User user = state.users.get(lng(request, "userId"));
        if (user == null) {
            throw new Refusal(NOT_FOUND);
        }
        if (user.nfcId == null) {
            user.nfcId = state.newBytes(8);
        }
        return ok(Base64.getEncoder().encodeToString(user.nfcId));
    }

    // ############################################################################################
    // App settings

    /**
     * AppConfigModel: the stored one, or the defaults (no favourite door, notices and the
     * notification-bar widget on, as the app has them before any are saved).
     */
    private JsonObject appConfig(User user) {
        if (user.appConfig != null) {
            return user.appConfig;
        }
        JsonObject config = new JsonObject();
        config.addProperty("favDoorId", -1);
        config.addProperty("useFingerprint", 0);
        config.addProperty("useNoti", 1);
        config.addProperty("useNotiBarWidget", 1);
        config.addProperty("notiBarWidgetType", 0);
        config.addProperty("notiBarWidgetBackColorType", 0);
        config.addProperty("useSmartNfc", 0);
        return config;
    }

    private JsonObject updateAppConfig(JsonObject request) {
        User user = state.user(request);
        JsonObject config = new JsonObject();
        for (String key : appConfig(user).keySet()) {
            config.addProperty(key, lng(request, key));
        }
        user.appConfig = config;
        return ok();
    }
}
