// Stand-in for org.webrtc.RendererCommon of the native WebRTC engine: the renderer events a video
// view reports.
package org.webrtc;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
