// Stand-in for org.webrtc.CameraEnumerationAndroid of the native WebRTC engine.
package org.webrtc;

public class CameraEnumerationAndroid {
    /**
     * Only a size in this stub; the real capture format also holds a frame-rate range.
     */
    public static class CaptureFormat {
        public final int width;
        public final int height;

        public CaptureFormat(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
