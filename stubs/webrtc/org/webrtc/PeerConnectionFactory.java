// Stand-in for org.webrtc.PeerConnectionFactory of the native WebRTC engine, which cannot load in
// a desktop JVM: it makes the stand-in media objects and peer connections of this folder.
package org.webrtc;

public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
    }

    private static String fieldTrials = "";
    private final Options options;
    private boolean disposed = false;

    /**
     * The options are only stored; networkIgnoreMask hides no network here, unlike in the real
     * factory.
     */
    public PeerConnectionFactory(Options options) {
        this.options = options;
    }

    public static void initializeFieldTrials(String fieldTrialsInitString) {
        fieldTrials = fieldTrialsInitString;
    }

    public static void initializeInternalTracer() {
    }

    public static void shutdownInternalTracer() {
    }

    /**
     * Only reports whether a context was given; nothing is set up, while the real call initialises
     * the native audio and video engine.
     */
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio, boolean initializeVideo,
                                                   boolean videoHwAcceleration) {
        return context != null;
    }

    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        VideoSource source = new VideoSource();
        if (capturer instanceof CameraCapturer) {
            ((CameraCapturer) capturer).source = source;
        }
        return source;
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    /**
     * The source is ignored in this stub.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        return disposed ? null : new PeerConnection(rtcConfig, observer);
    }

    public void dispose() {
        disposed = true;
    }
}
