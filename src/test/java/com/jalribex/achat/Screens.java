/*
 * Test helpers that drive the app under Robolectric: they create activities the way the system
 * would, run the main looper until background work lands, answer permission requests and read back
 * what is on screen. until is the loop every other wait goes through, with a 20 second limit.
 * next, launch and grant consume intents recorded by the shadow application, so they must be
 * called in the order the app starts screens. texts and dialogTexts flatten visible TextViews into
 * one line for printing or asserting.
 */
package com.jalribex.achat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetMemberJoinApi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Host side of the tests and the start command: runs the main looper and follows the screens. */
public final class Screens {

    private Screens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds; requests finish on background threads. */
    public static void until(BooleanSupplier done) {
        // The deadline is fixed at entry; each pass idles the looper, checks, then sleeps 20 ms,
        // so a result posted by a background thread is seen within about one pass.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs posted callbacks before the check, so until(() -> true) simply
            // drains the main queue once.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity and creates it as the system would. */
    public static <T extends Activity> T next(Class<T> expected) {
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity then takes it,
        // so a later call waits for a fresh start.
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Compares the class name of the intent's component; an intent with no component is turned
        // into its own string, which will not match, so the assertion fails.
        assertEquals(expected.getName(), String.valueOf(intent.getComponent() == null ? intent : intent.getComponent().getClassName()));
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The launcher activity the manifest names, created as the home screen would. */
    public static Activity launch() throws Exception {
        PackageManager pm = app().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(app().getPackageName());
        assertNotNull(intent);
        // The launcher class is resolved by reflection from the manifest, so the test does not
        // name it.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Grants what the activity asked for, as the user would in the permission dialog. */
    public static void grant(Activity a, boolean granted) {
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Every permission from the last request gets the same answer.
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Discards the intent recorded for the permission screen, so the next call to next sees
        // the app's own activity.
        shadowOf(app()).getNextStartedActivity(); // the system's permission screen
        if (granted) {
            // Granting on the shadow application makes later permission checks agree with the
            // results passed below.
            shadowOf(app()).grantPermissions(asked);
        }
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked, results);
    }

    /** Runs one of the app's API calls to its end, as a second device would: {result, exception}. */
    public static Object[] call(Request api) {
        // The slots are result, exception and a done flag; the flag is separate because onResult
        // may pass nulls, so only onFinish ends the wait.
        final Object[] out = new Object[3];
        api.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object result, Exception e) {
                out[0] = result;
                out[1] = e;
            }

            @Override
            public void onFinish() {
                out[2] = true;
            }
        });
        until(() -> out[2] != null);
        return out;
    }

    /** Signs a member up on the server from another device, with this imei and uuid. */
    public static void member(String userId, String passwd, String uuid, String imei) {
        SetMemberJoinApi api = new SetMemberJoinApi(app());
        // Fixed profile values; only the user id, password, uuid and imei vary between calls.
        for (String[] p : new String[][] {{"uuid", uuid}, {"device", "android"}, {"nation", "KR"},
                {"gender", "M"}, {"lang", "en"}, {"userId", userId}, {"passwd", passwd}, {"cityId", "1"},
                {"birthday", "1995"}, {"imei", imei}, {"ip", "127.0.0.1"}}) {
            api.addParam(p[0], p[1]);
        }
        // Fails the test if the server answered with an exception.
        assertNull(call(api)[1]);
    }

    /** Clicks a button of the dialog on top (an AlertDialog's BUTTON_POSITIVE/NEGATIVE, or a view id). */
    public static void click(int which) {
        Dialog d = dialog();
        // For an AlertDialog, which is a button constant; for any other dialog it is a view id,
        // and a missing view throws on the click.
        View b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : d.findViewById(which);
        b.performClick();
        // Drains the main looper once, so the click's effects are visible to the caller.
        until(() -> true);
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog is kept even after it is dismissed, so visibility is checked as well.
        return d != null && d.isShowing() ? d : null;
    }

    /** The visible texts of the dialog on top, or "". */
    public static String dialogTexts() {
        Dialog d = dialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    public static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    public static String texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return String.join(" | ", out);
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Newlines become spaces so each text stays on the joined line; e.g. "Hi\nthere" and
            // "OK" give "Hi there | OK".
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The gallery: the media column gives the file path the uri carries. */
    public static class Gallery extends ContentProvider {
        /**
         * Ignores the columns and selection: every query returns one row whose DATA column is the
         * uri's path, so a uri with path /photos/a.jpg yields /photos/a.jpg.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{uri.getPath()});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * Every uri reports a JPEG type, and inserts, deletes and updates change nothing.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }
}
