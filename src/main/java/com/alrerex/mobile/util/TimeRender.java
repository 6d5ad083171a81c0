/*
 * Formatting and parsing helpers for chat timestamps and voice-clip lengths, plus a whole-file
 * reader. Most methods build their date pattern on each call. getDate stores its formatter in a
 * shared static field, and formatTime reuses the static mm:ss formatter through formateTime.
 */
package com.alrerex.mobile.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alrerex.mobile.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.linphone.mediastream.Log;

public class TimeRender {

	private static final String LOGTAG = TimeRender.class.getSimpleName();
	private static SimpleDateFormat formatBuilder;
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("mm:ss");
	private static final int SECONDS_PER_MINUTE = 60;
	private static final int MINUTES_PER_HOUR = 60;
	private static final int SECONDS_PER_HOUR = 60 * 60;

	public static String getDate(String dataFormat) {
		formatBuilder = new SimpleDateFormat(dataFormat);
		return formatBuilder.format(new Date());
	}

	public static String getDate() {
		// Uses the 12-hour hh pattern, so 14:05:00 prints as 02:05:00.
		return getDate("hh:mm:ss");
	}

	public static String formatDateDT(Date date) {
		String s;
		if (date == null) {
			s = null;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			s = sdf.format(date);
		}
		return s;
	}

	/**
	 * s holds Unix seconds, and an empty s returns an empty string. Anything older than two days
	 * prints as MM-dd, and one to two days gives the yesterday string. Otherwise the elapsed hours
	 * or minutes plus one come before a resource suffix: 90 minutes ago gives 5,400,000 /
	 * 3,600,000 + 1 = 2 followed by the before_hour string.
	 */
	public static String getDateFromSeconds(Context ctx, String s) {
		String dateString = "";
		Resources res = ctx.getResources();

		if (TextUtils.isEmpty(s)) {
			dateString = "";
		} else {
			long secondsLong = Long.parseLong(s) * 1000;
			long nowSeconds = System.currentTimeMillis();
			if ((nowSeconds - secondsLong) > 2 * DateUtils.DAY_IN_MILLIS) {
				Date date = new Date();
				try {
					date.setTime(secondsLong);
				} catch (NumberFormatException nfe) {
					Log.d(LOGTAG, nfe.toString());
					return "";
				}
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
				dateString = sdf.format(date);
			} else if ((nowSeconds - secondsLong) > DateUtils.DAY_IN_MILLIS) {
				dateString = res.getString(R.string.yesterday);
			} else if ((nowSeconds - secondsLong) > DateUtils.HOUR_IN_MILLIS) {
				dateString = ((nowSeconds - secondsLong)
						/ DateUtils.HOUR_IN_MILLIS + 1)
						+ " " + res.getString(R.string.before_hour);
			} else {
				dateString = ((nowSeconds - secondsLong)
						/ DateUtils.MINUTE_IN_MILLIS + 1)
						+ " " + res.getString(R.string.before_minute);
			}
		}
		return dateString;
	}
	
	public static String getTime(long l){
		// Clips longer than 58 seconds show as 60 followed by a double quote. Shorter ones show
		// their seconds the same way, so 45 becomes 45 and a double quote.
		return (l > 58 ? "60\"" : l % SECONDS_PER_MINUTE
				+ "\"");
	}

	public static int getSencond(String str) {
		// Parses the minutes-apostrophe-seconds form: 1'30 plus a double quote splits at the
		// apostrophe into 1 and 30, giving 60 + 30 = 90. Text without an apostrophe is read as
		// whole minutes.
		String[] strArray = str.split("'");
		Log.i("info", "str.length:" + str.length());
		int sencond = Integer.parseInt(strArray[0]) * SECONDS_PER_MINUTE;
		if (strArray.length > 1) {
			String strArraySen[] = strArray[1].split("\"");
			sencond += Integer.parseInt(strArraySen[0]);
		}
		return sencond;
	}

	/**
	 * Reads the file in 1024-byte chunks and returns null if the file is missing or a read fails.
	 */
	public static byte[] getBytes(String filePath) {
		byte[] buffer = null;
		FileInputStream fis = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer;
	}

	public static long getTimestamp(String timeStr) {
		long temTime = System.currentTimeMillis();
		// Strips Z and parses the rest as GMT with milliseconds. Empty or unparseable text yields
		// the current time instead.
		if (!TextUtils.isEmpty(timeStr)) {
			String s = timeStr.replaceAll("Z", "");
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS");
			TimeZone timezones = TimeZone.getTimeZone("GMT");
			sdf.setTimeZone(timezones);

			Date datess;
			try {
				datess = sdf.parse(s);
				temTime = datess.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return temTime;
	}

	public static String formateTime(final Date time) {
		return TIME_FORMAT.format(time);
	}
	
	/**
	 * Only minutes and seconds are set on today's date, and only mm:ss is printed, so hours wrap
	 * away. For example, 3725 s gives 62 % 60 = 2 minutes and 5 seconds, printed as 02:05. Zero or
	 * negative input gives 00:00.
	 */
	public static String formatTime(long seconds) {
		String text="";

		Date date = new Date();
		if (seconds <= 0) {
			date.setHours(00);
			date.setMinutes(00);
			date.setSeconds(00);
			text = formateTime(date);
		} else {
			date.setMinutes(((int)seconds/ SECONDS_PER_MINUTE)%MINUTES_PER_HOUR);
			date.setSeconds((int) seconds % SECONDS_PER_MINUTE);
			text = formateTime(date);
		}
		return text;
	}
}
