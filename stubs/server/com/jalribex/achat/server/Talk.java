// Replaces the app's HTTP API server, part 2: messages (/v2/message/*), friends (/v2/friend/*)
// and chat rooms (/v2/chat/*), all state in memory; ApiServer.java holds the members and starts it.
package com.jalribex.achat.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalribex.achat.server.ApiServer.Call;
import com.jalribex.achat.server.ApiServer.Fail;
import com.jalribex.achat.server.ApiServer.Member;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.jalribex.achat.server.ApiServer.now;
import static com.jalribex.achat.server.ApiServer.ok;

class Talk {

    /** A message: 1 one-to-one, 4 open (also in the live feed), 3 the top of a friend chat. */
    static class Msg {
        int id, senderId, type, contentType, optionId;
        String key, body, sendDate;
        final JsonArray topics = new JsonArray();
        final Map<Integer, Delivery> to = new LinkedHashMap<>();
        final Set<Integer> reportedBy = new HashSet<>();
        final Set<Integer> blocked = new HashSet<>();
        boolean hidden, deleted;
    }

    static class Delivery {
        boolean read, deleted;
    }

    static class Room {
        int groupId;
        Msg top;
        long stamp;
        String updateDate;
        final Map<Integer, Seat> seats = new LinkedHashMap<>();
        final List<Chat> chats = new ArrayList<>();
    }

    /** One member's place in a room. */
    static class Seat {
        int read, loaded, isPush = 1, isLike;
        String name = "";
        boolean listed = true, left;
    }

    static class Chat {
        int id, senderId, type, contentType;
        String key, cont, sendDate, profileUrl;
    }

    static class Friendship {
        int a, b, topId;
        final Set<Integer> bookmarkedBy = new HashSet<>();
    }

    private final ApiServer s;
    private final List<Msg> messages = new ArrayList<>();
    private final List<Room> rooms = new ArrayList<>();
    private final List<int[]> asks = new ArrayList<>();
    private final List<Friendship> friendships = new ArrayList<>();
    private final Map<String, Integer> topicIds = new HashMap<>();
    private final Map<String, Integer> cursors = new HashMap<>();
    private int chatSeq; // messages and chat lines draw ids from it: a chat row's messageId names one of them
    private long stampSeq;

    Talk(ApiServer s) {
        this.s = s;
    }

    // ---------------------------------------------------------------- queries used by both parts

    List<Msg> sentBy(Member m) {
        List<Msg> out = new ArrayList<>();
        for (Msg g : messages) if (g.senderId == m.id && g.type != 3 && !g.deleted) out.add(g);
        return out;
    }

    Friendship friendship(Member a, Member b) {
        for (Friendship f : friendships) if ((f.a == a.id && f.b == b.id) || (f.a == b.id && f.b == a.id)) return f;
        return null;
    }

    List<Member> friendsOf(Member m) {
        List<Member> out = new ArrayList<>();
        for (Friendship f : friendships) {
            Member o = s.byId(f.a == m.id ? f.b : f.b == m.id ? f.a : -1);
            if (o != null) out.add(o);
        }
        return out;
    }

    boolean asked(Member from, Member to) {
        for (int[] a : asks) if (a[0] == from.id && a[1] == to.id) return true;
        return false;
    }

    boolean bookmarked(Member me, Member t) {
        Friendship f = friendship(me, t);
        return f != null && f.bookmarkedBy.contains(me.id);
    }

    List<Room> roomsOf(Member m) {
        List<Room> out = new ArrayList<>();
        for (Room r : rooms) if (r.seats.containsKey(m.id) && !r.seats.get(m.id).left) out.add(r);
        return out;
    }

    /** The latest message a member sent, as /member/randBoard gives it (messageId null if none). */
    JsonObject latestOf(Member t) {
        JsonObject o = new JsonObject();
        Msg last = null;
        for (Msg g : sentBy(t)) if (!g.hidden) last = g;
        if (last == null) {
            o.add("messageId", JsonNull.INSTANCE);
            return o;
        }
        o.addProperty("messageId", last.id);
        o.addProperty("body", last.body);
        o.addProperty("senderId", last.senderId);
        o.addProperty("sendDate", last.sendDate);
        o.addProperty("achatCnt", roomsOfTop(last).size());
        o.addProperty("type", last.type);
        return o;
    }

    /** A withdrawn member leaves its requests, friendships and rooms. */
    void forget(Member m) {
        asks.removeIf(a -> a[0] == m.id || a[1] == m.id);
        friendships.removeIf(f -> f.a == m.id || f.b == m.id);
        for (Room r : roomsOf(m)) r.seats.get(m.id).left = true;
    }

    private Msg msg(int id) throws Fail {
        for (Msg g : messages) if (g.id == id) return g;
        throw new Fail(113);
    }

    private List<Room> roomsOfTop(Msg top) {
        List<Room> out = new ArrayList<>();
        for (Room r : rooms) if (r.top == top) out.add(r);
        return out;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static String decode(String b64) {
        try {
            return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- message delivery rules

    /** Whether an option (server-data.json "options": id to rule) reaches member r for sender m. */
    private boolean reaches(int optionId, Member m, Member r) {
        if (r == m || r.removed || m.reportedBy.contains(r.id)) return false;
        if (r.isAnotherLang == 0 && !r.lang.isEmpty() && !m.lang.isEmpty() && !r.lang.equals(m.lang)) return false;
        JsonElement rule = s.data.getAsJsonObject("options").get(String.valueOf(optionId));
        switch (rule == null ? "" : rule.getAsString()) {
            case "all": return true;
            case "male": return "M".equals(r.gender);
            case "female": return "F".equals(r.gender);
            case "sameNation": return r.nation.equals(m.nation);
            case "otherNation": return !r.nation.equals(m.nation);
            case "sameCity": return !r.cityKR.isEmpty() && r.cityKR.equals(m.cityKR);
            case "sameAge": return r.age() == m.age();
            case "near": return near(m, r);
            case "newcomer": return ApiServer.daysSince(r.joinDate) < 7;
            case "friends": return friendship(m, r) != null;
            default: return false;
        }
    }

    private boolean near(Member a, Member b) {
        if (a.isPosition == 0 || b.isPosition == 0) return false;
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(h)) <= s.num("nearKm");
    }

    private List<Member> audience(int optionId, Member m) {
        List<Member> out = new ArrayList<>();
        for (Member r : s.members) if (reaches(optionId, m, r)) out.add(r);
        return out;
    }

    /** A message as every list gives it (inbox, sendBox, liveBox, hall, topic). */
    private JsonObject item(Msg g, Member me) {
        Member snd = s.byId(g.senderId);
        if (snd == null) snd = new Member();
        Delivery d = g.to.get(me.id);
        int read = 0;
        for (Delivery x : g.to.values()) if (x.read) read++;
        int replies = 0;
        for (Room r : roomsOfTop(g)) replies += r.chats.size();
        JsonObject o = new JsonObject();
        o.addProperty("messageId", g.id);
        o.addProperty("messageKey", g.key);
        o.addProperty("parentMessagekey", "");
        o.addProperty("type", g.type);
        o.add("body", ApiServer.str(g.body));
        o.addProperty("sendDate", g.sendDate);
        o.addProperty("receiveType", g.optionId);
        o.addProperty("optionId", g.optionId);
        o.addProperty("countryCode", snd.nation);
        o.addProperty("lat", snd.lat);
        o.addProperty("lon", snd.lon);
        o.addProperty("location", snd.city());
        o.addProperty("tranceiveType", g.senderId == me.id ? 1 : 0);
        o.addProperty("profileUrl", snd.profileUrl);
        o.addProperty("gender", snd.gender);
        o.addProperty("badCount", g.reportedBy.size());
        o.addProperty("likeCount", snd.likedBy.size());
        o.addProperty("readCount", read);
        o.addProperty("replyCnt", replies);
        o.addProperty("replyUserCnt", roomsOfTop(g).size());
        o.addProperty("isAchat", g.blocked.contains(me.id) ? 0 : 1);
        o.addProperty("isBad", g.reportedBy.contains(me.id) ? 1 : 0);
        o.addProperty("isLike", snd.likedBy.contains(me.id) ? 1 : 0);
        o.addProperty("isRead", d == null || d.read ? 1 : 0);
        o.addProperty("unReadCnt", g.to.size() - read);
        o.add("topics", g.topics.deepCopy());
        o.addProperty("age", snd.age());
        o.addProperty("city", snd.city());
        o.addProperty("notice", "");
        o.addProperty("nickname", snd.nickname);
        o.addProperty("isFriend", friendship(me, snd) != null ? 1 : 0);
        o.addProperty("isNear", near(me, snd) ? 1 : 0);
        o.addProperty("senderStatus", String.valueOf(snd.status));
        o.addProperty("isChoose", 0);
        return o;
    }

    private JsonObject list(List<Msg> all, Member me, int page) {
        List<Msg> sorted = new ArrayList<>(all);
        Collections.reverse(sorted); // newest first
        JsonArray a = new JsonArray();
        for (Msg g : page(sorted, page, 10)) a.add(item(g, me));
        JsonObject o = ok();
        o.add("data", a);
        return o;
    }

    private List<Msg> open() {
        List<Msg> out = new ArrayList<>();
        for (Msg g : messages) if (g.type == 4 && !g.hidden && !g.deleted) out.add(g);
        return out;
    }

    private int score(Msg g) {
        Member snd = s.byId(g.senderId);
        return roomsOfTop(g).size() + (snd == null ? 0 : snd.likedBy.size());
    }

    // ---------------------------------------------------------------- chat rules

    private Seat seat(Room r, Member me) throws Fail {
        Seat t = r.seats.get(me.id);
        if (t == null || t.left) throw new Fail(113);
        return t;
    }

    private Room room(int groupId) throws Fail {
        for (Room r : rooms) if (r.groupId == groupId) return r;
        throw new Fail(113);
    }

    /** groupId, or with "0" my room of the top message; null when I have none yet. */
    private Room myRoom(Call c, Msg top, Member me) throws Fail {
        if (c.i("groupId") > 0) {
            Room r = room(c.i("groupId"));
            seat(r, me);
            return r;
        }
        for (Room r : roomsOfTop(top)) if (r.seats.containsKey(me.id) && !r.seats.get(me.id).left) return r;
        return null;
    }

    private Room create(Msg top, Member... who) {
        Room r = new Room();
        r.groupId = rooms.size() + 1;
        r.top = top;
        r.updateDate = now();
        r.stamp = ++stampSeq;
        for (Member m : who) r.seats.put(m.id, new Seat());
        rooms.add(r);
        return r;
    }

    private JsonObject chat(Chat ch, Room r, Member me, boolean sync) {
        Member snd = s.byId(ch.senderId);
        if (snd == null) snd = new Member();
        JsonObject o = new JsonObject();
        o.addProperty("messageId", ch.id);
        o.addProperty("messageKey", ch.key);
        o.addProperty("senderProfileUrl", ch.profileUrl);
        o.addProperty("sendDate", ch.sendDate);
        o.add(sync ? "content" : "body", ApiServer.str(ch.cont));
        o.addProperty("isOwner", ch.senderId == r.top.senderId);
        o.addProperty("isSender", ch.senderId == me.id);
        o.addProperty("gender", snd.gender);
        o.addProperty("nation", snd.nation);
        o.addProperty("type", ch.type);
        o.addProperty("age", snd.age());
        if (sync) {
            o.addProperty("senderId", ch.senderId);
            o.addProperty("lang", snd.lang);
        } else {
            boolean read = true;
            for (Map.Entry<Integer, Seat> e : r.seats.entrySet()) {
                if (e.getKey() != ch.senderId && !e.getValue().left && e.getValue().read < ch.id) read = false;
            }
            o.addProperty("isRead", read ? 1 : 0);
        }
        return o;
    }

    /** The member a room is shown with: the other one of two, or the top message's owner. */
    private Member other(Room r, Member me) {
        if (r.top.senderId != me.id) return s.byId(r.top.senderId);
        for (Map.Entry<Integer, Seat> e : r.seats.entrySet()) if (e.getKey() != me.id && !e.getValue().left) return s.byId(e.getKey());
        return null;
    }

    private int unread(Room r, Member me) {
        int n = 0;
        for (Chat ch : r.chats) if (ch.senderId != me.id && ch.id > r.seats.get(me.id).read) n++;
        return n;
    }

    // ---------------------------------------------------------------- routes

    void routes() {
        s.route("/message/post", c -> {
            Member me = s.auth(c);
            if (c.p("messageBody").isEmpty()) throw new Fail(113);
            int today = 0;
            for (Msg g : sentBy(me)) if (g.sendDate.startsWith(now().substring(0, 10))) today++;
            if (today >= s.num("sendLimitPerDay")) throw new Fail(101, s.data.get("sendLimitMessage").getAsString());
            Msg g = new Msg();
            g.id = ++chatSeq;
            g.key = "M" + g.id;
            g.senderId = me.id;
            g.type = c.i("messageType") == 4 ? 4 : 1;
            g.body = c.p("messageBody");
            g.contentType = c.i("contentType");
            g.optionId = c.i("optionId");
            g.sendDate = now();
            try {
                String text = JsonParser.parseString(decode(g.body)).getAsJsonObject().get("Content").getAsString();
                Matcher t = Pattern.compile("#([\\p{L}\\p{N}_]+)").matcher(text);
                while (t.find()) {
                    String name = t.group(1);
                    if (!topicIds.containsKey(name.toLowerCase(Locale.ROOT))) topicIds.put(name.toLowerCase(Locale.ROOT), topicIds.size() + 1);
                    JsonObject topic = new JsonObject();
                    topic.addProperty("name", name);
                    topic.addProperty("topicId", topicIds.get(name.toLowerCase(Locale.ROOT)));
                    g.topics.add(topic);
                }
            } catch (RuntimeException e) {
                throw new Fail(113);
            }
            List<Member> to = audience(g.optionId, me);
            Collections.shuffle(to);
            for (Member r : page(to, 1, s.num("maxRecipients"))) g.to.put(r.id, new Delivery());
            messages.add(g);
            return ok();
        });
        s.route("/message/result", c -> {
            Member me = s.login(c);
            JsonObject o = ok();
            o.addProperty("count", Math.min(audience(c.i("optionId"), me).size(), s.num("maxRecipients")));
            return o;
        });
        s.route("/message/sendVaild", c -> {
            Member me = s.login(c);
            JsonObject o = ok();
            o.addProperty("isVaild", audience(11, me).isEmpty() ? 0 : 1);
            return o;
        });
        s.route("/message/inbox", c -> {
            Member me = s.auth(c);
            List<Msg> mine = new ArrayList<>();
            for (Msg g : messages) if (g.to.containsKey(me.id) && !g.to.get(me.id).deleted && !g.deleted) mine.add(g);
            return list(mine, me, c.i("page"));
        });
        s.route("/message/sendBox", c -> {
            Member me = s.auth(c);
            Member t = c.i("targetId") == 0 ? me : s.target(c);
            List<Msg> sent = new ArrayList<>();
            for (Msg g : sentBy(t)) if (t == me || !g.hidden) sent.add(g);
            return list(sent, me, c.i("page"));
        });
        s.route("/message/liveBox", c -> {
            Member me = s.auth(c);
            JsonObject o = list(open(), me, c.i("page"));
            List<Msg> best = new ArrayList<>();
            for (Msg g : open()) if (score(g) > 0) best.add(g);
            best.sort((a, b) -> score(b) - score(a));
            JsonArray rec = new JsonArray();
            if (c.i("page") <= 1) {
                for (Msg g : page(best, 1, 3)) {
                    JsonObject it = item(g, me);
                    it.addProperty("isChoose", 1);
                    rec.add(it);
                }
            }
            o.add("recommend", rec);
            return o;
        });
        s.route("/message/hall", c -> {
            Member me = s.auth(c);
            JsonObject hall = s.data.getAsJsonObject("hall");
            String lang = c.header("lang") == null ? "" : c.header("lang");
            List<Msg> best = new ArrayList<>();
            for (Msg g : open()) {
                Member snd = s.byId(g.senderId);
                if (score(g) > 0 && snd != null && (lang.isEmpty() || lang.equals(snd.lang))) best.add(g);
            }
            best.sort((a, b) -> score(a) - score(b)); // list() reverses: best first
            JsonObject o = hall.get("isUse").getAsInt() == 1 ? list(best, me, c.i("page")) : ok();
            if (!o.has("data")) o.add("data", new JsonArray());
            o.addProperty("isUse", hall.get("isUse").getAsInt());
            o.addProperty("alertMsg", hall.get("alertMsg").getAsString());
            return o;
        });
        s.route("/message/topic", c -> {
            Member me = s.auth(c);
            List<Msg> tagged = new ArrayList<>();
            for (Msg g : messages) {
                if (g.hidden || g.deleted || g.type == 3) continue;
                for (JsonElement t : g.topics) if (t.getAsJsonObject().get("topicId").getAsInt() == c.i("topicId")) { tagged.add(g); break; }
            }
            return list(tagged, me, c.i("page"));
        });
        s.route("/message/content", c -> {
            Member me = s.auth(c);
            Msg g = msg(c.i("messageId"));
            Member snd = s.byId(g.senderId);
            if (snd == null) throw new Fail(113);
            Room r = myRoom(c, g, me);
            Seat seat = r == null ? null : r.seats.get(me.id);
            boolean blockedOther = false;
            if (r != null && g.senderId == me.id) for (Integer id : r.seats.keySet()) if (g.blocked.contains(id)) blockedOther = true;
            JsonObject d = new JsonObject();
            d.add("body", ApiServer.str(g.body));
            d.addProperty("type", g.type);
            d.addProperty("replyUserCnt", roomsOfTop(g).size());
            d.addProperty("isBlock", g.blocked.contains(me.id) ? 1 : 0);
            d.addProperty("isBlockMe", blockedOther ? 1 : 0);
            d.addProperty("isBomb", 0);
            d.addProperty("isSender", g.senderId == me.id ? 1 : 0);
            d.addProperty("senderProfileUrl", snd.profileUrl);
            d.addProperty("senderGender", snd.gender);
            d.addProperty("senderNation", snd.nation);
            d.addProperty("nickname", snd.nickname);
            d.addProperty("isPush", seat == null ? 1 : seat.isPush);
            d.addProperty("isLike", seat == null ? 0 : seat.isLike);
            d.addProperty("isJoin", seat == null ? 0 : 1);
            d.addProperty("isHidden", g.hidden ? 1 : 0);
            JsonObject o = ok();
            o.add("data", d);
            return o;
        });
        s.route("/message/board", c -> {
            Member me = s.auth(c);
            Msg g = null;
            Chat ch = null; // a chat row's avatar names the line's id
            for (Msg x : messages) if (x.id == c.i("messageId")) g = x;
            for (Room r : rooms) for (Chat x : r.chats) if (x.id == c.i("messageId")) ch = x;
            Member t = c.i("targetId") > 0 ? s.target(c) : g != null ? s.byId(g.senderId) : ch != null ? s.byId(ch.senderId) : null;
            if (t == null) throw new Fail(113);
            JsonObject d = s.profile(t, me);
            if (g != null || ch != null) d.addProperty("messageKey", g != null ? g.key : ch.key);
            JsonObject o = ok();
            o.add("data", d);
            return o;
        });
        s.route("/message/read", c -> {
            Member me = s.auth(c);
            Delivery d = msg(c.i("messageId")).to.get(me.id);
            if (d == null) throw new Fail(113);
            d.read = true;
            return ok();
        });
        s.route("/message/hidden", c -> {
            Member me = s.auth(c);
            Msg g = msg(c.i("topId"));
            if (g.senderId != me.id) throw new Fail(113);
            g.hidden = c.i("isHidden") == 1;
            JsonObject o = ok();
            o.addProperty("resultMessage", g.hidden ? "hidden" : "shown");
            return o;
        });
        s.route("/message/report", c -> {
            Member me = s.auth(c);
            Msg g = msg(c.i("messageId"));
            if (g.senderId == me.id || !g.reportedBy.add(me.id)) throw new Fail(113);
            JsonObject o = ok();
            o.addProperty("resultMessage", "reported " + g.reportedBy.size());
            return o;
        });
        s.route("/message/del", c -> {
            Member me = s.auth(c);
            Msg g = msg(c.i("messageId"));
            if (g.to.containsKey(me.id)) g.to.get(me.id).deleted = true;
            else if (g.senderId == me.id) g.deleted = true;
            else throw new Fail(113);
            JsonObject o = ok();
            o.addProperty("resultMessage", "deleted");
            return o;
        });

        // friends
        s.route("/friend/items", c -> {
            Member me = s.auth(c);
            JsonArray req = new JsonArray();
            if (c.i("page") <= 1) {
                for (int[] a : asks) {
                    Member f = s.byId(a[0]);
                    if (a[1] != me.id || f == null) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("targetId", f.id);
                    o.addProperty("nickname", f.nickname);
                    o.addProperty("profileUrl", f.profileUrl);
                    req.add(o);
                }
            }
            List<Member> fs = friendsOf(me);
            fs.sort((a, b) -> bookmarked(me, a) != bookmarked(me, b) ? (bookmarked(me, a) ? -1 : 1) : a.nickname.compareToIgnoreCase(b.nickname));
            JsonArray fr = new JsonArray();
            for (Member f : page(fs, c.i("page"), 10)) {
                JsonObject o = new JsonObject();
                o.addProperty("targetId", f.id);
                o.addProperty("type", bookmarked(me, f) ? 1 : 0);
                o.addProperty("topId", friendship(me, f).topId);
                o.addProperty("nickname", f.nickname);
                o.addProperty("profileUrl", f.profileUrl);
                fr.add(o);
            }
            JsonObject o = ok();
            o.add("requests", req);
            o.add("friends", fr);
            return o;
        });
        s.route("/friend/ask", c -> {
            Member me = s.auth(c);
            Member t = s.target(c);
            if (t == me || t.isFriend == 0 || friendship(me, t) != null || asked(me, t)) throw new Fail(113);
            asks.add(new int[] {me.id, t.id});
            return ok();
        });
        s.route("/friend/cancelAsk", c -> {
            Member me = s.auth(c);
            Member t = s.target(c);
            if (!asks.removeIf(a -> a[0] == me.id && a[1] == t.id)) throw new Fail(113);
            return ok();
        });
        s.route("/friend/delAsk", c -> {
            Member me = s.auth(c);
            Member t = s.target(c);
            if (!asks.removeIf(a -> a[0] == t.id && a[1] == me.id)) throw new Fail(113);
            return ok();
        });
        s.route("/friend/accept", c -> {
            Member me = s.auth(c);
            Member t = s.target(c);
            if (!asks.removeIf(a -> a[0] == t.id && a[1] == me.id)) throw new Fail(113);
            asks.removeIf(a -> a[0] == me.id && a[1] == t.id);
            Msg top = new Msg(); // the friend chat's top message (messageType 3)
            top.id = ++chatSeq;
            top.key = "M" + top.id;
            top.senderId = t.id;
            top.type = 3;
            top.sendDate = now();
            messages.add(top);
            Friendship f = new Friendship();
            f.a = t.id;
            f.b = me.id;
            f.topId = top.id;
            friendships.add(f);
            return ok();
        });
        s.route("/friend/remove", c -> {
            Member me = s.auth(c);
            Friendship f = friendship(me, s.target(c));
            if (f == null) throw new Fail(113);
            friendships.remove(f);
            return ok();
        });
        s.route("/friend/hot", c -> {
            Member me = s.auth(c);
            Friendship f = friendship(me, s.target(c));
            if (f == null || !f.bookmarkedBy.add(me.id)) throw new Fail(113);
            return ok();
        });
        s.route("/friend/unHot", c -> {
            Member me = s.auth(c);
            Friendship f = friendship(me, s.target(c));
            if (f == null || !f.bookmarkedBy.remove(me.id)) throw new Fail(113);
            return ok();
        });

        // chat rooms
        s.route("/chat/newInfo", c -> {
            Member me = s.auth(c);
            boolean isNew = false, isRequest = false;
            for (Room r : roomsOf(me)) if (unread(r, me) > 0) isNew = true;
            for (int[] a : asks) if (a[1] == me.id) isRequest = true;
            JsonObject o = ok();
            o.addProperty("isNew", isNew);
            o.addProperty("isRequest", isRequest);
            return o;
        });
        s.route("/chat/list", c -> {
            Member me = s.auth(c);
            List<Room> mine = new ArrayList<>();
            for (Room r : roomsOf(me)) {
                if (r.seats.get(me.id).listed && (c.i("messageId") == 0 || r.top.id == c.i("messageId"))) mine.add(r);
            }
            mine.sort((a, b) -> a.seats.get(me.id).isLike != b.seats.get(me.id).isLike
                    ? b.seats.get(me.id).isLike - a.seats.get(me.id).isLike : Long.compare(b.stamp, a.stamp));
            JsonArray a = new JsonArray();
            for (Room r : page(mine, c.i("page"), 10)) {
                Seat seat = r.seats.get(me.id);
                Member x = other(r, me);
                int active = 0;
                for (Seat t : r.seats.values()) if (!t.left) active++;
                JsonObject o = new JsonObject();
                o.addProperty("groupId", r.groupId);
                o.addProperty("xid", x == null ? 0 : x.id);
                o.addProperty("readMessageId", seat.read);
                o.addProperty("updateDate", r.updateDate);
                o.addProperty("unReadCnt", unread(r, me));
                o.addProperty("messageId", r.top.id);
                o.addProperty("type", r.top.type);
                o.addProperty("profileUrl", x == null ? "" : x.profileUrl);
                o.addProperty("replyUserCnt", active - 1);
                o.add("lastCont", r.chats.isEmpty() ? JsonNull.INSTANCE : ApiServer.str(r.chats.get(r.chats.size() - 1).cont));
                o.addProperty("groupName", seat.name);
                o.addProperty("isPush", seat.isPush);
                o.addProperty("isLike", seat.isLike);
                o.addProperty("isFriend", x != null && friendship(me, x) != null ? 1 : 0);
                a.add(o);
            }
            JsonObject o = ok();
            o.add("data", a);
            return o;
        });
        s.route("/chat/room", c -> {
            Member me = s.auth(c);
            Msg top = msg(c.i("topId"));
            Room r = myRoom(c, top, me);
            JsonArray a = new JsonArray();
            if (r != null) {
                int n = r.chats.size(), p = Math.max(1, c.i("page"));
                for (Chat ch : r.chats.subList(Math.max(0, n - 10 * p), Math.max(0, n - 10 * (p - 1)))) a.add(chat(ch, r, me, false));
                if (p == 1 && n > 0) {
                    Seat seat = r.seats.get(me.id);
                    seat.read = seat.loaded = r.chats.get(n - 1).id;
                }
            }
            JsonObject o = ok();
            o.addProperty("isOwner", top.senderId == me.id ? 1 : 0);
            o.addProperty("profileUrl", me.profileUrl);
            o.add("data", a);
            return o;
        });
        s.route("/chat/sync", c -> {
            Member me = s.auth(c);
            Msg top = msg(c.i("topId"));
            JsonObject o = ok();
            JsonArray a = new JsonArray();
            o.addProperty("isBlock", top.blocked.contains(me.id) ? 1 : 0);
            Room r = top.blocked.contains(me.id) ? null : myRoom(c, top, me);
            if (r != null) {
                Seat seat = r.seats.get(me.id);
                String key = me.id + ":" + r.groupId;
                int from = Math.max(cursors.containsKey(key) ? cursors.get(key) : 0, seat.loaded);
                for (Chat ch : r.chats) {
                    if (ch.id > from && ch.senderId != me.id) a.add(chat(ch, r, me, true));
                }
                if (!r.chats.isEmpty()) {
                    cursors.put(key, r.chats.get(r.chats.size() - 1).id);
                    seat.read = Math.max(seat.read, r.chats.get(r.chats.size() - 1).id);
                }
            }
            o.add("data", a);
            return o;
        });
        s.route("/chat/write", c -> {
            Member me = s.auth(c);
            Msg top = msg(c.i("topId"));
            if (top.blocked.contains(me.id) || c.p("cont").isEmpty()) throw new Fail(113);
            Room r = myRoom(c, top, me);
            if (r == null) {
                if (top.type == 3) {
                    Friendship f = null;
                    for (Friendship x : friendships) if (x.topId == top.id) f = x;
                    if (f == null || (f.a != me.id && f.b != me.id)) throw new Fail(113);
                    List<Room> old = roomsOfTop(top);
                    r = old.isEmpty() ? create(top, s.byId(f.a), s.byId(f.b)) : old.get(0);
                    r.seats.put(me.id, new Seat());
                } else if (top.type == 4 && !roomsOfTop(top).isEmpty()) {
                    r = roomsOfTop(top).get(0);
                    r.seats.put(me.id, new Seat());
                } else {
                    Member owner = s.byId(top.senderId);
                    if (owner == null || owner == me) throw new Fail(113);
                    r = create(top, owner, me);
                }
            }
            Chat ch = new Chat();
            ch.id = ++chatSeq;
            ch.key = "C" + ch.id;
            ch.senderId = me.id;
            ch.cont = c.p("cont");
            ch.type = c.i("type");
            ch.contentType = c.i("contentType");
            ch.sendDate = now();
            ch.profileUrl = c.p("profileUrl").isEmpty() ? me.profileUrl : c.p("profileUrl");
            r.chats.add(ch);
            r.updateDate = ch.sendDate;
            r.stamp = ++stampSeq;
            for (Seat t : r.seats.values()) t.listed = true;
            r.seats.get(me.id).read = ch.id;
            JsonObject o = ok();
            o.addProperty("groupId", r.groupId);
            o.addProperty("messageId", ch.id);
            return o;
        });
        s.route("/chat/userList", c -> {
            Member me = s.auth(c);
            Room r = myRoom(c, msg(c.i("topId")), me);
            List<Member> in = new ArrayList<>();
            if (r != null) for (Map.Entry<Integer, Seat> e : r.seats.entrySet()) if (!e.getValue().left && s.byId(e.getKey()) != null) in.add(s.byId(e.getKey()));
            JsonArray a = new JsonArray();
            for (Member m : page(in, c.i("page"), 50)) {
                JsonObject o = new JsonObject();
                o.addProperty("xid", m.id);
                o.addProperty("nickname", m.nickname);
                o.addProperty("profileUrl", m.profileUrl);
                a.add(o);
            }
            JsonObject o = ok();
            o.add("data", a);
            return o;
        });
        s.route("/chat/isBlock", c -> {
            Member me = s.auth(c);
            JsonObject o = ok();
            o.addProperty("isBlock", msg(c.i("topId")).blocked.contains(me.id) ? 1 : 0);
            return o;
        });
        s.route("/chat/block", c -> {
            Member me = s.auth(c);
            Msg top = msg(c.i("topId"));
            if (top.senderId != me.id) throw new Fail(113);
            int who = c.i("targetId");
            if (who == 0) {
                for (Room r : roomsOfTop(top)) for (Chat ch : r.chats) if (ch.id == c.i("messageId")) who = ch.senderId;
            }
            if (who == 0 || who == me.id) throw new Fail(113);
            top.blocked.add(who);
            return ok();
        });
        s.route("/chat/like", c -> {
            Member me = s.auth(c);
            seat(room(c.i("groupId")), me).isLike = 1;
            return ok();
        });
        s.route("/chat/releaseLike", c -> {
            Member me = s.auth(c);
            seat(room(c.i("groupId")), me).isLike = 0;
            return ok();
        });
        s.route("/chat/push", c -> {
            Member me = s.auth(c);
            seat(room(c.i("groupId")), me).isPush = c.i("isPush");
            return ok();
        });
        s.route("/chat/name", c -> {
            Member me = s.auth(c);
            seat(room(c.i("groupId")), me).name = c.p("name");
            return ok();
        });
        s.route("/chat/delList", c -> {
            Member me = s.auth(c);
            seat(room(c.i("groupId")), me).listed = false;
            return ok();
        });
        s.route("/chat/del", c -> {
            Member me = s.auth(c);
            seat(room(c.i("groupId")), me).left = true;
            return ok();
        });
    }
}
