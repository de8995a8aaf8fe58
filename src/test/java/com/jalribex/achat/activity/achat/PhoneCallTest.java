package com.jalribex.achat.activity.achat;

import static com.jalribex.achat.Screens.app;
import static com.jalribex.achat.Screens.until;
import static com.jalribex.achat.server.ServerCalls.CONTEXT;
import static com.jalribex.achat.server.ServerCalls.as;
import static com.jalribex.achat.server.ServerCalls.b64;
import static com.jalribex.achat.server.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalribex.achat.R;
import com.jalribex.achat.Screens;
import com.jalribex.achat.api.GetAChatDetailApi;
import com.jalribex.achat.api.GetAChatListApi;
import com.jalribex.achat.api.GetInboxFromMessageListApi;
import com.jalribex.achat.api.SetAchatWriteApi;
import com.jalribex.achat.api.SetMessageWriteApi;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.AChatModel;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.server.ApiServer;
import com.jalribex.achat.server.ServerCalls;
import com.jalribex.achat.server.ServerCalls.Who;
import com.weldano.playrtc.server.ChannelServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A call between two members' chat rooms, on the replacement API and channel servers. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

    @BeforeClass
    public static void servers() throws Exception {
        ApiServer.start();
        ChannelServer.start();
        ApiServer.set("maxRecipients", 1000); // so b receives a's message
    }

    @AfterClass
    public static void restore() {
        ApiServer.set("maxRecipients", 10);
    }

    /** The app on this device is signed in as w. */
    private static void signIn(Who w) {
        SessionManager s = SessionManager.getInstance();
        s.setUserId(w.userId);
        s.setUserPw(w.passwd);
        s.setMemberToken(w.token);
        s.setCountryCode("KR");
    }

    private static ActivityController<AChatDetailActivity> room(int messageId, String groupId) {
        return Robolectric.buildActivity(AChatDetailActivity.class, new Intent(app(), AChatDetailActivity.class)
                .putExtra("messageId", messageId).putExtra("messageType", 1).putExtra("groupId", groupId)).setup();
    }

    /** The call screen the app started, created and focused as the system would. */
    private static ActivityController<AchatPhoneActivity> phone() {
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(AchatPhoneActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AchatPhoneActivity.class, intent).setup().windowFocusChanged(true);
    }

    private static View remoteView(AchatPhoneActivity a) {
        return ((ViewGroup) a.findViewById(R.id.video_view_group)).getChildAt(0);
    }

    @Test
    public void aCallPlacedFromOneRoomIsAnsweredFromTheOthersCallRowAndHungUp() {
        Who a = ServerCalls.member(), b = ServerCalls.member();
        SetMessageWriteApi post = as(a, new SetMessageWriteApi(CONTEXT));
        post.addParam("messageType", "1");
        post.addParam("messageBody", b64("{\"Content\":\"call me " + a.token.substring(0, 8) + "\",\"url\":\"\",\"youtubeId\":\"\",\"youtubeUrl\":\"\"}"));
        post.addParam("optionId", "1");
        post.addParam("contentType", "0");
        assertNull(call(post)[1]);
        GetInboxFromMessageListApi inbox = as(b, new GetInboxFromMessageListApi(CONTEXT));
        inbox.addParam("page", "1");
        int messageId = 0;
        for (MessageModel m : (List<MessageModel>) call(inbox)[0]) if (m.getContents().startsWith("call me " + a.token.substring(0, 8))) messageId = m.getMessageId();
        SetAchatWriteApi reply = as(b, new SetAchatWriteApi(CONTEXT));
        for (String[] p : new String[][] {{"topId", messageId + ""}, {"groupId", "0"}, {"profileUrl", ""}, {"cont", b64("{\"Content\":\"hi\",\"url\":\"\"}")},
                {"countryCode", "KR"}, {"type", "9"}, {"contentType", "0"}}) reply.addParam(p[0], p[1]);
        assertNull(call(reply)[1]);
        GetAChatListApi rooms = as(a, new GetAChatListApi(CONTEXT));
        rooms.addParam("page", "1");
        String groupId = ((List<AChatModel>) call(rooms)[0]).get(0).getGroupId();

        // a places a video call from the room's attachment panel
        signIn(a);
        ActivityController<AChatDetailActivity> roomA = room(messageId, groupId);
        roomA.get().findViewById(R.id.videoPhoneButton).performClick();
        Screens.click(DialogInterface.BUTTON_POSITIVE);
        ActivityController<AchatPhoneActivity> phoneA = phone();
        roomA.pause().stop();
        final int top = messageId;
        final String group = groupId;

        // b's room shows the call row; its tap joins the channel
        until(() -> { // the call message is on the server
            GetAChatDetailApi chats = as(b, new GetAChatDetailApi(CONTEXT));
            for (String[] p : new String[][] {{"topId", top + ""}, {"groupId", group}, {"page", "1"}}) chats.addParam(p[0], p[1]);
            List<AChatModel> got = (List<AChatModel>) call(chats)[0];
            return got.get(got.size() - 1).getChannelId().length() > 0;
        });
        signIn(b);
        AChatDetailActivity roomB = room(top, group).get();
        ListView list = roomB.findViewById(R.id.aChatListView);
        View[] row = new View[1];
        until(() -> { // the call row
            for (int i = 0; i < list.getAdapter().getCount() && row[0] == null; i++) {
                View v = list.getAdapter().getView(i, null, list);
                if (v.findViewById(R.id.playLayoutYou) != null && v.findViewById(R.id.playLayoutYou).getVisibility() == View.VISIBLE) row[0] = v;
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.playBtnYou).performClick();
        ActivityController<AchatPhoneActivity> phoneB = phone();

        // both see the other's stream
        until(() -> remoteView(phoneA.get()).getBackground() == null && remoteView(phoneB.get()).getBackground() == null);

        // a hangs up: b's remote view is cleared to its colour
        ((ViewGroup) phoneA.get().findViewById(R.id.video_view_group).getParent()).getChildAt(1).performClick();
        assertTrue(phoneA.get().isFinishing());
        phoneA.pause().stop().destroy();
        until(() -> remoteView(phoneB.get()).getBackground() instanceof ColorDrawable);
        assertEquals(Color.argb(255, 200, 200, 200), ((ColorDrawable) remoteView(phoneB.get()).getBackground()).getColor());

        // back leaves b's call screen
        phoneB.get().onBackPressed();
        assertTrue(phoneB.get().isFinishing());
        phoneB.pause().stop().destroy();
    }
}
