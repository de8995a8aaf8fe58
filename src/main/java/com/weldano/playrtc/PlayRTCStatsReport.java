/*
 * Read-only view of one statistics sample: candidates, codecs, frame sizes and rates, bandwidth,
 * round-trip time, and rated loss values, each rating paired with the number it came from.
 */
package com.weldano.playrtc;

/**
 * <p>startStatsReport 로 주기적으로 전달되는 P2P 통계.</p>
 */
public interface PlayRTCStatsReport {

    /**
     * 등급(level)과 그 근거가 된 값.
     */
    interface RatingValue {
        /**
         * The level is a small integer band and getValue is the measured number behind it.
         */
        int getLevel();

        float getValue();
    }

    /**
     * The chosen local and remote candidates, given as text.
     */
    String getLocalCandidate();

    String getRemoteCandidate();

    String getLocalVideoCodec();

    String getLocalAudioCodec();

    String getRemoteVideoCodec();

    String getRemoteAudioCodec();

    int getLocalFrameWidth();

    int getLocalFrameHeight();

    int getRemoteFrameWidth();

    int getRemoteFrameHeight();

    int getLocalFrameRate();

    int getRemoteFrameRate();

    int getAvailableSendBandwidth();

    int getAvailableReceiveBandwidth();

    /**
     * getRtt gives the raw number, and getRttRating gives that number with its level.
     */
    int getRtt();

    RatingValue getRttRating();

    RatingValue getFractionRating();

    /**
     * Loss is rated per direction and per media type, four values in all.
     */
    RatingValue getLocalAudioFractionLost();

    RatingValue getLocalVideoFractionLost();

    RatingValue getRemoteAudioFractionLost();

    RatingValue getRemoteVideoFractionLost();
}
