/*
 * Immutable band: a level with its lower and upper bounds, all fixed when constructed.
 */
package com.weldano.playrtc;

/**
 * <p>통계 값의 구간(양끝 포함)과 그 구간의 등급.</p>
 */
public final class RatingThreshold {
    private final int level;
    private final float lowerBound;
    private final float upperBound;

    /**
     * Bounds are not checked, so a lower bound above the upper is accepted as given.
     */
    public RatingThreshold(int level, float lowerBound, float upperBound) {
        this.level = level;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public int getLevel() {
        return level;
    }

    public float getLowerBound() {
        return lowerBound;
    }

    public float getUpperBound() {
        return upperBound;
    }
}
