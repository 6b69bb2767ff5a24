package app.ui.layout;

public interface StatusCallback {
    /**
     * Receives whether the permissions were granted, together with the callback id they were asked for.
     */
    void onStatusChanged(boolean granted, long callbackId);
}
