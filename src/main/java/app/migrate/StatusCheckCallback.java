/*
 * ResultCallback that holds the migration activity in a public field; no methods are declared
 * here.
 */
package app.migrate;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

public final class StatusCheckCallback implements MigrateDataActivity.ResultCallback {
    public final MigrateDataActivity activity;

    public StatusCheckCallback(MigrateDataActivity migrateDataActivity) {
        this.activity = migrateDataActivity;
    }
}
