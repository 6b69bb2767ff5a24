/*
 * Copies the old data directory into the new one and reports the outcome on the UI thread. A
 * status file in the target directory reads MIGRATION_IN_PROGRESS during the copy and MIGRATED
 * once it completes; on interruption or any other error the file is deleted, so
 * MigrationStatusChecker never finds MIGRATED after a partial copy.
 */
package app.migrate;

import app.storage.AppStorage;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

import java.io.File;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.FileUtils;

public final class MigrationRunner implements Runnable {
    public final MigrateDataActivity.FileCopier copier;

    public MigrationRunner(MigrateDataActivity.FileCopier copier) {
        this.copier = copier;
    }

    @Override
    public void run() {
        MigrateDataActivity.FileCopier copier = this.copier;
        File targetDir = copier.destinationDir;
        File migrateStatusFile = new File(targetDir, ".MIGRATESTATUSv359");

        try {
            FileUtils.writeStringToFile(migrateStatusFile, "MIGRATION_IN_PROGRESS", Charsets.UTF_8);
            // Because the status is written before this call, a process killed mid-copy leaves
            // MIGRATION_IN_PROGRESS, which the status check treats as not migrated.
            copier.copyDirectory(copier.sourceDir, copier.destinationDir, 0L);
            FileUtils.writeStringToFile(migrateStatusFile, "MIGRATED", Charsets.UTF_8);
            // The listener must be a MigrationHolder, or this cast throws.
            MigrateDataActivity.MigrationHolder handler = (MigrateDataActivity.MigrationHolder) copier.listener;
            handler.activity.runOnUiThread(new MigrationSuccessTask(handler));
        } catch (InterruptedException e) {
            AppStorage.deleteQuietly(migrateStatusFile);
            MigrateDataActivity.MigrationHolder handler = (MigrateDataActivity.MigrationHolder) copier.listener;
            handler.activity.runOnUiThread(new MigrationHaltedTask(handler, false));
        } catch (Exception e) {
            AppStorage.deleteQuietly(migrateStatusFile);
            MigrateDataActivity.MigrationHolder handler = (MigrateDataActivity.MigrationHolder) copier.listener;
            handler.activity.runOnUiThread(new MigrationFailedTask(handler, e, false));
        }
    }
}
