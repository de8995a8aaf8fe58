/*
 * Provides a SurfaceView that owns the renderer a media stream draws into. initRenderer builds a
 * VideoSession on this view and wraps it in a VideoRenderer, which callers then pass to
 * PlayRTCMedia.setVideoRenderer. rendererEvents links renderer callbacks back to this view. The
 * stored colour is applied at init and on every clear.
 */
package com.weldano.playrtc.util.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;

import com.weldano.playrtc.renderer.VideoRendererEvents;
import com.weldano.playrtc.renderer.VideoSession;

import org.webrtc.VideoRenderer;

/**
 * <p>PlayRTCMedia 의 영상을 출력하는 뷰.</p>
 * No picture is drawn (the renderer is not rebuilt): while a stream's frames arrive the view shows
 * no background; cleared, it shows its background colour.
 */
public class PlayRTCVideoView extends SurfaceView {

    /**
     * Receives the renderer's events for this view.
     */
    public interface VideoRendererObserver {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(PlayRTCVideoView view, int width, int height, int rotation);
    }

    private VideoRenderer renderer = null;
    private VideoSession session = null;
    private final VideoRendererEvents rendererEvents = new VideoRendererEvents(this);
    /**
     * Applied only by initRenderer or bgClearColor, so setBgClearColor alone does not repaint.
     */
    private int bgColor = Color.BLACK;

    public PlayRTCVideoView(Context context) {
        super(context);
    }

    /** Makes the renderer a media stream hands its frames to, and clears the view to its colour. */
    public void initRenderer() {
        // Must run before getVideoRenderer returns anything but null.
        session = new VideoSession(this, rendererEvents);
        renderer = new VideoRenderer(session);
        setBackgroundColor(bgColor);
    }

    public VideoRenderer getVideoRenderer() {
        return renderer;
    }

    public void setBgClearColor(int red, int green, int blue, int alpha) {
        bgColor = Color.argb(alpha, red, green, blue);
    }

    /** Clears the view to its background colour, as when its stream has gone. */
    public void bgClearColor() {
        // Before initRenderer there is no session, so only the background colour is set.
        if (session != null) session.clear();
        setBackgroundColor(bgColor);
    }

    public void release() {
        // The session is kept, so bgClearColor can still clear it after release.
        if (renderer != null) renderer.dispose();
        renderer = null;
    }
}
