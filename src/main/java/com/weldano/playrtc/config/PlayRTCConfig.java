/*
 * Holds one public field per settings section, null until a subclass fills it, plus the Android
 * context and project id setters; PlayRTCConfigImpl supplies every section.
 */
package com.weldano.playrtc.config;

import android.content.Context;

/**
 * <p>PlayRTC 설정. PlayRTCFactory.createConfig() 로 생성합니다.</p>
 */
public abstract class PlayRTCConfig {
    public PlayRTCAudioConfig audio = null;
    public PlayRTCVideoConfig video = null;
    public PlayRTCDataConfig data = null;
    public PlayRTCBandWidthConfig bandwidth = null;
    public PlayRTCLogConfig log = null;
    public PlayRTCICEServerConfig iceServers = null;

    public abstract void setAndroidContext(Context context);

    public abstract void setProjectId(String projectId);
}
