package com.jalribex.achat.server;

import static com.jalribex.achat.server.ServerCalls.CONTEXT;
import static com.jalribex.achat.server.ServerCalls.as;
import static com.jalribex.achat.server.ServerCalls.b64;
import static com.jalribex.achat.server.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalribex.achat.api.GetAChatListApi;
import com.jalribex.achat.api.GetAchatIsBlockApi;
import com.jalribex.achat.api.GetAchatSyncApi;
import com.jalribex.achat.api.GetFriendListApi;
import com.jalribex.achat.api.GetInboxFromMessageListApi;
import com.jalribex.achat.api.GetInboxSendMessageListApi;
import com.jalribex.achat.api.GetMessageProfileApi;
import com.jalribex.achat.api.SetAchatBlockApi;
import com.jalribex.achat.api.SetAchatWriteApi;
import com.jalribex.achat.api.SetFriendOkApi;
import com.jalribex.achat.api.SetFriendRequestApi;
import com.jalribex.achat.api.SetMessageWriteApi;
import com.jalribex.achat.model.AChatModel;
import com.jalribex.achat.model.FriendModel;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.model.MessageProfileModel;
import com.jalribex.achat.server.ServerCalls.Who;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two members talking on the replacement server, through the app's API classes. */
@RunWith(RobolectricTestRunner.class)
public class ServerTalkTest {
    private Who a, b;
    private int messageId;

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
        ApiServer.set("maxRecipients", 1000); // every member the option matches, so b is one of them
    }

    @AfterClass
    public static void restore() {
        ApiServer.set("maxRecipients", 10);
    }

    /** a writes a message to everyone; b finds it in the inbox. */
    @Before
    public void aWritesToB() {
        a = ServerCalls.member();
        b = ServerCalls.member();
        String text = "hello " + a.token.substring(0, 8);
        SetMessageWriteApi post = as(a, new SetMessageWriteApi(CONTEXT));
        post.addParam("messageType", "1");
        post.addParam("messageBody", b64("{\"Content\":\"" + text + "\",\"url\":\"\",\"youtubeId\":\"\",\"youtubeUrl\":\"\"}"));
        post.addParam("optionId", "1");
        post.addParam("contentType", "0");
        assertNull(call(post)[1]);
        for (MessageModel m : inbox(b)) if (m.getContents().equals(text)) messageId = m.getMessageId();
        assertTrue("b's inbox holds a's message", messageId > 0);
    }

    @SuppressWarnings("unchecked")
    private static List<MessageModel> inbox(Who w) {
        GetInboxFromMessageListApi api = as(w, new GetInboxFromMessageListApi(CONTEXT));
        api.addParam("page", "1");
        return (List<MessageModel>) call(api)[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPostedMessageIsInTheSendersSentBox() {
        GetInboxSendMessageListApi api = as(a, new GetInboxSendMessageListApi(CONTEXT));
        api.addParam("targetId", "0");
        api.addParam("page", "1");
        List<MessageModel> sent = (List<MessageModel>) call(api)[0];
        assertEquals(1, sent.size());
        assertEquals(messageId, sent.get(0).getMessageId());
    }

    @Test
    public void aChatReplyReachesTheOtherThroughSyncOnceAndNeverItsWriter() {
        write(b, "0", "{\"Content\":\"hi back\",\"url\":\"\"}");
        String groupId = rooms(a).get(0).getGroupId();

        List<AChatModel> got = sync(a, groupId);
        assertEquals(1, got.size());
        assertEquals("hi back", got.get(0).getContent());
        assertEquals(0, sync(a, groupId).size());
        assertEquals(0, sync(b, groupId).size());
    }

    @Test
    public void anAcceptedFriendRequestShowsBothAsFriendsWithOneTopId() {
        GetMessageProfileApi profile = as(b, new GetMessageProfileApi(CONTEXT));
        profile.addParam("messageId", messageId + "");
        profile.addParam("targetId", "");
        int aId = ((MessageProfileModel) call(profile)[0]).getTargetId();
        SetFriendRequestApi ask = as(b, new SetFriendRequestApi(CONTEXT));
        ask.addParam("targetId", aId + "");
        assertNull(call(ask)[1]);

        FriendModel request = friends(a).get(0);
        assertEquals(2, request.getType());
        SetFriendOkApi ok = as(a, new SetFriendOkApi(CONTEXT));
        ok.addParam("targetId", request.getTargetId() + "");
        assertNull(call(ok)[1]);

        FriendModel ofA = friends(a).get(0), ofB = friends(b).get(0);
        assertEquals(request.getTargetId(), ofA.getTargetId());
        assertEquals(aId, ofB.getTargetId());
        assertEquals(0, ofA.getType());
        assertTrue(ofA.getTopId() > 0);
        assertEquals(ofA.getTopId(), ofB.getTopId());
    }

    @Test
    public void aBlockedSenderIsToldIsBlock() {
        write(b, "0", "{\"Content\":\"spam\",\"url\":\"\"}");
        AChatModel room = rooms(a).get(0);
        SetAchatBlockApi block = as(a, new SetAchatBlockApi(CONTEXT));
        block.addParam("targetId", room.getXid() + "");
        block.addParam("topId", messageId + "");
        block.addParam("messageId", "0");
        block.addParam("type", "1");
        assertNull(call(block)[1]);

        GetAchatIsBlockApi isBlock = as(b, new GetAchatIsBlockApi(CONTEXT));
        isBlock.addParam("uuid", "device-" + b.userId);
        isBlock.addParam("topId", messageId + "");
        assertEquals(1, call(isBlock)[0]);
        assertEquals(1, sync(b, room.getGroupId()).get(0).getIsBlock());
    }

    private void write(Who w, String groupId, String cont) {
        SetAchatWriteApi api = as(w, new SetAchatWriteApi(CONTEXT));
        api.addParam("topId", messageId + "");
        api.addParam("groupId", groupId);
        api.addParam("profileUrl", "");
        api.addParam("cont", b64(cont));
        api.addParam("countryCode", "KR");
        api.addParam("type", "9");
        api.addParam("contentType", "0");
        assertNull(call(api)[1]);
    }

    @SuppressWarnings("unchecked")
    private static List<AChatModel> rooms(Who w) {
        GetAChatListApi api = as(w, new GetAChatListApi(CONTEXT));
        api.addParam("page", "1");
        return (List<AChatModel>) call(api)[0];
    }

    @SuppressWarnings("unchecked")
    private List<AChatModel> sync(Who w, String groupId) {
        GetAchatSyncApi api = as(w, new GetAchatSyncApi(CONTEXT));
        api.addParam("uuid", "device-" + w.userId);
        api.addParam("topId", messageId + "");
        api.addParam("groupId", groupId);
        api.addParam("type", "1");
        return (List<AChatModel>) call(api)[0];
    }

    @SuppressWarnings("unchecked")
    private static List<FriendModel> friends(Who w) {
        GetFriendListApi api = as(w, new GetFriendListApi(CONTEXT));
        api.addParam("page", "1");
        return (List<FriendModel>) call(api)[0];
    }
}
