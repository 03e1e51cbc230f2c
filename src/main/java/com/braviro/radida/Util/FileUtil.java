/*
 * Builds the app's cache folder path on external storage and deletes single files or whole folder
 * trees.
 */
package com.braviro.radida.Util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	// Folder on external storage where the app keeps its cached files and pictures.
	public static String getCacheDir() {
		return Environment.getExternalStorageDirectory() + "/radida/cache/";
	}

	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first because a folder must be empty before its own delete can
		// succeed; null or missing input does nothing.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
