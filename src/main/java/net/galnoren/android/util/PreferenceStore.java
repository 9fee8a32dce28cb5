/*
 * Static wrappers around the given context's default SharedPreferences. Each getter reads with a
 * default given by the caller, or false. Each setter opens an editor, writes one value and commits
 * it before returning.
 */
package net.galnoren.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public final class PreferenceStore {
	private PreferenceStore() {
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	/**
	 * A null Boolean default counts as false, so passing (Boolean) null acts like the two-argument
	 * getBoolean.
	 */
	public static boolean getBoolean(Context context, String key, Boolean defaultValue) {
		return getBoolean(context, key, defaultValue != null && defaultValue.booleanValue());
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return prefs(context).getLong(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes to storage synchronously on the calling thread. Its success flag is
		// discarded.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * SharedPreferences keeps the stored type, so a key written here as an int throws
	 * ClassCastException if read through getLong.
	 */
	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}
}
