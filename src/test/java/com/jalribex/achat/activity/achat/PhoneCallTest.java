/*
 * Runs one full video call between a and b: a calls from its room, and the call row reaches b's
 * history. b joins from that row, both call screens show the other's stream, a hangs up, and b's
 * view is reset before b leaves with back. The local until hides Screens.until and also advances
 * the main looper clock, so delayed callbacks are delivered while waiting. phone() turns the next
 * intent the app started into a built and focused AchatPhoneActivity.
 */
package com.jalribex.achat.activity.achat;

import static com.jalribex.achat.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalribex.achat.R;
import com.jalribex.achat.Screens;
import com.weldano.playrtc.server.ChannelServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A call between the two members' chat rooms, on the replacement API and channel servers. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest extends ChatFixture {

    /** Runs the main looper's clock on until done: the SDK reports some events 10-300 ms late. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Each round checks done, fails after 15 s of wall time, advances the looper by 20 ms,
        // then sleeps 10 ms of real time so work on other threads can progress.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The call screen the app started, created and focused as the system would. */
    private static ActivityController<AchatPhoneActivity> phone() throws InterruptedException {
        // Peeks first so the intent is consumed only once it exists; getNextStartedActivity then
        // removes it, so the next phone() sees the next call screen.
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(AchatPhoneActivity.class.getName(), intent.getComponent().getClassName());
        // Window focus is given after setup because the system would give it to a shown screen.
        return Robolectric.buildActivity(AchatPhoneActivity.class, intent).setup().windowFocusChanged(true);
    }

    private static View remoteView(AchatPhoneActivity a) {
        // Child 0 of the video group is taken as the remote video view. Its background is null
        // while a stream is drawn and a ColorDrawable once it is cleared.
        return ((ViewGroup) a.findViewById(R.id.video_view_group)).getChildAt(0);
    }

    @Test
    public void aCallPlacedFromOneRoomIsAnsweredFromTheOthersCallRowAndHungUp() throws Exception {
        // The channel server is started in addition to the API server that the fixture started.
        ChannelServer.start();
        // a places a video call from the room's attachment panel; it is announced in the room
        ActivityController<AChatDetailActivity> roomA = open(a);
        roomA.get().findViewById(R.id.videoPhoneButton).performClick();
        // Confirms the call dialog that the video button raises.
        Screens.click(DialogInterface.BUTTON_POSITIVE);
        ActivityController<AchatPhoneActivity> phoneA = phone();
        // a's room goes to the background the way the system would move it once the call screen is
        // in front.
        roomA.pause().stop();
        // Waits until b's newest history row carries a channel id, i.e. the call has been
        // announced in the room.
        until(() -> last(b).getChannelId().length() > 0);
        assertEquals("video", last(b).getCallType());

        // b's room shows the call row; its tap joins the channel
        AChatDetailActivity roomB = open(b).get();
        ListView list = roomB.findViewById(R.id.aChatListView);
        // Built from the full adapter, so the last position is the newest row, the call row.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.playLayoutYou).getVisibility());
        row.findViewById(R.id.playBtnYou).performClick();
        ActivityController<AchatPhoneActivity> phoneB = phone();

        // both see the other's stream
        until(() -> remoteView(phoneA.get()).getBackground() == null && remoteView(phoneB.get()).getBackground() == null);

        // a hangs up: b's remote view is cleared to its colour
        ((ViewGroup) phoneA.get().findViewById(R.id.video_view_group).getParent()).getChildAt(1).performClick();
        assertTrue(phoneA.get().isFinishing());
        // a's screen is taken to destroyed before waiting, so that b's view is reset only by a's
        // departure.
        phoneA.pause().stop().destroy();
        until(() -> remoteView(phoneB.get()).getBackground() instanceof ColorDrawable);
        // The cleared colour must be opaque grey with all three channels at 200.
        assertEquals(Color.argb(255, 200, 200, 200), ((ColorDrawable) remoteView(phoneB.get()).getBackground()).getColor());

        // back leaves b's call screen
        phoneB.get().onBackPressed();
        assertTrue(phoneB.get().isFinishing());
        phoneB.pause().stop().destroy();
    }
}
