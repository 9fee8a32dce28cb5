/*
 * Reads distinct screen names from the tweet_data table, which ScreenNameEntity uses to seed its
 * own table. The result is a set, so repeated values collapse.
 */
package net.galnoren.android.tweecha.core.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import net.galnoren.util.DBUtils;

public class TweetDataEntity {
    public static final String TABLE_NAME = "tweet_data";
    public static final String COLUMN_SCREEN_NAME = "screenName";

    public String _screenName;

    public static final String SQL_CREATE_TABLE = null;

    public static String replaceTableNamePlaceholder(String query) {
        return DBUtils.replaceTableNamePlaceholder(query, TABLE_NAME);
    }

    public static Set<String> selectScreenName(SQLiteDatabase database) {
        Set<String> result = new HashSet<String>();
        Cursor cursor = null;

        String sql = SQL_SELECT;
        sql = replaceTableNamePlaceholder(sql);

        try {
            // No bind arguments are passed, because the query has no parameters.
            cursor = database.rawQuery(sql, null);
            int columnIndex = cursor.getColumnIndex(COLUMN_SCREEN_NAME);
            while (cursor.moveToNext()) {
                String columnValue = cursor.getString(columnIndex);
                result.add(columnValue);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * At most 2000 distinct names are read, with no ordering, so which ones come back from a
     * larger table is not fixed.
     */
    private static final String SQL_SELECT = ""
        + "    select distinct " + COLUMN_SCREEN_NAME + " from %TABLE_NAME% "
        + " limit 2000";
}
