/*
 * Drives the main screen against the local API server, with two fresh members per test. Member a
 * writes messages straight through the API, while b opens the screen. The test watches b's inbox,
 * live tab, sent box, dialogs, toasts and the activities the screen starts. The helpers put a
 * member's credentials into the singleton session before an activity is built, unwrap the list
 * adapter from its header wrapper, and poll with until wherever loading is asynchronous. Server
 * options changed here are restored after the class, and the static application flags are reset
 * before every test because the screen writes them.
 */
package com.jalribex.achat.activity;

import static com.jalribex.achat.server.ServerCalls.as;
import static com.jalribex.achat.server.ServerCalls.b64;
import static com.jalribex.achat.Screens.call;
import static com.jalribex.achat.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.achat.AChatStanceActivity;
import com.jalribex.achat.activity.join.SplashActivity;
import com.jalribex.achat.activity.message.InboxSendActivity;
import com.jalribex.achat.activity.message.TopicActivity;
import com.jalribex.achat.activity.message.WriteTopicActivity;
import com.jalribex.achat.adapter.MessageAdapter;
import com.jalribex.achat.api.GetInboxFromMessageListApi;
import com.jalribex.achat.api.GetMessageProfileApi;
import com.jalribex.achat.api.SetFriendRequestApi;
import com.jalribex.achat.api.SetMessageWriteApi;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.model.MessageProfileModel;
import com.jalribex.achat.server.ApiServer;
import com.jalribex.achat.server.ServerCalls;
import com.jalribex.achat.server.ServerCalls.Who;
import com.jalribex.achat.util.Constants;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs, lists and message rows, with two members on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Recreated before every test by members(), so each test starts with an empty inbox for b.
     */
    private Who a, b;

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
        ApiServer.set("maxRecipients", 1000); // every member the option matches, so b is one of them
    }

    @AfterClass
    public static void restore() {
        // Restores the recipient limit and clears the popup list set by the start-up test.
        ApiServer.set("maxRecipients", 10);
        ApiServer.set("popups", Collections.emptyList());
    }

    @Before
    public void members() {
        a = ServerCalls.member();
        b = ServerCalls.member();
        // These are statics that outlive any one activity; the exit path sets IS_APPLICATION_END,
        // so each test starts on page 0 with it false.
        Constants.IS_APPLICATION_END = false;
        Constants.FRAGMENT_POSITION = 0;
    }

    /**
     * Writes a message as w through the API. The body is a JSON object with Content, url,
     * youtubeId and an empty youtubeUrl, encoded with b64. urls is inserted raw, so callers pass a
     * JSON array or the quoted empty string; text and youtube are not escaped, so they must hold
     * no quotes. For example, post(a, 1, "hi", "\"\"", "") sends
     * {"Content":"hi","url":"","youtubeId":"","youtubeUrl":""}. The option and content type are
     * fixed at 1 and 0.
     */
    private void post(Who w, int type, String text, String urls, String youtube) {
        SetMessageWriteApi api = as(w, new SetMessageWriteApi(ServerCalls.CONTEXT));
        api.addParam("messageType", type + "");
        api.addParam("messageBody", b64("{\"Content\":\"" + text + "\",\"url\":" + urls + ",\"youtubeId\":\"" + youtube + "\",\"youtubeUrl\":\"\"}"));
        api.addParam("optionId", "1");
        api.addParam("contentType", "0");
        call(api);
    }

    /**
     * The activity reads the session as it starts, so w's id, password, token and level 1 must be
     * stored before the build.
     */
    private FragMainActivity open(Who w) {
        SessionManager.getInstance().setUserId(w.userId);
        SessionManager.getInstance().setUserPw(w.passwd);
        SessionManager.getInstance().setMemberToken(w.token);
        SessionManager.getInstance().setMemberLevel(1);
        return Robolectric.buildActivity(FragMainActivity.class).setup().get();
    }

    private static XListView list(View root) {
        return (XListView) root.findViewById(R.id.mainMassageListView);
    }

    /**
     * The list wraps its MessageAdapter in a HeaderViewListAdapter, so the real adapter is taken
     * from getWrappedAdapter().
     */
    private static MessageAdapter adapter(View root) {
        return (MessageAdapter) ((HeaderViewListAdapter) list(root).getAdapter()).getWrappedAdapter();
    }

    /**
     * Returns the position of the first row whose contents equal text, or -1. Tests append
     * System.nanoTime() to their text, so a match is that test's own message and not one left by
     * an earlier test.
     */
    private static int indexOf(MessageAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(((MessageModel) adapter.getItem(i)).getContents())) return i;
        }
        return -1;
    }

    /**
     * Waits until some activity start has been queued on the application, then consumes it, so
     * each call sees the next start. Passing null skips the class check, for intents that are
     * checked only by their extras.
     */
    private static Intent started(Class<?> expected) {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (expected != null) assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns an empty string when no dialog exists or the latest one is closed, so until() can
     * poll this before any dialog appears.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.messageLabel)).getText().toString() : "";
    }

    @Test
    public void aMessageRowOpensItsChatMarksItReadAndOpensItsTopicAndPhoto() {
        String text = "hello #sea " + System.nanoTime();
        // Type 1, with one image URL and a video id, gives the row a photo pager and a video
        // button. The #sea in the text later shows as a topic link.
        post(a, 1, text, "[\"http://127.0.0.1:9/pic.png\"]", "vid00000001");
        FragMainActivity main = open(b);
        // The fragment adapter is a static field of the activity, reached after setup() has
        // created the inbox fragment's view.
        View inbox = FragMainActivity.mMainFragAdapter.onInboxFromFragment().getView();
        MessageAdapter adapter = adapter(inbox);
        until(() -> indexOf(adapter, text) >= 0);
        int i = indexOf(adapter, text);
        MessageModel model = (MessageModel) adapter.getItem(i);
        View row = adapter.getView(i, null, list(inbox));
        assertEquals(text, ((TextView) row.findViewById(R.id.contents_label)).getText().toString());
        // new_imageview is visible while the message is still unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_imageview).getVisibility());

        // Tapping the row starts AChatStanceActivity with the message id. It also marks the
        // message read, both in this model object and, as the inbox page below shows, on the
        // server.
        row.findViewById(R.id.message_layout).performClick();
        Intent stance = started(AChatStanceActivity.class);
        assertEquals(model.getMessageId(), stance.getIntExtra("messageId", 0));
        until(() -> model.getIsRead() == 1);
        GetInboxFromMessageListApi check = as(b, new GetInboxFromMessageListApi(ServerCalls.CONTEXT));
        check.addParam("page", "1");
        // Only the entry with this test's text is checked; b's other inbox entries are skipped.
        for (Object m : (List<?>) call(check)[0]) {
            if (text.equals(((MessageModel) m).getContents())) assertEquals(1, ((MessageModel) m).getIsRead());
        }

        // A fresh row view is built after the state changes, so the views below reflect the
        // current model.
        row = adapter.getView(i, null, list(inbox));
        row.findViewById(R.id.message_layout).performLongClick(); // report, delete
        // Item 0 of the long-press menu reports the message: the model's isBad turns 1 and a toast
        // confirms it.
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        until(() -> model.getIsBad() == 1);
        assertEquals("reported 1", ShadowToast.getTextOfLatestToast());

        // The first child of topic_layout is the tag taken from the message text.
        TextView topic = (TextView) ((ViewGroup) row.findViewById(R.id.topic_layout)).getChildAt(0);
        assertEquals("#sea", topic.getText().toString());
        topic.performClick();
        Intent topicIntent = started(TopicActivity.class);
        // The started intent is built into a real TopicActivity, to show that the tag's feed also
        // lists this message.
        TopicActivity feed = Robolectric.buildActivity(TopicActivity.class, topicIntent).setup().get();
        until(() -> indexOf(adapter(feed.getWindow().getDecorView()), text) >= 0);

        row.findViewById(R.id.youtube_imageview).performClick();
        assertEquals("vid00000001", started(null).getStringExtra("video_id"));

        // instantiateItem builds page 0 of the photo pager directly, so its click can be fired
        // without a layout pass.
        ViewPager photos = (ViewPager) row.findViewById(R.id.image_pager);
        assertEquals(View.VISIBLE, photos.getVisibility());
        ((View) photos.getAdapter().instantiateItem(photos, 0)).performClick();
        Intent detail = started(ImageDetailViewActivity.class);
        assertEquals(Arrays.asList("http://127.0.0.1:9/pic.png"), detail.getStringArrayListExtra("image_url"));
        ImageDetailViewActivity viewer = Robolectric.buildActivity(ImageDetailViewActivity.class, detail).setup().get();
        // The viewer gets one page per URL in the image_url list, here one.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.image_detail_pager)).getAdapter().getCount());
    }

    @Test
    public void theInboxShowsAnEmptyRowThenPagesWithItsAdRowAfterAPull() {
        FragMainActivity main = open(b);
        View inbox = FragMainActivity.mMainFragAdapter.onInboxFromFragment().getView();
        MessageAdapter adapter = adapter(inbox);
        // With nothing sent to b, the inbox holds one placeholder row of type 64, whose view shows
        // empty_layout.
        until(() -> adapter.getCount() == 1);
        assertEquals(64, ((MessageModel) adapter.getItem(0)).getType());
        assertEquals(View.VISIBLE, adapter.getView(0, null, list(inbox)).findViewById(R.id.empty_layout).getVisibility());

        // Twelve messages are more than one page, so the second page can be tested.
        for (int i = 0; i < 12; i++) post(a, 1, "page test " + i, "\"\"", "");
        XListView list = list(inbox);
        long t = SystemClock.uptimeMillis();
        // A down, a 900-pixel drag downward and an up, all with one timestamp, make the list run
        // its pull-to-refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
        // The refreshed first page has 11 rows: ten messages and an ad row of type 256 placed at
        // position 3.
        until(() -> adapter.getCount() == 11);
        assertEquals(256, ((MessageModel) adapter.getItem(3)).getType());
        assertEquals(View.VISIBLE, adapter.getView(3, null, list).findViewById(R.id.ad_container).getVisibility());

        // A visible window starting at 5 and spanning 8 of 13 items reaches the end (5 + 8 = 13).
        // Going idle then loads page 2, the two oldest posts, giving 13 rows with "page test 0"
        // last.
        list.onScroll(list, 5, 8, 13);
        list.onScrollStateChanged(list, XListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> adapter.getCount() == 13);
        assertEquals("page test 0", ((MessageModel) adapter.getItem(12)).getContents());
    }

    @Test
    public void tabsTheLiveFeedTheWriteButtonAndBack() {
        String text = "open talk " + System.nanoTime();
        // A type 4 post is expected in the live tab, not the inbox.
        post(a, 4, text, "\"\"", "");
        FragMainActivity main = open(b);
        View fab = main.findViewById(R.id.writeButtonLayout);
        // liveButton moves the pager to page 1 and hides the write button there.
        main.findViewById(R.id.liveButton).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
        assertEquals(View.GONE, fab.getVisibility());
        View live = FragMainActivity.mMainFragAdapter.onLiveFragment().getView();
        until(() -> indexOf(adapter(live), text) >= 0);

        // Pressing back on page 1 returns to page 0 and shows the write button again, without
        // leaving the screen.
        main.onBackPressed();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
        assertEquals(View.VISIBLE, fab.getVisibility());

        ViewGroup buttons = (ViewGroup) fab;
        buttons.getChildAt(2).performClick(); // the main button opens the two items
        assertEquals(View.VISIBLE, buttons.getChildAt(1).getVisibility());
        // Child 1 starts WriteTopicActivity with writeType 4 and child 0 with writeType 1. The
        // main button is opened again before the second choice.
        buttons.getChildAt(1).performClick();
        assertEquals(4, started(WriteTopicActivity.class).getIntExtra("writeType", 0));
        buttons.getChildAt(2).performClick();
        buttons.getChildAt(0).performClick();
        assertEquals(1, started(WriteTopicActivity.class).getIntExtra("writeType", 0));

        // On page 0, the first back press only shows the exit toast; the second finishes the
        // activity and sets IS_APPLICATION_END.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.exitapp_msg), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(Constants.IS_APPLICATION_END);
    }

    @Test
    public void startUpLoadsPopupsBadgesProfileAndTheRatingPrompt() {
        Map<String, Object> popup = new HashMap<>();
        popup.put("img", "http://127.0.0.1:9/popup.png");
        popup.put("link", "http://127.0.0.1:9/");
        popup.put("isLinkUse", 0);
        // Two popups make two dialogs at start-up, each with its own don't-show flag by index.
        ApiServer.set("popups", Arrays.asList(popup, popup));
        // The ad count comes back through the start-up calls into Constants.ADS_CHAT_CNT, and is
        // reset to 0 at the end of this test.
        ApiServer.set("ads.chatCnt", 3);
        post(b, 1, "hi a", "\"\"", ""); // a asks b as a friend: b's badge shows the request
        // The friend request needs b's member id, which a gets from the profile of b's message.
        // get(0) relies on that message being first in a's inbox page.
        GetInboxFromMessageListApi inbox = as(a, new GetInboxFromMessageListApi(ServerCalls.CONTEXT));
        inbox.addParam("page", "1");
        GetMessageProfileApi profile = as(a, new GetMessageProfileApi(ServerCalls.CONTEXT));
        profile.addParam("messageId", ((MessageModel) ((List<?>) call(inbox)[0]).get(0)).getMessageId() + "");
        profile.addParam("targetId", "");
        SetFriendRequestApi ask = as(a, new SetFriendRequestApi(ServerCalls.CONTEXT));
        ask.addParam("targetId", ((MessageProfileModel) call(profile)[0]).getTargetId() + "");
        call(ask);
        // Clears both popups' don't-show flags and sets up the rating prompt: prompt enabled and
        // join count 10. Gender M is stored so that the later F shows the profile was loaded from
        // the server.
        SessionManager.getInstance().setPopupDayNoSee(0, false);
        SessionManager.getInstance().setPopupDayNoSee(1, false);
        SessionManager.getInstance().setStoreGradePopup(true);
        SessionManager.getInstance().setAchatJoinCount(10);
        SessionManager.getInstance().setUserGender("M");

        FragMainActivity main = open(b);
        // Both popups are waited for, then the latest one is handled first.
        until(() -> ShadowDialog.getShownDialogs().size() >= 2);
        Dialog first = ShadowDialog.getLatestDialog();
        // notSeeLabel and then closeButton store the don't-show flag for index 0 and close the
        // dialog.
        first.findViewById(R.id.notSeeLabel).performClick();
        first.findViewById(R.id.closeButton).performClick();
        assertTrue(SessionManager.getInstance().getPopupDayNoSee(0));
        // The next dialog to show must be a different one than the closed popup.
        until(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, SessionManager.getInstance().getAchatJoinCount()); // the rating prompt was shown
        // The start-up calls finish in any order, so each result is polled on its own: the ad
        // count, b's gender and the friend-request badge.
        until(() -> Constants.ADS_CHAT_CNT == 3);
        until(() -> "F".equals(SessionManager.getInstance().getUserGender()));
        until(() -> main.findViewById(R.id.newRequestImageView).getVisibility() == View.VISIBLE);
        // The chat badge stays INVISIBLE while the request badge shows.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.newAchatImageView).getVisibility());
        ApiServer.set("ads.chatCnt", 0);
    }

    @Test
    public void theSentBoxListsMyMessagesAndDeletesOne() {
        String text = "sent " + System.nanoTime();
        post(a, 1, text, "\"\"", "");
        // The sent box lists the session member's own messages, so a is logged in here. open() is
        // not used because it builds the main screen.
        SessionManager.getInstance().setUserId(a.userId);
        SessionManager.getInstance().setUserPw(a.passwd);
        SessionManager.getInstance().setMemberToken(a.token);
        InboxSendActivity sent = Robolectric.buildActivity(InboxSendActivity.class).setup().get();
        MessageAdapter adapter = adapter(sent.getWindow().getDecorView());
        until(() -> indexOf(adapter, text) >= 0);
        View row = adapter.getView(indexOf(adapter, text), null, list(sent.getWindow().getDecorView()));
        row.findViewById(R.id.message_layout).performLongClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // In the sent box, item 0 of the long-press menu deletes the message, and its row then
        // leaves the adapter.
        shadowOf(menu.getListView()).performItemClick(0);
        until(() -> indexOf(adapter, text) < 0);
    }

    @Test
    public void aSupersededTokenLogsOutAndATimeoutOffersARetry() throws Exception {
        FragMainActivity main = open(b);
        View inbox = FragMainActivity.mMainFragAdapter.onInboxFromFragment().getView();
        // A count of 1 is the empty inbox's placeholder row, meaning the first load has finished.
        until(() -> adapter(inbox).getCount() == 1);

        // the server holds every request while it is busy: the inbox refresh times out
        Field running = ApiServer.class.getDeclaredField("running");
        // running is a private static object used as a lock. While this test holds it, the refresh
        // gets no answer and ends in the alert_message_0008 dialog. The lock must be held until
        // that dialog is seen, because leaving the block lets the server answer again.
        running.setAccessible(true);
        synchronized (running.get(null)) {
            FragMainActivity.mMainFragAdapter.onInboxFromFragment().onReflash();
            until(() -> dialogText().equals(main.getString(R.string.alert_message_0008)));
        }
        // Posted after the lock is released, so the retry started by doneButton loads this
        // message.
        post(a, 1, "after the retry", "\"\"", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.doneButton).performClick();
        until(() -> indexOf(adapter(inbox), "after the retry") >= 0);

        SessionManager.getInstance().setMemberToken("superseded"); // as after a login on another device
        FragMainActivity.mMainFragAdapter.onInboxFromFragment().onReflash();
        // The server refuses the changed token. The alert_message_0039 dialog's doneButton then
        // starts SplashActivity, finishes the main screen and turns auto-login off.
        until(() -> dialogText().equals(main.getString(R.string.alert_message_0039)));
        ShadowDialog.getLatestDialog().findViewById(R.id.doneButton).performClick();
        started(SplashActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(SessionManager.getInstance().getAutoLogin());
    }
}
