/*
 * Drives the launch flow from splash through intro, sign-up, terms and login against ApiServer.
 * Per test, ApiServer.set changes the server's canned "version" and "work" answers, and @After
 * restores them. Screens helpers launch the launcher, grant or refuse permissions, wait for the
 * next screen with next, and read or click dialogs. Members are created directly on the server
 * with member. Some states are then set through the API (withdraw) or by reflection into the
 * server (sanction).
 */
package com.jalribex.achat.activity.join;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.jalribex.achat.Screens.app;
import static com.jalribex.achat.Screens.call;
import static com.jalribex.achat.Screens.click;
import static com.jalribex.achat.Screens.dialogTexts;
import static com.jalribex.achat.Screens.member;
import static com.jalribex.achat.Screens.next;
import static com.jalribex.achat.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.R;
import com.jalribex.achat.Screens;
import com.jalribex.achat.activity.FragMainActivity;
import com.jalribex.achat.activity.setting.WebViewActivity;
import com.jalribex.achat.api.ApiUrl;
import com.jalribex.achat.api.GetMemberLoginApi;
import com.jalribex.achat.api.GetMemberProfileInfoApi;
import com.jalribex.achat.api.SetMemberWithdrawApi;
import com.jalribex.achat.database.MemberDao;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.ProfileInfoModel;
import com.jalribex.achat.model.UserModel;
import com.jalribex.achat.server.ApiServer;
import com.jalribex.achat.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start flow: splash, intro, sign-up, terms, login, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Counts instances; JUnit builds one per test, so each test gets its own number.
     */
    private static int seq;
    /**
     * The counter and nanoTime together give every test in a run a different email, so members
     * created in one test never clash with another's.
     */
    private final String email = "start" + (++seq) + "-" + System.nanoTime() + "@example.com";

    @Before
    public void server() {
        ApiServer.start();
    }

    @After
    public void serverDefaults() {
        // Version code 1 with isForce 1 and isWork 0 let the splash pass. This method is also
        // called mid-test to recover from a "down" answer.
        ApiServer.set("version", Map.of("versionCode", 1, "isForce", 1));
        ApiServer.set("work.isWork", 0);
    }

    private static String str(int id) {
        return app().getString(id);
    }

    /** The launcher, its permissions granted, up to the screen it sends a device to. */
    private static Activity splash() throws Exception {
        Activity splash = Screens.launch();
        // Granting happens on the launcher itself, since the splash waits for the permission
        // result before sending the device on.
        Screens.grant(splash, true);
        return splash;
    }

    @Test
    public void aNewDeviceGoesFromSplashToIntro_whichCopiesTheDb() throws Exception {
        Activity splash = splash();
        assertTrue(app() instanceof JalriBexApp);
        IntroActivity intro = next(IntroActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(intro.findViewById(R.id.join_button).isShown());
        assertTrue(intro.findViewById(R.id.login_button).isShown());
        // The intro must have copied the database by the time it is shown.
        assertTrue(Util.isCheckDB(intro));
    }

    @Test
    public void refusedPermissionsAreExplained_closeEndsTheApp() throws Exception {
        Activity splash = Screens.launch();
        // Refusing permissions must show alert_message_0054, and its positive button must finish
        // the splash.
        Screens.grant(splash, false);
        assertTrue(dialogTexts().contains(str(R.string.alert_message_0054)));
        click(BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aForcedNewVersionSendsToTheStore_anOptionalOneGoesOn() throws Exception {
        // With versionCode 2 and isForce 0, the splash shows the enforcement dialog, and its
        // positive button opens the store and ends the splash.
        ApiServer.set("version.versionCode", 2);
        ApiServer.set("version.isForce", 0);
        Activity splash = splash();
        until(() -> dialogTexts().contains(str(R.string.version_enforcement_message)));
        click(BUTTON_POSITIVE);
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=com.jalribex.achat", store.getDataString());
        assertTrue(splash.isFinishing());

        // The versionCode is still 2, but with isForce 1 the same launch goes on to the intro.
        ApiServer.set("version.isForce", 1);
        splash();
        next(IntroActivity.class);
    }

    @Test
    public void aFailedVersionCheckOrMemberCheckOffersARetry() throws Exception {
        // A "down" version answer makes the check fail with alert_message_0008.
        ApiServer.set("version", "down");
        splash();
        until(() -> dialogTexts().contains(str(R.string.alert_message_0008)));
        serverDefaults();
        ApiServer.set("work.isWork", "down"); // the retried version check passes, the member check fails
        // The positive button retries from the version check. It now passes, the "down" member
        // check fails, and the same alert comes back; once the defaults are restored, a further
        // retry reaches the intro.
        click(BUTTON_POSITIVE);
        until(() -> dialogTexts().contains(str(R.string.alert_message_0008)));
        serverDefaults();
        click(BUTTON_POSITIVE);
        next(IntroActivity.class);
    }

    @Test
    public void maintenanceShowsTheServersMessageAndCloses() throws Exception {
        // When isWork is 1, the dialog must show the server's workMsg verbatim, and its positive
        // button must close the splash.
        ApiServer.set("work.isWork", 1);
        ApiServer.set("work.workMsg", "Back at noon");
        Activity splash = splash();
        until(() -> dialogTexts().contains("Back at noon"));
        click(BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSavedMemberLogsInToTheMainScreen() throws Exception {
        member(email, "secret1", "other-device", "");
        // Saved credentials with auto-login take the splash straight to the main screen, and the
        // session ends with member level 1.
        SessionManager.getInstance().setUserId(email);
        SessionManager.getInstance().setUserPw("secret1");
        SessionManager.getInstance().setAutoLogin(true);
        splash();
        next(FragMainActivity.class);
        assertEquals(1, SessionManager.getInstance().getMemberLevel());
    }

    @Test
    public void aSavedWithdrawnMemberIsSentToLogin() throws Exception {
        member(email, "secret1", "other-device", "");
        // Withdrawn after the credentials were saved: the splash falls back to the intro.
        // Auto-login is cleared, login is offered and join is hidden.
        withdraw(email, "secret1");
        SessionManager.getInstance().setUserId(email);
        SessionManager.getInstance().setUserPw("secret1");
        SessionManager.getInstance().setAutoLogin(true);
        splash();
        IntroActivity intro = next(IntroActivity.class);
        assertFalse(SessionManager.getInstance().getAutoLogin());
        assertTrue(intro.findViewById(R.id.login_button).isShown());
        assertFalse(intro.findViewById(R.id.join_button).isShown());
    }

    @Test
    public void aDeviceWithAnAccountIsSentToLogin() throws Exception {
        // The device id is set before the member is created with it, so the server links this
        // device to an account. Join is then refused with intro_str_0036, whose button leads to
        // login.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        member(email, "secret1", "other-device", JalriBexApp.getAndroidId());
        splash();
        IntroActivity intro = next(IntroActivity.class);
        intro.findViewById(R.id.join_button).performClick();
        until(() -> dialogTexts().contains(str(R.string.intro_str_0036)));
        click(BUTTON_POSITIVE);
        next(LoginActivity.class);
    }

    @Test
    public void aRecentlyWithdrawnDeviceIsToldWhenItMayJoinAgain() throws Exception {
        // The member is created with this device's UUID and then withdrawn. The intro dialog
        // starts with alert_message_0003 followed by a parenthesised part, and closing the dialog
        // finishes the intro.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "f6e5d4c3b2a1");
        member(email, "secret1", JalriBexApp.getUUID(app()), "");
        withdraw(email, "secret1");
        splash();
        IntroActivity intro = next(IntroActivity.class);
        assertTrue(dialogTexts(), dialogTexts().startsWith(str(R.string.alert_message_0003) + " ("));
        click(BUTTON_POSITIVE);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void joiningSignsUpLogsInAndOpensTheMainScreen() throws Exception {
        splash();
        IntroActivity intro = next(IntroActivity.class);
        intro.findViewById(R.id.join_button).performClick();
        JoinActivity join = next(JoinActivity.class);
        // Fills the id and password page first; the agree button below works from the page this
        // leaves.
        fillPage12(join, email, "secret123");

        join.findViewById(R.id.agree_btn).performClick();
        TermsActivity terms = next(TermsActivity.class);
        assertTrue(Screens.texts(terms).contains(str(R.string.setup_ruleagrees)));
        // Back only returns from the terms to the join form, which keeps the data entered.
        terms.onBackPressed();

        join.findViewById(R.id.femaelTextBox).performClick();
        join.findViewById(R.id.birth_layout).performClick();
        ListView years = ((AlertDialog) Screens.dialog()).getListView();
        // Picks list position 3 in the year dialog; the login check below shows that it was stored
        // as birthday "2004".
        years.performItemClick(years.getChildAt(3), 3, 3);
        join.findViewById(R.id.location_layout).performClick();
        ListView cities = ((AlertDialog) Screens.dialog()).getListView();
        // Picks position 1 in the city dialog, which the form must show as "Los Angeles".
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        assertEquals("Los Angeles", ((TextView) join.findViewById(R.id.location_text)).getText().toString());
        join.findViewById(R.id.join_button).performClick();

        next(FragMainActivity.class);
        // The join screen returns RESULT_OK and finishes, and the session keeps the new email.
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
        assertTrue(join.isFinishing());
        assertEquals(email, SessionManager.getInstance().getUserId());
        // Logs in through the API to get an access token, then reads back what the server stored
        // for gender, birthday and city.
        UserModel user = (UserModel) call(login(email, "secret123"))[0];
        assertEquals("F", user.getGender());
        assertEquals("2004", user.getBirthday());
        GetMemberProfileInfoApi info = new GetMemberProfileInfoApi(app());
        info.addHeader("accessToken", user.getAccessToken());
        info.addParam("userId", email);
        info.addParam("passwd", "secret123");
        assertEquals("Los Angeles", ((ProfileInfoModel) call(info)[0]).getCityEN()); // the server's city 102
    }

    @Test
    public void joiningRefusesAnEmptyEmail_andATakenOne() throws Exception {
        member(email, "secret1", "other-device", "");
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // An empty email with a valid password: the join is refused with alert_message_0032, and
        // the pager stays on page 12 so the id can be corrected.
        fillPage12(join, "", "secret123");
        join.findViewById(R.id.maleTextBox).performClick();
        join.findViewById(R.id.join_button).performClick();
        assertTrue(dialogTexts().contains(str(R.string.alert_message_0032)));
        assertEquals(12, ((ViewPager) join.findViewById(R.id.join_pager)).getCurrentItem());
        click(BUTTON_POSITIVE);

        ((EditText) join.findViewById(R.id.id_edit_text)).setText(email);
        ((ViewPager) join.findViewById(R.id.join_pager)).setCurrentItem(13, false);
        join.findViewById(R.id.birth_layout).performClick();
        ListView years = ((AlertDialog) Screens.dialog()).getListView();
        years.performItemClick(years.getChildAt(1), 1, 1);
        join.findViewById(R.id.join_button).performClick();
        until(() -> dialogTexts().contains(str(R.string.alert_message_0037)));
    }

    @Test
    public void loginRemembersTheAddress_andRefusesWrongOrWithdrawnMembers() throws Exception {
        member(email, "secret1", "other-device", "");
        splash();
        next(IntroActivity.class).findViewById(R.id.login_button).performClick();
        LoginActivity login = next(LoginActivity.class);
        // A wrong password gives alert_message_0009, and the same screen is reused for the next
        // attempt.
        loginAs(login, email, "wrong1");
        until(() -> dialogTexts().contains(str(R.string.alert_message_0009)));
        click(BUTTON_POSITIVE);

        loginAs(login, email, "secret1");
        next(FragMainActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A successful login saves the email in the local member store, and a new login screen
        // offers it first in its address list.
        assertTrue(MemberDao.getMember(login).contains(email));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.btn_more_image).performClick();
        assertEquals(email, ((AlertDialog) Screens.dialog()).getListView().getAdapter().getItem(0));

        withdraw(email, "secret1");
        // The withdrawn account is refused with alert_message_0003 on the same screen.
        loginAs(again, email, "secret1");
        until(() -> dialogTexts().contains(str(R.string.alert_message_0003)));
        click(BUTTON_POSITIVE);

        member("blocked-" + email, "secret1", "other-device", "");
        sanction("blocked-" + email);
        // A sanctioned member gets alert_message_0039, and the login screen stays open.
        loginAs(again, "blocked-" + email, "secret1");
        until(() -> dialogTexts().contains(str(R.string.alert_message_0039)));
        assertFalse(again.isFinishing());
    }

    @Test
    public void findPasswordOpensItsWebPage_theSettingsPagesTheirs() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The find-password button opens the web page screen with its title, loading a URL that
        // contains findPasswd.php.
        login.findViewById(R.id.findPassword_button).performClick();
        WebViewActivity page = next(WebViewActivity.class);
        assertTrue(Screens.texts(page).contains(str(R.string.intro_str_0022)));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("findPasswd.php"));

        // Type 0 makes the same screen load the notice URL and show the notice title.
        Intent notice = new Intent(app(), WebViewActivity.class).putExtra("type", 0);
        page = Robolectric.buildActivity(WebViewActivity.class, notice).setup().get();
        assertEquals(ApiUrl.NOTICE_URL, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(Screens.texts(page).contains(str(R.string.setting_notice)));
    }

    private static void fillPage12(JoinActivity join, String id, String pw) {
        // Page 12 holds the id and password fields and page 13 the birth field. The waits cover
        // views that appear only after the switch to their page.
        ViewPager pager = join.findViewById(R.id.join_pager);
        pager.setCurrentItem(12, false);
        until(() -> join.findViewById(R.id.id_edit_text) != null);
        ((EditText) join.findViewById(R.id.id_edit_text)).setText(id);
        ((EditText) join.findViewById(R.id.pw_edit_text)).setText(pw);
        ((EditText) join.findViewById(R.id.re_pw_edit_text)).setText(pw);
        pager.setCurrentItem(13, false);
        until(() -> join.findViewById(R.id.birth_text) != null);
    }

    private static void loginAs(LoginActivity login, String id, String pw) {
        ((EditText) login.findViewById(R.id.id_edit_text)).setText(id);
        ((EditText) login.findViewById(R.id.pw_edit_text)).setText(pw);
        // Only fills and taps; any answer from the server arrives asynchronously, which is why
        // callers wait for a dialog or the next screen.
        login.findViewById(R.id.login_button).performClick();
    }

    private static GetMemberLoginApi login(String id, String pw) {
        // Returns the login request unsent, for call to execute; the device UUID matches the one
        // the app itself would send.
        GetMemberLoginApi api = new GetMemberLoginApi(app());
        api.addParam("uuid", JalriBexApp.getUUID(app()));
        api.addParam("userId", id);
        api.addParam("passwd", pw);
        return api;
    }

    /** The server's operator blocks the member (status 6), as enough reports would. */
    private static void sanction(String id) throws Exception {
        // Reaches into the running server by reflection: the static field running holds the
        // instance, byUserId finds the member, and its status field is set directly. A rename of
        // any of these fields throws here.
        Field running = ApiServer.class.getDeclaredField("running");
        Method byUserId = ApiServer.class.getDeclaredMethod("byUserId", String.class);
        running.setAccessible(true);
        byUserId.setAccessible(true);
        Object member = byUserId.invoke(running.get(null), id);
        Field status = member.getClass().getDeclaredField("status");
        status.setAccessible(true);
        status.setInt(member, 6);
    }

    /** The member withdraws on its other device. */
    private static void withdraw(String id, String pw) {
        // Gets an access token from a fresh API login and sends the withdrawal with it, so the
        // app's own session is never touched.
        UserModel user = (UserModel) call(login(id, pw))[0];
        SetMemberWithdrawApi api = new SetMemberWithdrawApi(app());
        api.addHeader("accessToken", user.getAccessToken());
        api.addParam("userId", id);
        api.addParam("passwd", pw);
        call(api);
    }
}
