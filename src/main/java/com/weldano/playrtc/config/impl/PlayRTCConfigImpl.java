/*
 * Builds a session's settings with every section set to its implementation, then stores the
 * channel details returned by the channel service. getDefault is the only way to create one, since
 * the constructor is private, and each call yields fresh sections. setChannelInfo copies the ids
 * and socket address. When a turn object is present it replaces the ICE server list and allocation
 * details wholesale; without one, the earlier values stay.
 */
package com.weldano.playrtc.config.impl;

import android.content.Context;

import com.weldano.playrtc.config.PlayRTCConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings of one PlayRTC session, and the channel info the channel service hands back when a
 * channel is created or joined: {"channelId", "token", "channelUrl" (the signalling websocket),
 * "ring", and optionally "turn": {"nagRestUrl", "appKey", "appSecret", "servers": [{"url", "user",
 * "password"}]}}.
 */
public final class PlayRTCConfigImpl extends PlayRTCConfig {
    /** The channel service; the system property points it elsewhere (the code names no host). */
    public static final String SERVER_URL_PROPERTY = "playrtc.service.url";
    /**
     * Used whenever the system property is unset; getServerUrl reads the property on every call,
     * so a change takes effect at the next call.
     */
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:5080";

    private Context androidContext = null;
    private String projectId = "";
    private String apiKey = "";
    private String channelId = "";
    /**
     * token and channelUrl stay null until setChannelInfo runs, and the connector opens its socket
     * on getChannelUrl, so that call must come first.
     */
    private String token = null;
    private String channelUrl = null;
    private boolean channelRing = false;

    private PlayRTCConfigImpl() {
        audio = new PlayRTCAudioConfigImpl();
        video = new PlayRTCVideoConfigImpl();
        data = new PlayRTCDataConfigImpl();
        bandwidth = new PlayRTCBandWidthConfigImpl();
        log = new PlayRTCLogConfigImpl();
        iceServers = new PlayRTCICEServerConfigImpl();
    }

    public static PlayRTCConfig getDefault() {
        return new PlayRTCConfigImpl();
    }

    @Override
    public void setAndroidContext(Context context) {
        this.androidContext = context;
    }

    public Context getAndroidContext() {
        return androidContext;
    }

    @Override
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getToken() {
        return token;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public boolean getChannelRing() {
        return channelRing;
    }

    /**
     * Missing required keys (channelId, token, channelUrl, and inside turn nagRestUrl and each
     * server url) throw JSONException, while optional ones fall back to defaults. Fields assigned
     * before the throw keep their new values.
     */
    public void setChannelInfo(JSONObject info) throws JSONException {
        channelId = info.getString("channelId");
        token = info.getString("token");
        channelUrl = info.getString("channelUrl");
        channelRing = info.optBoolean("ring", false);
        JSONObject turn = info.optJSONObject("turn");
        if (turn != null) {
            // The cast holds because the constructor installs PlayRTCICEServerConfigImpl;
            // assigning another type to the public field would make this throw ClassCastException.
            PlayRTCICEServerConfigImpl ice = (PlayRTCICEServerConfigImpl) iceServers;
            ice.setAllocation(turn.getString("nagRestUrl"), turn.optString("appKey"), turn.optString("appSecret"));
            // Clearing here makes a second call replace the list rather than append to it; for
            // example, two calls that each carry one server leave one server.
            ice.clearTurnServers();
            JSONArray servers = turn.optJSONArray("servers");
            for (int i = 0; servers != null && i < servers.length(); i++) {
                JSONObject server = servers.getJSONObject(i);
                ice.setTurnServer(server.getString("url"), server.optString("user"), server.optString("password"));
            }
        }
    }
}
