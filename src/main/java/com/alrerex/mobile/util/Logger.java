package com.alrerex.mobile.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "Alrerex";

	/**
	 * Writes a debug line made from a format and its arguments, e.g. ("id(%s, me: %s)", "12",
	 * true) gives "id(12, me: true)".
	 */
	public static void debug(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}
}
