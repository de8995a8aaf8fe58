package com.weldano.playrtc.connector.signaling;

import org.json.JSONObject;

/**
 * Receives signaling events. The plural variants deliver several messages as one array.
 */
public interface ChannelListener {
    void onOpen();
    void onMessage(String otherPeerId, JSONObject jsonObject);
    void onMessages(String otherPeerId, JSONObject[] messages);
    void onEvent(JSONObject message);
    void onEvents(JSONObject[] messages);
    void onReady();
    void onClose();
    void onPeerMessage(String otherPeerId, JSONObject payload);
    void onSignal(String otherPeerId, String msg);
    void onError(String errorMsg);
    /**
     * Names the peer, the signaling step that failed, and the reason.
     */
    void onFailure(String otherPeerId, Channel.SignalType signalType, Channel.ErrorCode errorCode);
    void onPeerList(JSONObject[] peers);
    void onPeerEvents(JSONObject[] events);
    void onPeerLeft(String otherPeerId);
    void onPeerReady(String otherPeerId);
    void onReconnect(String otherPeerId);
    void onPeerClose(String otherPeerId);
}
