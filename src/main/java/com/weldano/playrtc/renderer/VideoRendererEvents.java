/*
 * Forwards WebRTC renderer callbacks to a VideoRendererObserver and logs each callback first. The
 * observer can be set or replaced at any time; events that arrive while it is null are logged and
 * then dropped. The view given at construction is passed along with resolution changes.
 */
package com.weldano.playrtc.renderer;

import com.weldano.playrtc.util.log.Logger;
import com.weldano.playrtc.util.ui.PlayRTCVideoView;

import org.webrtc.RendererCommon;

/**
 * RendererEvents 이벤트를 PlayRTCVideoView 의 VideoRendererObserver 로 전달하는 클래스
 */
public class VideoRendererEvents implements RendererCommon.RendererEvents {
	private final static String TAG = VideoRendererEvents.class.getSimpleName();
	/**
	 * Stays null until setVideoRendererObserver is called, so early events reach only the log.
	 */
	private PlayRTCVideoView.VideoRendererObserver observer = null;
	private PlayRTCVideoView videoView = null;
	
	public VideoRendererEvents(PlayRTCVideoView videoView) {
		this.videoView = videoView;
	}
	
	public final void setVideoRendererObserver(PlayRTCVideoView.VideoRendererObserver observer) {
		this.observer = observer;
	}

	@Override
	public void onFirstFrameRendered() {
		Logger.logDebug(TAG, "onRenderedFirstFrame...");

		if (observer != null) {
			observer.onFirstFrameRendered();
		}
	}

	@Override
	public void onFrameResolutionChanged(int width, int height, int frameRotation) {
		Logger.log((byte) 3, TAG, "onChangedFrameResolution  %d x %d with rotation %d", width, height, frameRotation);

		if (observer != null) {
			// The stored view is added so the observer knows which view's frame size changed.
			observer.onFrameResolutionChanged(videoView, width, height, frameRotation);
		}
	}
}
