/*
 * Signs members up, logs them in and posts messages through the app's own Request subclasses, sent
 * with Screens.call to the test server. member() chains signUp and login into a Who that holds the
 * access token. as() adds the auth every member call needs, and post() writes a message and then
 * reads the sent box to learn its id. call returns an Object[] whose index 0 is the parsed result;
 * a null index 1 is taken as success.
 */
package com.jalribex.achat.server;

import static com.jalribex.achat.Screens.call;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Base64;

import com.jalribex.achat.api.GetInboxSendMessageListApi;
import com.jalribex.achat.api.GetMemberLoginApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetMemberJoinApi;
import com.jalribex.achat.api.SetMessageWriteApi;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.model.UserModel;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Runs the app's own API classes against the replacement server, as two members would. */
public class ServerCalls {
    /**
     * Read once when the class loads; every API class here is built with it.
     */
    public static final Context CONTEXT = RuntimeEnvironment.getApplication();
    /**
     * Counts members made in this JVM and numbers their ids and passwords.
     */
    private static int seq;

    /** A member that signed up and logged in: its e-mail id, password and access token. */
    public static class Who {
        /**
         * Filled by member(): id and password from sign-up, token from login.
         */
        public String userId, passwd, token;
    }

    /** The auth every member call sends: header token, userId and passwd. */
    public static <T extends Request> T as(Who w, T api) {
        // Returns the same api object, so a call can be built and authenticated in one expression.
        api.addHeader("accessToken", w.token);
        api.addParam("userId", w.userId);
        api.addParam("passwd", w.passwd);
        return api;
    }

    /**
     * The device, push and imei values are derived from userId, so each member looks like its own
     * device. The result is not read by member().
     */
    static Object[] signUp(String userId, String passwd) {
        SetMemberJoinApi api = new SetMemberJoinApi(CONTEXT);
        api.addParam("uuid", "device-" + userId);
        api.addParam("device", "android");
        api.addParam("nation", "KR");
        api.addParam("gender", "F");
        api.addParam("lang", "ko");
        api.addParam("pushToken", "push-" + userId);
        api.addParam("isPush", "1");
        api.addParam("isAchatPush", "1");
        api.addParam("nickname", "");
        api.addParam("userId", userId);
        api.addParam("passwd", passwd);
        api.addParam("cityId", "1");
        api.addParam("birthday", "1998");
        api.addParam("imei", "imei-" + userId);
        api.addParam("ip", "127.0.0.1");
        return call(api);
    }

    public static Object[] login(String userId, String passwd) {
        GetMemberLoginApi api = new GetMemberLoginApi(CONTEXT);
        api.addParam("uuid", "device-" + userId);
        api.addParam("userId", userId);
        api.addParam("passwd", passwd);
        // The same push token and device uuid that signUp sent for this id.
        api.addParam("pushToken", "push-" + userId);
        api.addParam("version", "1.0");
        api.addParam("os", "15");
        api.addParam("model", "robolectric");
        api.addParam("gcmUse", "1");
        return call(api);
    }

    /** A new member, signed up and logged in. */
    public static Who member() {
        Who w = new Who();
        // For example, the first call gives "member1-<nanoTime>@example.com" with password
        // "secret1"; the nanoTime part keeps ids apart across runs against a server that keeps its
        // members.
        w.userId = "member" + (++seq) + "-" + System.nanoTime() + "@example.com";
        w.passwd = "secret" + seq;
        signUp(w.userId, w.passwd);
        // Index 0 of the login result is cast to UserModel to take the token.
        w.token = ((UserModel) login(w.userId, w.passwd)[0]).getAccessToken();
        return w;
    }

    /** w posts a text to everyone: its message id, from w's sent box. */
    @SuppressWarnings("unchecked")
    public static int post(Who w, String text) {
        SetMessageWriteApi post = as(w, new SetMessageWriteApi(CONTEXT));
        post.addParam("messageType", "1");
        // text is spliced into the JSON as it is, so it must not hold quotes or backslashes.
        post.addParam("messageBody", b64("{\"Content\":\"" + text + "\",\"url\":\"\",\"youtubeId\":\"\",\"youtubeUrl\":\"\"}"));
        post.addParam("optionId", "1");
        post.addParam("contentType", "0");
        // A null index 1 means the write succeeded.
        assertNull(call(post)[1]);
        GetInboxSendMessageListApi sent = as(w, new GetInboxSendMessageListApi(CONTEXT));
        sent.addParam("targetId", "0");
        sent.addParam("page", "1");
        // Takes the first entry of page 1 of the sent box, which relies on the newest message
        // being listed first.
        return ((List<MessageModel>) call(sent)[0]).get(0).getMessageId();
    }

    public static String b64(String json) {
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline; getBytes uses the
        // platform charset.
        return Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
    }
}
