/*
 * Drives the write flow end to end: the option screen (WriteTopicActivity), the compose screen
 * (WriteActivity) and the result screen (WriteResultActivity), with the replacement server started
 * once for the class. Each test signs up fresh members through member(), which registers, logs in
 * and, for the acting member, stores the credentials in SessionManager so that the screens act as
 * that member. Outcomes are checked on the screens and also back on the server, through the other
 * member's inbox or a second login. Tests that change a server setting or a static Constant
 * restore it in a finally block.
 */
package com.jalribex.achat.activity.message;

import static com.jalribex.achat.Screens.app;
import static com.jalribex.achat.Screens.dialog;
import static com.jalribex.achat.Screens.dialogTexts;
import static com.jalribex.achat.Screens.next;
import static com.jalribex.achat.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.Screens;
import com.jalribex.achat.activity.achat.YoutubeSearchActivity;
import com.jalribex.achat.activity.setting.WebViewActivity;
import com.jalribex.achat.api.GetInboxFromMessageListApi;
import com.jalribex.achat.api.GetMemberLoginApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetMemberJoinApi;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.model.UserModel;
import com.jalribex.achat.server.ApiServer;
import com.jalribex.achat.util.Constants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The write flow through its screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WriteFlowTest {

    @BeforeClass
    public static void server() {
        ApiServer.start();
    }

    /** Signs a member up in Los Angeles (so that option 6, same city, reaches only these tests' members) and logs in. */
    private static String[] member(boolean me) {
        // nanoTime makes each id unique, so repeated sign-ups within a run never collide; the uuid
        // is built from the same id.
        String id = "writer" + System.nanoTime() + "@example.com";
        SetMemberJoinApi join = new SetMemberJoinApi(app());
        for (String[] p : new String[][]{{"uuid", "u-" + id}, {"nation", "US"}, {"gender", "F"}, {"lang", "en"},
                {"nickname", "w"}, {"userId", id}, {"passwd", "pw123456"}, {"cityId", "102"}, {"birthday", "1990"}}) {
            join.addParam(p[0], p[1]);
        }
        call(join);
        // The token from a fresh login is what later calls send as accessToken.
        String token = login(id).getAccessToken();
        // Only the acting member is stored in the session; isPosition 1 skips the location
        // overlay, and the file path is where the camera test later finds its picture file.
        if (me) {
            SessionManager s = SessionManager.getInstance();
            s.setUserId(id);
            s.setUserPw("pw123456");
            s.setMemberToken(token);
            s.setCountryCode("US");
            s.setIsPosition(1);
            s.setFilePath(Environment.getExternalStorageDirectory() + "/AChat/");
        }
        // Both id and token are returned, because reading the other member's inbox needs both.
        return new String[]{id, token};
    }

    /**
     * Rebuilds the same "u-" uuid that member() joined with, so it can be called again later to
     * read what the server stores for that member.
     */
    private static UserModel login(String id) {
        GetMemberLoginApi login = new GetMemberLoginApi(app());
        login.addParam("uuid", "u-" + id);
        login.addParam("userId", id);
        login.addParam("passwd", "pw123456");
        return (UserModel) call(login);
    }

    /**
     * Screens.call returns an array; the parsed result is its first element.
     */
    private static Object call(Request api) {
        return Screens.call(api)[0];
    }

    /**
     * Skips the option screen and opens the compose screen directly with writeType 1 and option 6.
     */
    private static WriteActivity write() {
        return Robolectric.buildActivity(WriteActivity.class, new Intent(app(), WriteActivity.class)
                .putExtra("writeType", 1).putExtra("optionId", 6)).setup().get();
    }

    @Test
    public void textAndPhotosReachTheOtherMembersInbox() throws Exception {
        // The recipient is created first and is never stored in the session, so it can only show
        // up as a receiver.
        String[] other = member(false);
        member(true);
        WriteTopicActivity topic = Robolectric.buildActivity(WriteTopicActivity.class,
                new Intent(app(), WriteTopicActivity.class).putExtra("writeType", 1)).setup().get();
        until(() -> topic.findViewById(R.id.option_btn11).getVisibility() == View.INVISIBLE); // no friends to reach
        topic.findViewById(R.id.guide_btn).performClick();
        topic.findViewById(R.id.option_btn06).performClick();
        TextView reach = topic.findViewById(R.id.receive_textview);
        until(() -> reach.getText().length() > 0);
        // The reach text begins with a count; the other member alone makes it at least 1.
        assertTrue(reach.getText().toString(), Integer.parseInt(reach.getText().toString().split(" ")[0]) >= 1);
        topic.findViewById(R.id.receive_btn).performClick();
        WriteActivity write = next(WriteActivity.class);

        ((EditText) write.findViewById(R.id.writeEditText)).setText("Hello from Los Angeles, with two photos");
        write.findViewById(R.id.cameraButton).performClick();
        // The camera is never launched; the test only inspects the for-result intent and checks
        // that its output Uri comes from the app's file provider.
        Intent camera = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals("com.jalribex.achat.provider", ((Uri) camera.getParcelableExtra("output")).getAuthority());
        File[] shots = new File(SessionManager.getInstance().getFilePath() + "/Pictures/").listFiles();
        // Stands in for the camera by writing a 400x300 JPEG into the last file listed under
        // Pictures, and that file is then returned as the result.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", shots[shots.length - 1]);
        shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) write.findViewById(R.id.firstAddImageView)).getDrawable());
        Robolectric.setupContentProvider(Screens.Gallery.class, "gallery.write"); // and one from the gallery
        write.findViewById(R.id.albumButton).performClick();
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.write/" + shots[shots.length - 1].getPath())));
        assertNotNull(((ImageView) write.findViewById(R.id.secondAddImageView)).getDrawable());

        while (shadowOf(app()).getNextStartedActivity() != null) ; // the camera
        // The queue was drained above, so next() picks up the screen that the send starts.
        write.findViewById(R.id.rightSendButton).performClick();
        WriteResultActivity done = next(WriteResultActivity.class);
        // The result screen is started with FLAG_ACTIVITY_FORWARD_RESULT set.
        assertTrue((done.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        // Reads page 1 of the recipient's inbox with its own token; since that member is fresh,
        // the first entry is the message just sent.
        GetInboxFromMessageListApi inbox = new GetInboxFromMessageListApi(app());
        inbox.addHeader("accessToken", other[1]);
        inbox.addParam("userId", other[0]);
        inbox.addParam("passwd", "pw123456");
        inbox.addParam("page", "1");
        MessageModel got = ((List<MessageModel>) call(inbox)).get(0);
        assertEquals("Hello from Los Angeles, with two photos", got.getContents());
        assertEquals(2, got.getImageUrl().size());
        // Image URLs must sit under the image host's /files/ path, taken from the achat.image.url
        // property.
        assertTrue(got.getImageUrl().get(0), got.getImageUrl().get(0).startsWith(System.getProperty("achat.image.url") + "/files/"));
    }

    @Test
    public void aMemberWithoutPositionSetsItThroughTheOverlay() {
        String me = member(true)[0];
        // Clearing the flag makes the option screen show its location overlay.
        SessionManager.getInstance().setIsPosition(0);
        // Permissions and an enabled GPS provider are needed so that the location button's request
        // can be answered by the simulated fix.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WriteTopicActivity topic = Robolectric.buildActivity(WriteTopicActivity.class,
                new Intent(app(), WriteTopicActivity.class).putExtra("writeType", 4)).setup().get();
        topic.findViewById(R.id.guide_btn).performClick();
        until(() -> topic.findViewById(R.id.location_guide_layout).getVisibility() == View.VISIBLE);
        topic.findViewById(R.id.location_button).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.05);
        fix.setLongitude(-118.24);
        shadowOf(lm).simulateLocation(fix);
        until(() -> topic.findViewById(R.id.location_guide_layout).getVisibility() == View.GONE);
        assertEquals(1, SessionManager.getInstance().getIsPosition());
        // The second login shows that the server recorded the position, and not only the session.
        assertEquals(1, login(me).getIsPosition()); // the server has it
    }

    @Test
    public void theCountdownHoldsTheNextButtonAndThenRestoresIt() {
        member(true);
        // A one-second countdown holds the next button; the finally block resets the static value
        // to 0 for the other tests.
        Constants.ADS_WRITE_SECOND = 1;
        try {
            WriteTopicActivity topic = Robolectric.buildActivity(WriteTopicActivity.class,
                    new Intent(app(), WriteTopicActivity.class).putExtra("writeType", 1)).setup().get();
            topic.findViewById(R.id.guide_btn).performClick();
            topic.findViewById(R.id.option_btn01).performClick();
            ImageView next = topic.findViewById(R.id.receive_btn);
            next.performClick();
            assertNull(shadowOf(app()).peekNextStartedActivity()); // held while counting
            // The countdown text is cleared when it ends.
            until(() -> ((TextView) topic.findViewById(R.id.receive_btn_text)).getText().length() == 0);
            // After the countdown the plain next drawable is back, and a second tap reaches
            // WriteActivity.
            assertEquals(R.drawable.pressed_write_guide_next, shadowOf(next.getDrawable()).getCreatedFromResId());
            next.performClick();
            next(WriteActivity.class);
        } finally {
            Constants.ADS_WRITE_SECOND = 0;
        }
    }

    @Test
    public void aPickedVideoLandsInSlotZero() {
        member(true);
        WriteActivity write = write();
        write.findViewById(R.id.youtubeButton).performClick();
        // The search screen is built from the intent that WriteActivity started, since Robolectric
        // does not launch it.
        YoutubeSearchActivity search = Robolectric.buildActivity(YoutubeSearchActivity.class,
                shadowOf(write).peekNextStartedActivityForResult().intent).setup().get();
        ListView list = search.findViewById(R.id.search_list);
        until(() -> list.getAdapter().getCount() > 0); // the popular list of the member's country
        ((EditText) search.findViewById(R.id.edit_text)).setText("rainy piano");
        search.findViewById(R.id.search_btn).performClick();
        // The query narrows the list to exactly one result from the server.
        until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(search::isFinishing);
        // The confirmed pick returns its id as the youtubeId extra.
        assertEquals("vid00000005", shadowOf(search).getResultIntent().getStringExtra("youtubeId"));

        // The search result is fed back to the compose screen as the answer to its for-result
        // request.
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(search).getResultIntent());
        ImageView slot0 = write.findViewById(R.id.firstAddImageView);
        // The thumbnail arrives asynchronously, so the test waits for it.
        until(() -> slot0.getDrawable() != null);
        write.findViewById(R.id.albumButton).performClick(); // a video takes no photos beside it
        assertEquals(write.getString(R.string.alert_message_0075), ShadowToast.getTextOfLatestToast());
        slot0.performClick(); // removing the video frees the slots for photos
        // Confirms the removal in the dialog.
        Screens.click(DialogInterface.BUTTON_POSITIVE);
        assertNull(slot0.getDrawable());
        write.findViewById(R.id.albumButton).performClick();
        // With the slot free, the album button now opens an ACTION_PICK chooser instead of the
        // toast.
        assertEquals(Intent.ACTION_PICK, shadowOf(write).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aNineCharacterTextIsRefused() {
        member(true);
        WriteActivity write = write();
        ((EditText) write.findViewById(R.id.writeEditText)).setText("123456789");
        // Nine characters fall short: the send shows write_str_0001 and starts nothing.
        write.findViewById(R.id.rightSendButton).performClick();
        until(() -> true);
        assertEquals(write.getString(R.string.write_str_0001), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).peekNextStartedActivity());
        write.findViewById(R.id.rightSendButton).performClick(); // a second tap while the toast shows
        // Each tap shows its own toast, so two taps give two toasts.
        assertEquals(2, ShadowToast.shownToastCount());

        write.onBackPressed(); // leaving asks first, then goes back to the options
        Screens.click(DialogInterface.BUTTON_POSITIVE);
        // Leaving returns to WriteTopicActivity with the forward-result flag set.
        assertTrue((next(WriteTopicActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    @Test
    public void theDailyLimitAnswerShowsItsMessage() {
        member(true);
        // A limit of 0 makes the server refuse the send; the finally block puts back 20 so that
        // later sends in the class succeed.
        ApiServer.set("sendLimitPerDay", 0);
        try {
            WriteActivity write = write();
            ((EditText) write.findViewById(R.id.writeEditText)).setText("Ten or more characters");
            write.findViewById(R.id.rightSendButton).performClick();
            // The refusal appears as a dialog, and no next screen is started.
            until(() -> dialogTexts().contains("today's 20 messages"));
            assertNull(shadowOf(app()).peekNextStartedActivity());
        } finally {
            ApiServer.set("sendLimitPerDay", 20);
        }
    }

    @Test
    public void theResultScreenConfirmsOrOpensTheQuestionsPage() {
        WriteResultActivity done = Robolectric.buildActivity(WriteResultActivity.class).setup().get();
        done.findViewById(R.id.btn_question).performClick();
        // The questions button opens WebViewActivity with type 1.
        assertEquals(1, next(WebViewActivity.class).getIntent().getIntExtra("type", 0));

        // A fresh instance is needed because the first one has already moved on.
        WriteResultActivity again = Robolectric.buildActivity(WriteResultActivity.class).setup().get();
        again.findViewById(R.id.btn_confirm).performClick();
        until(again::isFinishing);
        // Confirming finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
