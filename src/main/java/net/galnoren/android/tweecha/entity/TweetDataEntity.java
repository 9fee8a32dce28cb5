/*
 * Reads distinct screen names from the tweet_data table; ScreenNameEntity uses them to seed its
 * own table.
 */
package net.galnoren.android.tweecha.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import net.galnoren.util.DBUtils;

public class TweetDataEntity {
	public final static String TABLE_NAME = "tweet_data";
	public final static String SQL_CREATE_TABLE = null;

	public final static String COLUMN_SCREEN_NAME = "screenName";
	public String _screenName;

	public static String replaceTableNamePlaceholder( String sql ) {
		return DBUtils.replaceTableNamePlaceholder(sql, TABLE_NAME);
	}

	/**
	 * Returns at most 2000 distinct names, or an empty set for an empty table; the query has no
	 * ordering, so which names are kept when there are more is left to SQLite.
	 */
	public static Set<String>	selectScreenName(SQLiteDatabase db) {
		Set<String> list = new HashSet<String>();

		String sql =
  "    select distinct screenName"
+ " from %TABLE_NAME%"
+ "  limit 2000";
		sql = replaceTableNamePlaceholder(sql);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			int colIdx = cursor.getColumnIndex(COLUMN_SCREEN_NAME);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(colIdx));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

}
