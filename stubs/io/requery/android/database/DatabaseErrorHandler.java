// Stand-in for requery's DatabaseErrorHandler: told when a database file is found corrupt.
package io.requery.android.database;

import io.requery.android.database.sqlite.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase database);
}
