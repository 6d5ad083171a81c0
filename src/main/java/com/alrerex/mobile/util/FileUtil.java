package com.alrerex.mobile.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtil {

	/** Extensions (lower case, without the dot) of the picture files shown in folder lists. */
	public static List<String> indexs = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif");

	/**
	 * The paths of the pictures directly in a folder (by extension, see indexs); empty when the
	 * folder holds none or cannot be read.
	 */
	public static ArrayList<String> FindFiles(Context context, String dirPath) {
		ArrayList<String> paths = new ArrayList<String>();
		File[] files = new File(dirPath).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && indexs.contains(FileUtils.getFileExtension(file.getName()).toLowerCase())) {
					paths.add(file.getPath());
				}
			}
		}
		return paths;
	}
}
