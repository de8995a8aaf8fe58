/*
 * Defines the signaling channel contract. A caller registers a ChannelListener, opens a URL, joins
 * a channel with a channel id, token and uid, and then exchanges SDP, ICE candidates, user data
 * and ready, accept or reject replies with other peers, ending with close or dispose. setListener
 * and open return nothing, and every other method returns a boolean. Failures reach the listener
 * as a State and ErrorCode pair.
 */
package com.weldano.playrtc.connector.channel;

import com.weldano.playrtc.SDKEnvInfo;

import org.json.JSONObject;

public interface Channel {
    /**
     * Signaling steps that a failure can be reported against. ChannelListener.onError receives
     * one of these.
     */
    enum State {
        NONE, OPEN, CONNECT, ON_CONNECT, ON_PEER_CONNECT, RECONNECT, ON_RECONNECT,
        ON_RECONNECT_PEER, PEER_READY, PEER_PARTNER_ACCEPTED,
        PEER_PARTNER_REJECTED, ON_PEER_READY, ON_PEER_ACCEPT, ON_PEER_REJECT,
        PEER_OTHER, ON_PEER_OTHER, USER_DEFINED, SEND_SDP, RECV_SDP, SEND_CANDIDATE,
        RECV_CANDIDATE, ON_USER_DEFINED, PEER_ON_CLOSE, PEER_CLOSE, ON_CLOSE, CLOSE
    }

    /**
     * Cause reported together with a State in ChannelListener.onError.
     */
    enum ErrorCode {
        NONE, SOCKET_ERROR, MESSAGE_SYNTAX, REGISTRATION_PEER_ALREADY,
        PROJECTID_INVALID, TOKEN_INVALID, TOKEN_EXPIRED, CHANNELID_INVALID, PEERID_INVALID,
        STATUS_INVALID, PEER_MAX_COUNT, UNKNOWN_URI, PEER_BAD_CLOSE
    }

    /**
     * The listener set here is the one that receives every callback declared in ChannelListener,
     * including onError with the State and ErrorCode values above.
     */
    void setListener(ChannelListener channelListener);

    void open(String url);

    boolean close();

    boolean reconnect(SDKEnvInfo sdkEnvInfo);

    boolean connect(String channelId, String token, String uid, SDKEnvInfo sdkEnvInfo);

    boolean sendSdp(String otherId, String sdpType, JSONObject sdp);

    boolean sendCandidate(String otherPeerId, JSONObject payload);

    /**
     * The argument is an array, so a single user message can name several receiving peers.
     */
    boolean sendUserDefined(String[] otherPeerIds, String userData);

    boolean deleteChannel();

    boolean disconnectChannel(String peerId);

    boolean sendHealthCheck();

    boolean sendReady(String otherPeerId);

    boolean disposeChannel();

    boolean acceptPeer(String otherPeerId);

    boolean rejectPeer(String otherPeerId);
}
