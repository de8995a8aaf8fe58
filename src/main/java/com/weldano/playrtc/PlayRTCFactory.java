/*
 * Static entry points that hand out the public interfaces while the implementation classes stay
 * behind them.
 */
package com.weldano.playrtc;

import com.weldano.playrtc.config.PlayRTCConfig;
import com.weldano.playrtc.config.impl.PlayRTCConfigImpl;
import com.weldano.playrtc.exception.RequiredParameterMissingException;
import com.weldano.playrtc.exception.UnsupportedPlatformVersionException;
import com.weldano.playrtc.observer.PlayRTCObserver;

/**
 * <p>PlayRTC 인스턴스와 설정 객체를 생성합니다.</p>
 */
public final class PlayRTCFactory {

    public static PlayRTC createPlayRTC(PlayRTCConfig config, PlayRTCObserver observer)
            throws UnsupportedPlatformVersionException, RequiredParameterMissingException {
        // Delegates to PlayRTCImpl.create; an unsupported platform or a missing config or observer
        // is reported as a checked exception.
        return PlayRTCImpl.create(config, observer);
    }

    public static PlayRTCConfig createConfig() {
        // Returns PlayRTCConfigImpl.getDefault typed as the public interface.
        return PlayRTCConfigImpl.getDefault();
    }
}
