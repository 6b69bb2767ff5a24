package app.sync;

import app.ui.layout.StatusCallback;

import de.mibemex.ninox.ui.main.home.ActivityHome;

/**
 * Callbacks from the web page bridges to their host screen. The onRecord* calls ask for permissions and
 * report the outcome through a StatusCallback with the page's callback id.
 */
public interface SyncListener {
    void onSyncStarted();

    void onSyncFinished();

    void onSyncError(Exception e);

    void onProgress(String location, long callbackId);

    /**
     * Asks for the media permissions.
     */
    void onRecordSynced(long callbackId, StatusCallback callback);

    void onRecordAdded(long callbackId, StatusCallback callback);

    void onRecordUpdated(long callbackId, StatusCallback callback);

    void onRecordDeleted(long callbackId, StatusCallback callback);

    void logEvent(String method, long callbackId, Object... args);

    void onBatchCompleted(long callbackId);

    void onLinkResolved(String fileName, String extension, ActivityHome.FileSaveCallback callback);
}
