package com.weldano.playrtc.util.ui;

import android.content.Context;
import android.view.SurfaceView;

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

    public PlayRTCVideoView(Context context) {
        super(context);
    }
}
