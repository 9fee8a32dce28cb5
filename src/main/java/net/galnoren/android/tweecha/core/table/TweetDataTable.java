/*
 * Reads up to 2000 distinct screen names from the "tweet_data" table for ScreenNameTable to seed
 * from.
 */
package net.galnoren.android.tweecha.core.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import net.galnoren.text.SqlUtils;

public class TweetDataTable {

    public static final String TABLE_NAME = null;

    public static String formatSql(String sql){
        // The placeholder is filled with the literal "tweet_data" rather than TABLE_NAME.
        return SqlUtils.replaceTableName(sql, "tweet_data");
    }

    public static Set getScreenNames(SQLiteDatabase db){

        Cursor c = null;
        Set names = new HashSet();

        String sql = "    select distinct screenName from %TABLE_NAME%  limit 2000";
        sql = formatSql(sql);

        try {
            c = db.rawQuery(sql, null);

            int columnIndex = c.getColumnIndex("screenName");

            while(c.moveToNext()){

                // Adding to a HashSet keeps each name once even if the query returned duplicates.
                names.add(c.getString(columnIndex));
            }
        } finally {
            if(c != null) c.close();
        }

        return names;
    }
}
