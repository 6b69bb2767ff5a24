/*
 * Handles a dialog button click by cancelling the dialog and recording a continue-with-access
 * event. The event goes to the tracker only when the user has not opted out, and to analytics
 * every time. The activity then starts the migration with access.
 */
package app.migrate;

import android.content.DialogInterface;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

import org.json.JSONObject;

public final class ContinueClickListener implements DialogInterface.OnClickListener {
    public final MigrateDataActivity activity;

    public ContinueClickListener(MigrateDataActivity migrateDataActivity) {
        this.activity = migrateDataActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MigrateDataActivity activity = this.activity;
        dialogInterface.cancel();
        MigrateDataActivity.MigrationInfo info = activity.migrationInfo;
        vendor.tracking.client.api.EventTracker tracker = info.tracker;
        JSONObject properties = info.toJson();
        if (!tracker.isOptedOut()) {
            tracker.track("MDA MigrateWithAccessContinueClicked", properties, false);
        }
        info.analytics.logEvent("MDA_MIGRATE_WA_CONT_CLICKED_1000001062", info.toBundle());
        // This runs only after both events are logged.
        activity.startMigrationWithAccess();
    }
}
