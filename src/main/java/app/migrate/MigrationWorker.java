/*
 * Copies from a source document tree into the destination directory and reports the result on the
 * UI thread. It follows the same status-file protocol as MigrationRunner: MIGRATION_IN_PROGRESS
 * before the copy, MIGRATED after it, and deletion on any failure, so a partial copy never reads
 * as migrated.
 */
package app.migrate;

import app.storage.AppStorage;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

import java.io.File;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.FileUtils;

public final class MigrationWorker implements Runnable {
    public final MigrateDataActivity.DocumentCopier copier;

    public MigrationWorker(MigrateDataActivity.DocumentCopier copier) {
        this.copier = copier;
    }

    @Override
    public void run() {
        MigrateDataActivity.DocumentCopier copier = this.copier;

        File targetDir = copier.destinationDir;
        File migrateStatusFile = new File(targetDir, ".MIGRATESTATUSv359");

        try {
            FileUtils.writeStringToFile(migrateStatusFile, "MIGRATION_IN_PROGRESS", Charsets.UTF_8);
            // The source is a document rather than a File, so the copy goes through
            // copyDocumentTree; the status is written only after this returns, which ties MIGRATED
            // to a finished copy.
            copier.copyDocumentTree(copier.sourceDocument, copier.destinationDir, 0L);
            FileUtils.writeStringToFile(migrateStatusFile, "MIGRATED", Charsets.UTF_8);
            // The listener must be a MigrationHolder, or this cast throws.
            MigrateDataActivity.MigrationHolder handler = (MigrateDataActivity.MigrationHolder) copier.listener;
            handler.activity.runOnUiThread(new MigrationSuccessTask(handler));
        } catch (InterruptedException e) {
            AppStorage.deleteQuietly(migrateStatusFile);
            MigrateDataActivity.MigrationHolder handler = (MigrateDataActivity.MigrationHolder) copier.listener;
            // True marks the document-tree route for the halted and failed tasks, while
            // MigrationRunner passes false for its file-based copy.
            handler.activity.runOnUiThread(new MigrationHaltedTask(handler, true));
        } catch (Exception e) {
            AppStorage.deleteQuietly(migrateStatusFile);
            MigrateDataActivity.MigrationHolder handler = (MigrateDataActivity.MigrationHolder) copier.listener;
            handler.activity.runOnUiThread(new MigrationFailedTask(handler, e, true));
        }
    }
}
