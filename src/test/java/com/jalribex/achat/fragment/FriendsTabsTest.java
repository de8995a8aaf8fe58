/*
 * Robolectric tests of FragMainActivity's friends tab (2) and chat-room tab (3) against a local
 * ApiServer that is started once for the class. Each test creates fresh members with named() and
 * sets up server state through API calls made with as and call, asserting that element [1] of
 * every result is null and reading the payload from [0]. It then opens the screen with main() and
 * polls with until() until the adapters match. rows() reduces the friend adapter to ordered
 * "type:nickname" strings and rooms() returns the room models. shown keeps the latest controller
 * so a test can pause and resume the activity.
 */
package com.jalribex.achat.fragment;

import static com.jalribex.achat.server.ServerCalls.CONTEXT;
import static com.jalribex.achat.server.ServerCalls.as;
import static com.jalribex.achat.server.ServerCalls.b64;
import static com.jalribex.achat.server.ServerCalls.post;
import static com.jalribex.achat.Screens.call;
import static com.jalribex.achat.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.FragMainActivity;
import com.jalribex.achat.activity.ProfileExploreActivity;
import com.jalribex.achat.activity.achat.AChatDetailActivity;
import com.jalribex.achat.activity.join.SplashActivity;
import com.jalribex.achat.api.GetFriendListApi;
import com.jalribex.achat.api.GetMessageProfileApi;
import com.jalribex.achat.api.SetAchatWriteApi;
import com.jalribex.achat.api.SetFriendOkApi;
import com.jalribex.achat.api.SetFriendRequestApi;
import com.jalribex.achat.api.SetMemberNicknameApi;
import com.jalribex.achat.dialog.AChatListDialog;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.AChatModel;
import com.jalribex.achat.model.FriendModel;
import com.jalribex.achat.model.MessageProfileModel;
import com.jalribex.achat.server.ApiServer;
import com.jalribex.achat.server.ServerCalls;
import com.jalribex.achat.server.ServerCalls.Who;
import com.jalribex.achat.util.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tabs 2 (friends) and 3 (chat rooms) of the main screen, two members on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTabsTest {
    /**
     * Together with nanoTime it keeps nicknames apart across tests that share one server.
     */
    private static int seq;
    /**
     * The controller built by the latest main() call; tests call pause().resume() on it to set off
     * reloads.
     */
    private static ActivityController<FragMainActivity> shown;

    @BeforeClass
    public static void startServer() {
        // All tests share this server, and fresh members keep their data apart.
        ApiServer.start();
    }

    @Before
    public void reset() {
        // The room logout test expects this flag to turn true, so every test starts with it false.
        Constants.IS_APPLICATION_END = false;
    }

    // ---------------------------------------------------------------- friends (tab 2)

    @Test
    public void anAcceptedRequestShowsEachAsTheOthersFriendAndOpensTheirChat() {
        Named a = named("ann"), b = named("bob");
        SetFriendRequestApi ask = as(b, new SetFriendRequestApi(CONTEXT));
        ask.addParam("targetId", idOf(a) + "");
        // Element [1] is asserted null after every setup call; element [0] carries the payload.
        assertNull(call(ask)[1]);

        FragMainActivity main = main(a, 2);
        // settled() is also required, because a refresh asked for while a load is still running is
        // dropped.
        until(() -> settled(main) && rows(main, 2).contains("2:" + b.nick));
        assertEquals("3:Friend requests", rows(main, 2).get(0));
        row(main, 2, "2:" + b.nick).findViewById(R.id.friend_layout).performClick();
        // Item 0 of the request's dialog accepts it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // accept
        until(() -> rows(main, 2).contains("0:" + b.nick));
        // After accepting, b's row changes from type 2, a request, to type 0 under a Friends
        // heading, and the Favourites and Friends headings appear.
        assertEquals(List.of("3:Friend requests", "3:Favourites", "3:Friends", "0:" + b.nick), rows(main, 2));

        List<FriendModel> ofB = friends(b);
        assertEquals(a.nick, ofB.get(0).getNickname());
        // ListView positions count header views, unlike the adapter indexes used by rows().
        FriendModel ofA = (FriendModel) list(main, 2).getItemAtPosition(4);
        // Both sides must see the same topId, which is the chat that a click opens.
        assertEquals(ofA.getTopId(), ofB.get(0).getTopId());

        row(main, 2, "0:" + b.nick).findViewById(R.id.friend_layout).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(AChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ofA.getTopId(), chat.getIntExtra("messageId", 0));
        assertEquals(3, chat.getIntExtra("messageType", 0));

        row(main, 2, "0:" + b.nick).findViewById(R.id.genderImageView).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileExploreActivity.class.getName(), profile.getComponent().getClassName());
        // The gender icon opens the profile for the friend's targetId rather than the chat.
        assertEquals(ofA.getTargetId(), profile.getIntExtra("targetId", 0));
    }

    @Test
    public void aFriendIsBookmarkedUnbookmarkedAndDeletedAndARequestRowHasNoFriendMenu() {
        // c's request is kept pending, so a request row and a friend row are shown together.
        Named a = named("ann"), b = named("bob"), c = named("cid");
        befriend(a, b);
        SetFriendRequestApi ask = as(c, new SetFriendRequestApi(CONTEXT));
        ask.addParam("targetId", idOf(a) + "");
        assertNull(call(ask)[1]);
        FragMainActivity main = main(a, 2);
        until(() -> settled(main) && rows(main, 2).contains("0:" + b.nick));

        // Item 0 of a friend's menu bookmarks; the row turns into type 1 under Favourites, as the
        // next assertion lists.
        longPressAndPick(main, "0:" + b.nick, 0); // bookmark
        until(() -> rows(main, 2).contains("1:" + b.nick));
        assertEquals(List.of("3:Friend requests", "2:" + c.nick, "3:Favourites", "1:" + b.nick, "3:Friends"), rows(main, 2));
        longPressAndPick(main, "1:" + b.nick, 0); // unbookmark
        until(() -> rows(main, 2).contains("0:" + b.nick));

        // the friend's row, recycled for the request, opens no friend's menu on a long press
        ListView list = list(main, 2);
        View friendRow = row(main, 2, "0:" + b.nick);
        int request = rows(main, 2).indexOf("2:" + c.nick);
        // The friend's row view is handed back as the convert view for the request row, so the
        // adapter must reset what the old row set.
        View reused = adapter(list).getView(request, friendRow, list);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        reused.findViewById(R.id.friend_layout).performLongClick();
        // The same instance means no new dialog opened.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // Item 1 deletes, and b's own list on the server becomes empty, so the friendship is gone
        // on both sides.
        longPressAndPick(main, "0:" + b.nick, 1); // delete
        until(() -> !rows(main, 2).contains("0:" + b.nick));
        assertTrue(friends(b).isEmpty());
    }

    @Test
    public void aPullRefreshesTheFriendListAndASupersededLoginLogsOut() {
        Named a = named("ann"), b = named("bob");
        FragMainActivity main = main(a, 2);
        // Three rows are the three headings, with no request and no friend.
        until(() -> rows(main, 2).size() == 3);
        befriend(a, b);
        pull(list(main, 2));
        until(() -> rows(main, 2).contains("0:" + b.nick));

        // Logging in again makes the server issue a new token, so the next call with the
        // activity's token fails.
        ServerCalls.login(a.userId, a.passwd); // another device: a's token is superseded
        pull(list(main, 2));
        assertLoggedOut(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFriendListPagesOnScrollingToItsEnd() {
        Named a = named("ann");
        for (int i = 0; i < 11; i++) befriend(a, named("f"));
        FragMainActivity main = main(a, 2);
        // 13 rows are 3 headings plus a first page of 10 of the 11 friends.
        until(() -> rows(main, 2).size() == 13);
        ListView list = list(main, 2);
        ((XListView) list).onScroll(list, 5, list.getCount() - 5, list.getCount());
        ((XListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // One more row is the eleventh friend; the heading count stays 3, so the new page adds no
        // headings.
        until(() -> rows(main, 2).size() == 14);
        assertEquals(3, rows(main, 2).stream().filter(r -> r.startsWith("3:")).count());
    }

    @Test
    public void theBadgesShowANewRequestAndChatAndRefreshTheFriendList() {
        Named a = named("ann"), b = named("bob");
        FragMainActivity main = main(a, 2);
        until(() -> rows(main, 2).size() == 3);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.newRequestImageView).getVisibility());
        SetFriendRequestApi ask = as(b, new SetFriendRequestApi(CONTEXT));
        ask.addParam("targetId", idOf(a) + "");
        assertNull(call(ask)[1]);
        write(b, post(a, "hello"), "hi");

        // Resuming makes the screen check for news, which shows both badges and reloads the friend
        // list.
        shown.pause().resume();
        until(() -> rows(main, 2).contains("2:" + b.nick));
        assertEquals(View.VISIBLE, main.findViewById(R.id.newRequestImageView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.newAchatImageView).getVisibility());
    }

    @Test
    public void theFriendsTabButtonRefreshesTheList() {
        Named a = named("ann"), b = named("bob");
        FragMainActivity main = main(a, 3); // the friend list, next to it, is loaded already
        until(() -> rows(main, 2).size() == 3);
        befriend(a, b);
        // The button selects the friends tab and records position 2 in Constants.
        main.findViewById(R.id.sendboxButton).performClick();
        assertEquals(2, Constants.FRAGMENT_POSITION);
        until(() -> rows(main, 2).contains("0:" + b.nick));
    }

    // ---------------------------------------------------------------- chat rooms (tab 3)

    @Test
    public void roomsArePinnedRenamedMutedRemovedAndLeft() {
        Named a = named("ann"), b = named("bob"), c = named("cid");
        // post returns the message's topId. b and c each write on it, giving a two rooms, with the
        // latest writer, c, listed first.
        int topId = post(a, "hello");
        write(b, topId, "from bob");
        write(c, topId, "from cid");
        FragMainActivity main = main(a, 3);
        until(() -> rooms(main).size() == 2);
        assertEquals("from cid", rooms(main).get(0).getLastCont());

        // Position 1 is bob's room and item 0 pins it; getIsLike 1 marks the pin.
        roomMenu(main, 1, 0); // pin bob's room: it moves to the top
        until(() -> rooms(main).get(0).getLastCont().equals("from bob"));
        assertEquals(1, rooms(main).get(0).getIsLike());

        // After the pin, cid's room is at position 1.
        roomMenu(main, 1, 1); // rename cid's room
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.name_edit)).setText("Cid talk");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> "Cid talk".equals(rooms(main).get(1).getGroupName()));
        // A row built with no convert view must show the new name, not only the model.
        View row = adapter(list(main, 3)).getView(1, null, list(main, 3));
        assertEquals("Cid talk", ((TextView) row.findViewById(R.id.titleTextLabel)).getText().toString());

        roomMenu(main, 1, 2); // notifications off
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.alert_message_0013), ShadowToast.getTextOfLatestToast());

        // Item 3 drops cid's room from the list; bob's pinned room is left at position 0.
        roomMenu(main, 1, 3); // remove cid's room from the list
        until(() -> rooms(main).size() == 1);
        // Item 4 leaves the room, which needs the confirm button pressed on the next line.
        roomMenu(main, 0, 4); // leave bob's room, after confirming
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> rooms(main).isEmpty());

        shown.pause().resume(); // every resume reloads the list from the server: both rooms stay gone
        long t = System.currentTimeMillis();
        // Nothing is expected to change, so the test waits 300 ms of wall time for the reload to
        // arrive and then checks that the list is still empty.
        until(() -> System.currentTimeMillis() > t + 300);
        assertTrue(rooms(main).isEmpty());

        // The empty list's link switches to tab 0.
        list(main, 3).getRootView().findViewById(R.id.achatInboxLabel).performClick(); // the empty list's link
        assertEquals(0, Constants.FRAGMENT_POSITION);
    }

    @Test
    public void aRoomOpensForResultAndItsOkResultReloadsTheListAndTheMessageDialogListsItsRooms() {
        Named a = named("ann"), b = named("bob");
        int topId = post(a, "hello");
        write(b, topId, "first");
        FragMainActivity main = main(a, 3);
        until(() -> rooms(main).size() == 1);

        adapter(list(main, 3)).getView(0, null, list(main, 3)).findViewById(R.id.messageInfoLayout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AChatDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(topId, open.getIntExtra("messageId", 0));
        assertEquals(rooms(main).get(0).getGroupId(), open.getStringExtra("groupId"));

        // The message is written before the result arrives, so the reload triggered by RESULT_OK
        // can only show it if it really reloads.
        write(b, topId, "second");
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        until(() -> rooms(main).get(0).getLastCont().equals("second"));

        // The dialog is built directly on topId and loads its rooms on its own.
        AChatListDialog dialog = new AChatListDialog(main, topId);
        dialog.show();
        ListView rooms = dialog.findViewById(R.id.itemListView);
        until(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 1);
        assertEquals("second", ((AChatModel) rooms.getAdapter().getItem(0)).getLastCont());
    }

    @Test
    public void aSupersededLoginLogsOutOfTheRoomList() {
        Named a = named("ann");
        FragMainActivity main = main(a, 3);
        ServerCalls.login(a.userId, a.passwd); // another device
        pull(list(main, 3));
        assertLoggedOut(main);
        // A logout from the room list also marks the application as ended.
        assertTrue(Constants.IS_APPLICATION_END);
    }

    // ---------------------------------------------------------------- helpers

    private static class Named extends Who {
        /**
         * Set once in named(); it must be unique because rows are matched by nickname.
         */
        String nick;
        /**
         * 0 means not fetched yet; idOf fills it on first use.
         */
        int id;
    }

    /** A new member with a nickname of its own. */
    private static Named named(String name) {
        Who w = ServerCalls.member();
        Named n = new Named();
        n.userId = w.userId;
        n.passwd = w.passwd;
        n.token = w.token;
        // Example: "ann" with seq 1 and a nanoTime ending in 04213 gives "ann" + "1" + "4213" =
        // "ann14213".
        n.nick = name + (++seq) + System.nanoTime() % 100000;
        SetMemberNicknameApi api = as(n, new SetMemberNicknameApi(CONTEXT));
        api.addParam("nickname", n.nick);
        assertNull(call(api)[1]);
        return n;
    }

    /** The main screen as member w sees it, on the given tab. */
    private static FragMainActivity main(Who w, int tab) {
        // The session is filled before the activity is built, so its first loads run as member w.
        SessionManager s = SessionManager.getInstance();
        s.setUserId(w.userId);
        s.setUserPw(w.passwd);
        s.setMemberToken(w.token);
        s.setMemberLevel(1);
        shown = Robolectric.buildActivity(FragMainActivity.class).setup();
        FragMainActivity main = shown.get();
        main.setCurrentItem(tab);
        until(() -> true);
        return main;
    }

    /**
     * The new-request badge shows, and the friend list load that it sets off is over: a refresh
     * that an action asks for while a load runs is dropped.
     */
    private static boolean settled(FragMainActivity main) {
        try {
            Field loading = FriendFragment.class.getDeclaredField("isNextDataLoading");
            loading.setAccessible(true);
            return main.findViewById(R.id.newRequestImageView).getVisibility() == View.VISIBLE
                    && !loading.getBoolean(FragMainActivity.mMainFragAdapter.onFriendFragment());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static ListView list(FragMainActivity main, int tab) {
        // Tab 2 gives the friend fragment and any other value gives the chat fragment; both use
        // the same list id.
        BaseFragment f = tab == 2 ? FragMainActivity.mMainFragAdapter.onFriendFragment() : FragMainActivity.mMainFragAdapter.onAChatFragment();
        return f.getView().findViewById(R.id.mainMassageListView);
    }

    private static BaseAdapter adapter(ListView list) {
        // The list wraps its adapter in a HeaderViewListAdapter, and unwrapping gives indexes
        // without header rows.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The friend list as "type:nickname" lines (type 3 = heading). */
    private static List<String> rows(FragMainActivity main, int tab) {
        List<String> out = new ArrayList<>();
        BaseAdapter a = adapter(list(main, tab));
        for (int i = 0; i < a.getCount(); i++) {
            FriendModel m = (FriendModel) a.getItem(i);
            out.add(m.getType() + ":" + m.getNickname());
        }
        return out;
    }

    private static View row(FragMainActivity main, int tab, String line) {
        ListView list = list(main, tab);
        // The line must be present: indexOf gives -1 otherwise, and getView gets that -1.
        return adapter(list).getView(rows(main, tab).indexOf(line), null, list);
    }

    private static void longPressAndPick(FragMainActivity main, String line, int item) {
        assertTrue(row(main, 2, line).findViewById(R.id.friend_layout).performLongClick()); // consumed: no click opens the chat too
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static List<AChatModel> rooms(FragMainActivity main) {
        List<AChatModel> out = new ArrayList<>();
        BaseAdapter a = adapter(list(main, 3));
        for (int i = 0; i < a.getCount(); i++) out.add((AChatModel) a.getItem(i));
        return out;
    }

    private static void roomMenu(FragMainActivity main, int position, int item) {
        ListView list = list(main, 3);
        // A long press on the room's info area opens the room menu, whose items are chosen by
        // index.
        adapter(list).getView(position, null, list).findViewById(R.id.messageInfoLayout).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pull(ListView list) {
        // All three events share down time t. The finger goes down at y 10, moves to y 400 after
        // 50 ms and lifts there after 100 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** The "logged in elsewhere" notice is up; its button leads to the splash screen. */
    private static void assertLoggedOut(FragMainActivity main) {
        // The dialog is waited for because it appears only after the failed server call returns.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.alert_message_0039), ((TextView) d.findViewById(R.id.messageLabel)).getText().toString());
        d.findViewById(R.id.doneButton).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** b asks a, a accepts. */
    private static void befriend(Named a, Named b) {
        SetFriendRequestApi ask = as(b, new SetFriendRequestApi(CONTEXT));
        ask.addParam("targetId", idOf(a) + "");
        assertNull(call(ask)[1]);
        // The accept is sent as a with b's id, so b is the requester and a is the accepter.
        SetFriendOkApi ok = as(a, new SetFriendOkApi(CONTEXT));
        ok.addParam("targetId", idOf(b) + "");
        assertNull(call(ok)[1]);
    }

    @SuppressWarnings("unchecked")
    private static List<FriendModel> friends(Who w) {
        GetFriendListApi api = as(w, new GetFriendListApi(CONTEXT));
        // Only page 1 is read, which is enough for the single friend checked here.
        api.addParam("page", "1");
        return (List<FriendModel>) call(api)[0];
    }

    /** The member id of w, as the profile of w's message gives it. */
    private static int idOf(Named w) {
        if (w.id == 0) {
            GetMessageProfileApi profile = as(w, new GetMessageProfileApi(CONTEXT));
            // Looking up the id posts a new "hello" message by w on first use.
            profile.addParam("messageId", post(w, "hello") + "");
            profile.addParam("targetId", "");
            w.id = ((MessageProfileModel) call(profile)[0]).getTargetId();
        }
        return w.id;
    }

    /** w writes into the chat on message topId (its own room there, or a new one). */
    private static void write(Who w, int topId, String text) {
        SetAchatWriteApi api = as(w, new SetAchatWriteApi(CONTEXT));
        api.addParam("topId", topId + "");
        api.addParam("groupId", "0");
        api.addParam("profileUrl", "");
        // The text goes into the JSON verbatim, so texts used here must hold no quotes or
        // backslashes; the whole object is then Base64-encoded.
        api.addParam("cont", b64("{\"Content\":\"" + text + "\",\"url\":\"\"}"));
        api.addParam("countryCode", "KR");
        api.addParam("type", "9");
        api.addParam("contentType", "0");
        assertNull(call(api)[1]);
    }
}
