/*
 * Compares user ids, treating a missing context, or either id being null, as a mismatch rather
 * than an error.
 */
package com.alrerex.mobile.util;

import android.content.Context;

public class AlrerexCoreHelper {
	
	public static boolean isCurrentUser(Context context,String uid) {
		boolean res = false;
		if (context == null) {
			res = false;
		} else {
			// The signed-in user's id from UserInfoUtil is compared with uid.
			String myUid = UserInfoUtil.getUserId(context);
			res = isSameUser(myUid,uid);
		}
		return res;
	}

	public static boolean isSameUser(String uid1,String uid2) {
		boolean res = false;
		if (uid1 == null || uid2 == null) {
			res = false;
		} else {
			res = uid1.equals(uid2);
		}
		return res;
	}

}
