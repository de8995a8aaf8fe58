// Replaces the app's HTTP API server (ApiUrl.BASE_URL, paths under /v2), its image host
// (ApiUrl.IMAGE_UPLOAD), the CMS pages (ApiUrl.NOTICE_URL, TERMS_URL) and the two YouTube Data
// endpoints the app calls (ApiUrl.YOUTUBE_SEARCH, YOUTUBE_VIDEO): plain Java on the JDK's
// com.sun.net.httpserver, every answer computed from what earlier requests stored in memory.
// What a real server holds before any request comes from server-data.json beside this file.
// This file: the HTTP plumbing, the service data, members and sessions, the image host, the CMS
// pages and the YouTube catalogue; Talk.java: messages, friends and chat rooms.
package com.jalribex.achat.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {

    /** The data file, read by its path from the project's root. */
    static final String DATA_FILE = "stubs/server/com/jalribex/achat/server/server-data.json";

    private static ApiServer running;

    /**
     * Starts the server once per class loader on 127.0.0.1 (a free port), points the app's host
     * settings at it (the system properties ApiUrl reads: achat.api.url, achat.image.url,
     * achat.cms.url, achat.youtube.url) and returns its base URL, e.g. "http://127.0.0.1:41234".
     * The API lives under base + "/v2", the image host at base + "/upload", the CMS pages at
     * base + "/mobile/notice|terms", the find-password page at base + "/join/findPasswd.php",
     * YouTube at base + "/youtube/v3".
     */
    public static synchronized String start() {
        if (running == null) {
            try {
                running = new ApiServer();
                running.open();
            } catch (IOException e) {
                running = null;
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("achat.api.url", running.base + "/v2");
        System.setProperty("achat.image.url", running.base);
        System.setProperty("achat.cms.url", running.base);
        System.setProperty("achat.youtube.url", running.base + "/youtube/v3");
        System.setProperty("achat.youtube.image.url", running.base);
        System.setProperty("achat.files.url", running.base);
        System.setProperty("achat.web.url", running.base);
        return running.base;
    }

    /** Changes a value of the service data (dotted path into server-data.json, e.g. "ads.isWrite"). */
    public static synchronized void set(String path, Object value) {
        start();
        synchronized (running) {
            String[] keys = path.split("\\.");
            JsonObject o = running.data;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!o.has(keys[i])) o.add(keys[i], new JsonObject());
                o = o.getAsJsonObject(keys[i]);
            }
            o.add(keys[keys.length - 1], new Gson().toJsonTree(value));
        }
    }

    String base;
    JsonObject data;
    private HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    final Talk talk = new Talk(this);

    final List<Member> members = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int fileSeq;

    interface Route {
        JsonObject run(Call c) throws Exception;
    }

    /** A refusal with the result code the app reads. */
    static class Fail extends Exception {
        final int code;

        Fail(int code) {
            super(String.valueOf(code));
            this.code = code;
        }

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its parameters (query, form or multipart text parts) and headers. */
    static class Call {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        HttpExchange ex;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name); // Headers match names in any case
        }
    }

    static class Part {
        String fileName;
        byte[] bytes;
    }

    /** A member and the device and session state the server keeps for it. */
    static class Member {
        int id;
        String userId, passwd, uuid = "", imei = "", token = "", pushToken = "";
        int status = 1;
        String updateDate = "";
        String nickname = "", gender = "", birthday = "", nation = "", lang = "";
        int cityId;
        String cityKR = "", cityEN = "";
        double lat, lon;
        int isPosition, isPush = 1, isAchatPush = 1, isFriend = 1, isAnotherLang, isNewcomer = 1;
        int profileId;
        String profileUrl = "", thumbnailUrl = "", isRepresent = "N";
        String joinDate;
        String removeDate = "";
        boolean removed;
        final Set<Integer> likedBy = new HashSet<>();
        final Set<Integer> reportedBy = new HashSet<>();
        String version = "", os = "", model = "";

        /** Age as the app shows it: 10, 20, 30 ... */
        int age() {
            try {
                int y = Integer.parseInt(birthday.trim());
                return (Calendar.getInstance().get(Calendar.YEAR) - y + 1) / 10 * 10;
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String city() {
            return !cityEN.isEmpty() && !"ko".equals(lang) ? cityEN : cityKR;
        }
    }

    void open() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        memberRoutes();
        talk.routes();
        http.start();
    }

    void route(String path, Route r) {
        routes.put("/v2" + path, r);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Call c = read(ex);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/upload")) {
                send(ex, 200, "application/json; charset=utf-8", upload(c).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                byte[] b;
                synchronized (this) {
                    b = files.get(path.substring(7));
                }
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), b);
            } else if (path.startsWith("/mobile/")) {
                page(ex, path.substring(8), c.p("lang"));
            } else if (path.equals("/join/findPasswd.php")) {
                page(ex, "findPasswd", c.p("lang"));
            } else if (path.startsWith("/youtube/v3/")) {
                JsonObject o;
                synchronized (this) {
                    o = youtube(path.substring(12), c);
                }
                send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/vi/")) {
                send(ex, 200, "image/png", thumbOf(path));
            } else {
                Route r = routes.get(path);
                if (r == null) {
                    send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject out;
                try {
                    synchronized (this) {
                        out = r.run(c);
                    }
                    if (!out.has("result")) out.addProperty("result", 1);
                } catch (Fail f) {
                    out = new JsonObject();
                    out.addProperty("result", f.code);
                    out.addProperty("resultMessage", f.getMessage());
                }
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Call read(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.ex = ex;
        form(c.params, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(c, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            form(c.params, new String(body, StandardCharsets.UTF_8));
        }
        return c;
    }

    private static void form(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Call c, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                Part part = new Part();
                part.fileName = fileName;
                part.bytes = content;
                c.parts.put(name, part);
            } else if (name != null) {
                c.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 4;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- shared helpers

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static long daysSince(String date) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
            return (System.currentTimeMillis() - d.getTime()) / 86400000L;
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    int num(String key) {
        JsonElement e = data.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    Member byId(int id) {
        for (Member m : members) if (m.id == id && !m.removed) return m;
        return null;
    }

    Member byUserId(String userId) {
        for (Member m : members) if (m.userId.equalsIgnoreCase(userId) && !m.removed) return m;
        return null;
    }

    /** userId and passwd must match a member (100), and the token header be its latest one (102). */
    Member auth(Call c) throws Fail {
        Member m = login(c);
        String token = c.header("accessToken");
        if (token == null || !token.equals(m.token)) throw new Fail(102);
        return m;
    }

    /** userId and passwd only (the calls that send no token). */
    Member login(Call c) throws Fail {
        Member m = byUserId(c.p("userId"));
        if (m == null || !m.passwd.equals(c.p("passwd"))) throw new Fail(100);
        return m;
    }

    /** The member a target id names (113 when there is none). */
    Member target(Call c) throws Fail {
        Member t = byId(c.i("targetId"));
        if (t == null) throw new Fail(113);
        return t;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        return o;
    }

    /** The profile fields the app's profile screens read (MessageProfileModel). */
    JsonObject profile(Member t, Member me) {
        JsonObject d = new JsonObject();
        d.addProperty("targetId", t.id);
        d.addProperty("nickname", t.nickname);
        d.addProperty("gender", t.gender);
        d.addProperty("nation", t.nation);
        d.addProperty("age", t.age());
        d.addProperty("birthday", t.birthday);
        d.addProperty("profileUrl", t.profileUrl);
        d.addProperty("city", t.city());
        d.addProperty("likeCnt", t.likedBy.size());
        d.addProperty("badCnt", t.reportedBy.size());
        d.addProperty("isLike", t.likedBy.contains(me.id) ? 1 : 0);
        d.addProperty("isBad", t.reportedBy.contains(me.id) ? 1 : 0);
        d.addProperty("messageCnt", talk.sentBy(t).size());
        d.addProperty("friendCnt", talk.friendsOf(t).size());
        d.addProperty("isFriend", talk.friendship(me, t) != null ? 1 : 0);
        d.addProperty("isRequest", talk.asked(me, t) ? 1 : 0);
        d.addProperty("isMe", t == me ? 1 : 0);
        d.addProperty("isBookmark", talk.bookmarked(me, t) ? 1 : 0);
        d.addProperty("messageKey", "");
        return d;
    }

    // ---------------------------------------------------------------- devices, members, sessions

    private void memberRoutes() {
        route("/service/version", c -> {
            JsonObject o = ok();
            JsonObject v = data.getAsJsonObject("version");
            o.addProperty("versionCode", v.get("versionCode").getAsInt());
            o.addProperty("isForce", v.get("isForce").getAsInt());
            return o;
        });
        route("/service/location", c -> {
            String code = c.params.containsKey("contryCode") ? c.p("contryCode") : c.p("countryCode");
            JsonArray out = new JsonArray();
            JsonObject cities = data.getAsJsonObject("cities");
            if (cities.has(code.toUpperCase(Locale.US))) {
                for (JsonElement e : cities.getAsJsonArray(code.toUpperCase(Locale.US))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", e.getAsJsonObject().get("id").getAsInt());
                    item.addProperty("city", e.getAsJsonObject().get("city").getAsString());
                    out.add(item);
                }
            }
            JsonObject o = ok();
            o.add("data", out);
            return o;
        });
        route("/member/isJoinId", c -> {
            JsonObject o = ok();
            JsonObject work = data.getAsJsonObject("work");
            o.addProperty("isWork", work.get("isWork").getAsInt());
            o.addProperty("workMsg", work.get("workMsg").getAsString());
            int authJoin = 0;
            String userId = "", removeDate = "";
            for (Member m : members) {
                if (!m.uuid.equals(c.p("uuid"))) continue;
                if (!m.removed) {
                    authJoin = 1;
                    userId = m.userId;
                    removeDate = "";
                } else if (authJoin != 1) {
                    authJoin = daysSince(m.removeDate) < num("rejoinDays") ? 3 : 2;
                    removeDate = m.removeDate;
                }
            }
            o.addProperty("authJoin", authJoin);
            o.addProperty("userId", userId);
            o.addProperty("removeDate", removeDate);
            return o;
        });
        route("/member/checkIMEI", c -> {
            int exist = 0;
            for (Member m : members) if (!m.removed && !m.imei.isEmpty() && m.imei.equals(c.p("imei"))) exist = 1;
            JsonObject o = ok();
            o.addProperty("isExist", exist);
            return o;
        });
        route("/member/checkId", c -> {
            JsonObject o = ok();
            o.addProperty("isExist", byUserId(c.p("userId")) != null ? 1 : 0);
            return o;
        });
        route("/member/sign", c -> {
            if (c.p("userId").isEmpty() || c.p("passwd").isEmpty()) throw new Fail(113);
            if (byUserId(c.p("userId")) != null) throw new Fail(112);
            JsonObject o = ok();
            for (Member m : members) {
                if (m.removed && m.userId.equalsIgnoreCase(c.p("userId")) && daysSince(m.removeDate) < num("rejoinDays")) {
                    o.addProperty("isSecede", 1);
                    o.add("data", new JsonObject());
                    return o;
                }
            }
            Member m = new Member();
            m.id = members.size() + 1;
            m.userId = c.p("userId");
            m.passwd = c.p("passwd");
            m.uuid = c.p("uuid");
            m.imei = c.p("imei");
            m.pushToken = c.p("pushToken");
            m.nation = c.p("nation").toUpperCase(Locale.US);
            m.gender = c.p("gender");
            m.lang = c.p("lang");
            m.isPush = c.params.containsKey("isPush") ? c.i("isPush") : 1;
            m.isAchatPush = c.params.containsKey("isAchatPush") ? c.i("isAchatPush") : 1;
            m.nickname = c.p("nickname");
            m.birthday = c.p("birthday");
            m.cityId = c.i("cityId");
            JsonArray cities = data.getAsJsonObject("cities").getAsJsonArray(m.nation);
            if (cities != null) {
                for (JsonElement e : cities) {
                    if (e.getAsJsonObject().get("id").getAsInt() == m.cityId) {
                        m.cityKR = e.getAsJsonObject().get("city").getAsString();
                        m.cityEN = e.getAsJsonObject().get("cityEN").getAsString();
                    }
                }
            }
            m.joinDate = now();
            m.token = UUID.randomUUID().toString();
            members.add(m);
            o.addProperty("isSecede", 0);
            JsonObject d = new JsonObject();
            d.addProperty("accessToken", m.token);
            o.add("data", d);
            return o;
        });
        route("/member/login", c -> {
            Member m = byUserId(c.p("userId"));
            if (m == null) {
                for (Member r : members) {
                    if (r.removed && r.userId.equalsIgnoreCase(c.p("userId")) && r.passwd.equals(c.p("passwd"))) {
                        JsonObject o = ok();
                        o.addProperty("status", 7);
                        return o;
                    }
                }
                throw new Fail(113);
            }
            if (!m.passwd.equals(c.p("passwd"))) throw new Fail(113);
            JsonObject o = ok();
            o.addProperty("status", m.status);
            if (m.status == 6 || m.status == 7) return o;
            m.token = UUID.randomUUID().toString(); // the device that held the old one gets 102 from now on
            m.uuid = c.p("uuid");
            if (!c.p("imei").isEmpty()) m.imei = c.p("imei");
            m.pushToken = c.p("pushToken");
            m.version = c.p("version");
            m.os = c.p("os");
            m.model = c.p("model");
            o.addProperty("accessToken", m.token);
            o.addProperty("birthday", m.birthday);
            o.addProperty("isSend", talk.sentBy(m).isEmpty() ? 0 : 1);
            o.addProperty("isNewcomer", m.isNewcomer);
            m.isNewcomer = 0;
            o.addProperty("isPush", m.isPush);
            o.addProperty("isAchatPush", m.isAchatPush);
            o.addProperty("isFriend", m.isFriend);
            o.addProperty("nickname", m.nickname);
            o.addProperty("gender", m.gender);
            o.addProperty("isPosition", m.isPosition);
            o.addProperty("isAnotherLang", m.isAnotherLang);
            o.addProperty("updateDate", m.updateDate);
            return o;
        });
        route("/member/remove", c -> {
            Member m = auth(c);
            m.removed = true;
            m.removeDate = now();
            m.token = "";
            talk.forget(m);
            return ok();
        });
        route("/member/info", c -> {
            Member m = auth(c);
            JsonObject o = ok();
            JsonObject d = new JsonObject();
            d.addProperty("profileUrl", m.profileUrl);
            d.addProperty("nation", m.nation);
            d.addProperty("gender", m.gender);
            d.addProperty("nickname", m.nickname);
            d.addProperty("birthday", m.birthday);
            d.addProperty("cityKR", m.cityKR);
            d.addProperty("cityEN", m.cityEN);
            d.addProperty("achatCnt", talk.roomsOf(m).size());
            d.addProperty("likeCount", m.likedBy.size());
            d.addProperty("reportCnt", m.reportedBy.size());
            d.addProperty("friendCnt", talk.friendsOf(m).size());
            d.addProperty("receiveLanguage", m.isAnotherLang);
            o.add("data", d);
            return o;
        });
        route("/member/isNickname", c -> {
            Member me = null;
            for (Member m : members) if (!m.removed && m.token.equals(c.header("accessToken"))) me = m;
            if (me == null) throw new Fail(102);
            JsonObject o = ok();
            o.addProperty("isNickname", nicknameTaken(me, c.p("nickname")) ? 1 : 0);
            o.addProperty("isSpam", banned(c.p("nickname")) ? 1 : 0);
            return o;
        });
        route("/member/regNickname", c -> {
            Member m = auth(c);
            String nick = c.p("nickname").trim();
            if (nick.isEmpty() || nicknameTaken(m, nick) || banned(nick)) throw new Fail(113);
            m.nickname = nick;
            return ok();
        });
        route("/member/regPush", c -> {
            auth(c).isPush = c.i("isPush");
            return ok();
        });
        route("/member/regAchatPush", c -> {
            auth(c).isAchatPush = c.i("isPush");
            return ok();
        });
        route("/member/regAnotherLang", c -> {
            auth(c).isAnotherLang = "true".equals(c.p("isAnotherLang")) || "1".equals(c.p("isAnotherLang")) ? 1 : 0;
            return ok();
        });
        route("/member/regFriend", c -> {
            auth(c).isFriend = c.i("isFriend");
            return ok();
        });
        route("/member/location", c -> {
            Member m = auth(c);
            try {
                m.lat = Double.parseDouble(c.p("lat"));
                m.lon = Double.parseDouble(c.p("lon"));
            } catch (NumberFormatException e) {
                throw new Fail(113);
            }
            m.isPosition = 1;
            m.cityKR = placeName(c.p("locationKR"));
            m.cityEN = placeName(c.p("locationEN"));
            JsonObject o = ok();
            o.addProperty("cityKR", m.cityKR);
            o.addProperty("cityEN", m.cityEN);
            return o;
        });
        route("/member/regProfile", c -> {
            Member m = auth(c);
            if (c.p("profileUrl").isEmpty()) throw new Fail(113);
            m.profileId = c.i("profileId") > 0 ? c.i("profileId") : 1;
            m.profileUrl = c.p("profileUrl");
            m.thumbnailUrl = c.params.containsKey("thumbnailUrl") ? c.p("thumbnailUrl") : m.profileUrl + ".thumb";
            m.isRepresent = c.params.containsKey("isRepresent") ? c.p("isRepresent") : "N";
            JsonObject o = ok();
            JsonObject d = new JsonObject();
            d.addProperty("profileId", m.profileId);
            d.addProperty("profileUrl", m.profileUrl);
            d.addProperty("thumbnailUrl", m.thumbnailUrl);
            d.addProperty("isRepresent", m.isRepresent);
            o.add("data", d);
            return o;
        });
        route("/member/delProfile", c -> {
            Member m = auth(c);
            if (m.profileId == 0 || m.profileId != c.i("profileId")) throw new Fail(113);
            m.profileId = 0;
            m.profileUrl = "";
            m.thumbnailUrl = "";
            return ok();
        });
        route("/member/ads", c -> {
            auth(c);
            JsonObject o = ok();
            o.add("data", data.getAsJsonObject("ads").deepCopy());
            return o;
        });
        route("/banner/item", c -> {
            auth(c);
            JsonObject o = ok();
            o.add("data", data.getAsJsonArray("banners").deepCopy());
            JsonArray popups = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("popups")) if (popups.size() < 3) popups.add(e.deepCopy());
            o.add("popup", popups);
            return o;
        });
        route("/member/sweet", c -> {
            Member me = auth(c);
            Member t = target(c);
            if (t == me || !t.likedBy.add(me.id)) throw new Fail(113);
            return ok();
        });
        route("/member/unSweet", c -> {
            Member me = auth(c);
            if (!target(c).likedBy.remove(me.id)) throw new Fail(113);
            return ok();
        });
        route("/member/cutoff", c -> {
            Member me = auth(c);
            Member t = target(c);
            if (t == me || !t.reportedBy.add(me.id)) throw new Fail(113);
            sanction(t);
            return ok();
        });
        route("/member/unCutoff", c -> {
            Member me = auth(c);
            if (!target(c).reportedBy.remove(me.id)) throw new Fail(113);
            return ok();
        });
        route("/member/randBoard", c -> {
            Member me = auth(c);
            List<Member> others = new ArrayList<>();
            for (Member m : members) if (!m.removed && m != me && !m.reportedBy.contains(me.id)) others.add(m);
            if (others.isEmpty()) throw new Fail(113);
            Member t = others.get((int) (Math.random() * others.size()));
            JsonObject o = ok();
            o.add("data", profile(t, me));
            o.add("message", talk.latestOf(t));
            return o;
        });
    }

    private boolean nicknameTaken(Member me, String nick) {
        for (Member m : members) if (m != me && !m.removed && m.nickname.equalsIgnoreCase(nick.trim())) return true;
        return false;
    }

    boolean banned(String text) {
        String t = text.toLowerCase(Locale.ROOT);
        for (JsonElement w : data.getAsJsonArray("bannedWords")) if (t.contains(w.getAsString().toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    /** Reports reaching a level of "sanctions" in the data file set the member's status from now. */
    private void sanction(Member t) {
        JsonObject levels = data.getAsJsonObject("sanctions");
        String count = String.valueOf(t.reportedBy.size());
        if (levels.has(count)) {
            t.status = levels.get(count).getAsInt();
            t.updateDate = now();
        }
    }

    /** The city name of a place as the app sends it: {"Location":{adminName, locality, ...}}. */
    private static String placeName(String json) {
        try {
            JsonObject l = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("Location");
            StringBuilder b = new StringBuilder();
            for (String k : new String[] {"adminName", "locality"}) {
                if (l.has(k) && !l.get(k).isJsonNull() && !l.get(k).getAsString().isEmpty()
                        && b.indexOf(l.get(k).getAsString()) < 0) {
                    if (b.length() > 0) b.append(' ');
                    b.append(l.get(k).getAsString());
                }
            }
            return b.toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- image host

    private JsonObject upload(Call c) throws IOException {
        JsonObject o = new JsonObject();
        Part p = c.parts.get("upload");
        if (p == null) {
            o.addProperty("status", 0);
            o.addProperty("url", "");
            return o;
        }
        String ext = p.fileName.lastIndexOf('.') >= 0 ? p.fileName.substring(p.fileName.lastIndexOf('.')) : "";
        byte[] thumb = p.bytes;
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(p.bytes));
        if (img != null) {
            double scale = Math.min(1.0, 200.0 / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, ext.equalsIgnoreCase(".png") ? "png" : "jpg", out);
            thumb = out.toByteArray();
        }
        String name;
        synchronized (this) {
            name = (++fileSeq) + ext;
            files.put(name, p.bytes);
            files.put(name + ".thumb", thumb);
        }
        o.addProperty("status", 1);
        o.addProperty("url", base + "/files/" + name);
        return o;
    }

    private static String contentType(String path) {
        String p = path.replace(".thumb", "").toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp4")) return "audio/mp4";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- CMS pages

    private void page(HttpExchange ex, String name, String lang) throws IOException {
        JsonObject pages = data.getAsJsonObject("cms").getAsJsonObject(name);
        if (pages == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject page = pages.has(lang) ? pages.getAsJsonObject(lang) : pages.getAsJsonObject("en");
        String html = "<html><head><meta charset=\"utf-8\"><title>" + page.get("title").getAsString()
                + "</title></head><body><h1>" + page.get("title").getAsString() + "</h1><p>"
                + page.get("text").getAsString() + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- YouTube Data endpoints

    /** "search" (q: title or channel containing every word) and "videos" (chart=mostPopular by regionCode). */
    private JsonObject youtube(String what, Call c) {
        // Unlike the YouTube Data API, which searches all of YouTube, ranks by relevance and pages
        // with nextPageToken, this stub only filters the fixed "youtube" list from the data file
        // and never returns a page token; of the request it reads only q, regionCode and
        // maxResults, so part, type, key and pageToken have no effect.
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("youtube")) {
            JsonObject v = e.getAsJsonObject();
            if (what.equals("search")) {
                String text = (v.get("title").getAsString() + " " + v.get("channelTitle").getAsString()).toLowerCase(Locale.ROOT);
                boolean all = true;
                // A video matches only when every whitespace-separated word of q, lowercased,
                // occurs somewhere in its title and channel name, e.g. q "cat video" matches a
                // title "Funny Cat Video".
                for (String w : c.p("q").toLowerCase(Locale.ROOT).split("\\s+")) if (!text.contains(w)) all = false;
                if (all) found.add(v);
            } else if (what.equals("videos") && v.getAsJsonArray("regions").contains(new Gson().toJsonTree(c.p("regionCode").toUpperCase(Locale.US)))) {
                found.add(v);
            }
        }
        if (what.equals("videos")) {
            // Order is plain descending viewCount from the data file, whereas YouTube's
            // mostPopular chart uses its own ranking rather than view count alone.
            Collections.sort(found, (a, b) -> Long.compare(b.get("viewCount").getAsLong(), a.get("viewCount").getAsLong()));
        }
        // A maxResults that is not a number becomes 0 here and yields an empty items array; values
        // above 50 are not refused either, while the real API answers both with an error.
        int max = c.params.containsKey("maxResults") ? c.i("maxResults") : 5;
        JsonArray items = new JsonArray();
        for (JsonObject v : found) {
            if (items.size() >= max) break;
            String id = v.get("videoId").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("kind", what.equals("search") ? "youtube#searchResult" : "youtube#video");
            if (what.equals("search")) {
                JsonObject idObj = new JsonObject();
                idObj.addProperty("kind", "youtube#video");
                idObj.addProperty("videoId", id);
                item.add("id", idObj);
            } else {
                item.addProperty("id", id);
            }
            JsonObject sn = new JsonObject();
            sn.addProperty("publishedAt", v.get("publishedAt").getAsString());
            sn.addProperty("title", v.get("title").getAsString());
            sn.addProperty("channelTitle", v.get("channelTitle").getAsString());
            JsonObject thumbs = new JsonObject();
            // Each size carries only a url, without the width and height the real API adds, and
            // the picture served at that url is always 120x90. In YouTube, medium is 320x180 and
            // high is 480x360.
            for (String size : new String[] {"default", "medium", "high"}) {
                JsonObject t = new JsonObject();
                t.addProperty("url", base + "/vi/" + id + "/" + size + ".png");
                thumbs.add(size, t);
            }
            sn.add("thumbnails", thumbs);
            item.add("snippet", sn);
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("kind", what.equals("search") ? "youtube#searchListResponse" : "youtube#videoListResponse");
        JsonObject info = new JsonObject();
        info.addProperty("totalResults", found.size());
        info.addProperty("resultsPerPage", items.size());
        o.add("pageInfo", info);
        o.add("items", items);
        return o;
    }

    /** A plain picture for a catalogue video's thumbnail, coloured by its id. */
    private static byte[] thumbOf(String path) throws IOException {
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 120, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static JsonElement str(String s) {
        return s == null ? JsonNull.INSTANCE : new Gson().toJsonTree(s);
    }
}
