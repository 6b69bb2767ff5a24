/*
 * Keeps a cache of open SyncDatabase objects for a WebView, keyed by accountId + "-" + dbName, so
 * repeated open calls for the same pair return the same object. close, remove and reset each close
 * entries and drop them from the map. remove also deletes a database folder from disk.
 */
package app.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.db.DatabaseHelper;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class DatabaseBridge {

    public Context context;

    public HashMap<String, SyncDatabase> databases;

    public static DatabaseBridge instance;

    public DatabaseBridge(Context context) {
        this.context = context;
        databases = new HashMap<>();
    }

    @JavascriptInterface
    public SyncDatabase open(String accountId, String dbName) {
        // For example, account "a1" with database "main" uses key "a1-main". An object is cached
        // only when its helper produced a non-null database; otherwise null is returned and the
        // next call tries again.
        String key = accountId + "-" + dbName;
        SyncDatabase syncDatabase = databases.get(key);

        if (syncDatabase == null) {
            syncDatabase = new SyncDatabase(this, context, accountId, dbName);
            DatabaseHelper helper = syncDatabase.dbHelper;
            SQLiteDatabase db = helper.database;
            if (db != null) {
                // Reads the state of the opened database.
                helper.database.getPath();
                helper.database.getVersion();
                helper.database.isReadOnly();
                helper.database.isOpen();
                syncDatabase.db = syncDatabase.dbHelper.database;
                databases.put(key, syncDatabase);
            } else {
                return null;
            }
        }

        return syncDatabase;
    }

    @JavascriptInterface
    public void close(Object object) {
        // Expects an object earlier returned by open; the key is rebuilt from its accountId and
        // dbName so the matching cache entry is dropped.
        SyncDatabase syncDatabase = (SyncDatabase) object;
        String key = syncDatabase.accountId + "-" + syncDatabase.dbName;

        syncDatabase.close();
        databases.remove(key);
    }

    @JavascriptInterface
    public void remove(String dbPath) {
        // the open databases at or under the given folder
        String folder = new File(dbPath).getAbsolutePath() + "/";
        // Entries are removed through the iterator so the map can shrink while it is walked. The
        // trailing slash keeps "/x/db" from matching a sibling path such as "/x/db2".
        Iterator<SyncDatabase> open = databases.values().iterator();
        while (open.hasNext()) {
            SyncDatabase syncDatabase = open.next();
            if (syncDatabase.dbPath.startsWith(folder)) {
                syncDatabase.close();
                open.remove();
            }
        }

        try {
            FileUtils.deleteDirectory(new File(dbPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void reset() {
        for (Map.Entry<String, SyncDatabase> entry : databases.entrySet()) {
            entry.getValue().close();
        }

        databases.clear();
    }

}
