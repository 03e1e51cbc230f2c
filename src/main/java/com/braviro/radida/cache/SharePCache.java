/*
 * Wraps one private SharedPreferences file with typed load and save calls keyed by string. init
 * must run before any other call, because sp stays null until then and every method dereferences
 * it.
 */
package com.braviro.radida.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide SharedPreferences store; App.onCreate hands it the Context.
 */
public class SharePCache {
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("radida_cache", Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as "", false or 0, so an absent value and a stored default look the same
	 * to callers.
	 */
	public static String loadStringCach(String key) {
		return sp.getString(key, "");
	}

	public static void saveStringCach(String key, String value) {
		// apply updates the in-memory map at once, so the next load sees the value, and writes to
		// disk in the background.
		sp.edit().putString(key, value).apply();
	}

	public static boolean loadBooleanCach(String key) {
		return sp.getBoolean(key, false);
	}

	public static void saveBooleanCach(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public static int loadIntCach(String key) {
		return sp.getInt(key, 0);
	}

	public static void saveIntCach(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public static void removeShareCach(String key) {
		sp.edit().remove(key).apply();
	}
}
