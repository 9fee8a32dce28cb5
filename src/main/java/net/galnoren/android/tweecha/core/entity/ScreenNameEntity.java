/*
 * Manages the screen_names SQLite table, which stores screen names with a modified time and an
 * optional written time and looks them up by prefix or substring. select builds one of two queries
 * depending on the token. insertOrReplace upserts a set of names, either keeping each row's
 * existing _written_at or overwriting it with the current time. insertInitialiData seeds an empty
 * table from the distinct screen names in tweet_data. The SQL texts use %TABLE_NAME%, %LIMIT% and
 * %ESCAPE_CHAR% placeholders, which DBUtils replaces before execution.
 */
package net.galnoren.android.tweecha.core.entity;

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
     * Maximum number of rows returned by select.
     */
    public static final int SELECT_LIMIT = 50;
    public static final String TABLE_NAME = "screen_names";
    public static final String COLUMN_SCREEN_NAME = "screen_name";

    public ScreenNameEntity() {}

    public ScreenNameEntity(String screenName) {
        this._screenName = screenName;
    }

    public String _screenName;

    public Date _modifiledAt;

    public Date _writtenAt;

    public static void createTable(SQLiteDatabase db) {
        String sql = SQL_CREATE_TABLE;

        sql = replaceTableNamePlaceholder(sql);

        db.execSQL(sql);
    }

    public static String replaceTableNamePlaceholder(String query) {
        return DBUtils.replaceTableNamePlaceholder(query, TABLE_NAME);
    }

    public static List<String> select(
        SQLiteDatabase database, String token) {
        List<String> result = new ArrayList<String>();
        Cursor cursor = null;

        String sql = "";

        List<String> parameters = new ArrayList<String>();
        // A null or empty token lists names with the most recently written first, then
        // alphabetically.
        if (StringUtils.isNullOrEmpty(token)) {
            sql = SQL_SELECT_GENERAL;
        }
        else {
            sql = SQL_SELECT_MATCH;
            // The first pattern matches names starting with the escaped token; in the second, the
            // unescaped _ matches any one character, so it finds the token after at least one
            // character. For example, token ab gives ab% and %_ab%.
            parameters.add(String.format("%s%%", DBUtils.escapeLikeParameter(token)));
            parameters.add(String.format("%%_%s%%", DBUtils.escapeLikeParameter(token)));
        }

        // SQL_SELECT_MATCH names screen_names directly, so only the escape char and limit
        // placeholders affect it.
        sql = DBUtils.replaceEscapeCharPlaceholder(replaceTableNamePlaceholder(sql));
        sql = DBUtils.replaceLimitPlaceholder(sql, SELECT_LIMIT);

        try {
            cursor = database.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
            int columnIndex = cursor.getColumnIndex(COLUMN_SCREEN_NAME);

            while (cursor.moveToNext()) {
                String columnValue = cursor.getString(columnIndex);
                result.add(columnValue);
            }
        }
        finally {
            // The cursor is closed even when rawQuery or reading a row fails.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public static void insertOrReplace(
        SQLiteDatabase database, boolean isBeginTransactionLocal,
        boolean isForcibly, Set<String> screenNames) {
        // Null or empty input returns at once, without compiling a statement or opening a
        // transaction.
        if (screenNames == null || screenNames.size() == 0) {
            return;
        }
        // 念のため
        if (screenNames.contains("")) {
            // Removes the empty name from the caller's own set, so the passed set is modified.
            screenNames.remove("");
        }

        String sql = "";
        // One timestamp is shared by every row written in this call.
        String modifiedAt = DateUtils.formatDateToDateDateMilisec(new Date());

        if (isForcibly) {
            sql = SQL_INSERT_FORCIBLY;
        }
        else {
            sql = SQL_INSERT;
        }
        sql = replaceTableNamePlaceholder(sql);

        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql);
            // When isBeginTransactionLocal is false, any transaction belongs to the caller, and
            // this method neither begins nor commits one.
            if (isBeginTransactionLocal) {
                database.beginTransaction();
            }

            for (String screenName : screenNames) {
                statement.bindString(1, screenName);
                statement.bindString(2, modifiedAt);

                if (isForcibly) {
                    // A forced insert stamps _written_at with the same current time; otherwise
                    // parameter 3 feeds the subquery, so the row keeps its previous _written_at,
                    // or null for a new name.
                    statement.bindString(3, modifiedAt);
                }
                else {
                    statement.bindString(3, screenName);
                }

                statement.execute();
            }
            if (isBeginTransactionLocal) {
                database.setTransactionSuccessful();
            }
        }
        finally {
            if (isBeginTransactionLocal) {
                if (database.inTransaction()) {
                    // endTransaction rolls back unless setTransactionSuccessful was reached, so a
                    // failed execute discards the whole batch.
                    database.endTransaction();
                }
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    public static void insertOrReplace(
        SQLiteDatabase database, boolean isBeginTransactionLocal,
        boolean isForcibly, TweetData[] tweetDataArray) {
        // The set removes duplicate screen names before the upsert.
        Set<String> screenNames = new HashSet<String>();
        for (TweetData tweetData : tweetDataArray) {
            screenNames.add(tweetData.getScreenName());
        }

        insertOrReplace(database, isBeginTransactionLocal, isForcibly, screenNames);
    }

    public static int getCount(SQLiteDatabase database) {
        return SqliteUtils.getCount(database, TABLE_NAME);
    }

    public static void insertInitialiData(SQLiteDatabase database) {
        // Seeding runs only on an empty table, uses its own transaction, and leaves _written_at
        // null for every name, since the subquery finds no earlier row.
        if (0 < getCount(database)) {
            return;
        }

        Set<String> items = TweetDataEntity.selectScreenName(database);
        insertOrReplace(database, true, false, items);
    }

    /**
     * screen_name is the primary key, so insert or replace overwrites any existing row for the
     * same name.
     */
    public static final String SQL_CREATE_TABLE = ""
            + "    create table %TABLE_NAME% ("
            + "      screen_name\ttext primary key"
            + "    , _modified_at\ttext not null"
            + "    , _written_at\ttext"
            + "  )";

    private static final String SQL_INSERT = ""
            + "    insert or replace into %TABLE_NAME% ("
            + "      screen_name"
            + "    , _modified_at"
            + "    , _written_at"
            + "  )"
            + "  values (?, ?"
            + "    , (select _written_at from %TABLE_NAME% where screen_name = ?)"
            + "  )";

    private static final String SQL_INSERT_FORCIBLY = ""
            + "    insert or replace into %TABLE_NAME% ("
            + "      screen_name"
            + "    , _modified_at"
            + "    , _written_at"
            + "  )"
            + "  values (?, ?, ?)";

    private static final String SQL_SELECT_GENERAL = ""
            + "    select * from %TABLE_NAME% "
            + " order by _written_at desc, screen_name "
            + " limit %LIMIT%";

    /**
     * Prefix matches sort ahead of the other matches, then names with a written time, then names
     * alphabetically.
     */
    private static final String SQL_SELECT_MATCH = ""
            + "      select *, 1 IS_FRONT, case when _written_at is not null then 1 else 0 end IS_WRITTEN"
            + "    from screen_names"
            + "    where screen_name like ? escape '%ESCAPE_CHAR%'"
            + "  union"
            + "    select *, 0 IS_FRONT, case when _written_at is not null then 1 else 0 end IS_WRITTEN"
            + "    from screen_names"
            + "    where screen_name like ? escape '%ESCAPE_CHAR%' "
            + " order by IS_FRONT desc, IS_WRITTEN desc, screen_name "
            + " limit %LIMIT%";
}
