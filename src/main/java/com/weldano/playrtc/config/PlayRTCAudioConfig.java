/*
 * Declares the audio settings a caller may change: audio on or off, audio-manager use and the
 * preferred codec.
 */
package com.weldano.playrtc.config;

/**
 * <p>음성 설정.</p>
 */
public abstract class PlayRTCAudioConfig {
    public enum AudioCodec { ISAC, OPUS }

    public abstract void setEnable(boolean enable);

    public abstract void setAudioManagerEnable(boolean enable);

    public abstract void setPreferCodec(AudioCodec codec);
}
