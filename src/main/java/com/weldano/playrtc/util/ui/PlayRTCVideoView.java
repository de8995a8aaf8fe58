package com.weldano.playrtc.util.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;

import org.webrtc.VideoRenderer;

/**
 * <p>PlayRTCMedia 의 영상을 출력하는 뷰.</p>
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
    private int bgColor = Color.BLACK;
    private int frameWidth = 0;
    private int frameHeight = 0;

    public PlayRTCVideoView(Context context) {
        super(context);
    }

    /** Makes the renderer a media stream hands its frames to; the view keeps the last frame's size. */
    public void initRenderer() {
        renderer = new VideoRenderer(new VideoRenderer.Callbacks() {
            @Override
            public void renderFrame(VideoRenderer.I420Frame frame) {
                frameWidth = frame.rotatedWidth();
                frameHeight = frame.rotatedHeight();
            }
        });
    }

    public VideoRenderer getVideoRenderer() {
        return renderer;
    }

    public void setBgClearColor(int red, int green, int blue, int alpha) {
        bgColor = Color.argb(alpha, red, green, blue);
    }

    /** Clears the view to its background colour, as when its stream has gone. */
    public void bgClearColor() {
        frameWidth = 0;
        frameHeight = 0;
        setBackgroundColor(bgColor);
    }

    public void release() {
        if (renderer != null) renderer.dispose();
        renderer = null;
    }
}
