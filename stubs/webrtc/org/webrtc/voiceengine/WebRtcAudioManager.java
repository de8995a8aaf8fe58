// Stand-in for org.webrtc.voiceengine.WebRtcAudioManager of the native WebRTC engine, which cannot
// load in a desktop JVM: there is no OpenSL ES here, so the device setting is only kept.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {
    private static boolean blacklistDeviceForOpenSLESUsage = false;

    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
