/*
 * Starts the folder-access route to migration. The click goes to the tracker (only when not opted
 * out) and to analytics, then control passes to MigrateDataActivity.openDocumentTree;
 * MigrationStatusChecker attaches it to the request-access button.
 */
package app.migrate;

import android.view.View;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

import vendor.tracking.client.api.EventTracker;

import org.json.JSONObject;

public final class MigrateWithAccessClickListener implements View.OnClickListener {
    public final MigrateDataActivity activity;

    public MigrateWithAccessClickListener(MigrateDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MigrateDataActivity a = this.activity;

        MigrateDataActivity.MigrationInfo mi = a.migrationInfo;
        EventTracker tracker = mi.tracker;
        JSONObject props = mi.toJson();
        if (!tracker.isOptedOut()) {
            tracker.track("MDA MigrateWithAccessClicked", props, false);
        }
        mi.analytics.logEvent("MDA_MIGRATE_W_ACCESS_CLICKED_1000001062", mi.toBundle());

        // Called last, so both events are recorded before control leaves this listener.
        a.openDocumentTree();
    }
}
