/*
 * Base class for connection, peer, stream and error events. Every method has an empty body, so a
 * subclass overrides only the events it needs and ignores the rest. Each call passes the
 * originating instance first, and peer events name the peer by both its id and its uid. Stream
 * events hand over a media or data object for the local side, a remote peer or a data channel.
 * Disconnects of this side and of another peer use separate callbacks.
 */
package com.weldano.playrtc.observer;

import com.weldano.playrtc.PlayRTC;
import com.weldano.playrtc.PlayRTC.PlayRTCCode;
import com.weldano.playrtc.PlayRTC.PlayRTCStatus;
import com.weldano.playrtc.stream.PlayRTCData;
import com.weldano.playrtc.stream.PlayRTCMedia;

/**
 * <p>PlayRTC 의 이벤트를 수신합니다. 필요한 메서드만 재정의하면 됩니다.</p>
 */
public abstract class PlayRTCObserver {

    public void onConnectChannel(PlayRTC obj, String channelId, String reason) {
    }

    public void onRing(PlayRTC obj, String peerId, String peerUid) {
    }

    public void onAccept(PlayRTC obj, String peerId, String peerUid) {
    }

    public void onReject(PlayRTC obj, String peerId, String peerUid) {
    }

    public void onUserCommand(PlayRTC obj, String peerId, String peerUid, String data) {
    }

    public void onAddLocalStream(PlayRTC obj, PlayRTCMedia playRTCMedia) {
    }

    public void onAddRemoteStream(PlayRTC obj, String peerId, String peerUid, PlayRTCMedia playRTCMedia) {
    }

    public void onAddDataStream(PlayRTC obj, String peerId, String peerUid, PlayRTCData playRTCData) {
    }

    public void onDisconnectChannel(PlayRTC obj, String reason) {
    }

    public void onOtherDisconnectChannel(PlayRTC obj, String peerId, String peerUid) {
    }

    public void onStateChange(PlayRTC obj, String peerId, String peerUid, PlayRTCStatus status, String desc) {
    }

    public void onError(PlayRTC obj, PlayRTCStatus status, PlayRTCCode code, String desc) {
    }
}
