/*
 * Exposes a stream's origin, local or remote, and lets a caller choose where its video frames are
 * drawn.
 */
package com.weldano.playrtc.stream;

import org.webrtc.VideoRenderer;

/**
 * <p>로컬 또는 상대방의 미디어 스트림. 영상은 setVideoRenderer 로 지정한 렌더러로 출력됩니다.</p>
 */
public interface PlayRTCMedia {

    enum MediaSource { Local, Remote }

    MediaSource getSourceType();

    /** Frames of the stream's video track go to this renderer from now on; null detaches. */
    void setVideoRenderer(VideoRenderer renderer);
}
