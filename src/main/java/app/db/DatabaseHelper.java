/*
 * Opens or creates a SQLite database file named "ninox" through the requery SQLite library and
 * keeps the open handle in a public field. The target directory is created first if it is missing.
 * The path is held in a static field, so the last helper constructed sets it for every reader.
 */
package app.db;

import android.content.Context;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static String databasePath = "";
    public SQLiteDatabase database;

    @Override // io.requery.android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase database) {
    }

    @Override // io.requery.android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public DatabaseHelper(Context context, String path) {
        super(context, "ninox", null, 1);
        databasePath = path;
        File file = new File(databasePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is appended with no separator, so the stored path must end in one:
        // "/data/db/" gives "/data/db/ninox".
        this.database = SQLiteDatabase.openOrCreateDatabase(databasePath + "ninox", null, new CorruptionHandler(this));
    }
}
