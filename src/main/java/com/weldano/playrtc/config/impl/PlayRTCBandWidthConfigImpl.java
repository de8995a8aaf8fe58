/*
 * Keeps three bitrates of which only audio can be changed, so video stays 2500 and data 1638400,
 * in their own units, for every session.
 */
package com.weldano.playrtc.config.impl;

import com.weldano.playrtc.config.PlayRTCBandWidthConfig;

/**
 * b=AS values of the SDP: video and audio in kbps, data in bps.
 */
public final class PlayRTCBandWidthConfigImpl extends PlayRTCBandWidthConfig {
    private int videoBitrate = 2500;
    private int audioBitrate = 32;
    private int dataBitrate = 1638400;

    /**
     * No range check: any int, including zero or a negative value, is stored as given.
     */
    public void setAudioBandwidth(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getDataBitrate() {
        return dataBitrate;
    }
}
