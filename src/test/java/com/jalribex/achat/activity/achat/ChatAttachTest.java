/*
 * Taps each button of the attachment panel in a's chat room: camera, gallery, voice recording,
 * video search, location and video call. Each test feeds the started activity's result back to the
 * room and polls until b's newest line on the server carries the attachment. It then closes a's
 * room and opens b's, to check the same row there. FileProvider's static root cache is cleared
 * before and after every test.
 */
package com.jalribex.achat.activity.achat;

import static com.jalribex.achat.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.Screens;
import com.jalribex.achat.model.AChatModel;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The attachment panel of a's room; what a sends arrives as a row in b's room. */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachTest extends ChatFixture {

    /** a's room with its attachment panel open, the given button tapped: the activity it starts. */
    private Intent tap(AChatDetailActivity room, int button) {
        // Opens the panel, then taps the button. Returns the activity start this caused, or null
        // when nothing was started yet, as with the video call before it is confirmed.
        room.findViewById(R.id.messageAddFileButton).performClick();
        room.findViewById(button).performClick();
        return shadowOf(room).getNextStartedActivity();
    }

    /** Closes a's room, opens b's: b's newest row. */
    private AChatModel arrivedAtB(ActivityController<AChatDetailActivity> aRoom) {
        // a's room is taken through pause, stop and destroy before b's room is built.
        aRoom.pause().stop().destroy();
        AChatDetailActivity bRoom = open(b).get();
        return rows(bRoom).get(rows(bRoom).size() - 1);
    }

    private static void fill(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 2048 bytes so that the uploaded file is not empty.
            out.write(new byte[2048]);
        }
    }

    /** FileProvider keeps its roots in a static cache, while each test has its own storage folder. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // The private sCache field is cleared by reflection, so FileProvider rebuilds its roots
        // from the current test's storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void aCameraPhotoIsUploadedAndArrivesAsARow() throws Exception {
        ActivityController<AChatDetailActivity> c = open(a);
        Intent camera = tap(c.get(), R.id.cameraButton);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Preparing the capture intent has already created the target file in the session's
        // Pictures folder, so listFiles finds it.
        File[] taken = new File(com.jalribex.achat.manager.SessionManager.getInstance().getFilePath() + "/Pictures/").listFiles();
        fill(taken[0]); // the camera app writes the photo
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
        until(() -> last(b).getImageUrl().size() == 1);
        AChatModel row = arrivedAtB(c);
        // The stored image URL must lie under /files/ on the server whose base start() returns.
        assertTrue(row.getImageUrl().get(0).startsWith(com.jalribex.achat.server.ApiServer.start() + "/files/"));
    }

    @Test
    public void aGalleryPhotoIsConfirmedUploadedAndArrivesAsARow() throws Exception {
        // Registers the test gallery provider under the gallery.test authority, so the picked URI,
        // that authority followed by the file path, resolves to the file.
        Robolectric.setupContentProvider(Screens.Gallery.class, "gallery.test");
        File photo = new File(CONTEXT.getCacheDir(), "beach.jpg");
        fill(photo);
        ActivityController<AChatDetailActivity> c = open(a);
        Intent pick = tap(c.get(), R.id.albumButton);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A gallery pick asks for confirmation before uploading; the positive button sends it.
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test" + photo.getPath())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> last(b).getImageUrl().size() == 1);
        assertEquals(1, arrivedAtB(c).getImageUrl().size());
    }

    @Test
    public void aVoiceMessageIsRecordedPlayedRetriedSentAndArrivesAsARow() throws Exception {
        ActivityController<AChatDetailActivity> c = open(a);
        Intent record = tap(c.get(), R.id.recordButton);
        assertEquals(topId, record.getIntExtra("messageId", 0));
        RecordActivity rec = Robolectric.buildActivity(RecordActivity.class, record).setup().get();
        TextView time = rec.findViewById(R.id.record_time_label);
        rec.findViewById(R.id.record_btn).performClick();
        // idleFor moves the main looper's clock forward 1200 ms, so the timer reads 00:01. Retry
        // resets it to 00:00, and the second take then runs 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        rec.findViewById(R.id.record_btn).performClick();
        assertEquals("00:01", time.getText().toString());
        rec.findViewById(R.id.retry_btn).performClick();
        assertEquals("00:00", time.getText().toString());
        rec.findViewById(R.id.record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        rec.findViewById(R.id.record_btn).performClick();
        // Only one take remains in Records, so retry discarded the first recording.
        File[] takes = new File(com.jalribex.achat.manager.SessionManager.getInstance().getFilePath() + "/Records/").listFiles();
        assertEquals(1, takes.length);
        rec.findViewById(R.id.send_btn).performClick();
        assertTrue(rec.isFinishing());
        assertEquals(takes[0].getName(), shadowOf(rec).getResultIntent().getStringExtra("fileName"));
        // The recorder's result is handed to the room, which uploads the file named in fileName
        // and then deletes it.
        shadowOf(c.get()).receiveResult(record, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
        until(() -> last(b).getRecordUrl().endsWith(".mp4"));
        assertFalse("the uploaded take is deleted", takes[0].exists());
        assertTrue(arrivedAtB(c).getRecordUrl().endsWith(".mp4"));
    }

    @Test
    public void aPickedYoutubeVideoArrivesAsARow() {
        ActivityController<AChatDetailActivity> c = open(a);
        Intent pick = tap(c.get(), R.id.youtubeButton);
        assertEquals(YoutubeSearchActivity.class.getName(), pick.getComponent().getClassName());
        // The picked video's id comes back in the youtubeId extra, and the row stores it as its
        // youtube URL.
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("youtubeId", "dQw4w9WgXcQ"));
        until(() -> "dQw4w9WgXcQ".equals(last(b).getYoutubeUrl()));
        assertEquals("dQw4w9WgXcQ", arrivedAtB(c).getYoutubeUrl());
    }

    @Test
    public void theLocationIsSentOnceTheGpsHasAFix() {
        // Both location permissions are granted before the button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<AChatDetailActivity> c = open(a);
        tap(c.get(), R.id.locationButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the confirmation before the fix is simulated.
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        shadowOf((LocationManager) c.get().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The location is sent as latitude and longitude joined by a comma.
        until(() -> "37.5665,126.978".equals(last(b).getLocation()));
        assertEquals("37.5665,126.978", arrivedAtB(c).getLocation());
    }

    @Test
    public void aVideoCallStartsTheCallScreenOnceConfirmed() {
        ActivityController<AChatDetailActivity> c = open(a);
        // The video call first asks for confirmation. Then the call screen starts with callType
        // video and the room's topId as iMessageId.
        assertNull(tap(c.get(), R.id.videoPhoneButton));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(AchatPhoneActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("video", call.getStringExtra("callType"));
        assertEquals(topId, call.getIntExtra("iMessageId", 0));
    }
}
