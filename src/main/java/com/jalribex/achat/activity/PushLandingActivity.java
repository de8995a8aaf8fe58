/*
 * Routes a tapped notification. When the app-end flag is set, it restarts from the splash screen;
 * otherwise it forwards every extra to FragMainActivity and clears the activities above an
 * existing instance. In both cases this activity finishes at once.
 */
package com.jalribex.achat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalribex.achat.activity.join.SplashActivity;
import com.jalribex.achat.util.Constants;

/**
 * The target of a push notification: hands the push's extras to the main screen, which opens the
 * chat room of a chat push, or starts over from the splash when the app has been ended.
 */
public class PushLandingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.IS_APPLICATION_END) {
            // The notification's extras are not passed on in this branch.
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            Intent intent = new Intent(this, FragMainActivity.class);
            intent.putExtras(getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Finishing keeps this screenless activity out of the back stack.
        finish();
    }
}
