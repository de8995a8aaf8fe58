/*
 * Before each test, starts the API server and sets up two members: a posts a message and b writes
 * an answer, which opens a chat room whose group id is then read back from a's room list. The
 * helpers either drive the server directly (write, rooms, last) or drive the app's chat screen
 * under Robolectric (login, open, rows). Subclasses share the fields a, b, topId and groupId. The
 * setup fills these in a fixed order, because groupId is only known after b's first write, so that
 * write still sends "0".
 */
package com.jalribex.achat.activity.achat;

import static com.jalribex.achat.Screens.until;
import static com.jalribex.achat.server.ServerCalls.as;
import static com.jalribex.achat.server.ServerCalls.b64;
import static com.jalribex.achat.server.ServerCalls.post;
import static com.jalribex.achat.Screens.call;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalribex.achat.R;
import com.jalribex.achat.api.GetAChatDetailApi;
import com.jalribex.achat.api.GetAChatListApi;
import com.jalribex.achat.api.SetAchatWriteApi;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.AChatModel;
import com.jalribex.achat.server.ApiServer;
import com.jalribex.achat.server.ServerCalls;
import com.jalribex.achat.server.ServerCalls.Who;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Two members on the replacement server: a posted a message, b answered it in a chat room. */
abstract class ChatFixture {
    /**
     * Static, so the static helpers rooms and login can build API objects and intents with it as
     * well.
     */
    static final Context CONTEXT = RuntimeEnvironment.getApplication();
    Who a, b;
    /**
     * The id that post returns for a's message; every room call and intent in the subclasses is
     * keyed on it.
     */
    int topId;
    /**
     * Stays null until the setup reads it back, which is why write falls back to "0".
     */
    String groupId;

    @Before
    public void aPostsAndBAnswers() {
        ApiServer.start();
        a = ServerCalls.member();
        b = ServerCalls.member();
        topId = post(a, "who is there");
        write(b, "{\"Content\":\"me\",\"url\":\"\"}");
        // Takes the first room in a's list; this throws if b's answer gave a no room.
        groupId = rooms(a).get(0).getGroupId();
        // Sets the session's file path to an AChat folder under external storage before any screen
        // is opened.
        SessionManager.getInstance().setFilePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AChat/");
    }

    /**
     * Posts json as w's line in the room, Base64-encoded by b64. The profile URL is built from w's
     * userId, and "type" and "contentType" are sent as fixed values.
     */
    void write(Who w, String json) {
        SetAchatWriteApi api = as(w, new SetAchatWriteApi(CONTEXT));
        api.addParam("topId", topId + "");
        api.addParam("groupId", groupId == null ? "0" : groupId);
        api.addParam("profileUrl", "http://127.0.0.1/files/" + w.userId + ".jpg");
        api.addParam("cont", b64(json));
        api.addParam("countryCode", "KR");
        api.addParam("type", "9");
        api.addParam("contentType", "0");
        call(api);
    }

    /**
     * Reads page 1 of w's room list; element 0 of the call result is cast unchecked to the model
     * list.
     */
    static List<AChatModel> rooms(Who w) {
        GetAChatListApi api = as(w, new GetAChatListApi(CONTEXT));
        api.addParam("page", "1");
        return (List<AChatModel>) call(api)[0];
    }

    /** The newest row of the room as w's history shows it. */
    AChatModel last(Who w) {
        // Reads page 1 of the room's history as w and takes its final element as the newest. An
        // empty page throws IndexOutOfBoundsException.
        GetAChatDetailApi api = as(w, new GetAChatDetailApi(CONTEXT));
        api.addParam("topId", topId + "");
        api.addParam("groupId", groupId);
        api.addParam("page", "1");
        List<AChatModel> rows = (List<AChatModel>) call(api)[0];
        return rows.get(rows.size() - 1);
    }

    /**
     * Writes w's token and credentials into the SessionManager singleton, so the next screen built
     * runs as w. Member level 1 is set here; a test may lower its standing afterwards.
     */
    static void login(Who w) {
        SessionManager s = SessionManager.getInstance();
        s.setMemberToken(w.token);
        s.setUserId(w.userId);
        s.setUserPw(w.passwd);
        s.setMemberLevel(1);
    }

    /** w's room, opened as the chat list opens it, once its history has loaded. */
    ActivityController<AChatDetailActivity> open(Who w) {
        login(w);
        Intent i = new Intent(CONTEXT, AChatDetailActivity.class).putExtra("messageId", topId)
                .putExtra("messageType", 1).putExtra("groupId", groupId);
        // setup() runs create, start and resume, and visible() attaches the window. The history
        // arrives asynchronously, so the helper waits until at least one row is listed.
        ActivityController<AChatDetailActivity> c = Robolectric.buildActivity(AChatDetailActivity.class, i).setup().visible();
        until(() -> rows(c.get()).size() > 0);
        return c;
    }

    /**
     * Walks every adapter position and keeps only items that are AChatModel, so any other kind of
     * item is skipped and indexes follow message order.
     */
    static List<AChatModel> rows(AChatDetailActivity room) {
        ListAdapter adapter = ((ListView) room.findViewById(R.id.aChatListView)).getAdapter();
        List<AChatModel> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AChatModel) out.add((AChatModel) adapter.getItem(i));
        }
        return out;
    }
}
