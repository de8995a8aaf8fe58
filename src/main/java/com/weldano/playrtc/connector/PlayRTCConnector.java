/*
 * Runs one call over a signalling channel and one WebRTC peer connection for each other member.
 * connect() only stores the channel id, token and uid. startConnection() builds the local media
 * and opens the WebSocket, and the stored request is sent from onOpen. The peers map, keyed by the
 * other peer's id, joins the ChannelListener callbacks, which add, build or dispose entries, with
 * the PeerListener callbacks, whose descriptions and candidates go back out through the channel.
 * The opened and closed flags let startConnection and close run at most once, and several
 * callbacks check closed and return after close.
 */
package com.weldano.playrtc.connector;

import com.weldano.playrtc.PeerConnectionCreator;
import com.weldano.playrtc.PlayRTCClient;
import com.weldano.playrtc.config.PlayRTCVideoConfig;
import com.weldano.playrtc.config.impl.PlayRTCConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCDataConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCICEServerConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCVideoConfigImpl;
import com.weldano.playrtc.connector.channel.Channel;
import com.weldano.playrtc.connector.channel.ChannelListener;
import com.weldano.playrtc.connector.channel.websocket.WebSocketChannel;
import com.weldano.playrtc.connector.servicehelper.PlayRTCServiceHelperAdapter;
import com.weldano.playrtc.datachannel.WebRTCDataChannel;
import com.weldano.playrtc.observer.PlayRTCStatsReportObserver;
import com.weldano.playrtc.peer.WebRTCPeer;
import com.weldano.playrtc.stream.PlayRTCData;
import com.weldano.playrtc.stream.PlayRTCDataImpl;
import com.weldano.playrtc.stream.PlayRTCMedia;
import com.weldano.playrtc.stream.PlayRTCMediaImpl;
import com.weldano.playrtc.util.StatsReportCollector;
import com.weldano.playrtc.util.android.ElapsedTimer;
import com.weldano.playrtc.util.log.Logger;
import com.weldano.playrtc.webrtc.WebRTCFactory;

import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.webrtc.MediaStream;

/**
 * <p>
 *     채널(시그널링 서버)과 Peer 를 묶어 한 통화를 진행합니다. 채널 서버의 WebSocket 을 열어 입장하고, 로컬 미디어를
 *     만들고, 나중에 입장한 쪽이 offer 를 만들어 SDP/candidate 를 중계하며 진행 상태와 오류를 정수 코드로
 *     PlayRTCConnectorObserver 에 알립니다. 모든 메서드와 콜백은 메인 스레드에서 실행됩니다.
 * </p>
 * Status codes reported: 2 local media, 4 channel open, 6 entered the channel (7 the reconnect),
 * 12-17 ring steps, 19 user command, 24 peer created, 25 SDP sent, 26 remote SDP received,
 * 32 ICE checking, 33 peer success, 34 peer connected, 37 peer disconnected, 38 peer closed,
 * 39 closed. Error codes: 2-4 local media, 5/6 channel server, 7-16 channeling, 18 signalling
 * server, 20-28 signalling, 31/32 SDP create/set, 35 data channel, 36 P2P connection.
 */
public final class PlayRTCConnector implements ChannelListener, WebRTCPeer.PeerListener {
    private static final String TAG = "PlayRTCConnector";
    /** Health check period of the channel socket. */
    private static final long HEALTH_INTERVAL_MS = 20 * 1000;

    private final PlayRTCClient client;
    private final PlayRTCServiceHelperAdapter serviceHelper;
    private final PlayRTCConnectorObserver observer;
    private final Channel channel = new WebSocketChannel();
    /**
     * Insertion order matters here: getPeerUid reads the first entry, and startStatsReport takes
     * the first entry that has a WebRTCPeer. An entry can exist with no WebRTCPeer when it was
     * only remembered or its P2P link was closed.
     */
    private final LinkedHashMap<String, Peer> peers = new LinkedHashMap<String, Peer>();
    private final StatsReportCollector stats = new StatsReportCollector();

    private String channelId = null;
    private String token = null;
    /**
     * Set by connect and sent from onOpen; it stays null when connect was not called.
     */
    private String localUid = null;
    /**
     * Own id given by the server; null until onConnected.
     */
    private String peerId = null;
    /**
     * onOpen sends the connect request only when this is true, so connect must be called before
     * the socket opens.
     */
    private boolean connectRequested = false;
    private boolean opened = false;
    private boolean closed = false;
    /**
     * Only a recorded flag; switchVideoCamera resets it to false.
     */
    private boolean flashOn = false;
    private MediaStream localStream = null;
    private PlayRTCMediaImpl localMedia = null;
    /**
     * Non-null only between startHealthCheck and stopHealthCheck.
     */
    private ElapsedTimer healthTimer = null;

    /** One other peer of the channel. */
    private static final class Peer {
        /**
         * Stays "" for an entry made by createPeer until remember fills it from a server message.
         */
        String uid = "";
        /**
         * Null before createPeer and again after disposePeer, while the entry may stay in the map.
         */
        WebRTCPeer peer = null;
        PlayRTCMediaImpl media = null;
        PlayRTCDataImpl data = null;
    }

    public PlayRTCConnector(PlayRTCClient client, PlayRTCServiceHelperAdapter serviceHelper, PlayRTCConnectorObserver observer) {
        this.client = client;
        this.serviceHelper = serviceHelper;
        this.observer = observer;
        // Registered here, before startConnection can open the socket, so every channel event
        // reaches this object.
        this.channel.setListener(this);
    }

    /** Keeps what the connect request needs; it is sent once the socket is open. */
    public void connect(String channelId, String token, String uid) {
        this.channelId = channelId;
        this.token = token;
        this.localUid = uid;
        this.connectRequested = true;
    }

    /** Creates the local media and opens the channel socket, once. */
    public void startConnection(String token) {
        // A second call, or any call after close, does nothing.
        if (opened || closed) {
            return;
        }
        opened = true;
        // A token given to connect takes precedence, and this argument is used only when connect
        // gave none.
        if (this.token == null) {
            this.token = token;
        }
        // The stream's outcome arrives later through the listener below, independent of the socket
        // opening next.
        createLocalMedia();
        observer.onStatusChange(null, 4);
        channel.open(client.getConfig().getChannelUrl());
    }

    private void createLocalMedia() {
        localStream = PeerConnectionCreator.getInstance().createLocalMediaStream(client, new WebRTCFactory.FactoryListener() {
            @Override
            public void onError(int error) {
                // 1 no camera, 2 no capturer for the facing asked, 3 size not supported
                observer.onError(null, 2, error == 1 ? 2 : error == 3 ? 3 : 4);
            }

            @Override
            public void onStreamReady(MediaStream stream) {
                localMedia = new PlayRTCMediaImpl(stream, PlayRTCMedia.MediaSource.Local);
                observer.onReadyLocalStream();
                observer.onStatusChange(null, 2);
                // peerId is null until onConnected, so a stream that is ready before the channel
                // is entered is reported with a null id.
                observer.onStream(peerId, localMedia);
            }
        });
    }

    // --- the calls of PlayRTCImpl

    public void acceptPeer(String otherPeerId) {
        // Accepting tells the server first and then builds the ANSWER side. The peer that rang
        // builds the OFFER side when onPeerAccept fires there.
        channel.acceptPeer(otherPeerId);
        observer.onStatusChange(otherPeerId, 16);
        createPeer(otherPeerId, WebRTCPeer.PeerType.ANSWER);
    }

    public void rejectPeer(String otherPeerId) {
        // No entry or peer is created for a rejected ring.
        channel.rejectPeer(otherPeerId);
        observer.onStatusChange(otherPeerId, 17);
    }

    /** Leaves the channel: the socket closes, which the server tells the other peers. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        // Stopping the timer and stats first means neither works on the socket or peers torn down
        // below. The observer hears onClose only after everything has been released.
        stopHealthCheck();
        stats.stop();
        for (Peer p : peers.values()) {
            disposePeer(p);
        }
        peers.clear();
        // The capturer is held by the client; clearing it makes setCameraRotation and
        // switchVideoCamera skip it later.
        if (client.getVideoCapturer() != null) {
            client.getVideoCapturer().dispose();
            client.setVideoCapturer(null);
        }
        if (localStream != null) {
            localStream.dispose();
        }
        channel.close();
        channel.disposeChannel();
        observer.onClose();
    }

    public void deleteChannel() {
        channel.deleteChannel();
    }

    public void disconnectPeer(String targetPeerId) {
        channel.disconnectChannel(targetPeerId);
    }

    public int getCameraRotation() {
        // The cast throws ClassCastException if the config's video is not a
        // PlayRTCVideoConfigImpl; the same holds in the camera methods below.
        return ((PlayRTCVideoConfigImpl) client.getConfig().video).getCameraRotation();
    }

    public void setCameraRotation(int degree) {
        ((PlayRTCVideoConfigImpl) client.getConfig().video).setCameraRotation(degree);
        if (client.getVideoCapturer() != null) {
            client.getVideoCapturer().setCameraRotation(degree);
        }
    }

    public PlayRTCData getData(String otherPeerId) {
        Peer p = peers.get(otherPeerId);
        return p == null ? null : p.data;
    }

    public PlayRTCMedia getMedia(String id) {
        // Only this connector's own id maps to the local media; any other id, null included, is
        // looked up among the peers.
        if (id != null && id.equals(peerId)) {
            return localMedia;
        }
        Peer p = peers.get(id);
        return p == null ? null : p.media;
    }

    public String getPeerId() {
        return peerId;
    }

    /** The uid of the (first) other peer. */
    public String getPeerUid() {
        // Null when no peer is known, otherwise the uid of the earliest entry still in the map.
        return peers.isEmpty() ? null : peers.values().iterator().next().uid;
    }

    public String getLocalUid() {
        return localUid;
    }

    public boolean isUsedBackCamera() {
        return ((PlayRTCVideoConfigImpl) client.getConfig().video).getCameraType() == PlayRTCVideoConfig.CameraType.Back;
    }

    public boolean isBackCameraFlashOn() {
        return isUsedBackCamera() && flashOn;
    }

    /** The flash exists on the back camera only. */
    public boolean setBackCameraFlash(boolean flash) {
        if (!isUsedBackCamera()) {
            return false;
        }
        // Only the flag changes; nothing in this method drives the camera.
        flashOn = flash;
        return true;
    }

    /** A device with one camera has nothing to switch to. */
    public boolean switchVideoCamera() {
        if (WebRTCFactory.countCameras(client.getContext()) < 2) {
            return false;
        }
        PlayRTCVideoConfigImpl video = (PlayRTCVideoConfigImpl) client.getConfig().video;
        // The camera type in the config flips, for example Back to Front. Flash starts off after
        // any switch.
        video.setCameraType(isUsedBackCamera() ? PlayRTCVideoConfig.CameraType.Front : PlayRTCVideoConfig.CameraType.Back);
        flashOn = false;
        if (client.getVideoCapturer() != null) {
            client.getVideoCapturer().switchCamera(null);
        }
        return true;
    }

    /** Pausing stops sending the local video; resume sends it again. */
    public void pause() {
        // Only the first video track is disabled; audio tracks keep sending.
        if (localStream != null && !localStream.videoTracks.isEmpty()) {
            localStream.videoTracks.getFirst().setEnabled(false);
        }
    }

    public void resume() {
        if (localStream != null && !localStream.videoTracks.isEmpty()) {
            localStream.videoTracks.getFirst().setEnabled(true);
        }
    }

    /** An empty peer id sends to every other peer. */
    public void sendUserCommand(String targetPeerId, String message) {
        // Example: with peers "p1" and "p2", a null or "" target sends to both, while "p2" sends
        // to p2 only. Status 19 carries the target as given, which may be null.
        String[] targets = targetPeerId == null || targetPeerId.isEmpty()
                ? peers.keySet().toArray(new String[0]) : new String[]{targetPeerId};
        channel.sendUserDefined(targets, message);
        observer.onStatusChange(targetPeerId, 19);
    }

    public void startStatsReport(long interval, PlayRTCStatsReportObserver statsObserver) {
        // Stats are collected for one peer only, the first with a WebRTCPeer. With none, nothing
        // starts.
        for (Peer p : peers.values()) {
            if (p.peer != null) {
                stats.start(p.peer, interval, statsObserver);
                return;
            }
        }
    }

    public void stopStatsReport() {
        stats.stop();
    }

    // --- peers

    private Peer remember(JSONObject other) {
        // optString gives "" when the server sent no id, and that "" is then used as the key.
        String id = other.optString("id");
        Peer p = peers.get(id);
        if (p == null) {
            p = new Peer();
            peers.put(id, p);
        }
        // The uid is rewritten on every call, so reconnect messages refresh it, and a missing uid
        // becomes "".
        p.uid = other.optString("uid", "");
        return p;
    }

    private void createPeer(String otherPeerId, WebRTCPeer.PeerType type) {
        // acceptPeer, onSdp and onPeerAccept can reach this method for an id never remembered, so
        // the entry is made here.
        Peer p = peers.get(otherPeerId);
        if (p == null) {
            p = new Peer();
            peers.put(otherPeerId, p);
        }
        // An existing WebRTCPeer is kept, so a repeated accept or SDP does not build a second
        // connection.
        if (p.peer != null) {
            return;
        }
        PlayRTCConfigImpl config = client.getConfig();
        p.peer = WebRTCFactory.create(client, otherPeerId, type);
        p.peer.setListener(this);
        observer.onStatusChange(otherPeerId, 24);
        boolean data = ((PlayRTCDataConfigImpl) config.data).isEnabled();
        // A null connection reports error 36 under status 24 and returns before the stream is
        // attached or an offer made. p.peer stays set, so the check above stops later calls for
        // this id.
        if (p.peer.createPeerConnection(((PlayRTCICEServerConfigImpl) config.iceServers).getIceServers(), data, false, true) == null) {
            observer.onError(otherPeerId, 24, 36);
            return;
        }
        // The stream is attached before createLocalDescription so the offer can describe the local
        // tracks.
        p.peer.setLocalStream(localStream);
        // An ANSWER peer waits for the remote offer, which onSdp passes to setRemoteSdp.
        if (type == WebRTCPeer.PeerType.OFFER) {
            p.peer.createLocalDescription();
        }
    }

    private void disposePeer(Peer p) {
        if (p.data != null) {
            p.data = null;
        }
        if (p.peer != null) {
            p.peer.dispose();
            p.peer = null;
        }
    }

    private void startHealthCheck() {
        // Stopping first keeps a repeated onConnected from leaving two timers sending health
        // checks.
        stopHealthCheck();
        healthTimer = new ElapsedTimer();
        healthTimer.startRepeating(HEALTH_INTERVAL_MS, new ElapsedTimer.TimerCallback() {
            @Override
            public void onElapsed() {
                channel.sendHealthCheck();
            }
        });
    }

    private void stopHealthCheck() {
        if (healthTimer != null) {
            healthTimer.stop();
            healthTimer = null;
        }
    }

    // --- ChannelListener

    @Override
    public void onOpen() {
        // A socket that finishes opening after close is ignored.
        if (closed) {
            return;
        }
        observer.onStatusChange(null, 5);
        if (connectRequested) {
            channel.connect(channelId, token, localUid, client.getEnvInfo());
        }
    }

    @Override
    public void onDisconnect() {
        // The timer stops on every disconnect. Error 6 under status 4 is reported only when close
        // did not cause it.
        stopHealthCheck();
        if (!closed) {
            observer.onError(peerId, 4, 6);
        }
    }

    @Override
    public void onConnected(String myPeerId, JSONObject[] others) {
        // From here getMedia(peerId) resolves to the local media.
        peerId = myPeerId;
        observer.onStatusChange(myPeerId, 6);
        startHealthCheck();
        boolean ring = client.getConfig().getChannelRing();
        for (int i = 0; others != null && i < others.length; i++) {
            String otherId = others[i].optString("id");
            remember(others[i]);
            if (ring) {
                // the one who joins asks the one already there, who accepts or rejects
                channel.sendReady(otherId);
                observer.onStatusChange(otherId, 12);
            } else {
                // Without ring, the joiner offers to every member already present, one OFFER peer
                // each.
                createPeer(otherId, WebRTCPeer.PeerType.OFFER);
            }
        }
    }

    @Override
    public void onPeerConnect(JSONObject[] others) {
        // a peer joined after us: it makes the offer (in ring mode after our accept)
        boolean ring = client.getConfig().getChannelRing();
        for (JSONObject other : others) {
            remember(other);
            // In ring mode the entry is only remembered; the ANSWER peer is built by acceptPeer
            // once the app accepts.
            if (!ring) {
                createPeer(other.optString("id"), WebRTCPeer.PeerType.ANSWER);
            }
        }
    }

    @Override
    public void onReconnect(JSONObject[] others) {
        // A reconnect only refreshes the entries. Existing peers are kept and no new one is built.
        observer.onStatusChange(peerId, 7);
        for (int i = 0; others != null && i < others.length; i++) {
            remember(others[i]);
        }
    }

    @Override
    public void onReconnectPeer(JSONObject other) {
        if (other != null) {
            remember(other);
        }
    }

    @Override
    public void onOthers(JSONObject[] others) {
        for (int i = 0; others != null && i < others.length; i++) {
            remember(others[i]);
        }
    }

    @Override
    public void onPeerReady(String otherPeerId) {
        // The ring reaches the member already present; the app answers with acceptPeer or
        // rejectPeer.
        observer.onStatusChange(otherPeerId, 15);
        observer.onRing(otherPeerId);
    }

    @Override
    public void onPeerAccept(String otherPeerId) {
        observer.onStatusChange(otherPeerId, 13);
        observer.onAccept(otherPeerId);
        createPeer(otherPeerId, WebRTCPeer.PeerType.OFFER);
    }

    @Override
    public void onPeerReject(String otherPeerId) {
        observer.onStatusChange(otherPeerId, 14);
        observer.onReject(otherPeerId);
    }

    @Override
    public void onSdp(String otherPeerId, JSONObject sdp) {
        observer.onStatusChange(otherPeerId, 26);
        // An offer from an unknown or disposed peer builds an ANSWER peer first, so the SDP always
        // has a WebRTCPeer to go to.
        if (peers.get(otherPeerId) == null || peers.get(otherPeerId).peer == null) {
            createPeer(otherPeerId, WebRTCPeer.PeerType.ANSWER);
        }
        peers.get(otherPeerId).peer.setRemoteSdp(sdp);
    }

    @Override
    public void onCandidate(String otherPeerId, JSONObject candidate) {
        Peer p = peers.get(otherPeerId);
        // Candidates for an unknown or disposed peer are dropped.
        if (p != null && p.peer != null) {
            p.peer.addRemoteCandidate(candidate);
        }
    }

    @Override
    public void onUserDefined(String otherPeerId, String data) {
        observer.onStatusChange(otherPeerId, 19);
        observer.onUserData(otherPeerId, data);
    }

    /** The server closed this peer's part of the channel (a delete, or our disconnect). */
    @Override
    public void onClose() {
        observer.onCloseChannel();
    }

    @Override
    public void onPeerClose(String otherPeerId) {
        // Removing the entry makes later events for this id find nothing. The observer is told
        // even for an unknown id.
        Peer p = peers.remove(otherPeerId);
        if (p != null) {
            disposePeer(p);
        }
        observer.onOtherCloseChannel(otherPeerId);
    }

    @Override
    public void onPeerP2pClose(String otherPeerId) {
        // Unlike onPeerClose, the entry and its uid stay, so a later createPeer for this id builds
        // a new connection.
        Peer p = peers.get(otherPeerId);
        if (p != null) {
            disposePeer(p);
        }
    }

    @Override
    public void onError(String otherPeerId, Channel.State state, Channel.ErrorCode errorCode) {
        // The four SDP and candidate states select the signalling codes in both switches below.
        boolean signaling = state == Channel.State.SEND_SDP || state == Channel.State.RECV_SDP
                || state == Channel.State.SEND_CANDIDATE || state == Channel.State.RECV_CANDIDATE;
        int stat;
        // Example: SEND_SDP with TOKEN_EXPIRED gives status 25 and error 23. OPEN with
        // SOCKET_ERROR gives 4 and 5. PEER_READY with SOCKET_ERROR gives 12 and 18.
        switch (state) {
            case OPEN: stat = 4; break;
            case PEER_READY: stat = 12; break;
            case PEER_PARTNER_ACCEPTED: stat = 13; break;
            case PEER_PARTNER_REJECTED: stat = 14; break;
            case ON_PEER_READY: stat = 15; break;
            case USER_DEFINED: case ON_USER_DEFINED: stat = 19; break;
            default: stat = signaling ? 25 : 6;
        }
        int error;
        switch (errorCode) {
            case SOCKET_ERROR: error = state == Channel.State.OPEN ? 5 : signaling ? 20 : 18; break;
            case MESSAGE_SYNTAX: error = signaling ? 21 : 8; break;
            case PROJECTID_INVALID: error = 9; break;
            case TOKEN_INVALID: error = signaling ? 22 : 10; break;
            case TOKEN_EXPIRED: error = signaling ? 23 : 11; break;
            case CHANNELID_INVALID: error = 12; break;
            case PEER_MAX_COUNT: error = 13; break;
            case PEERID_INVALID: error = signaling ? 24 : 14; break;
            case STATUS_INVALID: error = 15; break;
            case REGISTRATION_PEER_ALREADY: error = 16; break;
            default: error = signaling ? 28 : 7;
        }
        Logger.error(TAG, "channel error state[%s] code[%s]", state, errorCode);
        observer.onError(otherPeerId, stat, error);
    }

    // --- WebRTCPeer.PeerListener

    @Override
    public void onLocalDescription(String otherPeerId, String type, JSONObject jsonSdp) {
        // Each description goes out as soon as it is made, followed by status 25.
        channel.sendSdp(otherPeerId, type, jsonSdp);
        observer.onStatusChange(otherPeerId, 25);
    }

    @Override
    public void onIceCandidate2(String otherPeerId, JSONObject sdpCandidate) {
        // Each candidate is forwarded as soon as it is produced, with no batching.
        channel.sendCandidate(otherPeerId, sdpCandidate);
    }

    @Override
    public void onDataChannel2(String otherPeerId, WebRTCDataChannel dataChannel) {
        // A data channel for a peer already removed is dropped.
        Peer p = peers.get(otherPeerId);
        if (p == null) {
            return;
        }
        p.data = new PlayRTCDataImpl(otherPeerId, dataChannel);
        observer.onData(otherPeerId, p.data);
    }

    @Override
    public void onRemoteStream(String otherPeerId, MediaStream mediaStream) {
        Peer p = peers.get(otherPeerId);
        // Remote streams arriving after close are ignored.
        if (p == null || closed) {
            return;
        }
        p.media = new PlayRTCMediaImpl(mediaStream, PlayRTCMedia.MediaSource.Remote);
        observer.onStream(otherPeerId, p.media);
    }

    @Override
    public void onRemoteStreamRemoved(String otherPeerId) {
        Peer p = peers.get(otherPeerId);
        if (p != null) {
            p.media = null;
        }
    }

    @Override
    public void onIceConnectionStateChanged(String otherPeerId, WebRTCPeer.IceConnectionState state) {
        if (closed) {
            return;
        }
        if (state == WebRTCPeer.IceConnectionState.CHECKING) {
            observer.onStatusChange(otherPeerId, 32);
        } else if (state == WebRTCPeer.IceConnectionState.CONNECTED || state == WebRTCPeer.IceConnectionState.COMPLETED) {
            // CONNECTED and COMPLETED both report status 33 and then 34, so either state can
            // produce the pair.
            observer.onStatusChange(otherPeerId, 33);
            observer.onStatusChange(otherPeerId, 34);
        } else if (state == WebRTCPeer.IceConnectionState.DISCONNECTED) {
            observer.onStatusChange(otherPeerId, 37);
        } else if (state == WebRTCPeer.IceConnectionState.FAILED) {
            // A failed ICE connection is error 36 under status 36; DISCONNECTED above is only a
            // status.
            observer.onError(otherPeerId, 36, 36);
        } else if (state == WebRTCPeer.IceConnectionState.CLOSED) {
            observer.onStatusChange(otherPeerId, 38);
        }
    }

    @Override
    public void onSignalingStateChanged(String otherPeerId, WebRTCPeer.SignalingState signalingState) {
    }

    @Override
    public void onIceGatheringStateChanged(String otherPeerId, WebRTCPeer.IceGatheringState iceGatheringState) {
    }

    @Override
    public void onError(String otherPeerId, int code, String error) {
        // 2 the description could not be made, 3 it could not be set
        observer.onError(otherPeerId, code == 2 ? 31 : 32, code == 2 ? 31 : 32);
    }
}
