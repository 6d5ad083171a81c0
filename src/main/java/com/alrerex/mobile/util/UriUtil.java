/*
 * Turns a local path into a file URI string, then URL-decodes it to undo escapes added by
 * Uri.fromFile.
 */
package com.alrerex.mobile.util;

import android.net.Uri;

import java.io.File;
import java.net.URLDecoder;

public class UriUtil
{
	public static String CheckUri(String localpath)
	{
		String result = null;
		File file = new File(localpath);
		Uri uri = Uri.fromFile(file);
		result = URLDecoder.decode(uri.toString());
		return result;
	}
}
