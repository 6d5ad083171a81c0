/*
 * Stand-in for Umeng's update checker (com.umeng.update.UmengUpdateAgent): there is no update
 * service, so a check finds no update and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void update(Context context) {
	}
}
