/*
 * getTotalCacheSize sums the bytes of the internal cache dir and the FileUtil cache dir, plus the
 * external cache dir when external storage is mounted, and formats the total as KB, MB or GB.
 * clearAllCache empties the internal cache dir and, when storage is mounted, the external one.
 */
package com.braviro.radida.cache;

import android.content.Context;
import android.os.Environment;

import com.braviro.radida.Util.FileUtil;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's internal and external cache folders.
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(new File(FileUtil.getCacheDir()));
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	// Empties the folder; the folder itself stays.
	private static void deleteDir(File dir) {
		// A null dir, or a path that listFiles cannot list (not a directory, or an I/O error),
		// gives null, and the method returns without deleting anything.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			FileUtil.deleteFile(f);
		}
	}

	/**
	 * Recursive byte total. A plain file counts its own length, a folder sums its children at
	 * every depth, and null or an unlistable folder counts 0.
	 */
	private static long getFolderSize(File file) {
		if (file == null) {
			return 0;
		}
		File[] files = file.listFiles();
		if (files == null) {
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/**
	 * Takes a byte count and uses the first unit whose value is under 1024. For example, 3,670,016
	 * bytes is 3584 KB, which is not under 1024, so it shows as 3.5MB. Anything under 1 MB, 0
	 * included, shows in KB (0 gives 0.0KB).
	 */
	private static String getFormatSize(double size) {
		double kb = size / 1024;
		if (kb < 1024) {
			return round(kb) + "KB";
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return round(mb) + "MB";
		}
		return round(mb / 1024) + "GB";
	}

	/**
	 * Rounds half-up to one decimal with toPlainString, so the text always has exactly one digit
	 * after the point and never uses exponent form.
	 */
	private static String round(double v) {
		return new BigDecimal(v).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
