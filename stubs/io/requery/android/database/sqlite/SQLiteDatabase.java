// Stand-in for requery's SQLiteDatabase: handed on to android.database.sqlite.SQLiteDatabase; its cursors are this package's SQLiteCursor.
package io.requery.android.database.sqlite;

import android.database.Cursor;
import android.database.DatabaseUtils;

import io.requery.android.database.DatabaseErrorHandler;

/**
 * Only a small part of requery's database API is kept here: there are no insert, update or delete
 * helpers, unlike requery's SQLiteDatabase, which has them.
 */
public class SQLiteDatabase {

    public android.database.sqlite.SQLiteDatabase database;

    public static SQLiteDatabase openOrCreateDatabase(String path, android.database.sqlite.SQLiteDatabase.CursorFactory factory, final DatabaseErrorHandler errorHandler) {
        final SQLiteDatabase result = new SQLiteDatabase();
        result.database = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory,
                database -> errorHandler.onCorruption(result));
        return result;
    }

    public String getPath() {
        return database.getPath();
    }

    public int getVersion() {
        return database.getVersion();
    }

    public boolean isReadOnly() {
        return database.isReadOnly();
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean inTransaction() {
        return database.inTransaction();
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(database.compileStatement(sql));
    }

    // Binds each argument by its type (null as NULL) and returns a SQLiteCursor of this package.
    public Cursor rawQuery(String sql, final Object[] bindArgs) {
        return database.rawQueryWithFactory((db, driver, editTable, query) -> {
            if (bindArgs != null) {
                for (int i = 0; i < bindArgs.length; i++) {
                    DatabaseUtils.bindObjectToProgram(query, i + 1, bindArgs[i]);
                }
            }
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    public Cursor query(String sql, Object[] bindArgs) {
        return rawQuery(sql, bindArgs);
    }

    public void close() {
        database.close();
    }
}
