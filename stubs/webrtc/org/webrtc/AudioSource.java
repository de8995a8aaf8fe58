// Stand-in for org.webrtc.AudioSource of the native WebRTC engine (no microphone here).
package org.webrtc;

public class AudioSource {
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
