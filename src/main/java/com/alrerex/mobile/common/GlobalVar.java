package com.alrerex.mobile.common;

import android.content.Context;
import android.text.TextUtils;

import com.alrerex.mobile.util.UserInfoUtil;

/**
 * Flags and keys shared by screens of one run.
 */
public class GlobalVar {

	/**
	 * Set when a voice clip is started from a list, cleared when it stops or ends; while set, the
	 * proximity sensor replays the clip through the earpiece.
	 */
	public static boolean canRecordPlay = false;

	/** Session key of the logged-in user; empty until it is read from the settings again. */
	public static String SESSION_KEY = "";

	/** Intent extra holding the object being shared (a message, a picture, a card). */
	public static final String SHARE_OBJ_KEY = "share_obj";

	/** Intent/argument extra telling a list screen which kind of list to show (1: share picker). */
	public static final String LIST_TYPE = "list_type";

	/** Set when chats were changed elsewhere, so the chat history list reloads. */
	public static boolean IS_CHAT_HISTORY_CHANGED = false;

	/** Tab the main screen opens on (0: chats, 1: clubs), set by a tapped notification. */
	public static int MAIN_TAB_POSITION = 0;

	/** User id given by the PIN check before the account is logged in. */
	private static String sTemUserId;

	public static String getSessionKey(Context context) {
		if (TextUtils.isEmpty(SESSION_KEY)) {
			SESSION_KEY = UserInfoUtil.getSession(context);
		}
		return SESSION_KEY;
	}

	public static void setTemUserId(String userId) {
		sTemUserId = userId;
	}
}
