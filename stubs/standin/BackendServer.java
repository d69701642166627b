/*
 * Stand-in for the app's backend server, which cannot be had. It serves the app's API (under /api_v3/),
 * the two JSON files of JsonFileAPI, the beacon SDK's server paths (under /sdk/) and the images, web
 * pages and uploaded files those answers point at, all from one in-memory state seeded by
 * /standin/seed.json. Every URL it hands out points back at itself.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    /** Placeholder in the seed (and in stored URLs) for this server's origin, e.g. http://127.0.0.1:PORT. */
    private static final String BASE = "{base}";
    private static final int SESSION_INVALID = 10401;
    /** Calls that need no session; every other API call answers 10401 without a valid userId/session pair. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("userRegister", "userLogin",
            "sendVerifyEmail", "resendVerifyEmail", "forgetUserPassword", "listBeaconCardUUID", "getBeaconMessage"));
    /** Content the same for everyone: served without a session (a first run has none yet), checked when one is sent. */
    private static final Set<String> CONTENT = new HashSet<>(Arrays.asList(("listIntroduce listInformation listAppPage "
            + "listInteractiveGame listScenic listScenicMap getScenicDetail getBlessingWords getBlessingWord "
            + "listBlessingWordCategory getBlessingWordsForPOI getVerses listCalendar checkSignalActions "
            + "getBeaconCardsDetail").split(" ")));
    /** Every API call served, as the path name before ".do"; any other .do path answers HTTP 404. */
    private static final Set<String> CALLS = new HashSet<>(Arrays.asList((
            "userRegister userLogin userLogout sendVerifyEmail resendVerifyEmail forgetUserPassword getUserPofile "
            + "updateUserEmail resetUserPassword updateUserIcon registerDeviceToken addUserPoints getAnnualStampScore "
            + "listUserInbox countUnreadUserInbox readUserInbox listUserPunchCard getUserPunchCard getUserPunchCardStep "
            + "checkRedeemStatus redeemUserPunchCard receivePunchStep listUserQuestion requestFlowers saveUserFlowers "
            + "listFlowerScenic listFlowerScenicSeries getFlowerSeries getFlowerDetail getUserLuckWords gameSupport "
            + "listPracticeClock updatePracticeClock completeUserPractice listUserPhoto uploadUserPhoto deleteUserPhoto "
            + "listBeaconCardUUID getBeaconMessage getBeaconCardsDetail checkSignalActions listIntroduce listInformation "
            + "listAppPage listInteractiveGame listScenic listScenicMap getScenicDetail getBlessingWords getBlessingWord "
            + "listBlessingWordCategory getBlessingWordsForPOI getVerses listCalendar").split(" ")));
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");
    private static final String LAST_MODIFIED = "Mon, 01 Jan 2024 00:00:00 GMT";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final JsonObject seed;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();
    private long nextUserId = 10001;
    private int nextId = 1;
    private String base = "";

    /** One account: a guest (userType 0) or a member (1), with everything the server keeps for it. */
    private static class User {
        long id;
        String accountId, password, email, nickName = "", icon = "";
        int userType, totalPoint, luckDraws;
        boolean verified;
        String annualAward = "";
        JsonObject push;
        final Map<String, Integer> awards = new HashMap<>();
        final List<JsonObject> inbox = new ArrayList<>();
        final Map<Integer, Card> cards = new LinkedHashMap<>();
        final Map<Integer, Integer> flowers = new HashMap<>();
        final List<JsonObject> clocks = new ArrayList<>();
        final List<JsonObject> notes = new ArrayList<>();
        final List<String> practices = new ArrayList<>();
    }

    /** A user's copy of a punch-card template: received steps and status 1 active, 2 completed, 3 redeemed. */
    private static class Card {
        int id, status = 1;
        JsonObject tpl;
        final Set<Integer> received = new HashSet<>();
    }

    private static class Upload {
        final String type;
        final byte[] data;

        Upload(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** Answered as the envelope's errorCode and errorMessage. */
    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendServer(int port) throws IOException {
        seed = loadSeed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The app's API base URL on this server (the value for APIConfig's "fgs.api.url"). */
    public String getApiUrl() {
        return "http://127.0.0.1:" + getPort() + "/api_v3/";
    }

    /** The beacon SDK's base URL on this server (DataBundle.setBaseUrl, DeviceMonitor.baseUrl). */
    public String getSdkUrl() {
        return "http://127.0.0.1:" + getPort() + "/sdk/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Marks the account with this e-mail as verified, as the link in the verification mail would; false if none. */
    public synchronized boolean verifyEmail(String email) {
        User u = account(email);
        if (u == null) return false;
        u.verified = true;
        return true;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend: API " + s.getApiUrl() + " , SDK " + s.getSdkUrl()
                + " , verify e-mail: http://127.0.0.1:" + s.getPort() + "/standin/verify?email=...");
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, Upload> up = new HashMap<>();
            readParams(ex, p, up);
            String call = path.startsWith("/api_v3/") && path.endsWith(".do") ? path.substring(8, path.length() - 3) : "";
            if (CALLS.contains(call)) {
                sendJson(ex, 200, api(call, p, up));
            } else if (path.equals("/version/fgs_app_version.json")) {
                sendJson(ex, 200, seed.get("version"));
            } else if (path.equals("/config/app_init_config.json")) {
                sendJson(ex, 200, seed.get("appInitConfig"));
            } else if (path.startsWith("/sdk/")) {
                sdk(ex, path.substring(5));
            } else if (path.startsWith("/img/") || path.equals("/map/site_map.jpg")) {
                send(ex, 200, "image/png", png(path.hashCode()));
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                Upload f = files.get(path.substring(7));
                send(ex, 200, f.type, f.data);
            } else if (path.startsWith("/web/")) {
                String title = path.substring(5);
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/standin/verify")) {
                boolean ok = verifyEmail(p.get("email"));
                send(ex, 200, "text/plain; charset=utf-8", (ok ? "電郵已驗證" : "找不到此電郵").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Parameters from the query, a form body or a multipart body alike; multipart file parts go to up. */
    private void readParams(HttpExchange ex, Map<String, String> p, Map<String, Upload> up) throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), p, up);
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, Upload> up) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher ct = Pattern.compile("(?im)^content-type:\\s*([^\\s;]+)").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    up.put(name.group(1), new Upload(ct.find() ? ct.group(1) : "application/octet-stream", data));
                } else {
                    p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        String text = gson.toJson(json).replace(BASE, base);
        send(ex, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    // ---------------------------------------------------------------- beacon SDK server

    private void sdk(HttpExchange ex, String path) throws IOException {
        JsonObject sdk = seed.getAsJsonObject("sdk");
        if (path.matches("api/[^/]+/[^/]*/uuids")) {
            // DataBundle: 200 with Last-Modified, or 304 when the client already has this list.
            if (LAST_MODIFIED.equals(ex.getRequestHeaders().getFirst("If-Modified-Since"))) {
                send(ex, 304, "application/json", new byte[0]);
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("errorCode", 0);
            o.add("uuids", sdk.get("uuids"));
            ex.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
            sendJson(ex, 200, o);
        } else if (path.matches("projects/[^/]+/monitor_sdk/device_info")) {
            // DeviceMonitor reads the same UUIDs with snake_case keys.
            JsonArray uuids = new JsonArray();
            for (JsonElement e : sdk.getAsJsonArray("uuids")) {
                JsonObject u = e.getAsJsonObject();
                JsonObject m = new JsonObject();
                m.add("id", u.get("id"));
                m.add("content", u.get("content"));
                m.add("uuid_type", u.get("uuidType"));
                m.add("encryption_mode", u.get("encryptionMode"));
                uuids.add(m);
            }
            JsonObject o = new JsonObject();
            o.add("devices", sdk.get("devices"));
            o.add("uuids", uuids);
            sendJson(ex, 200, o);
        } else if (path.equals("crowdsourcing/config")) {
            // Crowdsourcing: per ISO weekday, 24 hourly "report every N ranging callbacks" values.
            JsonObject o = new JsonObject();
            for (int day = 1; day <= 7; day++) {
                o.add(String.valueOf(day), sdk.get("crowdsourcingEvery"));
            }
            sendJson(ex, 200, o);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- API

    private JsonObject api(String name, Map<String, String> p, Map<String, Upload> up) {
        JsonObject env = new JsonObject();
        try {
            User u = OPEN.contains(name) || (CONTENT.contains(name) && !has(p, "session")) ? null : auth(p);
            JsonElement result = call(name, p, up, u);
            env.addProperty("errorCode", 0);
            env.addProperty("errorMessage", "成功");
            env.add("result", result);
        } catch (ApiError e) {
            env.addProperty("errorCode", e.code);
            env.addProperty("errorMessage", e.getMessage());
        }
        return env;
    }

    private JsonElement call(String name, Map<String, String> p, Map<String, Upload> up, User u) {
        switch (name) {
            // ---- accounts
            case "userRegister":
                return register(p);
            case "userLogin": {
                User a = account(p.get("accountId"));
                if (a == null) throw new ApiError(10400, "帳號或密碼錯誤");
                if (!a.password.equals(p.get("password"))) throw new ApiError(101, "帳號或密碼錯誤");
                if (!a.verified) throw new ApiError(10416, "電郵尚未驗證");
                return userJson(a, newSession(a));
            }
            case "userLogout":
                sessions.remove(p.get("session"));
                return num(1);
            case "sendVerifyEmail":
            case "resendVerifyEmail":
                if (account(p.get("email")) == null) throw new ApiError(10402, "用戶不存在");
                return str("郵件已發送");
            case "forgetUserPassword": {
                User a = account(p.get("accountId"));
                if (a == null || (has(p, "email") && !p.get("email").equalsIgnoreCase(a.email))) {
                    throw new ApiError(10402, "用戶不存在");
                }
                return num(1);
            }
            case "getUserPofile":
                return userJson(u, null);
            case "updateUserEmail": {
                String email = p.get("newEmail");
                if (!has(p, "newEmail")) throw new ApiError(1, "請輸入電郵");
                User other = account(email);
                if (other != null && other != u) throw new ApiError(102, "電郵已被使用");
                u.email = email;
                return num(1);
            }
            case "resetUserPassword":
                if (u.password == null || !u.password.equals(p.get("oldPassword")) || !has(p, "newPassword")) return num(0);
                u.password = p.get("newPassword");
                return num(1);
            case "updateUserIcon": {
                if (has(p, "nickName")) u.nickName = p.get("nickName");
                String url = store(up, "icon");
                if (url != null) u.icon = url;
                JsonObject o = new JsonObject();
                o.addProperty("iconUrl", u.icon);
                return o;
            }
            case "registerDeviceToken": {
                u.push = new JsonObject();
                for (String k : new String[]{"status", "pushType", "token", "channelId", "mainId"}) {
                    u.push.addProperty(k, p.get(k));
                }
                return num(1);
            }
            // ---- points
            case "addUserPoints":
                return addPoints(u, p.get("action"), integer(p, "points"));
            case "getAnnualStampScore": {
                String year = String.valueOf(Calendar.getInstance(ZONE).get(Calendar.YEAR));
                boolean completed = false;
                for (Card c : u.cards.values()) completed |= c.status >= 2;
                if (!completed || year.equals(u.annualAward)) return num(0);
                u.annualAward = year;
                int points = seed.get("annualStampScore").getAsInt();
                u.totalPoint += points;
                return num(points);
            }
            // ---- inbox
            case "listUserInbox":
                return array(u.inbox);
            case "countUnreadUserInbox": {
                int n = 0;
                for (JsonObject m : u.inbox) if (m.get("status").getAsInt() == 0) n++;
                return str(String.valueOf(n));
            }
            case "readUserInbox": {
                JsonObject m = find(u.inbox, "id", p.get("id"));
                if (m != null) m.addProperty("status", 1);
                return new JsonPrimitive(m != null);
            }
            // ---- punch cards
            case "listUserPunchCard": {
                JsonArray a = new JsonArray();
                for (Card c : u.cards.values()) {
                    JsonObject o = pick(c.tpl, "punchCardId", "imageUrl", "name", "startDate", "endDate");
                    o.addProperty("id", c.id);
                    o.addProperty("punchCount", c.tpl.getAsJsonArray("steps").size());
                    o.addProperty("collectionPunch", c.received.size());
                    o.addProperty("status", c.status);
                    a.add(o);
                }
                return a;
            }
            case "getUserPunchCard": {
                Card c = u.cards.get(integer(p, "userPunchCardId"));
                if (c == null) throw new ApiError(1, "找不到印章卡");
                JsonObject o = pick(c.tpl, "punchCardId", "imageUrl", "textContent", "name", "title");
                o.addProperty("userPunchCardId", c.id);
                o.addProperty("punchCount", c.tpl.getAsJsonArray("steps").size());
                o.addProperty("collectionPunch", c.received.size());
                o.addProperty("status", c.status);
                JsonArray steps = new JsonArray();
                for (JsonElement e : c.tpl.getAsJsonArray("steps")) {
                    JsonObject s = pick(e.getAsJsonObject(), "stepId", "stepImage", "stepSortOrder", "backgroundImg");
                    s.addProperty("receive", c.received.contains(s.get("stepId").getAsInt()) ? 1 : 0);
                    steps.add(s);
                }
                o.add("collectionStep", steps);
                return o;
            }
            case "getUserPunchCardStep": {
                for (JsonElement t : arr("punchCards")) {
                    JsonObject s = find(t.getAsJsonObject().getAsJsonArray("steps"), "stepId", p.get("userPunchCardStepId"));
                    if (s != null) return pick(s, "imageUrl", "title", "textContent");
                }
                throw new ApiError(1, "找不到印章");
            }
            case "checkRedeemStatus":
                for (Card c : u.cards.values()) {
                    if (c.tpl.get("punchCardId").getAsString().equals(p.get("punchCardId"))) return num(c.status == 3 ? 0 : 1);
                }
                return num(1);
            case "redeemUserPunchCard": {
                Card c = u.cards.get(integer(p, "userPunchCardId"));
                if (c == null) throw new ApiError(1, "找不到印章卡");
                if (c.status == 3) throw new ApiError(505, "已兌換");
                if (!contains(c.tpl.getAsJsonArray("redeemCodes"), p.get("redeemCode"))) throw new ApiError(503, "兌換碼錯誤");
                if (c.status != 2) throw new ApiError(506, "印章尚未集齊");
                c.status = 3;
                return num(1);
            }
            case "receivePunchStep":
                return receiveStep(u, integer(p, "punchCardStepId"));
            // ---- games and flowers
            case "listUserQuestion": {
                JsonObject q = seed.getAsJsonObject("questions");
                return q.has(p.get("scenicId")) ? q.get(p.get("scenicId")) : q.get("default");
            }
            case "requestFlowers": {
                JsonObject chosen = null;
                for (JsonElement e : arr("flowerSeries")) {
                    JsonObject s = e.getAsJsonObject();
                    if (chosen == null) chosen = s;
                    if (caught(u, s) < s.getAsJsonArray("flowers").size()) {
                        chosen = s;
                        break;
                    }
                }
                JsonObject o = pick(chosen, "seriesId", "maxFlowerCount");
                JsonArray list = new JsonArray();
                for (JsonElement f : chosen.getAsJsonArray("flowers")) {
                    list.add(pick(f.getAsJsonObject(), "flowerId", "flowerName", "flowerImg", "shadowImg", "sortOrder"));
                }
                o.add("flowerList", list);
                return o;
            }
            case "saveUserFlowers": {
                String[] ids = p.getOrDefault("flowerIds", "").split(",");
                String[] counts = p.getOrDefault("catchCounts", "").split(",");
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i].trim().isEmpty()) continue;
                    int id = Integer.parseInt(ids[i].trim());
                    int n = i < counts.length && !counts[i].trim().isEmpty() ? Integer.parseInt(counts[i].trim()) : 1;
                    u.flowers.put(id, u.flowers.getOrDefault(id, 0) + n);
                }
                return num(1);
            }
            case "listFlowerScenic": {
                JsonArray a = new JsonArray();
                Set<String> seen = new HashSet<>();
                for (JsonElement e : arr("flowerSeries")) {
                    String id = e.getAsJsonObject().get("scenicId").getAsString();
                    JsonObject spot = find(arr("scenicSpots"), "scenicId", id);
                    if (seen.add(id) && spot != null) {
                        JsonObject o = pick(spot, "scenicId", "name", "title");
                        o.add("scenicName", spot.get("name"));
                        a.add(o);
                    }
                }
                return a;
            }
            case "listFlowerScenicSeries": {
                JsonArray a = new JsonArray();
                for (JsonElement e : filter(arr("flowerSeries"), "scenicId", p.get("scenicId"))) {
                    a.add(pick(e.getAsJsonObject(), "seriesId", "seriesName"));
                }
                return a;
            }
            case "getFlowerSeries": {
                JsonObject s = find(arr("flowerSeries"), "seriesId", p.get("seriesId"));
                if (s == null) throw new ApiError(1, "找不到系列");
                JsonObject o = pick(s, "seriesId", "seriesName", "backgroundImg");
                JsonArray list = new JsonArray();
                for (JsonElement e : s.getAsJsonArray("flowers")) {
                    JsonObject f = pick(e.getAsJsonObject(), "flowerId", "flowerName", "flowerImg", "shadowImg", "sortOrder");
                    f.addProperty("userCatch", u.flowers.getOrDefault(f.get("flowerId").getAsInt(), 0) > 0 ? 1 : 0);
                    list.add(f);
                }
                o.add("flowerList", list);
                return o;
            }
            case "getFlowerDetail":
                for (JsonElement s : arr("flowerSeries")) {
                    JsonObject f = find(s.getAsJsonObject().getAsJsonArray("flowers"), "flowerId", p.get("flowerId"));
                    if (f != null) return pick(f, "flowerId", "flowerImg", "title", "textContent");
                }
                throw new ApiError(1, "找不到蓮花");
            case "getUserLuckWords": {
                JsonArray words = arr("luckWords");
                JsonObject o = new JsonObject();
                o.add("textContent", words.get(u.luckDraws++ % words.size()));
                return o;
            }
            case "gameSupport":
                for (JsonElement e : filter(arr("gameSupportCodes"), "scenicId", p.get("scenicId"))) {
                    JsonObject g = e.getAsJsonObject();
                    if (g.get("beaconCode").getAsString().equalsIgnoreCase(p.get("beaconCode"))) {
                        return beaconCards(g.getAsJsonArray("beaconCardIds"));
                    }
                }
                throw new ApiError(10405, "遊戲碼錯誤");
            // ---- practice
            case "listPracticeClock":
                return array(u.clocks);
            case "updatePracticeClock": {
                JsonObject c = find(u.clocks, "id", p.get("id"));
                if (c == null) return new JsonPrimitive(false);
                if (has(p, "status")) c.addProperty("status", integer(p, "status"));
                if (p.containsKey("activedTime")) c.addProperty("activedTime", p.get("activedTime"));
                return new JsonPrimitive(true);
            }
            case "completeUserPractice":
                u.practices.add(p.get("appPageId") + ":" + p.get("practiceId"));
                return num(1);
            // ---- travel notes
            case "listUserPhoto": {
                int limit = integer(p, "pageLimit");
                int from = limit > 0 ? integer(p, "pageNum") * limit : 0;
                JsonArray a = new JsonArray();
                for (int i = u.notes.size() - 1 - from, n = 0; i >= 0 && (limit <= 0 || n < limit); i--, n++) {
                    a.add(u.notes.get(i));
                }
                return a;
            }
            case "uploadUserPhoto": {
                String url = store(up, "photo");
                if (url == null) throw new ApiError(1, "請選擇相片");
                JsonObject n = new JsonObject();
                n.addProperty("id", nextId++);
                n.addProperty("scenicId", integer(p, "scenicId"));
                n.addProperty("title", p.get("title"));
                n.addProperty("textContent", p.get("content"));
                n.addProperty("photoDate", format("yyyy-MM-dd HH:mm", new Date()));
                n.addProperty("photoUrl", url);
                n.addProperty("type", integer(p, "type"));
                u.notes.add(n);
                return num(1);
            }
            case "deleteUserPhoto":
                return new JsonPrimitive(u.notes.remove(find(u.notes, "id", p.get("id"))));
            // ---- beacons
            case "listBeaconCardUUID":
                return arr("beaconUUIDs");
            case "getBeaconMessage":
                return new JsonObject();
            case "getBeaconCardsDetail": {
                JsonArray ids = new JsonArray();
                for (String id : p.getOrDefault("beaconCardIds", "").split(",")) {
                    if (!id.trim().isEmpty()) ids.add(id.trim());
                }
                return beaconCards(ids);
            }
            case "checkSignalActions": {
                JsonObject actions = seed.getAsJsonObject("signalActions");
                return actions.has(p.get("signal")) ? actions.get(p.get("signal")) : new JsonArray();
            }
            // ---- content from the seed
            case "listIntroduce":
                return arr("introduce");
            case "listInformation": {
                int limit = integer(p, "pageLimit");
                JsonArray news = arr("news");
                JsonArray a = new JsonArray();
                for (int i = limit > 0 ? integer(p, "pageNum") * limit : 0; i < news.size() && (limit <= 0 || a.size() < limit); i++) {
                    a.add(news.get(i));
                }
                return a;
            }
            case "listAppPage":
                return filter(arr("appPages"), "type", p.get("type"));
            case "listInteractiveGame":
                return filter(arr("interactiveGames"), "appPageId", p.get("appPageId"));
            case "listScenic": {
                JsonArray a = new JsonArray();
                for (JsonElement e : filter(arr("scenicSpots"), "appPageId", p.get("appPageId"))) {
                    a.add(pick(e.getAsJsonObject(), "scenicId", "name", "title", "listCoverImage"));
                }
                return a;
            }
            case "listScenicMap": {
                JsonArray a = new JsonArray();
                for (JsonElement e : arr("scenicSpots")) {
                    a.add(pick(e.getAsJsonObject(), "scenicId", "title", "description", "mapScenicImage", "mapPinImage", "mapImage"));
                }
                return a;
            }
            case "getScenicDetail":
                return scenicDetail(p);
            case "getBlessingWords": {
                JsonArray words = new JsonArray();
                for (JsonElement e : arr("blessingWords")) words.add(pick(e.getAsJsonObject(), "blessingWordId", "name", "image"));
                JsonArray a = new JsonArray();
                for (JsonElement e : arr("blessings")) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    b.add("blesswordInfo", words);
                    a.add(b);
                }
                return a;
            }
            case "getBlessingWord": {
                JsonObject w = find(arr("blessingWords"), "blessingWordId", p.get("blessingWordId"));
                if (w == null) throw new ApiError(1, "找不到祝福語");
                return pick(w, "blessingWordId", "content", "name", "blessingWordName");
            }
            case "listBlessingWordCategory":
            case "getBlessingWordsForPOI": {
                JsonArray src = filter(filter(arr("blessingWords"), "appPageId", p.get("appPageId")), "scenicId", p.get("scenicId"));
                JsonArray a = new JsonArray();
                for (JsonElement e : src) a.add(pick(e.getAsJsonObject(), "blessingWordId", "name", "image"));
                return a;
            }
            case "getVerses":
                return verses(p.get("type"));
            case "listCalendar":
                return calendar(p.get("date"));
            default:
                throw new IllegalArgumentException(name);
        }
    }

    private JsonElement register(Map<String, String> p) {
        if (!has(p, "email") && !has(p, "accountId")) {
            // Guest: every profile field is null.
            User g = newUser();
            return userJson(g, newSession(g));
        }
        String email = p.get("email");
        String accountId = has(p, "accountId") ? p.get("accountId") : email;
        if (!has(p, "password")) throw new ApiError(1, "請輸入密碼");
        User guest = has(p, "userId") ? users.get(parseLong(p.get("userId"))) : null;
        if (account(email) != null || account(accountId) != null) throw new ApiError(102, "電郵已被使用");
        // A guest who registers keeps the id and everything collected so far.
        User u = guest != null && guest.userType == 0 ? guest : newUser();
        u.userType = 1;
        u.accountId = accountId;
        u.email = email;
        u.password = p.get("password");
        if (has(p, "nickName")) u.nickName = p.get("nickName");
        u.verified = false;
        return userJson(u, newSession(u));
    }

    private User newUser() {
        User u = new User();
        u.id = nextUserId++;
        users.put(u.id, u);
        for (JsonElement e : arr("inbox")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("id", nextId++);
            m.addProperty("status", 0);
            u.inbox.add(m);
        }
        for (JsonElement e : arr("punchCards")) {
            Card c = new Card();
            c.id = nextId++;
            c.tpl = e.getAsJsonObject();
            u.cards.put(c.id, c);
        }
        for (JsonElement e : arr("practiceClocks")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("status", 0);
            c.addProperty("activedTime", "");
            u.clocks.add(c);
        }
        return u;
    }

    private String newSession(User u) {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s, u.id);
        return s;
    }

    /**
     * The user of the request's session; 10401 when the session is unknown, logged out or not the userId's,
     * 10402 when no session is sent at all (no user yet).
     */
    private User auth(Map<String, String> p) {
        if (!has(p, "session")) throw new ApiError(10402, "用戶不存在");
        Long id = p.get("session") == null ? null : sessions.get(p.get("session"));
        if (id == null || (has(p, "userId") && !p.get("userId").equals(String.valueOf(id)))) {
            throw new ApiError(SESSION_INVALID, "登入已失效");
        }
        return users.get(id);
    }

    /** The member whose accountId or e-mail this is (case-insensitive). */
    private User account(String name) {
        if (name == null || name.isEmpty()) return null;
        for (User u : users.values()) {
            if (name.equalsIgnoreCase(u.accountId) || name.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    private JsonObject userJson(User u, String session) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("session", session);
        o.addProperty("accountId", u.accountId);
        o.addProperty("email", u.email);
        o.addProperty("nickName", u.nickName);
        o.addProperty("icon", u.icon);
        o.addProperty("userType", u.userType);
        o.addProperty("totalPoint", u.totalPoint);
        return o;
    }

    /** Awards the client's points (or the action's rule points); 0 once the action's daily limit is reached. */
    private JsonElement addPoints(User u, String action, int points) {
        JsonObject rules = seed.getAsJsonObject("pointRules");
        JsonObject rule = rules.has(action) ? rules.getAsJsonObject(action) : rules.getAsJsonObject("default");
        String key = format("yyyyMMdd", new Date()) + ":" + action;
        int done = u.awards.getOrDefault(key, 0);
        int limit = rule.get("dailyLimit").getAsInt();
        int award = 0;
        if (limit <= 0 || done < limit) {
            award = points > 0 ? points : rule.get("points").getAsInt();
            u.awards.put(key, done + 1);
            u.totalPoint += award;
        }
        JsonObject o = new JsonObject();
        o.addProperty("point", award);
        o.addProperty("totalPoint", u.totalPoint);
        return o;
    }

    /** Marks a step received on the user's card of that step's template; status 2 once every step is in. */
    private JsonElement receiveStep(User u, int stepId) {
        for (Card c : u.cards.values()) {
            JsonObject s = find(c.tpl.getAsJsonArray("steps"), "stepId", String.valueOf(stepId));
            if (s == null) continue;
            c.received.add(stepId);
            if (c.status == 1 && c.received.size() == c.tpl.getAsJsonArray("steps").size()) c.status = 2;
            JsonObject o = pick(s, "popupTitle", "popupContent", "stepImage");
            o.addProperty("userPunchCardId", c.id);
            return o;
        }
        throw new ApiError(1, "找不到印章");
    }

    private int caught(User u, JsonObject series) {
        int n = 0;
        for (JsonElement f : series.getAsJsonArray("flowers")) {
            if (u.flowers.getOrDefault(f.getAsJsonObject().get("flowerId").getAsInt(), 0) > 0) n++;
        }
        return n;
    }

    /** Beacon cards in the order of the ids; unknown ids are left out. */
    private JsonArray beaconCards(JsonArray ids) {
        JsonArray a = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject c = find(arr("beaconCards"), "beaconCardId", id.getAsString());
            if (c != null) a.add(c);
        }
        return a;
    }

    private JsonElement scenicDetail(Map<String, String> p) {
        JsonObject s = find(arr("scenicSpots"), "scenicId", p.get("scenicId"));
        if (s == null) throw new ApiError(1, "找不到景點");
        JsonObject d = s.deepCopy();
        d.addProperty("openingTime", gson.toJson(s.has("openingTime") ? s.get("openingTime") : seed.get("openingTime")));
        d.addProperty("systemTime", format("yyyy-MM-dd HH:mm:ss", new Date()));
        try {
            double lat1 = Math.toRadians(Double.parseDouble(p.get("latitude")));
            double lon1 = Math.toRadians(Double.parseDouble(p.get("longitude")));
            double lat2 = Math.toRadians(s.get("latitude").getAsDouble());
            double lon2 = Math.toRadians(s.get("longitude").getAsDouble());
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
            d.addProperty("distance", Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
        } catch (RuntimeException e) {
            // No usable location: distance stays absent (null).
        }
        return d;
    }

    /** Type "1": the daily verses of both languages; other types: one verse of that type, changing daily. */
    private JsonElement verses(String type) {
        if ("1".equals(type)) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("dailyVerses").entrySet()) {
                JsonArray list = new JsonArray();
                for (JsonElement v : e.getValue().getAsJsonArray()) {
                    JsonObject item = new JsonObject();
                    item.add("content", v);
                    list.add(item);
                }
                o.add(e.getKey(), list);
            }
            return o;
        }
        JsonObject share = seed.getAsJsonObject("shareVerses");
        if (type == null || !share.has(type)) throw new ApiError(1, "找不到經文");
        JsonArray list = share.getAsJsonArray(type);
        return list.get(Calendar.getInstance(ZONE).get(Calendar.DAY_OF_YEAR) % list.size());
    }

    /** The seed's monthly events placed in the month asked for (date "yyyyMM", default this month), grouped by day. */
    private JsonElement calendar(String date) {
        Calendar c = Calendar.getInstance(ZONE);
        if (date != null && date.matches("\\d{6}")) {
            c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4)) - 1, 1);
        }
        String month = String.format(Locale.US, "%04d-%02d-", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        JsonArray[] days = new JsonArray[last + 1];
        for (JsonElement e : arr("calendar")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            int start = Math.min(o.remove("startDay").getAsInt(), last);
            int end = Math.min(o.remove("endDay").getAsInt(), last);
            o.addProperty("startDate", month + String.format(Locale.US, "%02d", start));
            o.addProperty("endDate", month + String.format(Locale.US, "%02d", end));
            for (int d = start; d <= end; d++) {
                if (days[d] == null) days[d] = new JsonArray();
                days[d].add(o);
            }
        }
        // one entry a day that has events: {date, calendarList}
        JsonArray a = new JsonArray();
        for (int d = 1; d <= last; d++) {
            if (days[d] == null) continue;
            JsonObject day = new JsonObject();
            day.addProperty("date", month + String.format(Locale.US, "%02d", d));
            day.add("calendarList", days[d]);
            a.add(day);
        }
        return a;
    }

    /** Keeps the first file part (by preference the named one) and returns its URL on this server. */
    private String store(Map<String, Upload> up, String preferred) {
        Upload f = up.containsKey(preferred) ? up.get(preferred) : up.isEmpty() ? null : up.values().iterator().next();
        if (f == null) return null;
        String id = String.valueOf(nextId++);
        files.put(id, f);
        return BASE + "/files/" + id;
    }

    // ---------------------------------------------------------------- small helpers

    private JsonArray arr(String key) {
        return seed.getAsJsonArray(key);
    }

    /** Items whose field equals the value; an empty value, or an item without the field, does not filter. */
    private static JsonArray filter(JsonArray items, String field, String value) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (value == null || value.isEmpty() || f == null || f.getAsString().equals(value)) a.add(e);
        }
        return a;
    }

    private static JsonObject find(Iterable<? extends JsonElement> items, String field, String value) {
        for (JsonElement e : items) {
            JsonElement f = e == null ? null : e.getAsJsonObject().get(field);
            if (f != null && f.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) r.add(k, o.get(k).deepCopy());
        }
        return r;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.getAsString().equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    private static boolean has(Map<String, String> p, String key) {
        return p.get(key) != null && !p.get(key).isEmpty();
    }

    private static int integer(Map<String, String> p, String key) {
        return (int) parseLong(p.get(key));
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonElement num(int n) {
        return new JsonPrimitive(n);
    }

    private static JsonElement str(String s) {
        return new JsonPrimitive(s);
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(ZONE);
        return f.format(date);
    }

    private static JsonObject loadSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/standin/seed.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/standin/seed.json"));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** A 64x64 solid-colour PNG; the colour is derived from the given value (the image path's hash). */
    private static byte[] png(int value) throws IOException {
        int w = 64;
        int rgb = (value & 0x7f7f7f) | 0x404040;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0, i = 0; y < w; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(w);
        h.writeInt(w);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
