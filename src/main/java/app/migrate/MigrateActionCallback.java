/*
 * Binds a MigrateDataActivity to the MigrationCallback role, keeping it in a public final field;
 * the class adds only its constructor.
 */
package app.migrate;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

public final class MigrateActionCallback implements MigrateDataActivity.MigrationCallback {
    public final MigrateDataActivity activity;

    public MigrateActionCallback(MigrateDataActivity activity) {
        this.activity = activity;
    }
}
