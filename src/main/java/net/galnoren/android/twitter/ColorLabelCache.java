/*
 * Keeps colour labels in a static map keyed by ColorLabelData keys (account:userId) and loads
 * misses from the SQLite database. Writes go to the database first and only then to the map, so a
 * failing insert throws before the cache changes.
 */
package net.galnoren.android.twitter;

import android.content.Context;

import java.util.HashMap;

import net.galnoren.android.tweecha.TweechaSQLiteOpenHelper;

public final class ColorLabelCache {
	private static HashMap<String, ColorLabelData> _cache = new HashMap<String, ColorLabelData>();

	private ColorLabelCache() {}

	public static ColorLabelData get(Context context, String key) {
		ColorLabelData colorLabelData = _cache.get(key);
		if(colorLabelData == null) colorLabelData = getFromDB(context, key);
		return colorLabelData;
	}

	public static ColorLabelData getFromDB(Context context, String key) {
		ColorLabelData colorLabelData = TweechaSQLiteOpenHelper.getInstance(context).selectColorLabel(key);
		if(colorLabelData != null) _cache.put(key, colorLabelData);
		return colorLabelData;
	}

	public static void set(Context context, ColorLabelData[] colorLabelDatas) throws Exception {
		TweechaSQLiteOpenHelper.getInstance(context).insertOrReplaceColorLabel(colorLabelDatas);
		// Each label is cached under its own getKey, so if a batch repeats a key, the last label
		// with that key is the one left in the map.
		for(int i = 0; i < colorLabelDatas.length; i++)
			_cache.put(colorLabelDatas[i].getKey(), colorLabelDatas[i]);
	}

	public static void set(Context context, ColorLabelData colorLabelData) throws Exception {
		set(context, new ColorLabelData[]{colorLabelData});
	}

	public static void delete(Context context, String key) {
		TweechaSQLiteOpenHelper.getInstance(context).deleteColorLabel(key);
		// Storing null rather than removing the key means a later get sees null and queries the
		// database again.
		_cache.put(key, null);
	}

	public static void clear() {
		_cache = null;
		_cache = new HashMap<String, ColorLabelData>();
	}
}
