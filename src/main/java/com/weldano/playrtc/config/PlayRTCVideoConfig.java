/*
 * Declares the video settings a caller may change: video on or off, camera facing, preferred
 * codec, and the largest and smallest frame sizes.
 */
package com.weldano.playrtc.config;

/**
 * <p>영상 설정.</p>
 */
public abstract class PlayRTCVideoConfig {
    public enum CameraType { Front, Back }

    public enum VideoCodec { VP8, VP9, H264 }

    public abstract void setEnable(boolean enable);

    public abstract void setCameraType(CameraType cameraType);

    public abstract void setPreferCodec(VideoCodec codec);

    public abstract void setMaxFrameSize(int width, int height);

    public abstract void setMinFrameSize(int width, int height);
}
