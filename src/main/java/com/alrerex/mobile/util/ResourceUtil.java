package com.alrerex.mobile.util;

import android.content.Context;

/**
 * Resource ids looked up by name (e.g. an expression's picture or a sticker list), 0 when the app
 * has no resource of that name.
 */
public class ResourceUtil {

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getRawId(Context context, String name) {
		return getId(context, name, "raw");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
