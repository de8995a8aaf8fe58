/*
 * An event value holding a swipe state code and an optional x position. isOpen() is true only for
 * STATE_OPENED.
 */
package com.jalribex.achat.event;

public class SwipeOpenEvent {
    public static final int LOCATION_OPEN = 1;
    public static final int LOCATION_CLOSE = 2;
    public static final int LOCATION_ZERO = 3;
    public static final int STATE_START_OPEN = 0;
    public static final int STATE_OPENED = 1;
    public static final int STATE_CLOSED = 2;
    public static final int STATE_FORCE_CLOSE = 3;
    public static final int STATE_UPDATE = 4;
    private int state;
    private int xLoacation;

    /**
     * With this constructor xLoacation stays at its default of 0.
     */
    public SwipeOpenEvent(int state) {
        this.state = state;
    }

    public SwipeOpenEvent(int state, int xLoacation) {
        this.state = state;
        this.xLoacation = xLoacation;
    }

    public boolean isOpen() {
        return state == STATE_OPENED;
    }

    public int getState() {
        return state;
    }

    public int getXLoacation() {
        return xLoacation;
    }
}
