/*
 * Caches color labels by key in a static map backed by the SQLite helper. get reads the map and
 * then the database, copying any hit into the map. set writes the database first and the map
 * second. delete removes the row and stores null in the map, so a later get falls through to the
 * database again.
 */
package net.galnoren.android.tweecha.core.cache;

import android.content.Context;

import java.util.HashMap;

import net.galnoren.android.tweecha.core.data.ColorLabelData;
import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;

/**
 * カラーラベルをマップで保持する。<br>
 * データベースにもキャッシュする。<br>
 * 
 */
public final class ColorLabelCache {

    private static HashMap<String, ColorLabelData> s_cache = new HashMap<String, ColorLabelData>();

    private ColorLabelCache() {
    }

    /**
     * マップからキーが一致するデータを取得する。<br>
     * なければデータベースから取得し、それもなければnullを返す。
     * 
     * @param context
     * @param key
     * @return
     */
    public static ColorLabelData get(Context context, String key) {

        ColorLabelData data = s_cache.get(key);

        if (data == null) {
            data = getFromDB(context, key);
        }

        return data;
    }

    public static ColorLabelData getFromDB(Context context, String key) {

        final TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper
                .getInstance(context);

        ColorLabelData data = helper.selectColorLabel(key);
        if (data != null) {
            // Only non-null rows are cached, so a key absent from the database is queried again on
            // every get.
            s_cache.put(key, data);
        }

        return data;
    }

    public static void set(Context context, ColorLabelData[] data) throws Exception {

        final TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper
                .getInstance(context);

        // The database write comes first; if it throws, the map is left unchanged. Each element is
        // then cached under its own getKey, which is the account and user id joined by a colon.
        helper.insertOrReplaceColorLabel(data);

        for (int i = 0; i < data.length; i++) {
            s_cache.put(data[i].getKey(), data[i]);
        }
    }

    public static void set(Context context, ColorLabelData data) throws Exception {

        set(context, new ColorLabelData[] {
            data
        });
    }

    public static void delete(Context context, String key) {

        final TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper
                .getInstance(context);

        helper.deleteColorLabel(key);

        // A null value counts as absent for get, so the next lookup for this key queries the
        // database.
        s_cache.put(key, null);
    }

    /**
     * キャッシュをクリアする。<br>
     * 新しく保持しなおす。
     */
    public static void clear() {

        s_cache = null;
        s_cache = new HashMap<String, ColorLabelData>();
    }
}
