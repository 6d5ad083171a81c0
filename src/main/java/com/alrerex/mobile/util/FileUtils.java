package com.alrerex.mobile.util;

public class FileUtils {

	/**
	 * The extension of a file name without its dot ("a/b.jpg" gives "jpg"); empty when the name
	 * has none.
	 */
	public static String getFileExtension(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
