package com.alrerex.mobile.util;

import android.graphics.Bitmap;

public class imageTool {

	/** Longest side of a picture preview in the picture lists. */
	private static final int PREVIEW_SIDE = 200;

	/**
	 * A small copy of a picture file for previews, decoded at reduced size so long lists do not
	 * hold full pictures; null when the file is no picture.
	 */
	public static Bitmap saveBefore(String path) {
		return AlrerexUtil.getSmallBitmap(path, PREVIEW_SIDE);
	}
}
