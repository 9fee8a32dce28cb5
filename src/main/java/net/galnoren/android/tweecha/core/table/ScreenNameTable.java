/*
 * Keeps a SQLite table of known screen names, with a modification time and an optional written
 * time, and serves up to 50 of them for a keyword search. insertScreenNames is the write path:
 * insertScreenNamesFromUsers feeds it names from tweets, and seedIfEmpty feeds it names from the
 * tweet data table when this table has no rows. Every statement is written with a %TABLE_NAME%
 * placeholder that formatSql replaces before it runs.
 */
package net.galnoren.android.tweecha.core.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.util.RowCounter;
import net.galnoren.text.DateUtils;
import net.galnoren.text.SqlUtils;
import net.galnoren.text.StringUtils;

public class ScreenNameTable {

    private static final String TABLE_NAME = "screen_names";

    public static void createTable(SQLiteDatabase db){

        // screen_name is the primary key, which makes the "insert or replace" statements below act
        // as upserts keyed on the name.
        String sql = "    create table %TABLE_NAME% (      screen_name\ttext primary key    , _modified_at\ttext not null    , _written_at\ttext  )";

        db.execSQL(SqlUtils.replaceTableName(sql, TABLE_NAME));
    }

    public static String formatSql(String sql){
        return SqlUtils.replaceTableName(sql, TABLE_NAME);
    }

    public static List search(SQLiteDatabase db, String keyword){

        List result = new ArrayList();
        List params = new ArrayList();
        String sql;
        // With no keyword, the names with the newest written time come first and names never
        // written come last, with ties broken by name.
        if(StringUtils.isEmpty(keyword)){
            sql = "    select * from %TABLE_NAME%  order by _written_at desc, screen_name  limit %LIMIT%";
        } else {
            // Names starting with the keyword come first, then names containing it
            sql = "      select *, 1 IS_FRONT, case when _written_at is not null then 1 else 0 end IS_WRITTEN    from screen_names    where screen_name like ? escape '%ESCAPE_CHAR%'  union    select *, 0 IS_FRONT, case when _written_at is not null then 1 else 0 end IS_WRITTEN    from screen_names    where screen_name like ? escape '%ESCAPE_CHAR%'  order by IS_FRONT desc, IS_WRITTEN desc, screen_name  limit %LIMIT%";
            // Wildcards in the keyword are escaped so they match literally. For the keyword "ab",
            // the patterns are "ab%" (e.g. "abby", ranked first) and "%_ab%", which needs at least
            // one character before "ab" (e.g. "gabe").
            params.add(String.format("%s%%", SqlUtils.escapeWildcards(keyword)));
            params.add(String.format("%%_%s%%", SqlUtils.escapeWildcards(keyword)));
        }

        sql = formatSql(sql);
        sql = SqlUtils.replaceEscapeChar(sql);
        sql = SqlUtils.replaceLimit(sql, 50);

        Cursor c = null;
        try {
            c = db.rawQuery(sql, (String[]) params.toArray(new String[params.size()]));

            int columnIndex = c.getColumnIndex("screen_name");

            while(c.moveToNext()){
                result.add(c.getString(columnIndex));
            }
        } finally {
            if(c != null) c.close();
        }

        return result;
    }

    /**
     * A null or empty set returns at once. An empty name is removed from the caller's own set. The
     * statement is compiled once and rebound for each name. A transaction is opened only when
     * running_transaction is true; if an exception escapes, the finally block ends it without
     * marking success, so those writes roll back.
     */
    public static void insertScreenNames(SQLiteDatabase db, boolean running_transaction, boolean force_write, Set set) {
        if(set == null || set.size() == 0) return;

        if(set.contains("")) set.remove("");

        String nowAsString = DateUtils.formatMillis(new Date());

        // @formatter:off
        String sql = "    insert or replace into %TABLE_NAME% (      screen_name    , _modified_at    , _written_at  )  values (?, ?, ?)";
        // Without force_write, the row's existing _written_at is carried over by a subquery; a
        // name that is new gets null.
        if(! force_write){
            // Keep the existing _written_at of the row
            sql =        "    insert or replace into %TABLE_NAME% (      screen_name    , _modified_at    , _written_at  )  values (?, ?    , (select _written_at from %TABLE_NAME% where screen_name = ?)  )";
        }

        sql = formatSql(sql);
        // @formatter:on

        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement(sql);

            if(running_transaction) db.beginTransaction();

            for(Iterator i = set.iterator(); i.hasNext();){
                String name = (String) i.next();
                stmt.bindString(1, name);
                stmt.bindString(2, nowAsString);
                if(force_write){
                    stmt.bindString(3, nowAsString);
                } else {
                    // Binds the name again, this time for the subquery's lookup.
                    stmt.bindString(3, name);
                }
                stmt.execute();
            }

            if(running_transaction) db.setTransactionSuccessful();

        } finally {
            if(running_transaction && db.inTransaction()) db.endTransaction();
            if(stmt != null) stmt.close();
        }
    }

    public static void insertScreenNamesFromUsers(SQLiteDatabase db, boolean running_transaction, boolean force_write, TweetData[] tweets) {

        // Collecting into a set collapses repeated authors to one row each.
        Set names = new HashSet();

        for(TweetData tweet : tweets){
            names.add(tweet.getScreenName());
        }

        insertScreenNames(db, running_transaction, force_write, names);
    }

    public static int count(SQLiteDatabase db) {
        return RowCounter.countRows(db, TABLE_NAME);
    }

    public static void seedIfEmpty(SQLiteDatabase db){
        // Seeded names are written without force_write, so they get no written time.
        if(count(db) <= 0){

            Set names = TweetDataTable.getScreenNames(db);

            insertScreenNames(db, true, false, names);
        }
    }
}
