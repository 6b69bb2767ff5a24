/*
 * Moves work onto the UI thread by posting a MigrationStatusChecker for its activity and callback
 * through runOnUiThread. If it is already on the UI thread, the checker runs at once.
 */
package app.migrate;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

public final class UiDispatchTask implements Runnable {
    public final MigrateDataActivity activity;
    public final MigrateDataActivity.ResultCallback callback;

    public UiDispatchTask(MigrateDataActivity activity, MigrateDataActivity.ResultCallback resultCallback) {
        this.activity = activity;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        MigrateDataActivity activity = this.activity;
        activity.runOnUiThread(new MigrationStatusChecker(activity, this.callback));
    }
}
