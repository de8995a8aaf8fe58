/*
 * Parses the server's date strings and formats them for display, adds whole days for sanction and
 * rejoin deadlines, and decides when daily ad counts and the one-day popup hide expire. Every
 * method goes through the private parse, which yields null for null or unparseable text, and each
 * method then has its own fallback instead of throwing. All work is in the device's default time
 * zone.
 */
package com.jalribex.achat.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd HH:mm:ss"); getNowTime makes the same form, so local
 * rows and saved times go through the same rules.
 */
public class DateUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	// days after withdrawal before the same member may join again
	private static final int REJOIN_DAYS = 7;

	/**
	 * Callers depend on the null result: it is how every method below picks its fallback.
	 */
	private static Date parse(String date) {
		if (date == null) return null;
		try {
			// A new SimpleDateFormat per call, since instances are not thread safe; Locale.US
			// keeps the digits and parsing independent of the device language.
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	public static String getNowTime() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	// list label: the time elapsed ("5 minutes ago"), a date after a week
	public static String calculateAchatListTime(Context context, String date) {
		Date d = parse(date);
		// Unparseable text is shown as is, and null becomes an empty label so the list never shows
		// "null".
		if (d == null) return date == null ? "" : date;
		long now = System.currentTimeMillis();
		// Math.min clamps a time ahead of the device clock to now, so server clock skew shows "0
		// minutes ago" instead of a future span.
		return DateUtils.getRelativeTimeSpanString(Math.min(d.getTime(), now), now,
				DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
	}

	// "yyyy-MM-dd" + " " + the time of day in the device's form
	public static String calculateAchatTime(Context context, String date) {
		Date d = parse(date);
		// Unlike the list label, this fallback returns the input itself, which may be null.
		if (d == null) return date;
		return format("yyyy-MM-dd", d) + " "
				+ android.text.format.DateFormat.getTimeFormat(context).format(d);
	}

	// "HH:mm"
	public static String calculateAchatTime24(Context context, String date) {
		Date d = parse(date);
		if (d == null) return date;
		return format("HH:mm", d);
	}

	// end of a sanction that started at updateDate and lasts the given days
	public static String penaltyDate(Context context, String updateDate, int days) {
		Date d = parse(updateDate);
		if (d == null) return "";
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar.add rolls over months and years: day 30 of a 31-day month plus 3 days lands on
		// day 2 of the next month.
		c.add(Calendar.DATE, days);
		return android.text.format.DateFormat.getDateFormat(context).format(c.getTime()) + " "
				+ android.text.format.DateFormat.getTimeFormat(context).format(c.getTime());
	}

	// the day from which a member who withdrew at removeDate may join again
	public static String reJoinDate(Context context, String removeDate) {
		Date d = parse(removeDate);
		if (d == null) return removeDate == null ? "" : removeDate;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DATE, REJOIN_DAYS);
		return android.text.format.DateFormat.getDateFormat(context).format(c.getTime());
	}

	// the daily ad counts start over on the first login of a new day
	public static boolean calculateAdInitTime(String lastLoginTime) {
		Date d = parse(lastLoginTime);
		// Missing or unreadable login time counts as a new day, so the counts are reset.
		if (d == null) return true;
		// Fixed-width yyyyMMdd strings sort like the days themselves; a login yesterday at 23:59
		// compares smaller and resets, while a saved time later than now (clock moved back) never
		// does.
		return format("yyyyMMdd", d).compareTo(format("yyyyMMdd", new Date())) < 0;
	}

	// "don't show for a day" runs out a day after it was chosen
	public static boolean calculatePopupInitTime(String lastPopupTime) {
		Date d = parse(lastPopupTime);
		if (d == null) return true;
		// Elapsed 24 hours, not a calendar day: hidden at 22:00, the popup returns at 22:00 the
		// next day, not at midnight.
		return System.currentTimeMillis() - d.getTime() >= DateUtils.DAY_IN_MILLIS;
	}
}
