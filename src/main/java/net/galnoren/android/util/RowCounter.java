/*
 * Counts the rows of one table by running a count query whose table name is substituted into a
 * template.
 */
package net.galnoren.android.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class RowCounter
{
    public static int countRows(SQLiteDatabase database, String table)
    {
        int result = 0;
        String sql = net.galnoren.text.SqlUtils.replaceTableName("select count(1) from %TABLE_NAME%", table); //$NON-NLS-1$
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, null);
            // A count query returns one row; the cursor is closed in finally even when reading
            // fails.
            if (cursor.moveToNext())
            {
                result = cursor.getInt(0);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return (result);
    }
}
