/*
 * Tests the chat room screen, AChatDetailActivity, from a's or b's side: sync of new lines,
 * sending and the refusal of repeats, a sanctioned sender, paging back on scroll, a block, the
 * participant drawer, per-room toggles, leaving, and skins. Each test opens the room through the
 * fixture. It then checks either the adapter rows, through rows and count, or the server's view,
 * through rooms and last.
 */
package com.jalribex.achat.activity.achat;

import static com.jalribex.achat.Screens.until;
import static com.jalribex.achat.server.ServerCalls.as;
import static com.jalribex.achat.Screens.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ProfileExploreActivity;
import com.jalribex.achat.api.SetAchatBlockApi;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.AChatModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest extends ChatFixture {

    /**
     * Counts rows whose content equals text exactly; a count above 1 reveals a line listed twice.
     */
    private static int count(AChatDetailActivity room, String text) {
        int n = 0;
        for (AChatModel m : rows(room)) if (text.equals(m.getContent())) n++;
        return n;
    }

    @Test
    public void theOthersLineShowsOnceInTheOpenRoomThroughSync() throws Exception {
        AChatDetailActivity room = open(a).get();
        // Row 0 is b's "me" answer written in the fixture's setup.
        assertEquals("me", rows(room).get(0).getContent());
        write(b, "{\"Content\":\"are you there\",\"url\":\"\"}");
        // First waits until the new line has appeared once. The extra wait then lets sync run
        // again, so a sync that appended an already-shown line again would push the count to 2.
        until(() -> count(room, "are you there") == 1);
        long end = System.currentTimeMillis() + 3500; // two more polls
        until(() -> System.currentTimeMillis() > end);
        assertEquals(1, count(room, "are you there"));
    }

    private static void send(AChatDetailActivity room, String text) {
        ((EditText) room.findViewById(R.id.messageInputEditText)).setText(text);
        room.findViewById(R.id.messageSendButton).performClick();
    }

    @Test
    public void aSentLineReachesTheOtherAndAThirdRepeatIsRefused() {
        AChatDetailActivity room = open(a).get();
        // The first send is confirmed on b's side before the repeats, so the server has stored it.
        send(room, "hello b");
        until(() -> "hello b".equals(last(b).getContent()));
        // Of the two identical sends that follow, the second is accepted and the third is refused.
        // The refusal shows alert_message_0066, which leaves exactly 2 matching rows.
        send(room, "hello b");
        send(room, "hello b");
        TextView said = ShadowDialog.getLatestDialog().findViewById(R.id.messageLabel);
        assertEquals(room.getString(R.string.alert_message_0066), said.getText().toString());
        assertEquals(2, count(room, "hello b"));
    }

    @Test
    public void aSanctionedMemberIsToldSoAndSendsNothing() {
        AChatDetailActivity room = open(a).get();
        // Lowered after the room has opened, so the check under test happens at send time rather
        // than at opening.
        SessionManager.getInstance().setMemberLevel(2);
        send(room, "let me");
        assertEquals(room.getString(R.string.etc_str_0004), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertEquals(0, count(room, "let me"));
    }

    @Test
    public void olderPagesLoadOnScrollingUp() {
        // Twelve lines from b plus the setup's "me" make 13 rows. The first page shows only 10 of
        // them.
        for (int i = 0; i < 12; i++) write(b, "{\"Content\":\"line " + i + "\",\"url\":\"\"}");
        AChatDetailActivity room = open(a).get();
        assertEquals(10, rows(room).size());
        ListView list = room.findViewById(R.id.aChatListView);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        until(() -> { // the member scrolls to the top until the older page is in
            // Reports the list as scrolled to its top (first visible 0, 5 visible, 11 total) and
            // then idle, which triggers the older-page load. This is repeated inside until because
            // the load is asynchronous; 13 rows means everything has loaded, and row 0 is the
            // oldest, "me".
            scroll.onScroll(list, 0, 5, 11);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return rows(room).size() == 13;
        });
        assertEquals("me", rows(room).get(0).getContent());
    }

    @Test
    public void aBlockedMemberIsToldSoAndTheRoomCloses() {
        // a blocks b through the API, using the xid of a's first room as the target. Success is
        // taken to mean the call result's second element is null.
        SetAchatBlockApi block = as(a, new SetAchatBlockApi(CONTEXT));
        block.addParam("targetId", rooms(a).get(0).getXid() + "");
        block.addParam("topId", topId + "");
        block.addParam("messageId", "0");
        block.addParam("type", "1");
        assertNull(call(block)[1]);
        login(b);
        // Built without open's wait for history rows, so the test waits only for the block dialog.
        AChatDetailActivity room = buildRoom();
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.achat_str_0010), ((TextView) told.findViewById(R.id.messageLabel)).getText().toString());
        // Pressing the dialog's done button must finish the room.
        told.findViewById(R.id.doneButton).performClick();
        assertTrue(room.isFinishing());
    }

    /**
     * Builds the same intent as open but skips login, visible() and the wait for rows; the caller
     * logs in first.
     */
    private AChatDetailActivity buildRoom() {
        Intent i = new Intent(CONTEXT, AChatDetailActivity.class).putExtra("messageId", topId)
                .putExtra("messageType", 1).putExtra("groupId", groupId);
        return org.robolectric.Robolectric.buildActivity(AChatDetailActivity.class, i).setup().get();
    }

    @Test
    public void theDrawerListsParticipantsAndOpensOnesProfile() {
        AChatDetailActivity room = open(a).get();
        // This button opens the participant drawer, whose adapter fills in asynchronously.
        room.findViewById(R.id.rightSendButton).performClick();
        ListView drawer = room.findViewById(R.id.drawer_listview);
        until(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount() == 6); // 3 headings, 2 members, footer
        // Position 4 is a member row in the layout that the count comment describes. Tapping its
        // user_layout must start the profile screen with viewType 2 and a positive targetId.
        drawer.getAdapter().getView(4, null, drawer).findViewById(R.id.user_layout).performClick();
        Intent profile = shadowOf(room).getNextStartedActivity();
        assertEquals(ProfileExploreActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getIntExtra("viewType", 0));
        assertTrue(profile.getIntExtra("targetId", 0) > 0);
    }

    @Test
    public void favouritePushAndHideToggleOnTheServer() {
        AChatDetailActivity room = open(a).get();
        // Looked up by position because ids are reused in the drawer. The test waits until it is
        // visible, i.e. the room's settings have loaded.
        View hide = ((ViewGroup) room.findViewById(R.id.drawer_view)).getChildAt(2); // the drawer rows reuse its ids
        until(() -> hide.getVisibility() == View.VISIBLE);
        // Each toggle is checked on the server, not on the screen: bookmark sets isLike to 1, and
        // the alarm button brings isPush to 0.
        room.findViewById(R.id.btn_bookmark).performClick();
        until(() -> rooms(a).get(0).getIsLike() == 1);
        room.findViewById(R.id.btn_alram).performClick();
        until(() -> rooms(a).get(0).getIsPush() == 0);
        // Hiding is checked by its label switching to achat_str_0038.
        hide.performClick();
        TextView label = hide.findViewById(R.id.hide_label);
        until(() -> label.getText().toString().equals(room.getString(R.string.achat_str_0038)));
    }

    @Test
    public void leavingRemovesTheRoomFromTheList() {
        // b, the member who answered, leaves the room. The exit button appears only once the room
        // has loaded, and leaving needs the confirm dialog's positive button.
        AChatDetailActivity room = open(b).get();
        until(() -> room.findViewById(R.id.btn_exit).getVisibility() == View.VISIBLE);
        room.findViewById(R.id.btn_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(room::isFinishing);
        // The room leaves b's list only; a's list must still hold it.
        until(() -> rooms(b).isEmpty());
        assertFalse(rooms(a).isEmpty());
    }

    @Test
    public void eachSkinDrawsItsSendButton() {
        // Indexed by skin number 0 to 3. Each skin is set before a new room is opened, so every
        // iteration builds a fresh screen with that skin.
        int[] send = {R.drawable.selector_btn_send2, R.drawable.send_kakao, R.drawable.send_facebook, R.drawable.send_line};
        for (int skin = 0; skin < 4; skin++) {
            SessionManager.getInstance().setAChatSkin(skin);
            AChatDetailActivity room = open(a).get();
            ImageView button = room.findViewById(R.id.messageSendButton);
            assertEquals(send[skin], shadowOf(button.getDrawable()).getCreatedFromResId());
        }
    }
}
