/*
 * Single-method callback that is handed one stats report per call.
 */
package com.weldano.playrtc.observer;

import com.weldano.playrtc.PlayRTCStatsReport;

public interface PlayRTCStatsReportObserver {
    void onStatsReport(PlayRTCStatsReport report);
}
