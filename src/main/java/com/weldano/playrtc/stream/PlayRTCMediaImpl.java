/*
 * Holds one MediaStream and at most one attached renderer, moving the attachment when a new
 * renderer is set.
 */
package com.weldano.playrtc.stream;

import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;

/**
 * <p>MediaStream 하나를 감싸는 PlayRTCMedia. 렌더러는 스트림의 첫 영상 트랙에 붙습니다.</p>
 */
public final class PlayRTCMediaImpl implements PlayRTCMedia {
    private final MediaStream stream;
    private final MediaSource source;
    /**
     * The renderer last attached to the first video track, remembered so it can be removed before
     * another one is attached.
     */
    private VideoRenderer renderer = null;

    public PlayRTCMediaImpl(MediaStream stream, MediaSource source) {
        this.stream = stream;
        this.source = source;
    }

    public MediaStream getStream() {
        return stream;
    }

    @Override
    public MediaSource getSourceType() {
        return source;
    }

    @Override
    public synchronized void setVideoRenderer(VideoRenderer renderer) {
        // When the stream has no video track the call is ignored entirely, and the remembered
        // renderer stays unchanged.
        if (stream.videoTracks.isEmpty()) {
            return;
        }
        // Detaching first keeps the track from feeding two renderers at once.
        if (this.renderer != null) {
            stream.videoTracks.getFirst().removeRenderer(this.renderer);
        }
        this.renderer = renderer;
        if (renderer != null) {
            stream.videoTracks.getFirst().addRenderer(renderer);
        }
    }
}
