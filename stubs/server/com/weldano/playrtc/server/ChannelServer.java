// Replaces the calling SDK's channel service (the HTTP API PlayRTCServiceHelperAdapter calls,
// under the URL of the system property "playrtc.service.url") and its signalling server (the
// websocket the channel info names as "channelUrl"): plain Java, HTTP on the JDK's
// com.sun.net.httpserver and the websocket on org.java-websocket, channels, their tokens and
// their peers kept in memory. The frames are the ones the SDK's MessageCodec builds and
// WebSocketChannel parses.
package com.weldano.playrtc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channels and their peers live in memory behind one lock on this instance, which both the HTTP
 * handler threads and the websocket thread take. Each create or connect call adds one token to the
 * channel, and a socket's connect frame uses that token up. The accepted socket then carries its
 * peer as its attachment, and that attachment is how later sdp, candidate, ready and userdefined
 * frames reach the other peers of the same channel. Once the attachment is cleared or the peer has
 * left, frames from that socket are dropped.
 */
public class ChannelServer {
    public static final String URL_PROPERTY = "playrtc.service.url";

    private static ChannelServer running;

    /** A channel: its access tokens and the peers now in it. */
    static final class Channel {
        final String id;
        final String name;
        final Set<String> tokens = new HashSet<String>();
        final Map<String, Peer> peers = new LinkedHashMap<String, Peer>();

        Channel(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Peer {
        final String id;
        final String uid;
        final WebSocket socket;

        Peer(String id, String uid, WebSocket socket) {
            this.id = id;
            this.uid = uid;
            this.socket = socket;
        }
    }

    private final Map<String, Channel> channels = new LinkedHashMap<String, Channel>();
    private final HttpServer http;
    private final WebSocketServer signalling;
    private final String baseUrl;
    private final String channelUrl;
    private int nextChannel = 1;

    /**
     * Starts the servers once per class loader on 127.0.0.1 (free ports), points the SDK at them
     * (the system property playrtc.service.url) and returns the service's base URL.
     */
    public static synchronized String start() throws IOException {
        if (running == null) {
            running = new ChannelServer();
            System.setProperty(URL_PROPERTY, running.baseUrl);
        }
        return running.baseUrl;
    }

    private ChannelServer() throws IOException {
        signalling = new Signalling();
        signalling.setReuseAddr(true);
        signalling.start();
        long until = System.currentTimeMillis() + 5000;
        while (signalling.getPort() <= 0 && System.currentTimeMillis() < until) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        channelUrl = "ws://127.0.0.1:" + signalling.getPort() + "/";
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // --- the channel service

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        JSONObject reply;
        int status = 200;
        try {
            JSONObject body = readBody(exchange);
            synchronized (this) {
                if (path.equals("/v1/channels") && exchange.getRequestMethod().equals("POST")) {
                    reply = createChannel(body);
                } else if (path.equals("/v1/channels")) {
                    reply = listChannels(param(query, "name"), param(query, "id"));
                } else if (parts.length >= 3 && parts[0].equals("v1") && parts[1].equals("channels")) {
                    Channel channel = channels.get(parts[2]);
                    if (channel == null) {
                        status = 404;
                        reply = error("channel " + parts[2] + " does not exist");
                    } else if (parts.length == 4 && parts[3].equals("connect")) {
                        reply = channelInfo(channel);
                    } else if (parts.length == 3) {
                        reply = new JSONObject().put("channel", describe(channel));
                    } else if (parts.length == 4 && parts[3].equals("peers")) {
                        reply = new JSONObject().put("peers", describePeers(channel.peers.values()));
                    } else if (parts.length == 5 && parts[3].equals("peers") && channel.peers.containsKey(parts[4])) {
                        reply = new JSONObject().put("peer", describePeer(channel.peers.get(parts[4])));
                    } else {
                        status = 404;
                        reply = error("no such resource: " + path);
                    }
                } else if (path.equals("/v1/log")) {
                    reply = new JSONObject();
                } else if (path.equals("/nag/v1/turn")) {
                    // the TURN allocation: this machine offers no relay; an answer without "data"
                    // leaves the client's ICE servers as they are
                    reply = new JSONObject();
                } else {
                    status = 404;
                    reply = error("no such resource: " + path);
                }
            }
        } catch (JSONException e) {
            status = 400;
            reply = error("bad request: " + e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8").trim();
        return text.startsWith("{") ? new JSONObject(text) : new JSONObject();
    }

    private static String param(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
            }
        }
        return null;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject createChannel(JSONObject options) throws JSONException {
        JSONObject named = options.optJSONObject("channel");
        String id = "ch" + (nextChannel++) + UUID.randomUUID().toString().substring(0, 6);
        Channel channel = new Channel(id, named == null ? "" : named.optString("channelName"));
        channels.put(id, channel);
        return channelInfo(channel);
    }

    /** Each create or connect hands out a fresh token that admits one socket to the channel. */
    private JSONObject channelInfo(Channel channel) throws JSONException {
        String token = UUID.randomUUID().toString();
        channel.tokens.add(token);
        return new JSONObject().put("channelId", channel.id).put("token", token).put("channelUrl", channelUrl)
                .put("ring", false)
                .put("turn", new JSONObject().put("nagRestUrl", baseUrl + "/nag").put("appKey", channel.id)
                        .put("appSecret", token).put("servers", new JSONArray()));
    }

    private JSONObject listChannels(String name, String id) throws JSONException {
        JSONArray list = new JSONArray();
        for (Channel channel : channels.values()) {
            if ((name == null || channel.name.contains(name)) && (id == null || channel.id.equals(id))) {
                list.put(describe(channel));
            }
        }
        return new JSONObject().put("channels", list);
    }

    private static JSONObject describe(Channel channel) throws JSONException {
        return new JSONObject().put("channelId", channel.id).put("channelName", channel.name)
                .put("peers", describePeers(channel.peers.values()));
    }

    private static JSONArray describePeers(Iterable<Peer> peers) throws JSONException {
        JSONArray list = new JSONArray();
        for (Peer peer : peers) {
            list.put(describePeer(peer));
        }
        return list;
    }

    private static JSONObject describePeer(Peer peer) throws JSONException {
        return new JSONObject().put("id", peer.id).put("uid", peer.uid);
    }

    // --- the signalling server

    private static JSONObject frame(String command, String type, String receiverId, String code, JSONObject data)
            throws JSONException {
        JSONObject header = new JSONObject().put("command", command).put("commandType", type)
                .put("expireTime", "none").put("broadcast", "none")
                .put("sender", new JSONObject().put("type", "server").put("id", "server"))
                .put("receiver", new JSONObject().put("type", "peer").put("id", receiverId));
        JSONObject body = new JSONObject().put("data", data);
        if (code != null) {
            body.put("header", new JSONObject().put("code", code).put("desc", code.equals("20001") ? "SUCCESS" : "FAIL"));
        }
        return new JSONObject().put("header", header).put("body", body);
    }

    private static void send(Peer peer, JSONObject frame) {
        if (peer.socket.isOpen()) {
            peer.socket.send(frame.toString());
        }
    }

    private final class Signalling extends WebSocketServer {
        Signalling() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                JSONObject in = new JSONObject(message);
                JSONObject header = in.getJSONObject("header");
                JSONObject data = in.getJSONObject("body").optJSONObject("data");
                String command = header.getString("command");
                String type = header.getString("commandType");
                synchronized (ChannelServer.this) {
                    if (command.equals("connect") && type.equals("req")) {
                        connect(conn, header, data);
                        return;
                    }
                    Peer sender = conn.getAttachment();
                    if (sender == null) {
                        return;
                    }
                    Channel channel = channelOf(sender);
                    if (channel == null) {
                        return;
                    }
                    if ((command.equals("sdp") || command.equals("candidate")) && type.equals("req")) {
                        Peer receiver = channel.peers.get(header.getJSONObject("receiver").getString("id"));
                        if (receiver != null) {
                            receiver.socket.send(message);
                        }
                    } else if (command.equals("userdefined")) {
                        JSONArray targets = header.getJSONObject("receiver").optJSONArray("targets");
                        for (int i = 0; targets != null && i < targets.length(); i++) {
                            Peer target = channel.peers.get(targets.getJSONObject(i).getString("id"));
                            if (target != null) {
                                send(target, frame("on_userdefined", "req", target.id, null, new JSONObject()
                                        .put("channelId", channel.id).put("targetId", sender.id).put("userData", data.getString("userData"))));
                            }
                        }
                    } else if (command.equals("ready") && type.equals("req")) {
                        Peer target = channel.peers.get(data.getString("targetId"));
                        if (target != null) {
                            send(target, frame("on_ready", "req", target.id, null,
                                    new JSONObject().put("channelId", channel.id).put("targetId", sender.id)));
                        }
                    } else if (command.equals("on_ready") && type.equals("res")) {
                        Peer asker = channel.peers.get(data.getString("targetId"));
                        if (asker != null) {
                            send(asker, frame("ready", "res", asker.id, "20001", new JSONObject().put("channelId", channel.id)
                                    .put("status", data.getString("status")).put("targetId", sender.id)));
                        }
                    } else if (command.equals("peer_close")) {
                        // the peer named as sender leaves: it is told to close, the rest that it left
                        Peer leaving = channel.peers.get(header.getJSONObject("sender").getString("id"));
                        if (leaving != null) {
                            send(leaving, frame("close", "req", leaving.id, null, new JSONObject().put("channelId", channel.id)));
                            leave(channel, leaving);
                        }
                    } else if (command.equals("channel_close")) {
                        for (Peer peer : new ArrayList<Peer>(channel.peers.values())) {
                            send(peer, frame("close", "req", peer.id, null, new JSONObject().put("channelId", channel.id)));
                            peer.socket.setAttachment(null);
                        }
                        channels.remove(channel.id);
                    }
                    // health checks and the acknowledgements need no answer
                }
            } catch (JSONException e) {
                try {
                    conn.send(frame("error", "res", "none", "40001", new JSONObject()).toString());
                } catch (JSONException ignored) {
                }
            }
        }

        private void connect(WebSocket conn, JSONObject header, JSONObject data) throws JSONException {
            String channelId = data.optString("channelId");
            Channel channel = channels.get(channelId);
            String code = channel == null ? "40104" : !channel.tokens.remove(header.optString("token")) ? "40102" : "20001";
            if (!code.equals("20001")) {
                conn.send(frame("connect", "res", "none", code, new JSONObject().put("channelId", channelId)).toString());
                return;
            }
            Peer peer = new Peer(UUID.randomUUID().toString().replace("-", "").substring(0, 12), data.optString("uid", "none"), conn);
            JSONArray others = describePeers(channel.peers.values());
            for (Peer other : channel.peers.values()) {
                send(other, frame("on_connect", "req", other.id, null, new JSONObject().put("channelId", channelId)
                        .put("others", new JSONArray().put(describePeer(peer)))));
            }
            channel.peers.put(peer.id, peer);
            conn.setAttachment(peer);
            send(peer, frame("connect", "res", peer.id, "20001", new JSONObject().put("channelId", channelId).put("others", others)));
        }

        private Channel channelOf(Peer peer) {
            for (Channel channel : channels.values()) {
                if (channel.peers.get(peer.id) == peer) {
                    return channel;
                }
            }
            return null;
        }

        private void leave(Channel channel, Peer peer) throws JSONException {
            channel.peers.remove(peer.id);
            peer.socket.setAttachment(null);
            for (Peer other : channel.peers.values()) {
                send(other, frame("on_close", "req", other.id, null,
                        new JSONObject().put("channelId", channel.id).put("targetId", peer.id)));
            }
        }

        /** A socket that closes without a word leaves its channel: the others are told. */
        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (ChannelServer.this) {
                Peer peer = conn.getAttachment();
                Channel channel = peer == null ? null : channelOf(peer);
                if (channel != null) {
                    try {
                        leave(channel, peer);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
        }
    }
}
