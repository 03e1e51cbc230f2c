// Stand-in for xUtils 2 LogUtils: logs through android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	/**
	 * The tag is fixed here, where xUtils builds it from the calling class, method and line.
	 */
	private static final String TAG = "LogUtils";

	public static void e(String content) {
		Log.e(TAG, String.valueOf(content));
	}

	public static void i(String content) {
		Log.i(TAG, String.valueOf(content));
	}
}
