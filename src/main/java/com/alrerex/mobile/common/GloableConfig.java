package com.alrerex.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.alrerex.mobile.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the app keeps its media files, and state shared by the recording and publishing screens.
 */
public class GloableConfig {

	/** The app's own storage: its external files folder, or its internal one without a card. */
	private static final File BASE_DIR = baseDir();

	/** Received and taken pictures. */
	public static final String SDCARD_PICTURE_PATH = BASE_DIR + "/picture";
	/** Received videos. */
	public static final String SDCARD_VIDEO_PATH = BASE_DIR + "/video";
	/** Voice recordings, made here and received. */
	public static final String SDCARD_RECORD_PATH = BASE_DIR + "/record";
	/** The user's avatar pictures. */
	public static final String SDCARD_HEADICON_PATH = BASE_DIR + "/headicon";

	/** File of the recording in progress (RecordingDialog); empty when none. */
	public static String SDCARD_RECORD_PATH_FILENAME = "";
	/** Start time in milliseconds of the recording in progress; also names its file. */
	public static long TIME_BEFORE;
	/** Length in seconds of the last recording. */
	public static long SDCARD_RECORD_PATH_FILENAME_TIME;
	/** Picture picked or taken on the share screen. */
	public static String SDCARD_PICTURE_PATH_FILENAME = "";
	/** Set while the delete dialog of a community picture is shown. */
	public static boolean isDeleteDlgShow = false;

	private static File baseDir() {
		Context context = Application.getContext();
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir : context.getFilesDir();
	}

	/** Screens of the publishing flow, closed together once a post is sent. */
	private static final List<Activity> sPublishActivities = new ArrayList<Activity>();

	public static void addPublishActivity(Activity activity) {
		sPublishActivities.add(activity);
	}

	public static void finishPublishActivities() {
		for (Activity activity : sPublishActivities) {
			activity.finish();
		}
		sPublishActivities.clear();
	}

	/**
	 * The device id sent at registration. Apps may no longer read the IMEI, so this is the
	 * device's Android id.
	 */
	public static String getIMEI(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
