/*
 * Background service with no binding that exists only to notice when the task is removed and set
 * the shared end flag before stopping itself.
 */
package com.jalribex.achat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalribex.achat.util.Constants;

/**
 * Runs while the app runs; when the user swipes the app away it marks the app as ended, as the
 * app's own exit paths do before they stop this service.
 */
public class AppStateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the process, the service is not recreated on its
        // own.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Constants.IS_APPLICATION_END = true;
        // The task is already gone, so the service stops itself instead of lingering with nothing
        // to watch.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null refuses binding; the service is only started, never bound.
        return null;
    }
}
