/*
 * Sets up the WebRTC peer-connection factory and builds a session's local camera and microphone
 * stream. initialize must succeed first, because createLocalMediaStream and createPeerConnection
 * use the static factory, which every instance shares along with the initialized flag; only the
 * EGL context belongs to an instance. createLocalMediaStream reads the session's video and audio
 * config, picks a camera, requires an exact resolution match, starts capture, adds tracks, stores
 * the capturer and sources on the session and reports through FactoryListener. dispose releases
 * the shared factory, this instance's EGL context and the internal tracer.
 */
package com.weldano.playrtc.webrtc;

import android.content.Context;
import android.widget.Toast;

import com.weldano.playrtc.PlayRTCClient;
import com.weldano.playrtc.config.PlayRTCVideoConfig;
import com.weldano.playrtc.config.impl.PlayRTCAudioConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCVideoConfigImpl;
import com.weldano.playrtc.util.android.ThreadUtils;
import com.weldano.playrtc.util.log.Logger;
import com.weldano.playrtc.peer.WebRTCPeer;

import java.util.List;

import org.webrtc.AudioSource;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraCapturer;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioManager;

public class WebRTCFactory {

    private final static String TAG = "WebRTCFactory";

    /**
     * Stream label, and prefix for track ids: the video track becomes "ARDAMSv0" and the audio
     * track "ARDAMSa0".
     */
    protected final static String MEDIA_LABEL = "ARDAMS";

    /**
     * onError runs on the main thread through ThreadUtils, with codes 1 to 3 as in
     * createLocalMediaStream. onStreamReady runs directly on whatever thread called
     * createLocalMediaStream.
     */
    public interface FactoryListener {
        void onError(int error);

        void onStreamReady(MediaStream stream);
    }

    /**
     * Static, so after one instance creates it, later initialize calls on any instance reuse it
     * until dispose sets it back to null.
     */
    protected static PeerConnectionFactory factory = null;
    protected static boolean initialized = false;

    /**
     * Per instance, unlike the factory; its context is used for video hardware acceleration and is
     * returned to callers.
     */
    protected EglBase eglBase = null;

    /**
     * The field initializer has just set eglBase to null, so every construction creates a fresh
     * EGL context.
     */
    protected WebRTCFactory() {
        if (null == eglBase) {
            eglBase = EglBase.create();
        }
    }

    /**
     * Runs global setup only while initialized is false. If initializeAndroidGlobals returns
     * false, initialized stays false and the next call repeats the global setup, but the factory
     * is still built only once thanks to the null check. Returns true only when both the globals
     * and the factory are ready.
     */
    public boolean initialize(PlayRTCClient session) {
        if( initialized == false ) {

            PeerConnectionFactory.initializeFieldTrials("");
            Logger.debug(TAG, "Allow OpenSL ES audio if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false);

            PeerConnectionFactory.initializeInternalTracer();
            session.getConfig();
            boolean isInitialized = PeerConnectionFactory.initializeAndroidGlobals(
                    session.getContext(), true, true, true);
            Logger.log((byte)3, TAG, "initializeAndroidGlobals vp8_hw_acceleration[%s] = [%s]",
                    new Object[] {
                            "true",
                            isInitialized + ""
                    });
            initialized = isInitialized;

            if (null == factory) {
                PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                options.networkIgnoreMask = 16;
                factory = new PeerConnectionFactory(options);
            }
        }
        // A factory left over from an earlier attempt does not count as success while initialized
        // is false.
        return (initialized == true && null != factory);
    }

    /**
     * Only builds the peer object; it neither checks nor uses the factory.
     */
    public static WebRTCPeer create(PlayRTCClient session, String id, WebRTCPeer.PeerType type) {
        return new WebRTCPeer(session, id, type);
    }

    /**
     * Clearing the static factory affects every instance, and resetting initialized makes the next
     * initialize redo the global setup. The tracer is shut down even when no factory existed.
     */
    public void dispose() {
        Logger.debug(TAG, "dispose....factory="+factory);
        if (null != factory) {
            Logger.debug(TAG, "dispose.... Factory dispose...");
            factory.dispose();
            factory = null;
            initialized = false;
        }

        if ( null != eglBase ) {
            Logger.debug(TAG, "dispose.... RenderEGLContext.release()");
            eglBase.release();
            eglBase = null;
        }
        PeerConnectionFactory.shutdownInternalTracer();
    }

    public final EglBase.Context getEglBaseContext() {
        // Returns null once dispose has released the context.
        return null != eglBase ? eglBase.getEglBaseContext() : null;
    }

    /**
     * Requires a successful initialize, since factory is dereferenced without a null check. The
     * stream is always returned, even after a video error. Video errors return before the audio
     * block runs, so such a stream has no audio track and onStreamReady is not called.
     */
    public final MediaStream createLocalMediaStream(final PlayRTCClient session,
            final FactoryListener listener) {
        Logger.debug(TAG, "createLocalMediaStream...");
        PlayRTCVideoConfigImpl videoConfig;
        videoConfig = (PlayRTCVideoConfigImpl) session.getConfig().video;
        long startTime = System.currentTimeMillis();
        MediaStream stream = factory.createLocalMediaStream(MEDIA_LABEL);
        if( isMediaEnabled(session, 0) == true) {
            Logger.debug(TAG, "VideoTrack...");
            CameraVideoCapturer capturer;
            EglBase.Context context = getEglBaseContext();
            // The same EGL context serves both encoder and decoder acceleration.
            factory.setVideoHwAccelerationOptions(context, context);

            // The count may come from the Camera2 enumerator while the capturer below always uses
            // Camera1.
            int numCam = countCameras(session.getContext());
            if( numCam == 0)
            {
                if (null != listener)
                    ThreadUtils.runOnMainThread(new Runnable() {
                        public void run() {
                            // no camera available
                            listener.onError(1);
                        }
                    });
                return stream;
            }

            session.getConfig();
            int width = videoConfig.getWidth();
            int height = videoConfig.getHeight();
            int fps = videoConfig.getMaxFrameRate();

            Camera2Enumerator.isSupported(session.getContext());
            // Camera1 enumerator with capture to texture enabled; a null result means no device
            // matched the requested facing.
            capturer = createCameraCapturer(new Camera1Enumerator(true),
                    videoConfig.getCameraType());

            if (capturer == null) {
                if (null != listener)
                    ThreadUtils.runOnMainThread(new Runnable() {
                        public void run() {
                            // no capturer for the requested camera
                            listener.onError(2);
                        }
                    });
                return stream;
            }

            // Rotation is set before capture starts so frames are produced with it from the start.
            capturer.setCameraRotation( videoConfig.getCameraRotation() );

            // The cast exposes the device name, which the format lookup needs.
            String cameraName = ((CameraCapturer) capturer).getCameraName();
            session.getContext();

            // Width and height must match a listed format exactly. With a config of 1280x720, a
            // camera listing 1280x720 passes, while one listing only 1280x960 and 640x480 gives
            // error 3. The capturer is disposed because nothing else will take it.
            if (!isFormatSupported(cameraName, width, height)) {
                capturer.dispose();
                if (null != listener)
                    ThreadUtils.runOnMainThread(new Runnable() {
                        public void run() {
                            // requested resolution not supported by the camera
                            listener.onError(3);
                        }
                    });
                return stream;
            }

            MediaConstraints videoConstraints = new MediaConstraints();
            addConstraint(videoConstraints, "mandatory", "minWidth", videoConfig
                    .getWidth() + "");
            addConstraint(videoConstraints, "mandatory", "maxWidth", videoConfig
                    .getWidth() + "");
            addConstraint(videoConstraints, "mandatory", "minHeight", videoConfig
                    .getHeight() + "");
            addConstraint(videoConstraints, "mandatory", "maxHeight", videoConfig
                    .getHeight() + "");
            addConstraint(videoConstraints, "mandatory", "minAspectRatio",
                    videoConfig.getMinAspectRatio() + "");
            addConstraint(videoConstraints, "mandatory", "maxAspectRatio",
                    videoConfig.getMaxAspectRatio() + "");
            addConstraint(videoConstraints, "mandatory", "minFrameRate",
                    videoConfig.getMinFrameRate() + "");
            addConstraint(videoConstraints, "mandatory", "maxFrameRate",
                    videoConfig.getMaxFrameRate() + "");

            // The source is bound to the capturer before startCapture, so captured frames have a
            // consumer.
            VideoSource videoSource = factory.createVideoSource(capturer);
            capturer.startCapture(width, height, fps);

            VideoTrack track = factory.createVideoTrack(MEDIA_LABEL + "v"
                    + 0, videoSource);
            stream.addTrack(track);

            // Stored on the session so it can reach the running capturer and source after this
            // method returns.
            session.setVideoCapturer(capturer);
            session.setVideoSource(videoSource);

        }

        if( isMediaEnabled(session, 1) == true )
        {
            Logger.debug(TAG, "AudioTrack...");
            // Each audio setting is turned into a string by concatenation and added as a mandatory
            // constraint, then passed to createAudioSource.
            PlayRTCAudioConfigImpl config = (PlayRTCAudioConfigImpl) session.getConfig().audio;
            MediaConstraints audioConstraints = new MediaConstraints();
            addConstraint(audioConstraints, "mandatory", "googEchoCancellation",
                    config.getEchoCancellation()+"");
            addConstraint(audioConstraints, "mandatory", "googAutoGainControl",
                    config.getAutoGainControl()+"");
            addConstraint(audioConstraints, "mandatory", "googNoiseSuppression",
                    config.getNoiseSuppression()+"");
            addConstraint(audioConstraints, "mandatory", "googHighpassFilter",
                    config.getHighpassFilter()+"");

            AudioSource audioSource = factory.createAudioSource(audioConstraints);
            stream.addTrack(factory.createAudioTrack(MEDIA_LABEL + "a" + 0,
                    audioSource));

            session.setAudioSource(audioSource);
        }

        // In debug mode the time spent building media, in milliseconds, is shown as a toast on the
        // main thread.
        if (session.isDebugMode()) {
            final long elapsedTime = System.currentTimeMillis() - startTime;
            ThreadUtils.runOnMainThread(new Runnable() {
                public void run() {
                    Toast.makeText(session.getContext(), "media elasedTime = " + elapsedTime, 1).show();
                }
            });
        }

        // Called only when at least one track was added; a stream with neither video nor audio is
        // returned silently.
        if (listener != null && (!stream.audioTracks.isEmpty() || !stream.videoTracks.isEmpty()))
            listener.onStreamReady(stream);

        return stream;

    }

    /**
     * A null value is dropped, and a type other than "mandatory" or "optional" adds nothing.
     */
    private static void addConstraint(MediaConstraints constraints, String type, String key,
            String value) {
        if (type.equals("mandatory")) {
            if (value != null) {
                constraints.mandatory.add(new MediaConstraints.KeyValuePair(key, value));
                return;
            }
        } else if (type.equals("optional") && value != null) {
            constraints.optional.add(new MediaConstraints.KeyValuePair(key, value));
        }
    }

    /**
     * Kind 0 reads the video config and kind 1 the audio config; any other kind gives false. The
     * casts assume the Impl config classes, so another implementation would throw
     * ClassCastException.
     */
    private static boolean isMediaEnabled(PlayRTCClient client, int kind) {

        if (kind == 0)
            return ((PlayRTCVideoConfigImpl) client.getConfig().video).isEnabled();
        else if (kind == 1)
            return ((PlayRTCAudioConfigImpl) client.getConfig().audio).isEnabled();
        return false;
    }

    /**
     * Lists formats through a Camera1 enumerator. An unknown device name raises
     * IllegalArgumentException, leaving formats null, so the answer is false. Only width and
     * height are compared, not frame rate.
     */
    private static boolean isFormatSupported(String cameraDeviceName, int width, int height) {

        List<CameraEnumerationAndroid.CaptureFormat> formats = null;
        Camera1Enumerator cameraEnumerator = null;

        cameraEnumerator = new Camera1Enumerator(true);

        try {
            formats = cameraEnumerator.getSupportedFormats(cameraDeviceName);
        } catch (IllegalArgumentException iae) {
        }

        if ((null == formats)) {
            return false;
        }

        boolean bFound = false;
        for (CameraEnumerationAndroid.CaptureFormat f : formats) {
            if (f.width == width && f.height == height) {
                bFound = true;
                break;
            }
        }

        if (!bFound) {
            return false;
        }
        return true;
    }

    /**
     * Only the requested facing is tried. A Front request takes the first front-facing device. A
     * Back request takes the first device that is not front-facing. When nothing matches, null is
     * returned, and there is no fallback to the other facing.
     */
    private CameraVideoCapturer createCameraCapturer(CameraEnumerator enumerator,
            PlayRTCVideoConfig.CameraType cameraFacing) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logger.debug(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)
                    && cameraFacing == PlayRTCVideoConfig.CameraType.Front) {
                Logger.debug(TAG, "Creating front facing camera capturer.");
                return enumerator.createCapturer(deviceName,
                        new CameraEventLogger());
            }
        }

        // Then a camera that is not front facing, when the back camera is requested
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)
                    && cameraFacing == PlayRTCVideoConfig.CameraType.Back) {
                Logger.debug(TAG, "Creating other camera capturer.");
                return enumerator.createCapturer(deviceName,
                        new CameraEventLogger());
            }
        }

        return null;
    }

    /**
     * Uses Camera2 when the device supports it, otherwise Camera1; a null name array counts as
     * zero cameras.
     */
    public static int countCameras(Context context) {
        String[] cameraDeviceNames = null;
        boolean isCamera20 = Camera2Enumerator.isSupported(context);
        CameraEnumerator fc = ((isCamera20) ? new Camera2Enumerator(context)
                : new Camera1Enumerator(true));
        cameraDeviceNames = fc.getDeviceNames();
        if (null == cameraDeviceNames) {
            return 0;
        }
        return cameraDeviceNames.length;
    }

    /**
     * Only logs camera events: errors at error level and everything else at debug level. It
     * changes no state and notifies no listener.
     */
    private final class CameraEventLogger implements CameraVideoCapturer.CameraEventsHandler {
        @Override
        public void onCameraError(java.lang.String errorDescription) {
            Logger.error(TAG, "VideoCapturerAndroid error " + errorDescription);
        }

        @Override
        public void onCameraDisconnected() {
            Logger.debug(TAG, "Camera Disconnected");
        }

        @Override
        public void onCameraFreezed(java.lang.String errorDescription) {
            Logger.debug(TAG, "CameraFreezed[" + errorDescription + "]");
        }

        @Override
        public void onCameraOpening(String cameraName) {
            Logger.debug(TAG, "CameraOpening id[" + cameraName + "]");
        }

        @Override
        public void onFirstFrameAvailable() {
            Logger.debug(TAG, "Camera FirstFrameAvailable");
        }

        @Override
        public void onCameraClosed() {
            Logger.debug(TAG, "Camera Closed");
        }
    }

    /**
     * Returns null before initialize or after dispose, when the shared factory is null.
     */
    public static PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints, PeerConnection.Observer observer )
    {
        return ( factory != null ? factory.createPeerConnection(rtcConfig, constraints, observer) : null );
    }

}
