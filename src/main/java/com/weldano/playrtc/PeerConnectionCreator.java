/*
 * Process-wide single instance of WebRTCFactory, plus a static shortcut for creating a peer
 * connection through the factory.
 */
package com.weldano.playrtc;

import com.weldano.playrtc.webrtc.WebRTCFactory;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;

/**
 * <p>프로세스에 하나인 WebRTCFactory.</p>
 */
public final class PeerConnectionCreator extends WebRTCFactory {
    /**
     * Created lazily on the first getInstance call and kept for the rest of the process.
     */
    private static PeerConnectionCreator instance = null;

    private PeerConnectionCreator() {
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance.
     */
    public static synchronized PeerConnectionCreator getInstance() {
        if (instance == null) {
            instance = new PeerConnectionCreator();
        }
        return instance;
    }

    public static PeerConnection create(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints,
                                        PeerConnection.Observer observer) {
        // A static call, so it does not need getInstance to have run first.
        return createPeerConnection(rtcConfig, constraints, observer);
    }
}
