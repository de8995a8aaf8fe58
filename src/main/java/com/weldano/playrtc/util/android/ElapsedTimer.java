/*
 * Calls a callback once after a fixed 2 s delay or repeatedly at a fixed rate, and reports the
 * milliseconds since the last start. Each start first calls stop, then creates a fresh Timer and a
 * fresh wrapper task that delegates to run. stop cancels the timer and returns the elapsed time.
 */
package com.weldano.playrtc.util.android;

import java.util.Timer;
import java.util.TimerTask;

/**
 * TimerCallback을 이용한 타이머
 *
 */
public final class ElapsedTimer extends TimerTask {

    public interface TimerCallback {
        void onElapsed();
    }

    private Timer timer = null;
    private TimerCallback callback = null;
    private long startTime = 0L;
    /**
     * 1 while a Timer is scheduled, 0 otherwise.
     */
    private int running = 0;

    public ElapsedTimer() {

    }

    public final long stop() {
        // Measured before the reset. Before any start, startTime is 0, so the result equals the
        // current wall-clock milliseconds.
        long ellapsedTime = System.currentTimeMillis() - startTime;

        if (running == 1 && timer != null) {
            timer.cancel();
        }
        running = 0;
        startTime = 0L;
        return ellapsedTime;
    }

    public final void run() {
        if (callback != null) {
            System.currentTimeMillis();
            callback.onElapsed();
        }
    }

    public final void startRepeating(long delay, TimerCallback callback) {
       stop();
       this.timer = new Timer();
       this.callback = callback;
       this.startTime = System.currentTimeMillis();
       // delay is both the first wait and the period. For example, 500 ms fires callbacks at about
       // 500, 1000 and 1500 ms.
       this.timer.scheduleAtFixedRate(newTask(), delay, delay);
       this.running = 1;
    }

    public final void startOnce(TimerCallback callback) {
        stop();
        this.timer = new Timer();
        this.callback = callback;
        this.startTime = System.currentTimeMillis();
        this.timer.schedule(newTask(), 2000);
        this.running = 1;
    }

    /**
     * A TimerTask can be scheduled only once, so each start wraps run in a new task.
     */
    private TimerTask newTask() {
        return new TimerTask() {
            @Override
            public void run() {
                ElapsedTimer.this.run();
            }
        };
    }

}
