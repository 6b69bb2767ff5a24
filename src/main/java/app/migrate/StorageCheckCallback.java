/*
 * Binds a MigrateDataActivity to the FileOperationListener role; MigrationStatusChecker creates
 * one and StorageSpaceChecker passes it on to MigrationOpenedTask.
 */
package app.migrate;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

public final class StorageCheckCallback implements MigrateDataActivity.FileOperationListener {
    public final MigrateDataActivity activity;

    public StorageCheckCallback(MigrateDataActivity activity) {
        this.activity = activity;
    }
}
