/*
 * Wraps the system proximity sensor. start looks the sensor up once and registers for updates,
 * each reading updates the cached near flag and then runs the callback, and stop unregisters.
 * isNear only reflects the last reading, so it is false before the first event arrives.
 */
package com.weldano.playrtc.util.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * <p>근접 센서의 상태(가까움/멀어짐)를 추적하고 바뀔 때마다 콜백을 실행합니다.</p>
 */
public final class ProximitySensor implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Runnable onSensorStateListener;
    private Sensor proximitySensor = null;
    private boolean lastStateReportIsNear = false;

    private ProximitySensor(Context context, Runnable sensorStateListener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.onSensorStateListener = sensorStateListener;
    }

    public static ProximitySensor create(Context context, Runnable sensorStateListener) {
        return new ProximitySensor(context, sensorStateListener);
    }

    /** Returns false when the device has no proximity sensor. */
    public boolean start() {
        if (sensorManager == null) {
            return false;
        }
        if (proximitySensor == null) {
            // Looked up once and cached, so repeated start calls reuse it.
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        if (proximitySensor == null) {
            return false;
        }
        // Readings arrive through onSensorChanged until stop is called.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        return true;
    }

    public void stop() {
        if (proximitySensor != null) {
            sensorManager.unregisterListener(this, proximitySensor);
        }
    }

    public boolean isNear() {
        return lastStateReportIsNear;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Near means a distance below the sensor's maximum range; e.g. with a maximum of 5, a
        // reading of 0 is near and a reading of 5 is far.
        lastStateReportIsNear = event.values[0] < proximitySensor.getMaximumRange();
        // Runs on every reading, even when the near state did not change.
        if (onSensorStateListener != null) {
            onSensorStateListener.run();
        }
    }
}
