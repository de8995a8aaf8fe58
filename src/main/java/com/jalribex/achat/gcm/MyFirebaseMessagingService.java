/*
 * An Android Service that allows no binding and returns null from onBind.
 */
package com.jalribex.achat.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyFirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
