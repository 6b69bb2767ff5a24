// Stand-in for requery's SQLiteCursor: the cursor rawQuery returns, handed on to android.database.sqlite.SQLiteCursor.
package io.requery.android.database.sqlite;

import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

public class SQLiteCursor extends android.database.sqlite.SQLiteCursor {

    public SQLiteCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(driver, editTable, query);
    }
}
