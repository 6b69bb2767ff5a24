package app.db;

import app.bridge.SyncDatabase;

/**
 * Pairs a SyncDatabase with a display label. Both fields are public and mutable.
 */
public class TableRef {
    public SyncDatabase schema;
    public String label;

    public TableRef(SyncDatabase syncDatabase, String str) {
        this.schema = syncDatabase;
        this.label = str;
    }
}
