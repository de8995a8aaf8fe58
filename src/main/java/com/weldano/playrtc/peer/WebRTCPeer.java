/*
 * Manages one WebRTC peer connection to a single remote peer: it builds the connection, runs the
 * offer/answer exchange, trades ICE candidates and data channels, and reports each step to a
 * PeerListener keyed by peerId. The constructor copies codec and bitrate settings from the client
 * config, and createPeerConnection installs the anonymous observer. The caller then supplies the
 * local stream and calls createLocalDescription on the offer side or setRemoteSdp on the answer
 * side. From there the shared SdpHandler drives the flow: each created SDP is rewritten for
 * bandwidth and codec preference before it is set, and each successful set either sends the local
 * description, creates an answer or flushes queued remote candidates. Remote candidates wait in
 * queuedRemoteCandidates under candidateLock until that flush, and most listener callbacks and
 * connection calls are posted to the main thread through ThreadUtils.
 */
package com.weldano.playrtc.peer;

import com.weldano.playrtc.PeerConnectionCreator;
import com.weldano.playrtc.PlayRTCClient;
import com.weldano.playrtc.config.PlayRTCAudioConfig;
import com.weldano.playrtc.config.PlayRTCVideoConfig;
import com.weldano.playrtc.config.impl.PlayRTCAudioConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCBandWidthConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCVideoConfigImpl;
import com.weldano.playrtc.datachannel.WebRTCDataChannel;
import com.weldano.playrtc.util.android.ThreadUtils;
import com.weldano.playrtc.util.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;

public final class WebRTCPeer {

    /**
     * Data section bandwidth written into the SDP as "b=AS". Because the field is static, each
     * constructor call overwrites it, so every instance uses the value from the most recently
     * constructed peer.
     */
    private static int dataBandwidth = 1638400;
    /**
     * Video bandwidth placed on the "a=mid:video" section and used as x-google-max-bitrate. The
     * constructor replaces this default, and a zero value falls back to 1500 when the SDP is
     * rewritten.
     */
    private int videoBitrate = 2500;
    /**
     * Audio bandwidth placed on the "a=mid:audio" section. A zero value falls back to 64 in
     * onCreateSuccess.
     */
    private int audioBitrate = 32;
    /**
     * Decides which video payload onCreateSuccess moves to the front of the m=video line and which
     * codecs get bitrate fmtp lines. The constructor replaces this default from the video config.
     */
    private PlayRTCVideoConfig.VideoCodec videoCodec = PlayRTCVideoConfig.VideoCodec.VP8;
    private PlayRTCAudioConfig.AudioCodec audioCodec = PlayRTCAudioConfig.AudioCodec.ISAC;
    private PlayRTCClient client = null;
    private PeerConnection peerConnection = null;
    private MediaStream localStream = null;
    /**
     * The rewritten SDP built in onCreateSuccess. sendLocalDescription reads it, so the peer
     * receives the modified text rather than the SDP the library first produced.
     */
    private SessionDescription localDescription = null;
    /**
     * Data channel wrappers keyed by label. Holds both the locally created "datachannel" and
     * channels the remote side opens.
     */
    private HashMap<String, WebRTCDataChannel> dataChannels = null;
    private String peerId = null;
    private PeerListener listener = null;
    /**
     * Picks the negotiation path in SdpHandler and createLocalDescription: OFFER creates the
     * offer, while ANSWER attaches its stream on the remote offer and answers once that offer is
     * set.
     */
    private PeerType peerType = PeerType.OFFER;

    /**
     * Remote candidates that arrive before the descriptions are in place. While the list is
     * non-null, candidates are held here. drainRemoteCandidates sets it to null, and from then on
     * candidates go straight to the connection. Every access is guarded by candidateLock.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList();
    /**
     * Guards queuedRemoteCandidates, so a candidate is either queued before the drain or sent
     * directly after it, never in between.
     */
    private Object candidateLock = new Object();
    /**
     * Set to CLOSED by dispose. The observer tracks its own copies of the reported states.
     */
    private IceConnectionState iceConnectionState = IceConnectionState.NONE;
    private SignalingState signalingState = SignalingState.NONE;
    private IceGatheringState iceGatheringState = IceGatheringState.NONE;

    private boolean disposed = false;
    /**
     * A single observer is used for createOffer, createAnswer, setLocalDescription and
     * setRemoteDescription. dispose nulls it, and onCreateSuccess checks for that before setting a
     * local description.
     */
    private SdpObserver sdpHandler = new SdpHandler();

    public static enum PeerType {
        OFFER,
        ANSWER
    }

    /**
     * Library-independent copy of the signaling states. NONE means nothing has been reported yet.
     */
    public static enum SignalingState {
        NONE,
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_LOCAL_PRANSWER,
        HAVE_REMOTE_OFFER,
        HAVE_REMOTE_PRANSWER,
        CLOSED
    }

    public static enum IceConnectionState {
        NONE,
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public static enum IceGatheringState {
        NONE,
        NEW,
        GATHERING,
        COMPLETE
    }

    /**
     * Receives the peer's events, each tagged with peerId. Most callbacks arrive through runnables
     * posted to the main thread. onSignalingStateChanged, onError and the onDataChannel2 call made
     * inside createPeerConnection are instead made directly on the calling thread.
     */
    public interface PeerListener {
        void onLocalDescription(String peerId, String type, JSONObject jsonSdp);

        void onIceCandidate2(String peerId, JSONObject sdpCandidate);

        void onDataChannel2(String peerId, WebRTCDataChannel dataChannel);

        void onRemoteStream(String peerId, MediaStream mediaStream);

        void onRemoteStreamRemoved(String peerId);

        void onIceConnectionStateChanged(String peerId, IceConnectionState connectionState);

        void onSignalingStateChanged(String peerId, SignalingState signalingState);

        void onIceGatheringStateChanged(String peerId, IceGatheringState iceGatheringState);

        /**
         * The code is 2 when creating an SDP fails and 3 when setting one fails.
         */
        void onError(String peerId, int code, String error);
    }

    /**
     * Translates library callbacks into this class's enums and listener calls. The last translated
     * states are kept in fields, and the posted runnables read those fields when they run, so a
     * runnable reports whatever state is latest at that moment.
     */
    private PeerConnection.Observer peerConnectionObserver = new PeerConnection.Observer() {

        private IceConnectionState iceConnState = IceConnectionState.NONE;
        private SignalingState sigState = SignalingState.NONE;
        private IceGatheringState gatherState = IceGatheringState.NONE;

        @Override
        public void onSignalingChange(PeerConnection.SignalingState state) {
            // Any state not matched below, including STABLE itself, is reported as STABLE. This
            // callback is not posted, so the listener hears it on the observer's thread.
            final PeerConnection.SignalingState trackedState = state;
            if (listener != null) {
                this.sigState = SignalingState.STABLE;
                if (trackedState == PeerConnection.SignalingState.HAVE_LOCAL_OFFER)
                    this.sigState = SignalingState.HAVE_LOCAL_OFFER;
                else if (trackedState == PeerConnection.SignalingState.HAVE_LOCAL_PRANSWER)
                    this.sigState = SignalingState.HAVE_LOCAL_PRANSWER;
                else if (trackedState == PeerConnection.SignalingState.HAVE_REMOTE_OFFER)
                    this.sigState = SignalingState.HAVE_REMOTE_OFFER;
                else if (trackedState == PeerConnection.SignalingState.HAVE_REMOTE_PRANSWER)
                    this.sigState = SignalingState.HAVE_REMOTE_PRANSWER;
                else if (trackedState == PeerConnection.SignalingState.CLOSED)
                    this.sigState = SignalingState.CLOSED;

                // Listener is checked again before the call, since setListener or dispose may have
                // cleared it.
                if (listener != null)
                    listener.onSignalingStateChanged(peerId, this.sigState);
            }
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState state) {
            if (listener != null) {
                // NEW is the fallback for the library's NEW state and for any state not matched
                // below.
                this.iceConnState = IceConnectionState.NEW;
                if (state == PeerConnection.IceConnectionState.CHECKING) {
                    this.iceConnState = IceConnectionState.CHECKING;
                } else if (state == PeerConnection.IceConnectionState.CONNECTED) {
                    this.iceConnState = IceConnectionState.CONNECTED;
                } else if (state == PeerConnection.IceConnectionState.COMPLETED) {
                    this.iceConnState = IceConnectionState.COMPLETED;
                } else if (state == PeerConnection.IceConnectionState.FAILED) {
                    this.iceConnState = IceConnectionState.FAILED;
                } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                    this.iceConnState = IceConnectionState.DISCONNECTED;
                } else if (state == PeerConnection.IceConnectionState.CLOSED) {
                    this.iceConnState = IceConnectionState.CLOSED;
                }

                // Posted to the main thread. The listener is checked again inside because dispose
                // clears it on that thread.
                ThreadUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {

                        if(null != listener) {
                            listener.onIceConnectionStateChanged(peerId, iceConnState);
                        }
                    }
                });

            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            Logger.log("WebRTCPeer", "IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState state) {
            if (listener != null) {
                // Takes a local copy of the outer peerId for the posted runnable.
                final String peerId = WebRTCPeer.this.peerId;
                // NONE is kept only when the state matches none of the three checks below.
                this.gatherState = IceGatheringState.NONE;
                if (state == PeerConnection.IceGatheringState.NEW) {
                    this.gatherState = IceGatheringState.NEW;
                }
                if (state == PeerConnection.IceGatheringState.GATHERING) {
                    this.gatherState = IceGatheringState.GATHERING;
                }
                if (state == PeerConnection.IceGatheringState.COMPLETE)
                    this.gatherState = IceGatheringState.COMPLETE;

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        if (listener != null) {
                            listener.onIceGatheringStateChanged(peerId, gatherState);
                        }
                    }
                });
            }
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Builds a JSON message with the keys "type", "sdpMLineIndex", "sdpMid" and
            // "candidate". These are the sdpMid and sdpMLineIndex keys that addRemoteCandidate
            // reads on the receiving side. A JSONException from any put is rethrown unchecked.
            final JSONObject obj = new JSONObject();
            try {
                obj.put("type", "candidate");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            try {
                obj.put("sdpMLineIndex", candidate.sdpMLineIndex);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            try {
                obj.put("sdpMid", candidate.sdpMid);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            try {
                obj.put("candidate", candidate.sdp);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            Logger.log((byte) 3, "WebRTCPeer", "PeerConnection.onIceCandidate [%s]...", obj.toString());

            // Listener is checked before posting and again at run time, because dispose may clear
            // it in between.
            if (listener != null) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onIceCandidate2(peerId, obj);
                        }
                    }
                });
            }
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {

            // On the main thread, each removed candidate is turned into the same JSON shape as in
            // onIceCandidate and handed to removeRemoteCandidate. That method drops the candidate
            // from the queue if one is still kept, and otherwise asks the connection to remove it.
            ThreadUtils.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    IceCandidate[] iceCandidates = candidates;
                    int length = iceCandidates.length;
                    int i = 0;
                    while (true) {
                        if (i < length) {
                            IceCandidate candidate = iceCandidates[i];

                            final JSONObject obj = new JSONObject();
                            try {
                                obj.put("type", "candidate");
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }

                            try {
                                obj.put("sdpMLineIndex", candidate.sdpMLineIndex);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }

                            try {
                                obj.put("sdpMid", candidate.sdpMid);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }

                            try {
                                obj.put("candidate", candidate.sdp);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }

                            Logger.log((byte) 3, "WebRTCPeer", "SDPObserver onNeedToSendCandidateRemoved [%s]...", obj.toString());

                            removeRemoteCandidate(obj);

                            if (listener != null) {
                                PeerType peerType = PeerType.OFFER;
                            }
                            i++;
                        } else {
                            return;
                        }
                    }
                }
            });
        }

        // Forwards a new remote stream to the listener on the main thread. Nothing is posted when
        // no listener is set.
        @Override
        public void onAddStream(final MediaStream stream) {
            Logger.log("WebRTCPeer", "pc.onAddStream..." + stream);
            if (listener != null) {
                ThreadUtils.runOnMainThread(new Runnable() {

                    public void run() {
                        if (listener != null) {
                            listener.onRemoteStream(peerId, stream);
                        }
                    }
                });
            }
        }

        // The stream is disposed inside the posted runnable, before the listener is told. That
        // happens only when a listener was set at the time of the callback.
        @Override
        public void onRemoveStream(final MediaStream mediaStream) {
            Logger.log((byte) 3, "WebRTCPeer", "PeerConnection.Observer onRemoveStream  peerId[%s] [%s]", peerId, mediaStream);

            if (listener != null) {
                ThreadUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {

                        mediaStream.dispose();
                        if (listener != null)
                            listener.onRemoteStreamRemoved(peerId);
                    }
                });
            }
        }

        // Labels already in the map are ignored, such as the locally created "datachannel". A new
        // remote channel is wrapped with the WebRTCDataChannel constructor that takes no
        // PeerConnection, then stored and announced on the main thread.
        @Override
        public void onDataChannel(final DataChannel dataChannel) {

            final String label = dataChannel.label();
            Logger.log((byte) 3, "WebRTCPeer", "PeerConnection.Observer onDataChannel label[%s]...", label);

            if (!dataChannels.containsKey(label)) {

                ThreadUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {

                        WebRTCDataChannel webDc = new WebRTCDataChannel(client, peerType, peerId, dataChannel, label);
                        dataChannels.put(label, webDc);
                        if (listener != null) {
                            listener.onDataChannel2(peerId, webDc);
                        }
                    }
                });
            }
        }

        // Renegotiation requests are ignored, so the descriptions are negotiated only once per
        // connection.
        @Override
        public void onRenegotiationNeeded() {
        }
    };


    /**
     * The client must carry a config whose bandwidth, video and audio sections are the Impl
     * classes, or the casts throw ClassCastException. Only codecs and bitrates are read here. The
     * connection itself is built later by createPeerConnection.
     */
    public WebRTCPeer(PlayRTCClient client, String peerId, PeerType peerType) {

        Logger.log((byte) 3, "WebRTCPeer", "Constructor peerId[%s] peerType[%s]...", peerId, peerType);
        this.client = client;
        this.peerId = peerId;
        this.peerType = peerType;
        this.dataChannels = new HashMap();

        PlayRTCBandWidthConfigImpl bandwidth = (PlayRTCBandWidthConfigImpl) client.getConfig().bandwidth;

        PlayRTCVideoConfigImpl video = (PlayRTCVideoConfigImpl) client.getConfig().video;
        PlayRTCAudioConfigImpl audio = (PlayRTCAudioConfigImpl) client.getConfig().audio;

        this.videoCodec = video.getVideoCodec();
        this.audioCodec = audio.getAudioCodec();

        this.videoBitrate = bandwidth.getVideoBitrate();
        this.audioBitrate = bandwidth.getAudioBitrate();

        // Written through the instance, but the field is static, so this changes the value for all
        // peers.
        this.dataBandwidth = bandwidth.getDataBitrate();
    }

    public PeerType getPeerType() {
        return peerType;
    }

    /**
     * Builds the connection with DTLS-SRTP required, TCP candidates disabled, max bundle, ECDSA
     * keys, RTCP mux required and continual gathering. The rtpDataChannels flag controls two
     * things: whether the RtpDataChannels constraint is added, taking its value from rtpData, and
     * whether a local "datachannel" is created at all. The listener is notified of that channel
     * synchronously, so setListener must be called first for the listener to receive it.
     */
    public PeerConnection createPeerConnection(LinkedList<PeerConnection.IceServer> iceServers, boolean rtpDataChannels, boolean rtpData, boolean ordered) {

        Logger.log((byte) 3, "WebRTCPeer", "createPeerConnection peerId[%s]  peerType[%s]...", this.peerId, this.peerType);

        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        if (rtpDataChannels) {
            constraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", String.valueOf(rtpData)));
        }
        constraints.optional.add(new MediaConstraints.KeyValuePair("googImprovedWifiBwe", "true"));

        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(iceServers);
        config.tcpCandidatePolicy = (PeerConnection.TcpCandidatePolicy.DISABLED);
        config.bundlePolicy = (PeerConnection.BundlePolicy.MAXBUNDLE);
        config.keyType = PeerConnection.KeyType.ECDSA;
        config.rtcpMuxPolicy = (PeerConnection.RtcpMuxPolicy.REQUIRE);
        config.iceTransportsType = (PeerConnection.IceTransportsType.ALL);
        config.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;

        // The observer is attached here, so state and candidate callbacks can start arriving once
        // this returns.
        peerConnection = PeerConnectionCreator.create(config, constraints, peerConnectionObserver);

        if (rtpDataChannels) {

            Logger.log((byte) 3, "WebRTCPeer", "createDataChannel[%s] rtpdata[%s]...", "datachannel", rtpData);

            WebRTCDataChannel webDcHandler = new WebRTCDataChannel(client, peerConnection, peerType, peerId, "datachannel", rtpData, ordered);
            // Storing the channel under "datachannel" makes onDataChannel ignore a remote channel
            // with the same label.
            dataChannels.put("datachannel", webDcHandler);
            if (listener != null) {
                listener.onDataChannel2(peerId, webDcHandler);
            }
        }

        return peerConnection;
    }

    public void setListener(PeerListener listener) {
        this.listener = listener;
    }

    /**
     * Accepts either key style: "id" is preferred over "sdpMid" and "label" over "sdpMLineIndex".
     * When no mid key is present, the mid is an empty string. For example,
     * {"candidate":"c","sdpMid":"audio","sdpMLineIndex":0} becomes IceCandidate("audio", 0, "c").
     * A missing candidate or index key throws JSONException, which is printed, and the candidate
     * is dropped.
     */
    public void addRemoteCandidate(final JSONObject remoteCandidate) {

        Logger.log((byte) 3, "WebRTCPeer", "registrationRemoteCandidate peerId[%s] %s", peerId, remoteCandidate.toString());

        try {
            synchronized (candidateLock) {

                final String cadidate = remoteCandidate.getString("candidate");
                String sendId = "";
                if (remoteCandidate.has("id"))
                    sendId = remoteCandidate.getString("id");
                else if (remoteCandidate.has("sdpMid"))
                    sendId = remoteCandidate.getString("sdpMid");

                int sdpMLineIndex;
                if (remoteCandidate.has("label"))
                    sdpMLineIndex = remoteCandidate.getInt("label");
                else
                    sdpMLineIndex = remoteCandidate.getInt("sdpMLineIndex");

                final IceCandidate candidate = new IceCandidate(sendId, sdpMLineIndex, cadidate);

                // Candidates are queued until drainRemoteCandidates runs. After that, each one is
                // added on the main thread.
                if (queuedRemoteCandidates != null) {
                    Logger.log((byte) 2, "WebRTCPeer", "queuedRemoteCandidates append-candidate count[%d]", queuedRemoteCandidates.size() + 1);

                    queuedRemoteCandidates.add(candidate);
                } else {

                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log("WebRTCPeer", "pc.addIceCandidate...");
                            peerConnection.addIceCandidate(candidate);

                        }
                    });

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the JSON the same way addRemoteCandidate does. While the queue exists, the first
     * queued entry equal in index, mid and SDP text is removed from it. If no queued entry
     * matches, nothing further happens. Once the queue has been drained, the removal goes to the
     * connection instead.
     */
    public void removeRemoteCandidate(final JSONObject remoteCandidate) {

        Logger.log((byte) 3, "WebRTCPeer", "registrationRemoteCandidate peerId[%s] %s", peerId, remoteCandidate.toString());

        try {
            synchronized (candidateLock) {

                final String cadidate = remoteCandidate.getString("candidate");

                String sendId = "";
                if (remoteCandidate.has("id"))
                    sendId = remoteCandidate.getString("id");
                else if (remoteCandidate.has("sdpMid"))
                    sendId = remoteCandidate.getString("sdpMid");

                int sdpMLineIndex;
                if (remoteCandidate.has("label"))
                    sdpMLineIndex = remoteCandidate.getInt("label");
                else
                    sdpMLineIndex = remoteCandidate.getInt("sdpMLineIndex");

                final IceCandidate candidate = new IceCandidate(sendId, sdpMLineIndex, cadidate);

                if (queuedRemoteCandidates != null) {
                    Logger.log((byte) 2, "WebRTCPeer", "queuedRemoteCandidates append-candidate count[%d]", queuedRemoteCandidates.size() + 1);

                    boolean removeIceCandidates = false;

                    // While candidates are still queued, drop the matching one from the queue.
                    Iterator<IceCandidate> iterator = queuedRemoteCandidates.iterator();
                    while (iterator.hasNext()) {
                        IceCandidate remoteIceCandidate = iterator.next();

                        if (remoteIceCandidate.sdpMLineIndex == candidate.sdpMLineIndex && remoteIceCandidate.sdpMid.equals(candidate.sdpMid) && remoteIceCandidate.sdp.equals(candidate.sdp)) {

                            removeIceCandidates = true;
                            // Removing through the list and breaking out at once avoids using the
                            // iterator after the list has changed.
                            queuedRemoteCandidates.remove(remoteIceCandidate);
                            break;
                        }
                    }

                    if (removeIceCandidates) {
                        Logger.error("drainRemoteCandidates", "removeIceCandidates = true");

                        return;
                    }

                } else {
                    // The single candidate is wrapped in an array because removeIceCandidates
                    // takes an array. Its boolean result is only logged.
                    final IceCandidate[] candidates = new IceCandidate[1];
                    candidates[0] = candidate;

                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log("WebRTCPeer", "pc.removeIceCandidates..." + peerConnection.removeIceCandidates(candidates));

                        }
                    });

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"type": ..., "sdp": ...}, with type in canonical form such as "offer" or "answer".
     * On the answer side the local stream is attached first, so the answer that SdpHandler creates
     * after this set succeeds includes it. That means setLocalStream must come before this call.
     * Parse errors are printed, and no description is set.
     */
    public void setRemoteSdp(JSONObject remoteDescription) {

        Logger.log((byte) 3, "WebRTCPeer", "registrationRemoteSdp peerId[%s] localStream[%s]...", peerId, localStream);

        try {
            if (peerType == PeerType.ANSWER) {
                peerConnection.addStream(localStream);
            }

            String sdp = remoteDescription.getString("sdp");
            String type = remoteDescription.getString("type");

            final SessionDescription description = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdp);

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // SdpHandler.onSetSuccess continues the flow once this completes.
                    peerConnection.setRemoteDescription(sdpHandler, description);

                }
            });
        } catch (JSONException jsonErr) {
            jsonErr.printStackTrace();
        }
    }

    /**
     * Must be called before createLocalDescription, or before setRemoteSdp on the answer side,
     * because both attach this stream to the connection.
     */
    public void setLocalStream(MediaStream localStream) {
        this.localStream = localStream;
    }


    /**
     * Attaches the local stream for either peer type, but only an OFFER peer creates an offer
     * here. An ANSWER peer answers later from SdpHandler. The resulting SDP goes through
     * onCreateSuccess before it is set.
     */
    public void createLocalDescription() {

        Logger.log((byte) 3, "WebRTCPeer", "createLocaleDescription peerId[%s] peerType[%s]...", peerId, peerType);

        peerConnection.addStream(localStream);

        MediaConstraints mediaConstraints = new MediaConstraints();

        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));


        if (peerType == PeerType.OFFER) {

            peerConnection.createOffer(sdpHandler, mediaConstraints);
        }
    }

    /**
     * Returns false when there is no connection, either before createPeerConnection or after
     * dispose has run. Passing a null track asks for stats on the whole connection.
     */
    public boolean getStats(StatsObserver statsObserver) {
        if (peerConnection != null) {
            return peerConnection.getStats(statsObserver, null);
        }

        return false;
    }

    /**
     * Teardown runs on the main thread. The listener is told the ICE state is CLOSED and then
     * detached, so later callbacks no longer reach it. Only the first stored data channel is
     * closed. If no listener is set, the CLOSED state is not reported.
     */
    public void dispose() {

        Logger.log("WebRTCPeer", "dispose...");

        ThreadUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {

                // Runnables already posted check the listener when they run, so those that run
                // after this one deliver nothing.
                if (listener != null) {
                    listener.onIceConnectionStateChanged(peerId, IceConnectionState.CLOSED);
                }
                listener = null;

                // Only the first registered data channel is closed here.
                Iterator<String> iterator = dataChannels.keySet().iterator();
                if (iterator.hasNext()) {
                    String dataChannelId = iterator.next();

                    Logger.log((byte) 3, "WebRTCPeer", "dc.dispos[%s]...", dataChannelId);

                    // The entry is removed from the map before the channel is closed.
                    WebRTCDataChannel webDc = dataChannels.remove(dataChannelId);
                    webDc.close();
                }

                if (peerConnection != null) {
                    Logger.log((byte) 3, "WebRTCPeer", "pc[%s].dispose...", peerId);
                    // sdpHandler is also nulled below, so an onCreateSuccess that arrives later
                    // skips setLocalDescription.
                    iceConnectionState = IceConnectionState.CLOSED;
                    peerConnection.dispose();
                    peerConnection = null;
                    localStream = null;

                    sdpHandler = null;
                }
            }
        });

    }

    /**
     * Finds the codec's payload type from its first rtpmap line. For example, "a=rtpmap:100
     * VP8/90000" gives "100". If an fmtp line for that payload already exists, only ";
     * x-google-start-bitrate=1000" is appended to it. Otherwise a new fmtp line is inserted right
     * after the rtpmap line. With videoBitrate 2500 that line reads "a=fmtp:100
     * x-google-start-bitrate=1000; x-google-min-bitrate=600; x-google-max-bitrate=2500;
     * x-google-max-quantization=56". If the codec is not found, the SDP comes back unchanged.
     */
    private String addCodecBitrateLines(String codec, String sdp) {
        String codecRtpmap = null;
        // Pattern that matches the rtpmap for the codec passed in.
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        // The split is on CRLF, so the patterns allow a trailing stray CR. The rebuilt text ends
        // every line with CRLF, including the last.
        String[] lines = sdp.split("\r\n");
        int codecRtpmapLineIndex = -1;
        for (int i = 0; i < lines.length; ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpmap = codecMatcher.group(1);
                codecRtpmapLineIndex = i;
                break;
            }
        }
        if (codecRtpmap == null)
        {
            Logger.warning("WebRTCPeer", "No rtpmap for " + codec + " codec");
            return sdp;
        }

        Logger.log("WebRTCPeer", "Found " + codec + " rtpmap " + codecRtpmap + " at " + lines[codecRtpmapLineIndex]);

        // Check if a=fmtp string already exist in the SDP for this codec and
        // update it with new bitrate parameter.
        regex = "^a=fmtp:" + codecRtpmap + " \\w+=\\d+.*[\r]?$";
        codecPattern = Pattern.compile(regex);
        boolean foundCodec = false;
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                Logger.log("WebRTCPeer", "Found " + codec + " " + lines[i]);
                lines[i] += "; x-google-start-bitrate=1000";
                foundCodec = true;
                Logger.log("WebRTCPeer", "Update remote SDP line: " + lines[i]);
                break;
            }
        }
        StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {

            newSdpDescription.append(lines[i]);
            newSdpDescription.append("\r\n");

            // Append new a=fmtp line if no such line exist for a codec.
            if (!foundCodec && i == codecRtpmapLineIndex) {
                String bitrateSet = "a=fmtp:" + codecRtpmap + " x-google-start-bitrate=1000; x-google-min-bitrate=600; x-google-max-bitrate=" + this.videoBitrate + "; x-google-max-quantization=56";

                Logger.log("WebRTCPeer", "Add remote SDP line: " + bitrateSet);

                newSdpDescription.append(bitrateSet);
                newSdpDescription.append("\r\n");
            }
        }

        return newSdpDescription.toString();
    }

    /**
     * Moves the codec's payload type to the front of the format list on the audio or video m line,
     * so the other side sees it first. For example, "m=video 9 UDP/TLS/RTP/SAVPF 96 97 100" with
     * VP8 at payload 100 becomes "m=video 9 UDP/TLS/RTP/SAVPF 100 96 97". The method uses no
     * instance state.
     */
    private static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        String mLine = null;
        String codecRtpmap = null;
        String[] lines = sdpDescription.split("\r\n");
        // Search for m line.
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        if (isAudio) {
            mLine = "m=audio ";
        } else {
            mLine = "m=video ";
        }
        int mLineIndex = -1;
        // The scan stops as soon as both an m line of the kind and the codec's rtpmap have been
        // seen. The rtpmap may be found anywhere in the SDP, not only inside that section.
        for (int i = 0; i < lines.length && (mLineIndex == -1 || codecRtpmap == null); i++) {
            if (lines[i].startsWith(mLine)) {
                mLineIndex = i;
                continue;
            }
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpmap = codecMatcher.group(1);
            }
        }
        if (mLineIndex == -1) {
            Logger.warning("WebRTCPeer", "No " + mLine + " line, so can't prefer " + codec);
            return sdpDescription;
        }
        if (codecRtpmap == null) {
            Logger.warning("WebRTCPeer", "No rtpmap for " + codec);
            return sdpDescription;
        }

        Logger.log("WebRTCPeer", "Found " + codec + " rtpmap " + codecRtpmap + ", prefer at " + lines[mLineIndex]);

        String[] elements = lines[mLineIndex].split(" ");
        // An m line with three or fewer tokens has no format list to reorder, so it is left as is.
        if (elements.length > 3) {
            StringBuilder newMLine = new StringBuilder();
            int index = 0;
            for (int i = 0; i < 3; ++i) { // Format is: m=<media> <port> <proto> <fmt> ...
                newMLine.append(elements[index++]).append(" ");
            }
            newMLine.append(codecRtpmap);
            for (; index < elements.length; ++index) {
                if (!elements[index].equals(codecRtpmap)) {
                    newMLine.append(" ").append(elements[index]);
                }
            }
            lines[mLineIndex] = newMLine.toString();

            Logger.log("WebRTCPeer", "Change media description: " + lines[mLineIndex]);
        } else {

            Logger.debug("WebRTCPeer", "Wrong SDP media description format: " + lines[mLineIndex]);
        }
        StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {

            newSdpDescription.append(line);
            newSdpDescription.append("\r\n");
        }

        return newSdpDescription.toString();
    }

    /**
     * Because the same observer handles every set, onSetSuccess works out which step just finished
     * by checking whether the local and remote descriptions exist yet.
     */
    private final class SdpHandler implements SdpObserver {

        private SdpHandler() {
        }

        @Override
        public void onSetSuccess() {

            Logger.log("WebRTCPeer", "SDPObserver onSetSuccess...");
            // Offer side: after the local offer is set, no remote description exists yet, so the
            // offer is sent. After the remote answer is set, the queued remote candidates are
            // flushed instead.
            if (peerType == PeerType.OFFER) {

                Logger.log("WebRTCPeer", "peerType[OFFER]...");
                if (peerConnection.getRemoteDescription() != null) {
                    Logger.log((byte) 3, "WebRTCPeer", "Has Remote SDP[%s]...", peerConnection.getRemoteDescription().type.canonicalForm());

                    drainRemoteCandidates();
                } else {
                    Logger.log((byte) 3, "WebRTCPeer", "sendLocalDescription SDP[%s]...", peerConnection.getLocalDescription().type.canonicalForm());

                    if (listener != null) {
                        sendLocalDescription();
                    }
                }
            } else {

                // Answer side: after the remote offer is set, no local description exists yet, so
                // an answer is created with this same observer. After the local answer is set, the
                // answer is sent and the queue is drained.
                Logger.log("WebRTCPeer", "peerType[ANSWER]...");

                if (peerConnection.getLocalDescription() == null) {
                    MediaConstraints mediaConstraints = new MediaConstraints();

                    mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                    mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

                    Logger.log("WebRTCPeer", "pc.createAnswer...");

                    peerConnection.createAnswer(this, mediaConstraints);

                } else {

                    Logger.log("WebRTCPeer", "sendLocalDescription SDP[answer]...");

                    sendLocalDescription();
                    drainRemoteCandidates();
                }
            }
        }

        /**
         * Called on the library's thread. The listener gets code 2 directly, without posting.
         */
        @Override
        public void onCreateFailure(final String s) {

            Logger.error("WebRTCPeer", "SDPObserver onCreateFailure[%s]...", s);

            if (listener != null) {
                listener.onError(peerId, 2, s);
            }
        }

        /**
         * Rewrites the created SDP before it is set. Every "b=AS" line is dropped, new ones are
         * added after the video, audio and data mid lines, the configured codecs are moved first,
         * and bitrate fmtp lines are added. Only sections whose mid is exactly "video", "audio" or
         * "data" get a bandwidth line.
         */
        @Override
        public void onCreateSuccess(final SessionDescription sessionDescription) {

            Logger.log((byte) 3, "WebRTCPeer", "SDPObserver onCreateSuccess peerId[%s]...", peerId);

            String sdpDescription = sessionDescription.description;

            // Replace bandwidth lines with the configured limits and apply codec preferences.
            Matcher matcherList = Pattern.compile("b=AS:(\\d+)\r\n").matcher(sdpDescription);
            // replaceAll resets the matcher, so every b=AS line is removed, not just the one find
            // located.
            if (matcherList.find()) {
                sdpDescription = matcherList.replaceAll("");
            }

            // With videoBitrate 2500, "a=mid:video\r\n" becomes "a=mid:video\r\nb=AS:2500\r\n".
            // Unlike audio and video, the data line has no zero fallback.
            sdpDescription = sdpDescription.replace("a=mid:video\r\n", "a=mid:video\r\n" + "b=AS:" + (videoBitrate == 0 ? 1500 : videoBitrate) + "\r\n");
            sdpDescription = sdpDescription.replace("a=mid:audio\r\n", "a=mid:audio\r\n" + "b=AS:" + (audioBitrate == 0 ? 64 : audioBitrate) + "\r\n");
            sdpDescription = sdpDescription.replace("a=mid:data\r\n", "a=mid:data\r\n" + "b=AS:" + dataBandwidth + "\r\n");

            if (audioCodec == PlayRTCAudioConfig.AudioCodec.ISAC)
                sdpDescription = preferCodec(sdpDescription, "ISAC", true);
            else if (audioCodec == PlayRTCAudioConfig.AudioCodec.OPUS)
                sdpDescription = preferCodec(sdpDescription, "opus", true);

            if (videoCodec == PlayRTCVideoConfig.VideoCodec.VP8)
                sdpDescription = preferCodec(sdpDescription, "VP8", false);
            else if (videoCodec == PlayRTCVideoConfig.VideoCodec.VP9)
                sdpDescription = preferCodec(sdpDescription, "VP9", false);
            else if (videoCodec == PlayRTCVideoConfig.VideoCodec.H264)
                sdpDescription = preferCodec(sdpDescription, "H264", false);

            // VP8 always gets bitrate lines whatever codec is chosen. VP9 or H264 get them in
            // addition when selected.
            sdpDescription = addCodecBitrateLines("VP8", sdpDescription);

            if (videoCodec == PlayRTCVideoConfig.VideoCodec.VP9)
                sdpDescription = addCodecBitrateLines("VP9", sdpDescription);
            else if (videoCodec == PlayRTCVideoConfig.VideoCodec.H264)
                sdpDescription = addCodecBitrateLines("H264", sdpDescription);

            final SessionDescription description = new SessionDescription(sessionDescription.type, sdpDescription);

            // Stored before setting, so sendLocalDescription later sends this rewritten text.
            localDescription = description;

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    if (sdpHandler != null) {
                        peerConnection.setLocalDescription(sdpHandler, description);
                    }
                }
            });
        }

        @Override
        public void onSetFailure(final String s) {

            Logger.log((byte) 3, "WebRTCPeer", "SDPObserver onSetFailure[%s]...", s);

            if (listener != null) {
                listener.onError(peerId, 3, s);
            }
        }

        /**
         * Adds every queued candidate under candidateLock, then sets the queue to null. The queue
         * becomes null even when it was empty, so from now on addRemoteCandidate and
         * removeRemoteCandidate go straight to the connection.
         */
        private void drainRemoteCandidates() {

            synchronized (candidateLock) {
                if (queuedRemoteCandidates != null && !queuedRemoteCandidates.isEmpty()) {
                    for (IceCandidate candidate : queuedRemoteCandidates) {
                        peerConnection.addIceCandidate(candidate);
                    }

                    queuedRemoteCandidates = null;
                } else {
                    queuedRemoteCandidates = null;
                }
            }
        }

        /**
         * Sends {"type": "offer" or "answer", "sdp": ...}, the same keys setRemoteSdp reads on the
         * other peer. The posted runnable reads localDescription when it runs, and the listener is
         * checked at that time.
         */
        private void sendLocalDescription() {

            final JSONObject obj = new JSONObject();
            try {
                obj.put("type", localDescription.type.canonicalForm());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            try {
                obj.put("sdp", localDescription.description);

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            Logger.log("WebRTCPeer", "SDPObserver sendLocalDescription...");

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLocalDescription(peerId, localDescription.type.canonicalForm(), obj);
                    }
                }
            });
        }
    }
}
