/*
 * Keeps Column objects in a static map in front of the database, where they are read and written
 * as color labels. Reads check the map first and fall back to the database. Writes go to the
 * database first and then update the map under each column's getKey().
 */
package net.galnoren.android.tweecha.core.cache;

import android.content.Context;

import java.util.HashMap;

import net.galnoren.android.tweecha.core.model.Column;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;

public final class ColumnCache {

    private static HashMap columns = new HashMap();

    public static Column getColumn(Context c, String key) {
        Column res = (Column) columns.get(key);
        return res == null ? loadColumn(c, key) : res;
    }

    public static Column loadColumn(Context c, String key) {
        Column res = TweechaDatabase.getInstance(c).findColorLabel(key);
        if (res != null) {
            columns.put(key, res);
        }
        return res;
    }

    public static void saveColumns(Context c, Column[] source) {
        TweechaDatabase.getInstance(c).insertColorLabels(source);
        for (int i = 0; i < source.length; i++) {
            columns.put(source[i].getKey(), source[i]);
        }
    }

    public static void saveColumn(Context c, Column source) {
        saveColumns(c, new Column[]{source});
    }

    public static void removeColumn(Context c, String key) {
        TweechaDatabase.getInstance(c).deleteColorLabel(key);
        // The key stays in the map with a null value, so a later getColumn sees null and queries
        // the database again.
        columns.put(key, null);
    }

    public static void clear() {
        columns = null;
        columns = new HashMap();
    }

}
