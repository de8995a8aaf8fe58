/*
 * Checks small rules in DateUtil, Util and ViewUtil under Robolectric. They cover relative and
 * formatted chat times, the reset of daily ad counts and 24-hour popups, the option id mapping,
 * zero padding, the email shape, and the scaling of sizes by screen width.
 */
package com.jalribex.achat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

  /**
   * The moment millis ago, in local time, in the same 19-character shape that getNowTime returns.
   */
  private static String ago(long millis) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .format(new Date(System.currentTimeMillis() - millis));
  }

  @Test
  public void chatTimesShowElapsedTimeAndKeepTheirShape() {
    Context ctx = RuntimeEnvironment.getApplication();
    // 10 * 60000 ms is 600000 ms, ten minutes back, so the list label starts with "10 min".
    assertTrue(DateUtil.calculateAchatListTime(ctx, ago(10 * 60000L)).startsWith("10 min"));
    String time = DateUtil.calculateAchatTime(ctx, "2024-03-05 21:07:00");
    // Only the date and the minutes are fixed for calculateAchatTime, which leaves its hour format
    // open; the 24-hour variant must give exactly "21:07".
    assertEquals("2024-03-05", time.substring(0, 10));
    assertTrue(time.substring(11).contains("07"));
    assertEquals("21:07", DateUtil.calculateAchatTime24(ctx, "2024-03-05 21:07:00"));
    assertEquals(19, DateUtil.getNowTime().length());
  }

  @Test
  public void adCountsResetOnANewDayAndPopupsAfterADay() {
    // An empty stored time always means reset. Now means no reset. 36 hours back crosses at least
    // one day boundary whatever the current time is.
    assertTrue(DateUtil.calculateAdInitTime(""));
    assertFalse(DateUtil.calculateAdInitTime(DateUtil.getNowTime()));
    assertTrue(DateUtil.calculateAdInitTime(ago(36 * 3600000L)));
    assertTrue(DateUtil.calculatePopupInitTime(""));
    // The popup rule is elapsed time, not calendar day: 23 hours is too early and 25 hours is
    // enough.
    assertFalse(DateUtil.calculatePopupInitTime(ago(23 * 3600000L)));
    assertTrue(DateUtil.calculatePopupInitTime(ago(25 * 3600000L)));
  }

  @Test
  public void optionTagsMapToServerOptionsAndEmailsAreChecked() {
    // 1 and 11 pass through unchanged, while 12 falls outside the mapping and gives 0.
    assertEquals(1, Util.MessageOptionId(1));
    assertEquals(11, Util.MessageOptionId(11));
    assertEquals(0, Util.MessageOptionId(12));
    // One digit is padded to two: 5 becomes "05".
    assertEquals("05", Util.textConvert(5));
    // Surrounding spaces are accepted, a domain without a dot is rejected, and a space inside the
    // address is rejected.
    assertTrue(Util.isVaildEmail(" a.b-c@mail.example.com "));
    assertFalse(Util.isVaildEmail("a@b"));
    assertFalse(Util.isVaildEmail("a b@mail.com"));
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xxhdpi")
  public void viewSizesScaleFromTheDesignScreen() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ViewUtil.setRate(activity);
    assertEquals(1080, Constants.PHONE_WIDTH);
    assertEquals(540, ViewUtil.getWidthResize(360));
    assertEquals(1, ViewUtil.getWidthResize(1));
    assertEquals(0, ViewUtil.getResize(0));
  }
}
