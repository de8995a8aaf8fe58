// Stand-in for org.webrtc.StatsObserver of the native WebRTC engine.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
