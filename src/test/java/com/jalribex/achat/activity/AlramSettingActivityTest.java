/*
 * Logs a new member into the shared session, opens the notification settings screen and taps each
 * of its six rows once. It then checks three things: the session flags, the screen's views and the
 * member's record on the server. After one tap each, the four sound and vibrate options must read
 * on and both push switches off. Both detail panels must be hidden and the result must be
 * RESULT_OK. The server's copy is read back only after the asynchronous requests have had time to
 * finish.
 */
package com.jalribex.achat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.jalribex.achat.R;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.UserModel;
import com.jalribex.achat.server.ApiServer;
import com.jalribex.achat.server.ServerCalls;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notification settings: six toggles, the two on/off ones also on the server. */
@RunWith(RobolectricTestRunner.class)
public class AlramSettingActivityTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @Test
    public void sixTogglesAreKept_theTwoSwitchesReachTheServer() throws Exception {
        ServerCalls.Who me = ServerCalls.member();
        SessionManager s = SessionManager.getInstance();
        s.setUserId(me.userId);
        s.setUserPw(me.passwd);
        s.setMemberToken(me.token);
        // setup() takes the activity through create, start and resume, so its views already
        // reflect the values stored in the session a line earlier.
        AlramSettingActivity a = Robolectric.buildActivity(AlramSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.msgAlramSetLayout).getVisibility());

        // Each click flips one option: the four sound and vibrate rows, then the two push
        // switches, whose switch-off also hides their detail panels.
        for (int id : new int[]{R.id.msgAlramSetLayout1, R.id.msgAlramSetLayout2, R.id.achatAlramSetLayout1,
                R.id.achatVibrateLayout, R.id.msgAlramLayout, R.id.achatAlramLayout}) {
            a.findViewById(id).performClick();
        }
        assertTrue(s.getPushSound() && s.getPushVibrate() && s.getAchatPushSound() && s.getAchatPushVibrate());
        assertFalse(s.getPushStatus() || s.getAchatPushStatus());
        assertTrue(a.findViewById(R.id.msgSoundToggleImageView).isSelected());
        assertEquals(View.GONE, a.findViewById(R.id.msgAlramSetLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.achatAlramSetLayout).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The requests are posted from background work: each pass drains the main looper, then
        // sleeps 20 ms, so the loop allows about 600 ms in total.
        for (int i = 0; i < 30; i++) { // the two requests finish
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Logging in again fetches the member fresh from the server, so the two zeros prove the
        // server stored both switches as off.
        UserModel server = (UserModel) ServerCalls.login(me.userId, me.passwd)[0];
        assertEquals(0, server.getIsPush());
        assertEquals(0, server.getIsAchatPush());
    }
}
