// Stand-in for org.webrtc.VideoSource of the native WebRTC engine: hands its capturer's frames to
// the tracks made from it.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<VideoTrack>();

    /**
     * Stub-only fan-out; real sources pass frames on inside native code.
     */
    void onFrame(VideoRenderer.I420Frame frame) {
        for (VideoTrack track : tracks) {
            track.onFrame(frame);
        }
    }
}
