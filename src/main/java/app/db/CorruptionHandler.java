/*
 * Supplies the corruption callback that DatabaseHelper passes when it opens its database; the
 * callback calls toString on the database it receives.
 */
package app.db;

import io.requery.android.database.DatabaseErrorHandler;
import io.requery.android.database.sqlite.SQLiteDatabase;

public class CorruptionHandler implements DatabaseErrorHandler {

    public CorruptionHandler(DatabaseHelper databaseHelper) {
    }

    @Override // io.requery.android.database.DatabaseErrorHandler
    public void onCorruption(SQLiteDatabase database) {
        database.toString();
    }
}
