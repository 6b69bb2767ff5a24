package app.db;

import app.bridge.SyncDatabase;

/**
 * Pairs a SyncDatabase with the query that looks up reverse references in it. Both fields are public and mutable.
 */
public class TableRef {
    public SyncDatabase database;
    public String query;

    public TableRef(SyncDatabase database, String query) {
        this.database = database;
        this.query = query;
    }
}
