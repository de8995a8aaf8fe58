// Stand-in for org.webrtc.PeerConnection of the native WebRTC engine, which cannot load in a
// desktop JVM. Peer connections of one JVM meet through what the SDK's own signalling carries:
// an offer or answer names its connection in "a=ice-ufrag:", each local description yields one
// host candidate with that name, and a connection whose local and remote descriptions are set and
// which got a candidate of the remote one connects to it: ICE goes CHECKING then CONNECTED, the
// other side's local streams arrive through onAddStream (its video frames passed on), and the
// data channels of the same label are linked once both sides are connected. Every observer call
// runs on the connection's own thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum KeyType { RSA, ECDSA }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + "[" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public KeyType keyType = KeyType.ECDSA;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private static final Map<String, PeerConnection> CONNECTIONS = new ConcurrentHashMap<String, PeerConnection>();
    private static final Pattern UFRAG = Pattern.compile("ufrag[: ](\\S+)");

    private final String name = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private final Observer observer;
    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<MediaStream>();
    private final List<DataChannel> dataChannels = new CopyOnWriteArrayList<DataChannel>();
    private final List<VideoTrack[]> forwarded = new ArrayList<VideoTrack[]>();
    private SessionDescription localDescription = null;
    private SessionDescription remoteDescription = null;
    private String remoteName = null;
    private boolean remoteCandidate = false;
    private volatile boolean connected = false;
    private volatile boolean closed = false;

    /**
     * The configuration is ignored in this stub: ICE servers, transport, bundle and key settings
     * change nothing, while the real connection builds its transports from them.
     */
    PeerConnection(RTCConfiguration config, Observer observer) {
        this.observer = observer;
        CONNECTIONS.put(name, this);
    }

    void post(Runnable task) {
        try {
            if (!closed) {
                thread.execute(task);
            }
        } catch (java.util.concurrent.RejectedExecutionException disposedMeanwhile) {
            // a disposed connection reports nothing more
        }
    }

    /**
     * Always returns true and skips a stream already added, where the real call returns whether
     * the native engine took the stream.
     */
    public boolean addStream(MediaStream stream) {
        if (!localStreams.contains(stream)) {
            localStreams.add(stream);
        }
        return true;
    }

    /**
     * The init is ignored, so ordered, negotiated, id and retransmit limits have no effect here;
     * the real connection passes them to the new channel.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel dc = new DataChannel(this, label);
        dataChannels.add(dc);
        return dc;
    }

    /**
     * Constraints are ignored, and the offer is always the same fixed audio, video and data SDP
     * whatever streams were added; the real offer is built from the streams and constraints.
     */
    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp()));
            }
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                    sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer.");
                    return;
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, buildSdp()));
            }
        });
    }

    /**
     * Accepts any description in any signalling state, then reports exactly one loopback host
     * candidate and finishes gathering at once; the real engine checks the state and gathers
     * candidates from the network.
     */
    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                localDescription = sdp;
                sdpObserver.onSetSuccess();
                observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                        ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceCandidate(new IceCandidate("audio", 0,
                        "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host generation 0 ufrag " + name));
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
                tryConnect();
            }
        });
    }

    /**
     * Only the ice-ufrag is read; the real engine parses and checks the whole description against
     * the signalling state.
     */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                Matcher m = UFRAG.matcher(sdp.description);
                if (!m.find()) {
                    sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: no ice-ufrag");
                    return;
                }
                remoteName = m.group(1);
                remoteDescription = sdp;
                sdpObserver.onSetSuccess();
                observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                        ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
                tryConnect();
            }
        });
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * Returns true even for a candidate it goes on to ignore; the real call returns false when the
     * candidate cannot be added.
     */
    public boolean addIceCandidate(final IceCandidate candidate) {
        post(new Runnable() {
            @Override
            public void run() {
                Matcher m = UFRAG.matcher(candidate.sdp);
                if (m.find() && m.group(1).equals(remoteName)) {
                    remoteCandidate = true;
                    tryConnect();
                }
            }
        });
        return true;
    }

    /**
     * Removes nothing and always reports success, unlike the real call.
     */
    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return true;
    }

    /**
     * The track argument is ignored, and most report values are fixed (see buildStats) rather than
     * measured as in the real engine.
     */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        post(new Runnable() {
            @Override
            public void run() {
                statsObserver.onComplete(buildStats());
            }
        });
        return true;
    }

    /**
     * Neither disposes the local streams nor tells the linked connection anything; the real
     * dispose closes the connection and disposes its local streams.
     */
    public void dispose() {
        if (closed) {
            return;
        }
        CONNECTIONS.remove(name);
        synchronized (CONNECTIONS) {
            for (VideoTrack[] pair : forwarded) {
                pair[0].sinks.remove(pair[1]);
            }
            forwarded.clear();
        }
        for (DataChannel dc : dataChannels) {
            dc.close();
        }
        closed = true;
        connected = false;
        thread.shutdown();
    }

    private String buildSdp() {
        String ufrag = "a=ice-ufrag:" + name;
        String[] lines = {
                "v=0", "o=- " + Math.abs(name.hashCode()) + " 2 IN IP4 127.0.0.1", "s=-", "t=0 0",
                "a=group:BUNDLE audio video data",
                "m=audio 9 UDP/TLS/RTP/SAVPF 111 103", "c=IN IP4 0.0.0.0", ufrag, "a=mid:audio",
                "a=rtpmap:111 opus/48000/2", "a=rtpmap:103 ISAC/16000",
                "m=video 9 UDP/TLS/RTP/SAVPF 100 101 107", "c=IN IP4 0.0.0.0", ufrag, "a=mid:video",
                "a=rtpmap:100 VP8/90000", "a=rtpmap:101 VP9/90000", "a=rtpmap:107 H264/90000",
                "m=application 9 DTLS/SCTP 5000", "c=IN IP4 0.0.0.0", ufrag, "a=mid:data"};
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append("\r\n");
        }
        return sb.toString();
    }

    // Runs on this connection's thread.
    private void tryConnect() {
        if (connected || closed || localDescription == null || remoteDescription == null || !remoteCandidate) {
            return;
        }
        PeerConnection other = CONNECTIONS.get(remoteName);
        if (other == null) {
            return;
        }
        connected = true;
        // Moves from CHECKING straight to CONNECTED with no connectivity checks and never reports
        // COMPLETED; media is only passed in memory.
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionReceivingChange(true);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        for (MediaStream stream : other.localStreams) {
            MediaStream remote = new MediaStream(stream.label());
            for (AudioTrack track : stream.audioTracks) {
                remote.addTrack(new AudioTrack(track.id()));
            }
            for (VideoTrack track : stream.videoTracks) {
                VideoTrack received = new VideoTrack(track.id());
                remote.addTrack(received);
                synchronized (CONNECTIONS) {
                    track.sinks.add(received);
                    forwarded.add(new VideoTrack[]{track, received});
                }
            }
            observer.onAddStream(remote);
        }
        synchronized (CONNECTIONS) {
            if (!other.connected) {
                return;
            }
            link(this, other);
            link(other, this);
        }
    }

    private static void link(PeerConnection a, PeerConnection b) {
        for (DataChannel dc : a.dataChannels) {
            DataChannel peer = null;
            for (DataChannel candidate : b.dataChannels) {
                if (candidate.label().equals(dc.label())) {
                    peer = candidate;
                }
            }
            if (peer == null) {
                final DataChannel created = new DataChannel(b, dc.label());
                b.dataChannels.add(created);
                final Observer o = b.observer;
                b.post(new Runnable() {
                    @Override
                    public void run() {
                        o.onDataChannel(created);
                    }
                });
                peer = created;
            }
            dc.setState(DataChannel.State.OPEN, peer);
            peer.setState(DataChannel.State.OPEN, dc);
        }
    }

    private StatsReport[] buildStats() {
        List<StatsReport> reports = new ArrayList<StatsReport>();
        double now = System.currentTimeMillis();
        // The candidate-pair values and round-trip time are fixed in this stub, not measured as in
        // the real engine.
        reports.add(new StatsReport("Conn-audio-1-0", "googCandidatePair", now, new StatsReport.Value[]{
                new StatsReport.Value("googActiveConnection", String.valueOf(connected)),
                new StatsReport.Value("googLocalCandidateType", "local"),
                new StatsReport.Value("googRemoteCandidateType", "local"),
                new StatsReport.Value("googRtt", "1")}));
        VideoTrack sent = null;
        for (MediaStream stream : localStreams) {
            if (!stream.videoTracks.isEmpty()) {
                sent = stream.videoTracks.getFirst();
            }
        }
        if (sent != null) {
            // Frame rate, loss and codec are fixed, and packetsSent holds the track's frames field
            // rather than a packet count.
            reports.add(new StatsReport("ssrc_1_send", "ssrc", now, new StatsReport.Value[]{
                    new StatsReport.Value("mediaType", "video"),
                    new StatsReport.Value("googFrameWidthSent", String.valueOf(sent.frameWidth)),
                    new StatsReport.Value("googFrameHeightSent", String.valueOf(sent.frameHeight)),
                    new StatsReport.Value("googFrameRateSent", "15"),
                    new StatsReport.Value("packetsSent", String.valueOf(sent.frames)),
                    new StatsReport.Value("packetsLost", "0"),
                    new StatsReport.Value("googCodecName", "VP8")}));
        }
        synchronized (CONNECTIONS) {
            for (VideoTrack[] pair : forwarded) {
                VideoTrack received = pair[1];
                reports.add(new StatsReport("ssrc_2_recv", "ssrc", now, new StatsReport.Value[]{
                        new StatsReport.Value("mediaType", "video"),
                        new StatsReport.Value("googFrameWidthReceived", String.valueOf(received.frameWidth)),
                        new StatsReport.Value("googFrameHeightReceived", String.valueOf(received.frameHeight)),
                        new StatsReport.Value("googFrameRateReceived", "15"),
                        new StatsReport.Value("packetsReceived", String.valueOf(received.frames)),
                        new StatsReport.Value("packetsLost", "0"),
                        new StatsReport.Value("googCodecName", "VP8")}));
            }
        }
        // Bandwidth estimates are one fixed figure, not measured.
        reports.add(new StatsReport("bweforvideo", "VideoBwe", now, new StatsReport.Value[]{
                new StatsReport.Value("googAvailableSendBandwidth", "2500000"),
                new StatsReport.Value("googAvailableReceiveBandwidth", "2500000")}));
        return reports.toArray(new StatsReport[0]);
    }
}
