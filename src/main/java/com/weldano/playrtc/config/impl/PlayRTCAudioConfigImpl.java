/*
 * Stores the audio choices made through the abstract setters, starting from audio on, audio
 * manager off and ISAC, and exposes them through getters for the code that builds the session.
 */
package com.weldano.playrtc.config.impl;

import com.weldano.playrtc.config.PlayRTCAudioConfig;

public final class PlayRTCAudioConfigImpl extends PlayRTCAudioConfig {
    private boolean enabled = true;
    private boolean audioManagerEnabled = false;
    private AudioCodec audioCodec = AudioCodec.ISAC;
    /**
     * Fixed at 32 with no setter here; PlayRTCBandWidthConfigImpl keeps its own audio bitrate with
     * the same default.
     */
    private int bandwidth = 32;

    @Override
    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public void setAudioManagerEnable(boolean enable) {
        this.audioManagerEnabled = enable;
    }

    @Override
    public void setPreferCodec(AudioCodec codec) {
        this.audioCodec = codec;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAudioManagerEnabled() {
        return audioManagerEnabled;
    }

    public AudioCodec getAudioCodec() {
        return audioCodec;
    }

    /** kbps of the audio b=AS line. */
    public int getBandwidth() {
        return bandwidth;
    }

    /**
     * The four processing flags below always return true, and nothing here changes them.
     */
    public boolean getEchoCancellation() {
        return true;
    }

    public boolean getAutoGainControl() {
        return true;
    }

    public boolean getNoiseSuppression() {
        return true;
    }

    public boolean getHighpassFilter() {
        return true;
    }
}
