// Stand-in for org.webrtc.VideoTrack of the native WebRTC engine: passes each frame of its source
// to its renderers and to the tracks that carry it to a connected peer.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<VideoRenderer> renderers = new CopyOnWriteArrayList<VideoRenderer>();
    final CopyOnWriteArrayList<VideoTrack> sinks = new CopyOnWriteArrayList<VideoTrack>();
    volatile int frames = 0;
    volatile int frameWidth = 0;
    volatile int frameHeight = 0;

    VideoTrack(String id) {
        super(id);
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }

    void onFrame(VideoRenderer.I420Frame frame) {
        // A disabled track drops frames in this stub, whereas a disabled track in the real engine
        // passes black frames to its sinks.
        if (!enabled()) {
            return;
        }
        frames++;
        frameWidth = frame.width;
        frameHeight = frame.height;
        for (VideoRenderer renderer : renderers) {
            renderer.callbacks.renderFrame(frame);
        }
        for (VideoTrack sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
