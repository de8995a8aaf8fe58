/*
 * Runs the whole sign-up flow once under Robolectric and prints each screen's texts. The two
 * servers start first. The launcher screen then gets its permissions, the intro's join button
 * leads to the join pager, and the last pages are filled in directly. Each step waits through
 * Screens, so a screen that never appears fails with a timeout instead of hanging.
 */
package com.jalribex.achat;

import static com.jalribex.achat.Screens.dialogTexts;
import static com.jalribex.achat.Screens.next;
import static com.jalribex.achat.Screens.texts;
import static com.jalribex.achat.Screens.until;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.jalribex.achat.activity.FragMainActivity;
import com.jalribex.achat.activity.join.IntroActivity;
import com.jalribex.achat.activity.join.JoinActivity;
import com.jalribex.achat.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the replacement server, lets Robolectric create the app and
 * its launcher activity, and follows the start flow as a new user would, printing each screen.
 * Not named *Test, so a plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both servers are started before any activity is created.
        ApiServer.start();
        com.weldano.playrtc.server.ChannelServer.start();

        Activity splash = Screens.launch();
        show(splash, "");
        Screens.grant(splash, true);

        IntroActivity intro = next(IntroActivity.class);
        show(intro, "");
        intro.findViewById(R.id.join_button).performClick();

        JoinActivity join = next(JoinActivity.class);
        show(join, "page 1");
        ViewPager pager = join.findViewById(R.id.join_pager);
        // Jumps straight to page index 12, shown as page 13, without filling the earlier pages;
        // the wait below lets that page's views be created.
        pager.setCurrentItem(12, false);
        until(() -> join.findViewById(R.id.id_edit_text) != null);
        show(join, "page 13");
        // A clock-based address makes each run's account new, so repeated runs do not collide on
        // the server.
        String email = "user" + System.currentTimeMillis() + "@example.com";
        ((EditText) join.findViewById(R.id.id_edit_text)).setText(email);
        ((EditText) join.findViewById(R.id.pw_edit_text)).setText("secret123");
        ((EditText) join.findViewById(R.id.re_pw_edit_text)).setText("secret123");
        pager.setCurrentItem(13, false);
        until(() -> join.findViewById(R.id.birth_text) != null);
        show(join, "page 14");
        join.findViewById(R.id.maleTextBox).performClick();
        join.findViewById(R.id.birth_layout).performClick();
        Dialog years = Screens.dialog();
        // The year picker's list is found either as a view with the standard list id or as the
        // AlertDialog's own list.
        ListView list = years.findViewById(android.R.id.list) != null
                ? years.findViewById(android.R.id.list) : ((android.app.AlertDialog) years).getListView();
        // Clicks position 1, the second row, passing that row's view and an id of 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        join.findViewById(R.id.join_button).performClick();
        System.out.println("joining as " + email);

        FragMainActivity main = next(FragMainActivity.class);
        until(() -> true);
        show(main, "");
    }

    private static void show(Activity a, String what) {
        // Drains pending main-thread work so the printed texts show the settled screen.
        until(() -> true);
        System.out.println("== " + a.getClass().getSimpleName() + (what.isEmpty() ? "" : " (" + what + ")"));
        System.out.println("   " + texts(a));
        String d = dialogTexts();
        if (!d.isEmpty()) {
            System.out.println("   dialog: " + d);
        }
    }
}
