/*
 * Receives the signaling events a Channel produces: open and close, connection and reconnection
 * results with peer lists, SDP and candidate relays, user messages, peer ready, accept, reject and
 * close notices, and errors.
 */
package com.weldano.playrtc.connector.channel;

import org.json.JSONObject;

public interface ChannelListener {
    void onOpen();
    void onSdp(String otherPeerId, JSONObject jsonObject);
    /**
     * Gives this side's assigned peer id together with the records of the peers already present.
     */
    void onConnected(String myPeerId, JSONObject[] others);
    void onReconnectPeer(JSONObject message);
    void onPeerConnect(JSONObject[] messages);
    void onDisconnect();
    void onClose();
    void onCandidate(String otherPeerId, JSONObject payload);
    void onUserDefined(String otherPeerId, String msg);
    void onPeerReject(String otherPeerId);
    void onError(String otherPeerId, Channel.State state, Channel.ErrorCode errorCode);
    void onReconnect(JSONObject[] peers);
    void onOthers(JSONObject[] others);
    void onPeerP2pClose(String otherPeerId);
    void onPeerReady(String otherPeerId);
    void onPeerAccept(String otherPeerId);
    void onPeerClose(String otherPeerId);
}
