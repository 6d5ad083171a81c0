package com.alrerex.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown in chats, lists and time lines, in the device's time zone.
 */
public class LxDateUtils {

	private static final long HOUR = 60 * 60 * 1000L;

	/** Recording time as "mm:ss", e.g. 75 gives "01:15". */
	public static String formatSeconds(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** Date and time as "yyyy-MM-dd HH:mm". */
	public static String getDateTime(long millis) {
		return format("yyyy-MM-dd HH:mm", millis);
	}

	/**
	 * A time of today that lies less than recentHours hours back shows as "HH:mm" only; an older
	 * one of this year as "MM-dd HH:mm", and one of an earlier year as "yyyy-MM-dd HH:mm".
	 */
	public static String getFormatTime(long millis, int recentHours) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
		if (sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)
				&& now.getTimeInMillis() - millis < recentHours * HOUR) {
			return format("HH:mm", millis);
		}
		return sameYear ? format("MM-dd HH:mm", millis) : getDateTime(millis);
	}

	/** As getFormatTime: today's recent times as "HH:mm", others with their date. */
	public static String todayOrTime(int recentHours, long millis) {
		return getFormatTime(millis, recentHours);
	}

	/** A community post's time line (seconds since 1970) as getDateTime shows it. */
	public static String getFormatTimeForCommunityHomepage(String seconds) {
		return getDateTime(Long.parseLong(seconds) * 1000);
	}

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}
}
