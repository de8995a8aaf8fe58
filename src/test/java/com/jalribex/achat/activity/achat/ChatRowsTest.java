/*
 * Each test has b send one message of a given JSON shape, then opens a's room and builds the view
 * of b's row, which is the last one. It then performs that row's click or long click and checks
 * the effect: the clipboard, the play button's drawable, or the activity started next. Which view
 * in the row reacts depends on the fields present in the content JSON.
 */
package com.jalribex.achat.activity.achat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalribex.achat.R;
import com.jalribex.achat.activity.GoogleMapActivity;
import com.jalribex.achat.activity.ImageDetailViewActivity;
import com.jalribex.achat.activity.ProfileExploreActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The jobs of the rows in a's room, from what b sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest extends ChatFixture {
    /**
     * Set by rowOfB, then read by started and by the tests' assertions; null before the first
     * rowOfB.
     */
    private AChatDetailActivity room;

    /** b sends cont; a opens the room: the view of b's row. */
    private View rowOfB(String cont) {
        // Written before the room opens, so the row is already in the first history page.
        write(b, cont);
        room = open(a).get();
        ListView list = room.findViewById(R.id.aChatListView);
        // The wrapped adapter bypasses the ListView's header wrapper, so position
        // rows(room).size() - 1 is b's newest row.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(rows(room).size() - 1, null, list);
    }

    private Intent started() {
        // Pops the next intent the room started, or null if none was started.
        return shadowOf(room).getNextStartedActivity();
    }

    @Test
    public void aLongPressCopiesTheText() {
        rowOfB("{\"Content\":\"copy me\",\"url\":\"\"}").findViewById(R.id.contentTextLabelYou).performLongClick();
        // A long press on the other side's text label must put that text into the clipboard.
        ClipboardManager clip = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aVoiceClipPlaysAndPlaysAgainAfterItEnds() {
        String clip = "http://127.0.0.1/files/9.mp4";
        // Registers the clip with the shadow media player, with a 500 ms duration and no
        // preparation delay. Advancing the clock by 600 ms therefore passes the end of playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(500, 0));
        ImageView play = rowOfB("{\"Content\":\"\",\"url\":\"\",\"recordUrl\":\"" + clip + "\"}").findViewById(R.id.playBtnYou);
        play.performClick();
        assertEquals(R.drawable.ico_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Once playback completes, the button shows the play icon again, and a further click must
        // start playback again.
        assertEquals(R.drawable.ico_youtube_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ico_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLocationOpensTheMapWithItsMarkerThere() {
        // The location field is a "latitude,longitude" string. Its row button must open
        // GoogleMapActivity with one marker at exactly those coordinates.
        rowOfB("{\"Content\":\"\",\"url\":\"\",\"location\":\"37.5665,126.978\"}").findViewById(R.id.locationBtnYou).performClick();
        Intent map = started();
        assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
        // no location permission: the marker shows all the same
        GoogleMapActivity shown = Robolectric.buildActivity(GoogleMapActivity.class, map).setup().get();
        // Idling lets the map fragment attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        MapFragment fragment = (MapFragment) shown.getFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(m -> {
            List<MarkerOptions> markers = m.getMarkers();
            assertEquals(1, markers.size());
            assertEquals(37.5665, markers.get(0).getPosition().latitude, 1e-9);
            assertEquals(126.978, markers.get(0).getPosition().longitude, 1e-9);
        });
        // The assertions in the getMapAsync callback run only when the looper delivers it, so this
        // idle is what executes them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aYoutubeRowOpensThePlayer() {
        // A row with youtubeUrl must start the standalone player action, with the id from the
        // link's path as video_id.
        rowOfB("{\"Content\":\"\",\"url\":\"\",\"youtubeUrl\":\"https://youtu.be/dQw4w9WgXcQ\"}").findViewById(R.id.youToubePlayLayoutYou).performClick();
        Intent player = started();
        assertEquals("com.google.android.youtube.api.StandalonePlayerActivity.START", player.getAction());
        assertEquals("dQw4w9WgXcQ", player.getStringExtra("video_id"));
    }

    @Test
    public void anImageRowOpensTheViewer() {
        String url = "http://127.0.0.1/files/3.jpg";
        // Here url is a JSON array rather than a string; its first element must arrive as the
        // viewer's image_url list.
        rowOfB("{\"Content\":\"\",\"url\":[\"" + url + "\"]}").findViewById(R.id.contentImageViewYou).performClick();
        Intent viewer = started();
        assertEquals(ImageDetailViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(url, viewer.getStringArrayListExtra("image_url").get(0));
    }

    @Test
    public void anAvatarOpensTheSendersProfile() {
        // b's avatar must open the profile screen with viewType 2, the room's topId and the id of
        // b's message.
        rowOfB("{\"Content\":\"hi\",\"url\":\"\"}").findViewById(R.id.genderImageViewYou).performClick();
        Intent profile = started();
        assertEquals(ProfileExploreActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getIntExtra("viewType", 0));
        assertEquals(topId, profile.getIntExtra("topId", 0));
        assertTrue(profile.getIntExtra("messageId", 0) > 0);
    }

    @Test
    public void aCallRowJoinsTheCall() {
        // With channelId and callType present, the same playBtnYou as a voice clip starts
        // AchatPhoneActivity instead, passing both values through.
        rowOfB("{\"Content\":\"\",\"url\":\"\",\"channelId\":\"ch-7\",\"callType\":\"voice\"}").findViewById(R.id.playBtnYou).performClick();
        Intent call = started();
        assertEquals(AchatPhoneActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("ch-7", call.getStringExtra("channelId"));
        assertEquals("voice", call.getStringExtra("callType"));
    }
}
