/*
 * Keeps the ICE server list handed to each new peer connection, together with the
 * allocation-service details. PlayRTCConfigImpl.setChannelInfo fills both, setting the allocation
 * first and then rebuilding the list.
 */
package com.weldano.playrtc.config.impl;

import com.weldano.playrtc.config.PlayRTCICEServerConfig;

import java.util.LinkedList;

import org.webrtc.PeerConnection;

/**
 * ICE servers and the TURN allocation service, both filled from the channel info.
 */
public final class PlayRTCICEServerConfigImpl extends PlayRTCICEServerConfig {
    /**
     * getIceServers returns this same list rather than a copy, so a caller that changes it changes
     * the config; the list starts empty.
     */
    private final LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
    private String nagRestUrl = null;
    private String appKey = "";
    private String appSecret = "";

    /** Without an allocation service there is nothing to refresh. */
    public boolean isDisabled() {
        return nagRestUrl == null;
    }

    public String getNagRestUrl() {
        return nagRestUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAllocation(String nagRestUrl, String appKey, String appSecret) {
        this.nagRestUrl = nagRestUrl;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public void clearTurnServers() {
        iceServers.clear();
    }

    public void setTurnServer(String url, String user, String password) {
        // Each call appends, so entries pile up, duplicates included, until clearTurnServers runs.
        iceServers.add(new PeerConnection.IceServer(url, user, password));
    }

    public LinkedList<PeerConnection.IceServer> getIceServers() {
        return iceServers;
    }
}
