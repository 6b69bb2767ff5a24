// Stand-in for requery's SQLiteOpenHelper: the base DatabaseHelper extends; its subclass opens its own database.
package io.requery.android.database.sqlite;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    public Context context;
    public String name;
    public int version;

    public SQLiteOpenHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase database);

    public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    // The helper opens no database itself (its subclass keeps its own), so none is left to close.
    public void close() {
    }
}
