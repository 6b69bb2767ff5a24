package app.ui.layout;

public interface StatusCallback {
    /**
     * Receives the updated flag together with the createDate value as a long.
     */
    void onStatusChanged(boolean updated, long createDate);
}
