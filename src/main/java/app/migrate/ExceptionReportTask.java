/*
 * Runnable that passes its stored exception to the crash reporter singleton when run, so the
 * report is sent on whichever thread runs it.
 */
package app.migrate;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

public final class ExceptionReportTask implements Runnable {
    public final MigrateDataActivity.MigrationHolder holder;
    public final Exception error;

    public ExceptionReportTask(MigrateDataActivity.MigrationHolder holder, Exception error) {
        this.holder = holder;
        this.error = error;
    }

    @Override
    public final void run() {
        vendor.reporting.crash.client.CrashReporter.getInstance().report(this.error);
    }
}
