/*
 * Runnable that calls returnToHome on the holder's activity; DelayedRunTask posts it to the UI
 * thread once its wait is over.
 */
package app.migrate;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

public final class ReturnHomeTask implements Runnable {
    public final MigrateDataActivity.MigrationHolder holder;

    public ReturnHomeTask(MigrateDataActivity.MigrationHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        this.holder.activity.returnToHome();
    }
}
