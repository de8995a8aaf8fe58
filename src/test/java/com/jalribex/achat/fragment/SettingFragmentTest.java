/*
 * Drives the settings tab of FragMainActivity under Robolectric against ApiServer. open registers
 * a fresh member, puts its login into SessionManager, builds the main screen and switches to the
 * settings tab. Each test then clicks menu rows through row, answers dialogs with yes or the
 * dialog shadows, and checks the screen, the session and the server. The server is read back
 * through serverProfile or a fresh login. Requests finish off the main thread, so settle follows
 * each action to let replies arrive and their callbacks run.
 */
package com.jalribex.achat.fragment;

import static com.jalribex.achat.server.ServerCalls.as;
import static com.jalribex.achat.Screens.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.jalribex.achat.R;
import com.jalribex.achat.Screens;
import com.jalribex.achat.activity.AlramSettingActivity;
import com.jalribex.achat.activity.FragMainActivity;
import com.jalribex.achat.activity.join.SplashActivity;
import com.jalribex.achat.activity.message.InboxSendActivity;
import com.jalribex.achat.activity.setting.WebViewActivity;
import com.jalribex.achat.api.ApiUrl;
import com.jalribex.achat.api.GetMemberProfileInfoApi;
import com.jalribex.achat.api.SetMemberNicknameApi;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.ProfileInfoModel;
import com.jalribex.achat.model.UserModel;
import com.jalribex.achat.server.ApiServer;
import com.jalribex.achat.server.ServerCalls;
import com.jalribex.achat.util.Constants;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab (tab 4 of the main screen) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * The application context, used to build API objects and to read string resources.
     */
    private final Context CONTEXT = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Started once for the class. start() also returns the server's base URL, which the upload
        // and page URL checks compare against.
        ApiServer.start();
    }

    /**
     * main, setting and me are set by open, so every test calls open first.
     */
    private FragMainActivity main;
    private View setting;
    private ServerCalls.Who me;

    /** A new member logged in on this device, its main screen open on the settings tab. */
    private void open() {
        me = ServerCalls.member();
        SessionManager s = SessionManager.getInstance();
        s.setUserId(me.userId);
        s.setUserPw(me.passwd);
        s.setMemberToken(me.token);
        s.setMemberLevel(1);
        // The photo test depends on this path being the cache directory, and later swaps it for a
        // file path.
        s.setFilePath(CONTEXT.getCacheDir().getPath());
        main = Robolectric.buildActivity(FragMainActivity.class).setup().get();
        // The first settle lets the initial loads finish before the tab switch. The second lets
        // the settings fragment build its view.
        settle();
        main.findViewById(R.id.settingButton).performClick();
        settle();
        // The fragment's root view is kept, and every header and row view is found through it.
        setting = FragMainActivity.mMainFragAdapter.onSettingFragment().getView();
    }

    /** Lets the requests on their threads finish and runs the main looper. */
    static void settle() {
        // Thirty rounds of idling the main looper and sleeping 20 ms give background requests
        // about 600 ms in all to finish.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of silently cutting the wait short.
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks menu row `position` (0 is the profile header) as bound now; returns the row. */
    private View row(int position) {
        ListView list = ((PullToZoomListViewEx) setting.findViewById(R.id.listview)).getPullRootView();
        // getView binds a fresh view for the position, and performItemClick hands it to the
        // fragment's item listener as a tap would. The view is returned so a test can read what
        // the row shows afterwards.
        View v = list.getAdapter().getView(position, null, list);
        list.performItemClick(v, position, position);
        settle();
        return v;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Answers the latest question with its positive button. */
    private void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private ShadowActivity shadow() {
        return shadowOf(main);
    }

    private ProfileInfoModel serverProfile() {
        // Reads the profile as the server holds it, with this member's credentials, to check what
        // a screen action actually stored.
        return (ProfileInfoModel) call(as(me, new GetMemberProfileInfoApi(CONTEXT)))[0];
    }

    @Test
    public void headerShowsTheMembersProfile() {
        open();
        // A fresh member has no nickname, so the label is empty.
        assertEquals("", text(setting, R.id.profileNicknameLabel));
        // The info line joins three parts with " / ", the middle one being the string for a woman.
        assertEquals("서울 / " + CONTEXT.getString(R.string.setup_gender_woman) + " / 1998", text(setting, R.id.info_label));
        assertEquals("0", text(setting, R.id.friendCountLabel));
        assertEquals("0", text(setting, R.id.likeCountLabel));
        // With no photo, the placeholder background shows and the photo view is GONE.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.profileImageViewBackground).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.profileImageView).getVisibility());
    }

    @Test
    public void nicknameChange_emptyTakenAndBannedAreRefused() {
        // Another member takes this nickname first, so it is refused when this member asks for it
        // later.
        ServerCalls.Who other = ServerCalls.member();
        String taken = "taken" + System.nanoTime() % 100000;
        SetMemberNicknameApi api = as(other, new SetMemberNicknameApi(CONTEXT));
        api.addParam("nickname", taken);
        call(api);
        open();
        EditText edit = setting.findViewById(R.id.profileNicknameEdit);
        View pencil = setting.findViewById(R.id.edit_nickname_btn);

        // The first pencil click opens the editor, and a second click submits.
        pencil.performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());
        // An empty nickname must not be sent to the server.
        edit.setText("");
        pencil.performClick();
        settle();
        assertEquals(View.VISIBLE, edit.getVisibility()); // nothing asked, still editing

        edit.setText(taken);
        // The keyboard's Done action submits just as the pencil does, and after the refusal the
        // editor closes.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals(CONTEXT.getString(R.string.alert_message_0030), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.getVisibility());

        pencil.performClick();
        // "admin" is refused with its own message, and the server keeps the empty nickname.
        edit.setText("admin");
        pencil.performClick();
        settle();
        assertEquals(CONTEXT.getString(R.string.alert_message_0045), ShadowToast.getTextOfLatestToast());
        assertEquals("", serverProfile().getNickname());

        pencil.performClick();
        // A free name is accepted and shows in three places: the label, the session and the
        // server.
        edit.setText("neo" + taken);
        pencil.performClick();
        settle();
        assertEquals(CONTEXT.getString(R.string.alert_message_0040), ShadowToast.getTextOfLatestToast());
        assertEquals("neo" + taken, text(setting, R.id.profileNicknameLabel));
        assertEquals("neo" + taken, SessionManager.getInstance().getUserNickname());
        assertEquals("neo" + taken, serverProfile().getNickname());
    }

    private void pick(int viewId, File file) {
        // Clicking the photo view starts a pick for result. The test answers with a content URI
        // under the gallery authority, built from the file's path.
        setting.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult asked = shadow().getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        shadow().receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + file.getPath())));
        settle();
    }

    @Test
    public void profilePhotoUploadedAndDeleted_aFailedUploadRegistersNone() throws Exception {
        // Registers Screens.Gallery under the authority gallery, so the content URIs built by pick
        // are served by it.
        Robolectric.setupContentProvider(Screens.Gallery.class, "gallery");
        File png = new File(CONTEXT.getCacheDir(), "pick.png");
        // A real 300 by 200 PNG is written, so there is an image to decode and upload.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        // gone.png is never written, so the gallery has nothing to return for it.
        File gone = new File(CONTEXT.getCacheDir(), "gone.png");
        open();

        pick(R.id.profileImageViewBackground, png);
        String url = SessionManager.getInstance().getUserProfileUrl();
        // The uploaded URL points into the server's /files/ path, and the server's profile holds
        // the same URL.
        assertTrue(url, url.startsWith(ApiServer.start() + "/files/"));
        assertEquals(url, serverProfile().getProfileUrl());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.profileImageView).getVisibility());
        ImageView bg = setting.findViewById(R.id.profileBgView);
        // settle runs up to twenty more times until the blurred BitmapDrawable appears.
        for (int i = 0; i < 20 && !(bg.getDrawable() instanceof BitmapDrawable); i++) settle(); // the image loader's thread
        assertTrue(bg.getDrawable() instanceof BitmapDrawable); // the blurred photo

        setting.findViewById(R.id.profileEditImageView).performClick(); // the delete icon now
        settle();
        assertEquals("", SessionManager.getInstance().getUserProfileUrl());
        assertEquals("", serverProfile().getProfileUrl());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.profileImageViewBackground).getVisibility());
        // Once the photo is deleted, the background holds a plain ColorDrawable.
        assertTrue(bg.getDrawable() instanceof ColorDrawable);

        SessionManager.getInstance().setFilePath(png.getPath()); // no room to resize
        pick(R.id.profileEditImageView, gone); // and the photo, gone from the gallery, fails to upload
        // The failed upload shows a dialog and registers nothing, so both URLs stay empty.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", SessionManager.getInstance().getUserProfileUrl());
        assertEquals("", serverProfile().getProfileUrl()); // the earlier photo is not registered again
    }

    @Test
    public void rowsOpenTheSentBoxPagesMailAndKakaoInvite() {
        open();
        // Rows are addressed by adapter position, here 2, 8, 9, 10 and 12, so any change to the
        // menu's order shifts them all.
        row(2);
        assertEquals(InboxSendActivity.class.getName(), shadow().getNextStartedActivity().getComponent().getClassName());
        row(8);
        Intent notice = shadow().getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), notice.getComponent().getClassName());
        row(9);
        Intent guide = shadow().getNextStartedActivity();
        // Row 9 opens the same WebViewActivity with type 1, which loads TERMS_URL instead of
        // NOTICE_URL.
        assertEquals(1, guide.getIntExtra("type", -1));
        // Both intents are replayed into real WebViewActivity instances to see which URL each one
        // loads.
        WebView page = Robolectric.buildActivity(WebViewActivity.class, notice).setup().get().findViewById(R.id.webView);
        assertEquals(ApiUrl.NOTICE_URL, shadowOf(page).getLastLoadedUrl());
        page = Robolectric.buildActivity(WebViewActivity.class, guide).setup().get().findViewById(R.id.webView);
        assertEquals(ApiUrl.TERMS_URL, shadowOf(page).getLastLoadedUrl());
        assertTrue(ApiUrl.TERMS_URL.startsWith(ApiServer.start() + "/mobile/terms"));

        row(10);
        Intent mail = shadow().getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        row(12);
        Intent kakao = shadow().getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, kakao.getAction());
        // The share intent's text is a URL whose text query parameter is the link_str_0001 string.
        assertEquals(CONTEXT.getString(R.string.link_str_0001), Uri.parse(kakao.getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("text"));
    }

    @Test
    public void locationIsSentToTheServer_gpsOffOffersTheSettings() {
        open();
        LocationManager lm = (LocationManager) CONTEXT.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, row 3 asks whether to open the location settings, and yes opens
        // them.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        row(3);
        yes();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadow().getNextStartedActivity().getAction());

        // With the permission granted and GPS on, row 3 asks for a location, and simulateLocation
        // delivers one fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        row(3);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.26);
        here.setLongitude(127.02);
        shadowOf(lm).simulateLocation(here);
        settle();
        assertEquals(CONTEXT.getString(R.string.alert_message_0026), ShadowToast.getTextOfLatestToast());
        assertEquals(1, SessionManager.getInstance().getIsPosition());
        // A fresh login reports isPosition 1, so the flag was stored on the server and not only in
        // the session.
        assertEquals(1, ((UserModel) ServerCalls.login(me.userId, me.passwd)[0]).getIsPosition());
    }

    @Test
    public void pushRowShowsTheStateAlramSettingReturns() {
        open();
        View push = row(4);
        // A new member starts with push on, so the row reads setting_push_on.
        assertEquals(CONTEXT.getString(R.string.setting_push_on), text(push, R.id.messageLabel));
        ShadowActivity.IntentForResult asked = shadow().getNextStartedActivityForResult();
        assertEquals(AlramSettingActivity.class.getName(), asked.intent.getComponent().getClassName());
        AlramSettingActivity alram = Robolectric.buildActivity(AlramSettingActivity.class, asked.intent).setup().get();
        // Both the message and the chat alerts are turned off before going back, which sets the
        // result the row shows.
        alram.findViewById(R.id.msgAlramLayout).performClick();
        alram.findViewById(R.id.achatAlramLayout).performClick();
        alram.onBackPressed();
        settle();
        // The result code AlramSettingActivity set is handed back to the main screen by hand, as
        // the system would do on return.
        shadow().receiveResult(asked.intent, shadowOf(alram).getResultCode(), null);
        assertEquals(CONTEXT.getString(R.string.setting_push_off), text(push, R.id.messageLabel));
    }

    @Test
    public void skinAndTheFriendRequestAndLanguageToggles() {
        open();
        row(5);
        // Item 2 of the skin dialog is stored as skin 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        settle();
        assertEquals(2, SessionManager.getInstance().getAChatSkin());
        assertEquals(CONTEXT.getString(R.string.alert_message_0078), ShadowToast.getTextOfLatestToast());

        // One click on each toggle leaves friend requests off (0) and language on (1), in the
        // session and on the server alike.
        assertFalse(row(6).findViewById(R.id.toggleImageView).isSelected());
        assertEquals(0, SessionManager.getInstance().getReceiveFriendRequest());
        assertTrue(row(7).findViewById(R.id.toggleImageView).isSelected());
        assertEquals(1, SessionManager.getInstance().getReceiveLanguage());
        assertEquals(1, serverProfile().getReceiveLanguage());
        // The friend-request setting is read back through a fresh login as isFriend.
        assertEquals(0, ((UserModel) ServerCalls.login(me.userId, me.passwd)[0]).getIsFriend());
    }

    @Test
    public void logoutReturnsToTheSplash() {
        open();
        row(13);
        yes();
        assertEquals(SplashActivity.class.getName(), shadow().getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout clears auto login and the stored password.
        assertFalse(SessionManager.getInstance().getAutoLogin());
        assertEquals("", SessionManager.getInstance().getUserPw());
    }

    @Test
    public void withdraw_aRefusalKeepsTheMember() {
        open();
        // With a stale token the server refuses the withdrawal, so the screen stays open and the
        // session keeps its user.
        SessionManager.getInstance().setMemberToken("stale");
        row(14);
        yes();
        settle();
        assertFalse(main.isFinishing());
        assertEquals(me.userId, SessionManager.getInstance().getUserId());

        // With the real token restored, the same steps succeed.
        SessionManager.getInstance().setMemberToken(me.token);
        row(14);
        yes();
        settle();
        assertTrue(main.isFinishing());
        // The session ends at level 6 with no user id, while a fresh login reports level 7 from
        // the server.
        assertEquals(6, SessionManager.getInstance().getMemberLevel());
        assertEquals("", SessionManager.getInstance().getUserId());
        assertEquals(7, ((UserModel) ServerCalls.login(me.userId, me.passwd)[0]).getLevel());
    }
}
