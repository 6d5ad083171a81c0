package com.alrerex.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * The device's pictures by folder (bucket), for the picture picker.
 */
public class MediaChooserUtil {

	/** Intent extra: what the picked pictures are for (an int the picker passes on). */
	public static final String SELECT_TYPE = "select_type";

	/** The pictures of one folder, newest first, with their file path in Images.Media.DATA. */
	public static Cursor createImgsCursor(Context context, String bucketName) {
		return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { bucketName },
				MediaStore.Images.Media.DATE_ADDED + " DESC");
	}

	public static int getImagesCount(Context context, String bucketName) {
		Cursor cursor = createImgsCursor(context, bucketName);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
