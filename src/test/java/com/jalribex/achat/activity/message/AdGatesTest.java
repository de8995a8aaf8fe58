/*
 * Tests how the write screens react to the server's ad pacing, with the replacement server started
 * once for the class. A test sets the write-ad keys on the server, and loadAds copies them into
 * the static Constants through GetAdsApi. WriteTopicActivity and WriteResultActivity are then
 * driven by clicks and checked by drawable, dialog text or the intent they start. After every test
 * both the server keys and the Constants go back to 0, so pacing never leaks into the next test.
 */
package com.jalribex.achat.activity.message;

import static com.jalribex.achat.Screens.app;
import static com.jalribex.achat.Screens.next;
import static com.jalribex.achat.Screens.until;
import static com.jalribex.achat.server.ServerCalls.as;
import static com.jalribex.achat.Screens.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.api.GetAdsApi;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.server.ApiServer;
import com.jalribex.achat.server.ServerCalls;
import com.jalribex.achat.server.ServerCalls.Who;
import com.jalribex.achat.util.Constants;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The write gates against the server's ad pacing; no ad ever fills on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AdGatesTest {
    /**
     * The server settings that GetAdsApi turns into Constants.ADS_IS_WRITE, ADS_IS_WRITE_ICON and
     * ADS_WRITE_CNT; the tests set all three together.
     */
    private static final String[] WRITE_ADS = {"ads.isWrite", "ads.isWriteIcon", "ads.writeCnt"};

    @BeforeClass
    public static void server() {
        ApiServer.start();
    }

    @After
    public void noAds() {
        for (String key : WRITE_ADS) ApiServer.set(key, 0);
        // Constants are static, so a later test that builds a screen without calling loadAds would
        // still see the last test's 1s unless they are zeroed here as well.
        Constants.ADS_IS_WRITE = Constants.ADS_IS_WRITE_ICON = Constants.ADS_WRITE_CNT = 0;
    }

    /** The pacing as the main screen loads it. */
    private static void loadAds(Who w) {
        // Only after this call do the Constants hold the server's values, which is why each test
        // asserts on a Constant right after it.
        call(as(w, new GetAdsApi(ServerCalls.CONTEXT)));
    }

    /**
     * Opens the option screen for writeType 1, then clicks the guide and option 1, which leaves
     * receive_btn as the next button under test.
     */
    private static WriteTopicActivity topic() {
        WriteTopicActivity topic = Robolectric.buildActivity(WriteTopicActivity.class,
                new Intent(app(), WriteTopicActivity.class).putExtra("writeType", 1)).setup().get();
        topic.findViewById(R.id.guide_btn).performClick();
        topic.findViewById(R.id.option_btn01).performClick();
        return topic;
    }

    @Test
    public void aRequiredWriteAdThatCannotLoadLetsTheMemberOnAndNoAdLetsHimStraightThrough() {
        Who w = ServerCalls.member();
        SessionManager.getInstance().setUserId(w.userId);
        SessionManager.getInstance().setUserPw(w.passwd);
        SessionManager.getInstance().setMemberToken(w.token);
        for (String key : WRITE_ADS) ApiServer.set(key, 1);
        loadAds(w);
        // A count of 1 proves the pacing reached the app before any screen is built.
        assertEquals(1, Constants.ADS_WRITE_CNT);

        WriteTopicActivity gated = topic();
        ImageView next = gated.findViewById(R.id.receive_btn);
        // With the gate on, the next button shows the ads-question drawable rather than the plain
        // next arrow.
        assertEquals(R.drawable.pressed_write_ads_question_w, shadowOf(next.getDrawable()).getCreatedFromResId());
        next.performClick();
        // Tapping while the ad is still loading only shows alert_message_0064 and goes no further.
        assertEquals(gated.getString(R.string.alert_message_0064), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageLabel)).getText().toString());
        // the native ad reports its error half a second later: the gate drops, the plain next button comes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.pressed_write_guide_next, shadowOf(next.getDrawable()).getCreatedFromResId());
        next.performClick();
        // Once the failed ad has dropped the gate, WriteActivity is started with isAds 0.
        assertEquals(0, next(WriteActivity.class).getIntent().getIntExtra("isAds", -1));

        // All keys are zeroed and reloaded, so the second pass runs with no ad at all.
        for (String key : WRITE_ADS) ApiServer.set(key, 0);
        loadAds(w);
        assertEquals(0, Constants.ADS_IS_WRITE);
        topic().findViewById(R.id.receive_btn).performClick();
        // With no ad required, the tap goes straight through and WriteActivity gets isAds 1.
        assertEquals(1, next(WriteActivity.class).getIntent().getIntExtra("isAds", -1));
    }

    @Test
    public void theResultScreenWaitsForTheInterstitialAndClosesOnItsFailureUnlessAPassIsLeft() {
        // A single pass is stored, and building the result screen consumes it, as the 0 below
        // shows.
        SessionManager.getInstance().setAdPassCount(1);
        WriteResultActivity passed = Robolectric.buildActivity(WriteResultActivity.class).setup().get();
        assertEquals(0, SessionManager.getInstance().getAdPassCount());
        passed.findViewById(R.id.btn_confirm).performClick();
        // With a pass spent, confirm closes the screen at once and no loading dialog appears.
        assertTrue(passed.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // The pass count is now 0, so this screen has to wait for the interstitial, and only
        // create() is run on it.
        WriteResultActivity shown = Robolectric.buildActivity(WriteResultActivity.class).create().get();
        shown.findViewById(R.id.btn_confirm).performClick(); // before the load has answered
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertFalse(shown.isFinishing());
        // The interstitial never fills, so its failure has to close the screen and dismiss the
        // loading dialog with it.
        until(shown::isFinishing);
        assertFalse(loading.isShowing());
    }
}
