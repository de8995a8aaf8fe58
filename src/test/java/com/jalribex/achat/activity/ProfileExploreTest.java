/*
 * Opens the profile pager as member a looking at member b, and checks each card button against the
 * server. The buttons cover likes, reports, friend requests, bookmarks, blocking from a chat room,
 * the sent box and the photo. members() gives both members a nickname, posts one message as b and
 * resolves b's member id through a's message-profile lookup, because the intents carry that id; it
 * then logs a into the session. Each opened pager is first waited on until it holds two cards.
 * Server state is read back with API calls made as a or b.
 */
package com.jalribex.achat.activity;

import static com.jalribex.achat.Screens.until;
import static com.jalribex.achat.server.ServerCalls.CONTEXT;
import static com.jalribex.achat.server.ServerCalls.as;
import static com.jalribex.achat.server.ServerCalls.b64;
import static com.jalribex.achat.server.ServerCalls.post;
import static com.jalribex.achat.Screens.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalribex.achat.R;
import com.jalribex.achat.Screens;
import com.jalribex.achat.activity.achat.AChatDetailActivity;
import com.jalribex.achat.activity.message.InboxSendActivity;
import com.jalribex.achat.api.GetAchatIsBlockApi;
import com.jalribex.achat.api.GetFriendListApi;
import com.jalribex.achat.api.GetMemberProfileInfoApi;
import com.jalribex.achat.api.GetMessageProfileApi;
import com.jalribex.achat.api.SetAchatWriteApi;
import com.jalribex.achat.api.SetFriendOkApi;
import com.jalribex.achat.api.SetFriendRequestApi;
import com.jalribex.achat.api.SetMemberNicknameApi;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.FriendModel;
import com.jalribex.achat.model.MessageProfileModel;
import com.jalribex.achat.model.ProfileInfoModel;
import com.jalribex.achat.server.ApiServer;
import com.jalribex.achat.server.ServerCalls;
import com.jalribex.achat.server.ServerCalls.Who;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile pager, started as the friend list and the chat screens start it, a viewing b. */
@RunWith(RobolectricTestRunner.class)
public class ProfileExploreTest {
    private Who a, b;
    /**
     * bMessage is the id of b's message posted in members(); bId is b's member id, as a's profile
     * lookup of that message reports it.
     */
    private int bMessage, bId;

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @Before
    public void members() {
        a = ServerCalls.member();
        b = ServerCalls.member();
        for (Who w : new Who[] {a, b}) {
            SetMemberNicknameApi nick = as(w, new SetMemberNicknameApi(CONTEXT));
            nick.addParam("nickname", nickname(w));
            call(nick);
        }
        // This post is the ServerCalls helper, and it returns the new message's id.
        bMessage = post(b, "profile test");
        GetMessageProfileApi profile = as(a, new GetMessageProfileApi(CONTEXT));
        profile.addParam("messageId", bMessage + "");
        profile.addParam("targetId", "");
        bId = ((MessageProfileModel) call(profile)[0]).getTargetId();
        SessionManager.getInstance().setUserId(a.userId);
        SessionManager.getInstance().setUserPw(a.passwd);
        SessionManager.getInstance().setMemberToken(a.token);
        SessionManager.getInstance().setMemberLevel(1);
    }

    /**
     * The part of the user id before '@', used both as the nickname set on the server and as the
     * expected label on a card.
     */
    private static String nickname(Who w) {
        return w.userId.substring(0, w.userId.indexOf('@'));
    }

    /** As FriendListAdapter starts it (for result 4 on the main screen). */
    private Intent fromFriendList() {
        Intent intent = new Intent(CONTEXT, ProfileExploreActivity.class);
        intent.putExtra("viewType", 1);
        // The first card of the pager is the member named by targetId, here b.
        intent.putExtra("targetId", bId);
        return intent;
    }

    private ProfileExploreActivity open(Intent intent) {
        ProfileExploreActivity p = Robolectric.buildActivity(ProfileExploreActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) p.findViewById(R.id.profile_explore_pager);
        until(() -> pager.getAdapter().getCount() == 2); // the member's card, then a random one
        return p;
    }

    /** The first card, as the pager shows it. */
    private static View card(Activity p) {
        // instantiateItem builds page 0's view directly, so tests can click its buttons without
        // laying out the pager.
        ViewPager pager = (ViewPager) p.findViewById(R.id.profile_explore_pager);
        return (View) pager.getAdapter().instantiateItem(pager, 0);
    }

    private static String label(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first page of w's friend list as the server holds it.
     */
    private static List<?> friends(Who w) {
        GetFriendListApi api = as(w, new GetFriendListApi(CONTEXT));
        api.addParam("page", "1");
        return (List<?>) call(api)[0];
    }

    /**
     * Reads b's like count from b's own profile info, so a's like shows on b's side.
     */
    private int likes() {
        return ((ProfileInfoModel) call(as(b, new GetMemberProfileInfoApi(CONTEXT)))[0]).getLikeCount();
    }

    @Test
    public void aLikeRaisesTheOthersLikeCountAndUnlikeLowersIt() {
        ProfileExploreActivity p = open(fromFriendList());
        View card = card(p);
        // The first tap likes and the second unlikes. Both the server count and the card label are
        // polled, because the update arrives asynchronously.
        card.findViewById(R.id.btn_like_layout).performClick();
        until(() -> likes() == 1);
        until(() -> label(card, R.id.like_cnt_label).equals("1"));
        // After a like, the button's label switches to profile_str_0006.
        assertEquals(p.getString(R.string.profile_str_0006), label(card, R.id.btn_like_label));
        card.findViewById(R.id.btn_like_layout).performClick();
        until(() -> likes() == 0);
        until(() -> label(card, R.id.like_cnt_label).equals("0"));
    }

    @Test
    public void aConfirmedReportMarksTheMemberAndItsCancelUnmarks() {
        View card = card(open(fromFriendList()));
        // The first tap asks for confirmation, and its positive button sends the report.
        card.findViewById(R.id.btn_report_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The selected report icon and the server's isBad of 1 for b's message both record the
        // report.
        until(() -> card.findViewById(R.id.report_imageview).isSelected());
        GetMessageProfileApi check = as(a, new GetMessageProfileApi(CONTEXT));
        check.addParam("messageId", bMessage + "");
        check.addParam("targetId", "");
        assertEquals(1, ((MessageProfileModel) call(check)[0]).getIsBad());
        // A second tap, with no confirmation clicked, cancels the report: the alert_message_0025
        // toast shows and isBad returns to 0.
        card.findViewById(R.id.btn_report_layout).performClick();
        until(() -> CONTEXT.getString(R.string.alert_message_0025).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((MessageProfileModel) call(check)[0]).getIsBad());
    }

    @Test
    public void aFriendRequestAppearsInTheOthersFriendListUntilCancelled() {
        View card = card(open(fromFriendList()));
        // The request shows in b's list as one entry of type 2; a second tap cancels it, which
        // empties the list.
        card.findViewById(R.id.btn_friend_layout).performClick();
        until(() -> card.findViewById(R.id.friend_imageview).isSelected());
        assertEquals(1, friends(b).size());
        assertEquals(2, ((FriendModel) friends(b).get(0)).getType());
        card.findViewById(R.id.btn_friend_layout).performClick();
        until(() -> friends(b).isEmpty());
    }

    @Test
    public void aBookmarkReturnsOkAndPutsTheFriendFirst() {
        // a asks and b accepts through the API, so the card opens on an existing friend and hides
        // its friend button.
        SetFriendRequestApi ask = as(a, new SetFriendRequestApi(CONTEXT));
        ask.addParam("targetId", bId + "");
        call(ask);
        SetFriendOkApi ok = as(b, new SetFriendOkApi(CONTEXT));
        // b's only list entry is a's request, and its targetId names a for the accept.
        ok.addParam("targetId", ((FriendModel) friends(b).get(0)).getTargetId() + "");
        call(ok);
        ProfileExploreActivity p = open(fromFriendList());
        View card = card(p);
        assertEquals(View.GONE, card.findViewById(R.id.btn_friend_layout).getVisibility());
        // Bookmarking sets RESULT_OK on the pager and makes a's first friend entry type 1.
        card.findViewById(R.id.btn_bookmark).performClick();
        until(() -> shadowOf(p).getResultCode() == Activity.RESULT_OK);
        assertEquals(1, ((FriendModel) friends(a).get(0)).getType());
    }

    @Test
    public void theMessageOwnerBlocksAChatMemberWhomTheFriendListCannotLeave() {
        int aMessage = post(a, "profile test");
        Intent fromMenu = new Intent(CONTEXT, ProfileExploreActivity.class); // as AChatMenuListAdapter
        // viewType 2, the room's topId, messageOwnder 1 and type 1 open the card in a room owned
        // by a.
        fromMenu.putExtra("viewType", 2);
        fromMenu.putExtra("targetId", bId);
        fromMenu.putExtra("topId", aMessage);
        fromMenu.putExtra("messageOwnder", 1);
        fromMenu.putExtra("type", 1);
        View card = card(open(fromMenu));
        // The leave button, once confirmed, blocks b from a's room; GetAchatIsBlockApi called as b
        // then returns 1.
        card.findViewById(R.id.btn_leave_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GetAchatIsBlockApi isBlock = as(b, new GetAchatIsBlockApi(CONTEXT));
        isBlock.addParam("topId", aMessage + "");
        until(() -> Integer.valueOf(1).equals(call(isBlock)[0]));

        // Opened from the friend list, with no room, the card hides the leave button altogether.
        assertEquals(View.GONE, card(open(fromFriendList())).findViewById(R.id.btn_leave_layout).getVisibility());
    }

    @Test
    public void theOwnAvatarInARoomShowsTheOwnCardWhoseResultTheRoomDoesNotTakeForARecording() {
        SetAchatWriteApi line = as(a, new SetAchatWriteApi(CONTEXT)); // a's line in b's room
        line.addParam("topId", bMessage + "");
        line.addParam("groupId", "0");
        line.addParam("cont", b64("{\"Content\":\"hi\",\"url\":\"\"}"));
        line.addParam("type", "9");
        call(line);
        // a, the session member, opens b's room, where a's own line was just written.
        Intent intent = new Intent(CONTEXT, AChatDetailActivity.class);
        intent.putExtra("messageId", bMessage);
        intent.putExtra("messageType", 1);
        intent.putExtra("groupId", "0");
        AChatDetailActivity room = Robolectric.buildActivity(AChatDetailActivity.class, intent).setup().get();
        ListView lines = (ListView) room.findViewById(R.id.aChatListView);
        // More than one row means a's line has loaded, and it is the last row.
        until(() -> lines.getAdapter().getCount() > 1);
        int row = lines.getAdapter().getCount() - 1;
        // genderImageViewMe is the avatar on the member's own lines; tapping it starts the
        // member's own card.
        lines.getAdapter().getView(row, null, lines).findViewById(R.id.genderImageViewMe).performClick();
        Intent own = shadowOf(room).getNextStartedActivity();
        // a's own card shows a's nickname and hides the leave, report and friend buttons.
        View mine = card(open(own));
        assertEquals(nickname(a), label(mine, R.id.nickname_label));
        assertEquals(View.GONE, mine.findViewById(R.id.btn_leave_layout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.btn_report_layout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.btn_friend_layout).getVisibility());
        // A RESULT_OK from a's own card must not finish the room.
        shadowOf(room).receiveResult(own, Activity.RESULT_OK, null);
        until(() -> true);
        assertFalse(room.isFinishing());
    }

    @Test
    public void theCardOpensTheMembersSentMessagesAndItsPhotoAndPagesOnToMoreMembers() {
        ProfileExploreActivity p = open(fromFriendList());
        View card = card(p);
        // The send button starts InboxSendActivity with viewType 4, which lists b's messages,
        // including the one posted in members().
        card.findViewById(R.id.btn_send_layout).performClick();
        Intent sent = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(4, sent.getIntExtra("viewType", 0));
        InboxSendActivity box = Robolectric.buildActivity(InboxSendActivity.class, sent).setup().get();
        until(() -> Screens.texts(box).contains("profile test"));

        // The photo opens the image viewer with exactly one URL.
        card.findViewById(R.id.profile_imageview).performClick();
        Intent photo = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(ImageDetailViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(1, photo.getStringArrayListExtra("image_url").size());

        ViewPager pager = (ViewPager) p.findViewById(R.id.profile_explore_pager);
        // Reaching page 1, the last card, loads one more card, so the count grows from 2 to 3.
        pager.setCurrentItem(1);
        until(() -> pager.getAdapter().getCount() == 3);
    }
}
