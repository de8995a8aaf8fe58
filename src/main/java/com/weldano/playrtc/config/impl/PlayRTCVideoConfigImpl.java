/*
 * Stores the video choices made through the abstract setters, with defaults of front camera, VP8,
 * 640x480 for both the minimum and maximum size, and 15 to 30 fps. It adds a mutable camera
 * rotation that the connector keeps in step with the capturer. Aspect ratios are derived from the
 * two stored sizes.
 */
package com.weldano.playrtc.config.impl;

import com.weldano.playrtc.config.PlayRTCVideoConfig;

public final class PlayRTCVideoConfigImpl extends PlayRTCVideoConfig {
    private boolean enabled = true;
    private CameraType cameraType = CameraType.Front;
    private VideoCodec videoCodec = VideoCodec.VP8;
    private int maxWidth = 640;
    private int maxHeight = 480;
    private int minWidth = 640;
    private int minHeight = 480;
    /**
     * Frame rates have no setter, so they stay at 15 and 30.
     */
    private int minFrameRate = 15;
    private int maxFrameRate = 30;
    private int cameraRotation = 0;

    @Override
    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    @Override
    public void setPreferCodec(VideoCodec codec) {
        this.videoCodec = codec;
    }

    @Override
    public void setMaxFrameSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
    }

    @Override
    public void setMinFrameSize(int width, int height) {
        // Nothing checks that the minimum is at most the maximum, or that either value is
        // positive.
        this.minWidth = width;
        this.minHeight = height;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public VideoCodec getVideoCodec() {
        return videoCodec;
    }

    /** The capture size is the largest frame size asked for. */
    public int getWidth() {
        return maxWidth;
    }

    public int getHeight() {
        return maxHeight;
    }

    public int getMaxFrameRate() {
        return maxFrameRate;
    }

    public int getMinFrameRate() {
        return minFrameRate;
    }

    public int getCameraRotation() {
        return cameraRotation;
    }

    public void setCameraRotation(int cameraRotation) {
        this.cameraRotation = cameraRotation;
    }

    /**
     * Uses float division, so the defaults give 640/480, about 1.333; a zero height yields
     * Infinity or NaN rather than an exception.
     */
    public float getMinAspectRatio() {
        return (float) minWidth / minHeight;
    }

    public float getMaxAspectRatio() {
        return (float) maxWidth / maxHeight;
    }
}
