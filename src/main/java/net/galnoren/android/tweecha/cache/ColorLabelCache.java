/*
 * Keeps color labels keyed by "account:userId" in a static map in front of the SQLite table. Reads
 * fill the map from the database on a miss; writes and deletes go to the database first and then
 * update the map.
 */
package net.galnoren.android.tweecha.cache;

import android.content.Context;

import java.util.HashMap;

import net.galnoren.android.tweecha.data.ColorLabelData;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;

public final class ColorLabelCache {

	private static HashMap<String, ColorLabelData> s_cache = new HashMap<String, ColorLabelData>();

	private ColorLabelCache() {
	}

	public static ColorLabelData get(Context context, String key) {
		ColorLabelData data = s_cache.get(key);
		if (data == null) {
			data = getFromDB(context, key);
		}
		return data;
	}

	public static ColorLabelData getFromDB(Context context, String key) {
		ColorLabelData data = TweechaSQLiteOpenHelper.getInstance(context).selectColorLabel(key);
		if (data != null) {
			s_cache.put(key, data);
		}
		return data;
	}

	/**
	 * The database write runs first, so if it throws, the map is left unchanged.
	 */
	public static void set(Context context, ColorLabelData[] dataList) throws Exception {
		TweechaSQLiteOpenHelper.getInstance(context).insertOrReplaceColorLabel(dataList);
		for (int i = 0; i < dataList.length; i++) {
			s_cache.put(dataList[i].getKey(), dataList[i]);
		}
	}

	public static void set(Context context, ColorLabelData data) throws Exception {
		ColorLabelData[] dataList = { data };
		set(context, dataList);
	}

	public static void delete(Context context, String key) {
		TweechaSQLiteOpenHelper.getInstance(context).deleteColorLabel(key);
		// A null entry counts as a miss in get, so the next lookup for this key goes back to the
		// database.
		s_cache.put(key, null);
	}

	public static void clear() {
		s_cache = null;
		s_cache = new HashMap<String, ColorLabelData>();
	}
}
