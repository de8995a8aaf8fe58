/*
 * Each frame is released as soon as its rotated size and rotation are read, so nothing here draws
 * pixels, and only a change of size causes work. That work is posted to the view with
 * videoView.post, so it runs on the view's thread in posting order, and layout is requested only
 * after the size events. A snapshot is answered at most once, because SnapshotHandOver drops the
 * observer after calling it. clear resets the size so the next frame counts as first again.
 */
package com.weldano.playrtc.renderer;

import android.graphics.Bitmap;

import com.weldano.playrtc.util.ui.PlayRTCVideoView;

import org.webrtc.VideoRenderer;

/**
 * <p>한 PlayRTCVideoView 의 렌더링 세션. SnapshotHandOver 와 LayoutRequest 가 이 세션의 Runnable 입니다.</p>
 * Takes the frames a video track hands over on its own thread, keeps the frame size, and reports
 * the first frame and each change of size to the view's events on the view's thread.
 */
public class VideoSession implements VideoRenderer.Callbacks {

    /**
     * Receives one snapshot of the rendered video.
     */
    public interface SnapshotObserver {
        void onSnapshotImage(Bitmap image);
    }

    /**
     * SnapshotHandOver calls this without a null check, so it must be set before a handover is
     * posted.
     */
    SnapshotObserver snapshotObserver = null;
    PlayRTCVideoView videoView = null;
    private final VideoRendererEvents events;
    /**
     * volatile so that a clear from another thread is seen by the next renderFrame on the track's
     * thread.
     */
    private volatile int frameWidth = 0;
    private volatile int frameHeight = 0;

    public VideoSession(PlayRTCVideoView videoView, VideoRendererEvents events) {
        this.videoView = videoView;
        this.events = events;
    }

    /** Called once the snapshot is handed over: a snapshot request is answered once. */
    static void forgetSnapshotObserver(VideoSession session) {
        session.snapshotObserver = null;
    }

    static final class SnapshotHandOver implements Runnable {
        private final Bitmap bitmap;
        final VideoSession session;

        SnapshotHandOver(VideoSession session, Bitmap bitmap) {
            this.session = session;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Hands the captured bitmap to the snapshot observer before the follow-up session call.
            this.session.snapshotObserver.onSnapshotImage(this.bitmap);
            VideoSession.forgetSnapshotObserver(this.session);
        }
    }

    static final class LayoutRequest implements Runnable {
        final VideoSession session;

        LayoutRequest(VideoSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            // Wrapped in a Runnable so the layout request can run on the thread that owns the view.
            this.session.videoView.requestLayout();
        }
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        final int width = frame.rotatedWidth();
        final int height = frame.rotatedHeight();
        final int rotation = frame.rotationDegree;
        // Handed back to the renderer right after reading its size, since only the dimensions are
        // used. The frame must not be touched after this point.
        VideoRenderer.renderFrameDone(frame);
        // An unchanged size produces no events: a 640x480 stream reports once, and reports again
        // only if it becomes 480x640 after a rotation.
        if (width == frameWidth && height == frameHeight) {
            return;
        }
        // A width of 0 means no frame has been seen since construction or the last clear.
        final boolean first = frameWidth == 0;
        frameWidth = width;
        frameHeight = height;
        // width, height, rotation and first are final locals, so the posted task reports this
        // frame's values even if later frames change the fields first.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                if (first) {
                    videoView.setBackground(null); // the video shows through
                    events.onFirstFrameRendered();
                }
                events.onFrameResolutionChanged(width, height, rotation);
            }
        });
        // Posted after the size task, so layout runs once the events have seen the new size.
        videoView.post(new LayoutRequest(this));
    }

    /** Forgets the stream's frames: the next frame is a first frame again. */
    public void clear() {
        // The next frame of any size, including the previous size, is then reported as first, and
        // the view background is cleared again.
        frameWidth = 0;
        frameHeight = 0;
    }
}
