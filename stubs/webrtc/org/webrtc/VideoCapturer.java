// Stand-in for org.webrtc.VideoCapturer of the native WebRTC engine.
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void dispose();
}
