/*
 * Drives GCMIntentService the way the messaging service hands on a push: the service is built with
 * an intent whose extras are the push payload, and the test then reads what it posted from the
 * shadowed NotificationManager. tap follows a notification's content intent into
 * PushLandingActivity, and Screens.next walks the screens that are started after it. Before each
 * test a new member from the local API server is written into SessionManager. The static Constants
 * flags that steer where a tap lands are also reset there.
 */
package com.jalribex.achat.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.jalribex.achat.Screens;
import com.jalribex.achat.activity.FragMainActivity;
import com.jalribex.achat.activity.PushLandingActivity;
import com.jalribex.achat.activity.achat.AChatDetailActivity;
import com.jalribex.achat.activity.join.SplashActivity;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.server.ApiServer;
import com.jalribex.achat.server.ServerCalls;
import com.jalribex.achat.util.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pushes delivered to GCMIntentService as the messaging service hands them on, and their notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Looked up again in every member() call from the current Robolectric application, so each
     * test reads its own shadowed manager.
     */
    private NotificationManager nm;

    @BeforeClass
    public static void startServer() {
        // Started once for the class, because member() calls the server before every test.
        ApiServer.start();
    }

    @Before
    public void member() {
        // A fresh account for every test, so no two tests share a session; its id, password and
        // token become the logged-in session.
        ServerCalls.Who w = ServerCalls.member();
        SessionManager.getInstance().setUserId(w.userId);
        SessionManager.getInstance().setUserPw(w.passwd);
        SessionManager.getInstance().setMemberToken(w.token);
        SessionManager.getInstance().setMemberLevel(1);
        // These statics outlive a test. The message test sets IS_APPLICATION_END to true, so
        // without this reset the next test's taps would route differently.
        Constants.IS_APPLICATION_END = false;
        Constants.FRAGMENT_POSITION = 0;
        nm = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * keyValues is read in pairs, key then value, and an odd count throws on keyValues[i + 1].
     * Every value goes in as a String extra, so numbers such as messageId "12" arrive as text.
     */
    private static void deliver(String action, String... keyValues) {
        Intent intent = new Intent(action);
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        // create() and then startCommand with flags 0 and startId 1 run the service lifecycle
        // synchronously, so its notification is posted by the time this returns.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /** Taps the notification: the landing screen it opens, and the screen that one starts. */
    private static Intent tap(Notification n) {
        // getSavedIntent reads the intent inside the PendingIntent without firing it. The
        // assertion makes every notification route through the landing screen.
        Intent landing = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushLandingActivity.class.getName(), landing.getComponent().getClassName());
        // setup runs create, start and resume, so anything the landing screen starts is recorded.
        // peek leaves that intent queued for the Screens.next calls that follow.
        Robolectric.buildActivity(PushLandingActivity.class, landing).setup();
        return shadowOf(Screens.app()).peekNextStartedActivity();
    }

    @Test
    public void chatPushOpensItsRoomThroughTheMainScreen() {
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, "messageId", "12", "type", "9", "groupId", "34",
                "alert_message", "hello", "nickname", "Mina", "profileUrl", "");
        // The notification is looked up by its id, GCMIntentService.PUSH_TYPE_ACHAT.
        Notification n = shadowOf(nm).getNotification(GCMIntentService.PUSH_TYPE_ACHAT);
        // The channel named by the notification must really be registered with the manager.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals("hello", n.extras.getString(Notification.EXTRA_TEXT));
        tap(n);
        // The main screen comes first, then the room. The string extras "12" and "9" reach the
        // room as int extras messageId and messageType, while groupId stays a string.
        Screens.next(FragMainActivity.class);
        Intent room = Screens.next(AChatDetailActivity.class).getIntent();
        assertEquals(12, room.getIntExtra("messageId", 0));
        assertEquals(9, room.getIntExtra("messageType", 0));
        assertEquals("34", room.getStringExtra("groupId"));
    }

    @Test
    public void messagePushOpensTheInboxOrTheSplashOnceTheAppEnded() {
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, "alert_message", "a message", "nickname", "Jun", "profileUrl", "", "gender", "M");
        Notification n = shadowOf(nm).getNotification(GCMIntentService.PUSH_TYPE_MASSEGE);
        tap(n);
        // With the app still running, a tap lands on the main screen, keeps fragment position 0
        // and opens no chat room.
        FragMainActivity main = Screens.next(FragMainActivity.class);
        assertEquals(0, Constants.FRAGMENT_POSITION);
        Intent started = shadowOf(Screens.app()).getNextStartedActivity();
        // No further start at all, which is null, also passes.
        assertTrue(started == null || !AChatDetailActivity.class.getName().equals(started.getComponent().getClassName()));

        // The same notification is tapped again, so its content intent can be reused; once the app
        // is marked ended, it lands on the splash screen instead.
        Constants.IS_APPLICATION_END = true;
        assertEquals(SplashActivity.class.getName(), tap(n).getComponent().getClassName());
    }

    @Test
    public void pushSettingsOffPostNoneAndANewTokenIsStored() {
        // With both switches off, neither a chat-style payload (messageId, type, groupId) nor a
        // plain message posts anything; size() counts every posted notification.
        SessionManager.getInstance().setAchatPushStatus(false);
        SessionManager.getInstance().setPushStatus(false);
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, "messageId", "1", "type", "9", "groupId", "2", "alert_message", "x");
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, "alert_message", "y");
        assertEquals(0, shadowOf(nm).size());

        // A new-token event stores its token extra as the session's push token.
        deliver(FirebaseMessagingService.ACTION_NEW_TOKEN, "token", "token-2");
        assertEquals("token-2", SessionManager.getInstance().getPushToken());
    }
}
