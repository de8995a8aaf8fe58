// Stand-in for org.webrtc.Camera2Enumerator of the native WebRTC engine: this host has no Camera2
// support, so callers fall back to Camera1Enumerator.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator extends Camera1Enumerator {
    public Camera2Enumerator(Context context) {
        super(true);
    }

    public static boolean isSupported(Context context) {
        // Always false in this stub, so Camera2 is never chosen, unlike the real check of the
        // device's camera hardware.
        return false;
    }
}
