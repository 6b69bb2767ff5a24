package app.sync;

import app.ui.layout.StatusCallback;

import de.mibemex.ninox.ui.main.home.ActivityHome;

/**
 * Callbacks from the web page bridges to their host screen. The request*Permission calls ask for permissions
 * and report the outcome through a StatusCallback with the page's callback id.
 */
public interface SyncListener {
    void hideLoadingDialog();

    void showLoadingDialog();

    void reportError(Exception e);

    void openMap(String location, long callbackId);

    /**
     * Asks for the storage permissions, or the media permissions from Android 13 on.
     */
    void requestStoragePermission(long callbackId, StatusCallback callback);

    void requestCalendarPermission(long callbackId, StatusCallback callback);

    void requestContactsPermission(long callbackId, StatusCallback callback);

    void requestCameraPermission(long callbackId, StatusCallback callback);

    void callCallback(String method, long callbackId, Object... args);

    void startBarcodeScan(long callbackId);

    void chooseSaveLocation(String fileName, String extension, ActivityHome.FileSaveCallback callback);
}
