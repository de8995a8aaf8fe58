package com.weldano.playrtc.renderer;

import android.graphics.Bitmap;

import com.weldano.playrtc.util.ui.PlayRTCVideoView;

/**
 * <p>한 PlayRTCVideoView 의 렌더링 세션. VideoSession$6 과 $7 이 이 세션의 Runnable 입니다.</p>
 */
public class VideoSession {

    /**
     * Receives one snapshot of the rendered video.
     */
    public interface SnapshotObserver {
        void onSnapshotImage(Bitmap image);
    }

    SnapshotObserver snapshotObserver = null;
    PlayRTCVideoView videoView = null;

    /** Called once the snapshot is handed over: a snapshot request is answered once. */
    static void access$6600(VideoSession session) {
        session.snapshotObserver = null;
    }
}
