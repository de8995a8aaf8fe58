package com.weldano.playrtc.config;

/**
 * <p>PlayRTCConfig 의 Data 설정. 구현은 config.impl 에 있습니다.</p>
 */
public abstract class PlayRTCDataConfig {
}
