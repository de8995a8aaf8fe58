// Stand-in for org.webrtc.AudioTrack of the native WebRTC engine (no audio is played here).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
