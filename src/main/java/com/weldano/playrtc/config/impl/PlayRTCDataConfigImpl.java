/*
 * Holds a single switch, with data channels on by default, which the connector reads each time it
 * creates a peer connection.
 */
package com.weldano.playrtc.config.impl;

import com.weldano.playrtc.config.PlayRTCDataConfig;

public final class PlayRTCDataConfigImpl extends PlayRTCDataConfig {
    private boolean enabled = true;

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
