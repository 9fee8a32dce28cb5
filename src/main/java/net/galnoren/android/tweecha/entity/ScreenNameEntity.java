/*
 * Maintains a SQLite table of screen names, each with a modification time and an optional time it
 * was last written. select returns up to 50 names, either all names with recent writes first or
 * those matching a search text. insertOrReplace upserts a batch of names, optionally inside its
 * own transaction. insertInitialiData fills an empty table once from the names in tweet_data;
 * createTable must have run before any of these.
 */
package net.galnoren.android.tweecha.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.util.SqliteUtils;
import net.galnoren.util.DBUtils;
import net.galnoren.util.DateUtils;
import net.galnoren.util.StringUtils;

public class ScreenNameEntity {

	/**
	 * Row cap for select, substituted for %LIMIT%.
	 */
	public final static int SELECT_LIMIT = 50;

	public final static String TABLE_NAME = "screen_names";
	/**
	 * screen_name is the primary key, so insert or replace keeps exactly one row per name.
	 */
	public final static String SQL_CREATE_TABLE =
  "    create table %TABLE_NAME% ("
+ "      screen_name\ttext primary key"
+ "    , _modified_at\ttext not null"
+ "    , _written_at\ttext"
+ "  )";

	public final static String COLUMN_SCREEN_NAME = "screen_name";
	public String _screenName;
	public Date _modifiledAt;
	public Date _writtenAt;

	public ScreenNameEntity() {}

	public ScreenNameEntity(String screenName) {
		_screenName = screenName;
	}

	public static void createTable( SQLiteDatabase db ) {
		String sql = replaceTableNamePlaceholder(SQL_CREATE_TABLE);
		db.execSQL(sql);
	}

	public static String replaceTableNamePlaceholder( String sql ) {
		return DBUtils.replaceTableNamePlaceholder(sql, TABLE_NAME);
	}

	/**
	 * Without a query, names are ordered by last write time descending; SQLite sorts null as
	 * smallest, so names never written come after written ones.
	 */
	public static List<String>	select( SQLiteDatabase db, String query ) {
		List<String> list = new ArrayList<String>();
		List<String> values = new ArrayList<String>();

		String sql =  null;
		if(StringUtils.isNullOrEmpty(query)) {
			sql =
	"    select *"
+ " from %TABLE_NAME%"
+ "  order by _written_at desc, screen_name"
+ "  limit %LIMIT%";

		} else {
			// 前方一致を先に、書き込み済みのものを上位に並べる
			sql =
	"      select *, 1 IS_FRONT, case when _written_at is not null then 1 else 0 end IS_WRITTEN"
+ "    from screen_names"
+ "    where screen_name like ? escape '%ESCAPE_CHAR%'"
+ "  union"
+ "    select *, 0 IS_FRONT, case when _written_at is not null then 1 else 0 end IS_WRITTEN"
+ "    from screen_names"
+ "    where screen_name like ? escape '%ESCAPE_CHAR%'"
+ "  order by IS_FRONT desc, IS_WRITTEN desc, screen_name"
+ "  limit %LIMIT%";

			// For query ab the two parameters are ab% (starts with) and %_ab% (ab after at least
			// one character); the first half is tagged IS_FRONT 1 so its rows sort first.
			values.add(String.format("%s%%", DBUtils.escapeLikeParameter(query)));
			values.add(String.format("%%_%s%%", DBUtils.escapeLikeParameter(query)));
		}

		// Every placeholder must be replaced before the SQL reaches rawQuery.
		sql = replaceTableNamePlaceholder(sql);
		sql = DBUtils.replaceEscapeCharPlaceholder(sql);
		sql = DBUtils.replaceLimitPlaceholder(sql, SELECT_LIMIT);

		Cursor cursor = null;
		try {
			// For the unfiltered query values is empty, so no arguments are bound.
			cursor = db.rawQuery(sql, values.toArray(new String[values.size()]));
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

	public static void insertOrReplace(
			SQLiteDatabase db, boolean exclusive, boolean isWritten, Set<String> items) {
		// Null or empty input returns without touching the database.
		if (items == null || 0 == items.size() ) {
			return;
		}

		// Drops the empty name from the caller's own set, not from a copy.
		if( items.contains("")) {
			items.remove("");
		}

		// One timestamp is shared by every row in the batch.
		String now = DateUtils.formatDateToDateDateMilisec(new Date());

		String sql =  null;
		if(isWritten) {
			sql =
	"    insert or replace into %TABLE_NAME% ("
+ "      screen_name"
+ "    , _modified_at"
+ "    , _written_at"
+ "  )"
+ "  values (?, ?, ?)";
		} else {
			// 書き込み日時は既存の値を引き継ぐ
			sql =
	"    insert or replace into %TABLE_NAME% ("
+ "      screen_name"
+ "    , _modified_at"
+ "    , _written_at"
+ "  )"
+ "  values (?, ?"
+ "    , (select _written_at from %TABLE_NAME% where screen_name = ?)"
+ "  )";
		}

		sql = replaceTableNamePlaceholder(sql);

		SQLiteStatement statement = null;
		try {
			statement = db.compileStatement(sql);
			// When exclusive is false, no transaction is opened here and the rows are written
			// under whatever the caller has in place.
			if( exclusive ) {
				db.beginTransaction();
			}
			for(String screenName : items) {
				statement.bindString(1, screenName);
				statement.bindString(2, now);

				if(isWritten) {
					statement.bindString(3, now);
				} else {
					// Binds the name to the subquery, so the replacement row copies the old
					// _written_at, or null when the name is new.
					statement.bindString(3, screenName);
				}

				statement.execute();
			}
			// Marked successful only after every row executed; if execute throws, endTransaction
			// in the finally block rolls the whole batch back.
			if( exclusive ) {
				db.setTransactionSuccessful();
			}
		} finally {
			if (statement != null) {
				statement.close();
			}
			if( exclusive && db.inTransaction() ){
				db.endTransaction();
			}
		}
	}

	public static void insertOrReplace(
			SQLiteDatabase db, boolean exclusive, boolean isWritten, TweetData[] items) {
		// Names repeated across tweets collapse in the set, so each is written once.
		Set<String> list = new HashSet<String>();
		for(TweetData item : items) {
			list.add(item.getScreenName());
		}
		insertOrReplace(db, exclusive, isWritten, list);
	}

	public static int getCount(SQLiteDatabase db) {
	    return SqliteUtils.getCount(db, TABLE_NAME);
	}

	public static void insertInitialiData(SQLiteDatabase db) {
		// Seeds only an empty table; the names are inserted with isWritten false, so their write
		// time is null.
		if(ScreenNameEntity.getCount(db) > 0) {
			return;
		}

		Set<String> items = TweetDataEntity.selectScreenName(db);
		ScreenNameEntity.insertOrReplace(db, true, false, items);
	}
}
