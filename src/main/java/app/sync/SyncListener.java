package app.sync;

import app.ui.layout.StatusCallback;

import de.mibemex.ninox.ui.main.home.ActivityHome;

/**
 * Callbacks for one sync run. The record-level callbacks carry a batch number and a StatusCallback
 * to report the outcome through.
 */
public interface SyncListener {
    void onSyncStarted();

    void onSyncFinished();

    void onSyncError(Exception e);

    void onProgress(String desc, long progress);

    /**
     * Called once per synced record, with the batch it belongs to.
     */
    void onRecordSynced(long batch, StatusCallback callback);

    void onRecordAdded(long batch, StatusCallback callback);

    void onRecordUpdated(long batch, StatusCallback callback);

    void onRecordDeleted(long batch, StatusCallback callback);

    void logEvent(String msg, long target, Object... args);

    void onBatchCompleted(long batchIndex);

    void onLinkResolved(String tableId, String recordId, ActivityHome.FileSaveCallback callback);
}
