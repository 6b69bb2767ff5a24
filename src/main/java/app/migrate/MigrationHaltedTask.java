/*
 * Records that a migration was halted. It clears the activity's migration task, then logs a halted
 * event to the tracker unless the user has opted out, and to analytics every time. When withAccess
 * is true, it uses the with-access event names. No views are changed.
 */
package app.migrate;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

import org.json.JSONObject;

public final class MigrationHaltedTask implements Runnable {
    public final MigrateDataActivity.MigrationHolder holder;
    public final boolean withAccess;

    public MigrationHaltedTask(MigrateDataActivity.MigrationHolder holder, boolean withAccess) {
        this.holder = holder;
        this.withAccess = withAccess;
    }

    @Override
    public final void run() {
        MigrateDataActivity activity = this.holder.activity;
        activity.migrationTask = null;
        // Both branches run the same steps and differ only in the event names.
        if (!this.withAccess) {
            MigrateDataActivity.MigrationInfo info = activity.migrationInfo;
            vendor.tracking.client.api.EventTracker tracker = info.tracker;
            JSONObject properties = info.toJson();
            if (!tracker.isOptedOut()) {
                tracker.track("MDA MigrationHalted", properties, false);
            }
            info.analytics.logEvent("MDA_MIGRATION_HALTED_1000001062", info.toBundle());
        } else {
            MigrateDataActivity.MigrationInfo info = activity.migrationInfo;
            vendor.tracking.client.api.EventTracker tracker = info.tracker;
            JSONObject properties = info.toJson();
            if (!tracker.isOptedOut()) {
                tracker.track("MDA MigrationWAccessHalted", properties, false);
            }
            info.analytics.logEvent("MDA_MIGRATION_W_ACCESS_HALTED_1000001062", info.toBundle());
        }
    }
}
