package com.alrerex.mobile.common;

import android.util.Log;

/**
 * The app's log calls, written to the platform log under the caller's tag.
 */
public class LxLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Exception e) {
		Log.e(tag, String.valueOf(msg), e);
	}
}
