/*
 * Starts a migration without the folder-access step. Once the click is sent to the tracker and
 * analytics, handleSelectedUri receives null instead of a chosen folder URI.
 * MigrateWithAccessClickListener, by contrast, hands off to openDocumentTree.
 * MigrationStatusChecker attaches this listener to the plain migrate button.
 */
package app.migrate;

import android.view.View;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

import vendor.tracking.client.api.EventTracker;

import org.json.JSONObject;

public final class MigrateClickListener implements View.OnClickListener {
    public final MigrateDataActivity activity;

    public MigrateClickListener(MigrateDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MigrateDataActivity a = this.activity;

        // Only the tracker call is guarded by isOptedOut(); the analytics event is logged on every click.
        MigrateDataActivity.MigrationInfo mi = a.migrationInfo;
        EventTracker tracker = mi.tracker;
        JSONObject props = mi.toJson();
        if (!tracker.isOptedOut()) {
            tracker.track("MDA MigrateClicked", props, false);
        }
        mi.analytics.logEvent("MDA_MIGRATE_CLICKED_1000001062", mi.toBundle());
        a.handleSelectedUri(null);
    }
}
