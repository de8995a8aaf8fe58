/*
 * Per-session container that the session's components share: the configuration, the current
 * network type, device environment info and the camera and audio sources. It also builds static
 * five-level rating bands for video and audio packet loss once per class load, and exposes static
 * device facts read from Build.
 */
package com.weldano.playrtc;

import android.content.Context;
import android.os.Build;

import com.weldano.playrtc.config.impl.PlayRTCConfigImpl;

import java.util.ArrayList;

import org.webrtc.AudioSource;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoSource;

/**
 * <p>한 PlayRTC 세션의 설정, 네트워크 종류, 환경 정보와 로컬 미디어 소스를 모든 구성 요소가 공유합니다.</p>
 */
public final class PlayRTCClient {
    /**
     * Static, so one set of bands is shared by every client in the process.
     */
    private static final ArrayList<RatingThreshold> videoThresholds = new ArrayList<RatingThreshold>();
    private static final ArrayList<RatingThreshold> audioThresholds = new ArrayList<RatingThreshold>();

    static {
        // fraction lost is on a 0-255 scale: the fewer lost, the higher the level
        float[] video = {0f, 5f, 15f, 40f, 80f, 255f};
        // Audio bands are narrower than video ones, so the same loss rates audio lower.
        float[] audio = {0f, 3f, 10f, 25f, 50f, 255f};
        // Five bands from six bounds: i = 0 gives video level 5 for 0 to 5, and i = 4 gives level
        // 1 for 80 to 255.
        for (int i = 0; i < 5; i++) {
            videoThresholds.add(new RatingThreshold(5 - i, video[i], video[i + 1]));
            // Neighbouring bands share an endpoint, for example audio 3 ends level 5 and starts
            // level 4.
            audioThresholds.add(new RatingThreshold(5 - i, audio[i], audio[i + 1]));
        }
    }

    /**
     * All null or empty until the session sets them.
     */
    private PlayRTCConfigImpl config = null;
    private String networkType = "";
    private SDKEnvInfo envInfo = null;
    private CameraVideoCapturer videoCapturer = null;
    private VideoSource videoSource = null;
    private AudioSource audioSource = null;

    public PlayRTCClient() {
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getUserAgent() {
        // Built from the OS release and device model on each call.
        return "PlayRTC/2.2.9 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static ArrayList<RatingThreshold> getVideoThresholds() {
        // Returns the shared list itself, so any change a caller makes alters ratings for every
        // client.
        return videoThresholds;
    }

    public static ArrayList<RatingThreshold> getAudioThresholds() {
        return audioThresholds;
    }

    public void setConfig(PlayRTCConfigImpl config) {
        this.config = config;
    }

    public PlayRTCConfigImpl getConfig() {
        return config;
    }

    public Context getContext() {
        // Null until setConfig has run, rather than throwing.
        return config == null ? null : config.getAndroidContext();
    }

    public boolean isDebugMode() {
        // Always false, so anything guarded by debug mode never runs.
        return false;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setEnvInfo(SDKEnvInfo envInfo) {
        this.envInfo = envInfo;
    }

    public SDKEnvInfo getEnvInfo() {
        return envInfo;
    }

    public void setVideoCapturer(CameraVideoCapturer videoCapturer) {
        this.videoCapturer = videoCapturer;
    }

    public CameraVideoCapturer getVideoCapturer() {
        return videoCapturer;
    }

    public void setVideoSource(VideoSource videoSource) {
        this.videoSource = videoSource;
    }

    public void setAudioSource(AudioSource audioSource) {
        this.audioSource = audioSource;
    }
}
