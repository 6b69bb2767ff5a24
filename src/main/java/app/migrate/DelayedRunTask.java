/*
 * Background runnable that waits three seconds and then posts a ReturnHomeTask to the activity's
 * UI thread. If the sleep is interrupted, the wait ends early and the return still happens.
 */
package app.migrate;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

public final class DelayedRunTask implements Runnable {
    public final MigrateDataActivity.MigrationHolder holder;

    public DelayedRunTask(MigrateDataActivity.MigrationHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        MigrateDataActivity.MigrationHolder holder = this.holder;
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException exception) {
        }
        holder.activity.runOnUiThread(new ReturnHomeTask(holder));
    }
}
