/*
 * Stand-in for the cloud API server (API 2.0) that the app's ApiServer20 talks to, which no one
 * can reach from here: the HTTP side of the API server stand-in.
 */
package com.evsato.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The API server stand-in: a small HTTP server on 127.0.0.1, at the port of the app's setting
 * api_server_url. It answers every route of IApiService20 (POST, a JSON body in,
 * {"apiName", "result", "data"} out) and the image uploads
 * (raw bytes in, the stored image's URL out; the image is then served at that URL), all from the
 * in-memory ApiState: each answer is computed from the request and that state. Accounts are made
 * through its own routes (the auth codes an e-mail or SMS would carry are printed and kept, see
 * sentAuthCode); door locks are seeded into its catalog before they can be registered (addLock).
 * Run main to start it on its own.
 */
public class ApiServerStandIn {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One route: the request body in, the reply (without apiName) out. */
    interface Route {
        JsonObject answer(JsonObject request);
    }

    private final ApiState state = new ApiState();
    private final Map<String, Route> routes = new HashMap<>();
    private final String baseUrl;
    private final HttpServer server;

    /**
     * Listens at the setting's address. Another copy holding the port (a test run in another
     * checkout) is waited for, up to a minute.
     */
    public ApiServerStandIn(String baseUrl) throws IOException, InterruptedException {
        this.baseUrl = baseUrl;
        // The app's client; ApiServer20 holds the same two values.
        state.clients.put("evsato-android", "f3b9c1e0-evsato-android-client");
        AccountRoutes.add(routes, state);
        DoorRoutes.add(routes, state);
        BridgeRoutes.add(routes, state);

        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(baseUrl).getPort());
        HttpServer bound = null;
        for (int attempt = 0; bound == null; attempt++) {
            try {
                bound = HttpServer.create(address, 0);
            } catch (BindException e) {
                if (attempt == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        server = bound;
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The app's setting api_server_url, read from the resource file that holds it. */
    public static String settingUrl(File resFile) throws Exception {
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(resFile)
                .getElementsByTagName("string");
        for (int i = 0; i < strings.getLength(); i++) {
            Element string = (Element) strings.item(i);
            if (string.getAttribute("name").equals("api_server_url")) {
                return string.getTextContent().trim();
            }
        }
        throw new IllegalStateException("no api_server_url in " + resFile);
    }

    // ############################################################################################
    // What the world outside the API does: a lock leaves the factory, a code arrives by mail

    /**
     * Puts a lock into the catalog, unregistered; returns its doorLockId.
     */
    public long addLock(String serialNum, String bleMac, String vendor, String model, int moduleDesc) {
        synchronized (state) {
            ApiState.Lock lock = new ApiState.Lock();
            lock.doorLockId = state.newId();
            lock.serialNum = serialNum;
            lock.bleMac = bleMac;
            lock.vendor = vendor;
            lock.model = model;
            lock.moduleDesc = moduleDesc;
            state.locks.put(lock.doorLockId, lock);
            return lock.doorLockId;
        }
    }

    /**
     * The last auth code sent to an e-mail address, or to a phone as "+&lt;country&gt; &lt;number&gt;".
     */
    public String sentAuthCode(String address) {
        synchronized (state) {
            return state.sentAuthCodes.get(address);
        }
    }

    /**
     * The reports the app sent to a route that keeps them ("PutDebugMessage", "PushTestResult"):
     * their request bodies, oldest first.
     */
    public List<JsonObject> reports(String name) {
        synchronized (state) {
            return new ArrayList<>(state.reports.getOrDefault(name, new ArrayList<>()));
        }
    }

    /** The operator's settings: the app's newest and oldest allowed version, server maintenance. */
    public void setAppVersions(String lastVersion, String minVersion, boolean serverCheck) {
        synchronized (state) {
            state.lastVersion = lastVersion;
            state.minVersion = minVersion;
            state.serverCheck = serverCheck;
        }
    }

    /** The operator stops an account (or lets it go on). */
    public void setAccountStop(String account, boolean stopped) {
        synchronized (state) {
            state.userByAccount(account).accountStop = stopped ? 1 : 0;
        }
    }

    /**
     * The push messages sent to the user's phones since the last call, oldest first: the data of
     * each, as Firebase would deliver them.
     */
    public List<Map<String, String>> takePushes(long userId) {
        synchronized (state) {
            List<Map<String, String>> pushes = state.pushes.remove(userId);
            return pushes == null ? new ArrayList<>() : pushes;
        }
    }

    /**
     * What the server holds for an account (its e-mail address): the user as RequestMyUserInfo
     * answers it, with its "password", "appConfig" and "sessions" (how many are open); null when
     * there is none.
     */
    public JsonObject account(String account) {
        synchronized (state) {
            ApiState.User user = state.userByAccount(account);
            if (user == null) {
                return null;
            }
            JsonObject json = GSON.toJsonTree(user).getAsJsonObject();
            json.addProperty("password", user.password);
            if (user.appConfig != null) {
                json.add("appConfig", user.appConfig);
            }
            json.addProperty("sessions", state.sessions.values().stream().filter(session -> session.userId == user.userId).count());
            return json;
        }
    }

    /**
     * The lock as the door's bridge last left it: a bank's passcode (bank 0 the master) or card
     * number, null when it holds none.
     */
    public String bridgePasscode(long doorId, int bank) {
        synchronized (state) {
            return state.door(doorId).passcodes[bank];
        }
    }

    public String bridgeCardNo(long doorId, int bank) {
        synchronized (state) {
            return state.door(doorId).cardNos[bank];
        }
    }

    /** A new bridge firmware comes out: the bridge info file and the bridges' update offer it. */
    public void releaseBridgeFirmware(String version) {
        synchronized (state) {
            state.bridgeFirmwareVersion = version;
        }
    }

    /** The name of the bridge registered under a serial number, or null when none is. */
    public String bridgeName(String serialNo) {
        synchronized (state) {
            ApiState.Bridge bridge = bridge(serialNo);
            return bridge == null ? null : bridge.name;
        }
    }

    /** The firmware version a registered bridge runs. */
    public String bridgeVersion(String serialNo) {
        synchronized (state) {
            return bridge(serialNo).version;
        }
    }

    /** The serial number of the bridge a door is linked to, or null. */
    public String doorBridge(long doorId) {
        synchronized (state) {
            ApiState.Bridge bridge = state.bridges.get(state.doors.get(doorId).bridgeUid);
            return bridge == null ? null : bridge.serialNo;
        }
    }

    private ApiState.Bridge bridge(String serialNo) {
        for (ApiState.Bridge bridge : state.bridges.values()) {
            if (bridge.serialNo.equals(serialNo)) {
                return bridge;
            }
        }
        return null;
    }

    // ############################################################################################
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (state) {
                if (path.startsWith("Image/")) {
                    handleImage(exchange, path, body);
                    return;
                }
                if (exchange.getRequestMethod().equals("GET") && (path.isEmpty() || path.equals("BridgeInfo.json"))) {
                    // The app's reachability probe (AppUtils.isOnline) and the bridges' newest
                    // firmware (BridgeMgtActivity's "LastVersion").
                    JsonObject info = new JsonObject();
                    info.addProperty("LastVersion", state.bridgeFirmwareVersion);
                    send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(info).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Route route = routes.get(path);
                if (route == null || !exchange.getRequestMethod().equals("POST")) {
                    fault(exchange, 404, "no route " + path);
                    return;
                }
                JsonObject request;
                try {
                    request = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                } catch (JsonParseException e) {
                    request = null;
                }
                if (request == null) {
                    fault(exchange, 400, "the body is no JSON object");
                    return;
                }
                JsonObject reply;
                try {
                    reply = route.answer(request);
                } catch (ApiState.Refusal refusal) {
                    reply = new JsonObject();
                    reply.addProperty("result", refusal.result);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("apiName", path.substring(path.indexOf('/') + 1));
                for (Map.Entry<String, JsonElement> entry : reply.entrySet()) {
                    answer.add(entry.getKey(), entry.getValue());
                }
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            fault(exchange, 500, e.toString());
        }
    }

    /**
     * Uploads (POST Image/UpdateProfileImage, Image/UpdateDoorImage: the raw image, ids and
     * tokens in the query) answer {"apiName", "result", "data": the image's URL}, "" after an
     * empty upload, which resets it; the images are served at those URLs (GET).
     */
    private void handleImage(HttpExchange exchange, String path, byte[] body) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            byte[] image = state.images.get(path);
            if (image == null) {
                fault(exchange, 404, "no image " + path);
            } else {
                send(exchange, 200, "application/octet-stream", image);
            }
            return;
        }
        JsonObject request = query(exchange.getRequestURI().getRawQuery());
        String apiName = path.substring("Image/".length());
        JsonObject answer = new JsonObject();
        answer.addProperty("apiName", apiName);
        try {
            ApiState.User user = state.user(request);
            String imagePath = "Image/" + state.newToken();
            String url = body.length == 0 ? "" : baseUrl + imagePath;
            if (apiName.equals("UpdateProfileImage")) {
                user.profileUrl = url;
            } else if (apiName.equals("UpdateDoorImage")) {
                state.member(ApiState.lng(request, "doorId"), user);
                state.doors.get(ApiState.lng(request, "doorId")).doorBgUrl = url;
            } else {
                fault(exchange, 404, "no route " + path);
                return;
            }
            if (body.length > 0) {
                state.images.put(imagePath, body);
            }
            answer.addProperty("result", ApiState.SUCCESS);
            answer.addProperty("data", url);
        } catch (ApiState.Refusal refusal) {
            answer.addProperty("result", refusal.result);
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject query(String rawQuery) {
        JsonObject json = new JsonObject();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    json.addProperty(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return json;
    }

    /** A WCF-style fault body, as ResponseErrorBodyData reads it. */
    private static void fault(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject fault = new JsonObject();
        fault.addProperty("faultCode", status);
        fault.addProperty("message", message);
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(fault).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Starts the server at the app's setting, with two locks in the catalog, and runs until
     * stopped. The optional argument is the resource file holding the setting.
     */
    public static void main(String[] args) throws Exception {
        File resFile = new File(args.length > 0 ? args[0] : "src/main/res/values/server.xml");
        String url = settingUrl(resFile);
        ApiServerStandIn server = new ApiServerStandIn(url);
        server.addLock("EVL0000001", "C0FFEE000001", "EvsaTo", "EVL-100", 1);
        server.addLock("EVL0000002", "C0FFEE000002", "EvsaTo", "EVL-100", 1);
        server.start();
        System.out.println("API server stand-in at " + url);
    }
}
