// Stand-in for org.webrtc.Camera1Enumerator of the native WebRTC engine: one front camera, "0",
// with the common capture sizes.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class Camera1Enumerator implements CameraEnumerator {
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        // A single camera named "0"; the real enumerator names each device camera by its index,
        // facing and orientation.
        return new String[]{"0"};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return "0".equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return false;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(deviceName, eventsHandler);
    }

    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        if (!"0".equals(deviceName)) {
            throw new IllegalArgumentException("No such camera: " + deviceName);
        }
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<CameraEnumerationAndroid.CaptureFormat>();
        formats.add(new CameraEnumerationAndroid.CaptureFormat(320, 240));
        formats.add(new CameraEnumerationAndroid.CaptureFormat(640, 480));
        formats.add(new CameraEnumerationAndroid.CaptureFormat(1280, 720));
        return formats;
    }
}
