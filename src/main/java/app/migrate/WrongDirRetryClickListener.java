/*
 * Retries folder access from a dialog. The dialog is cancelled, the click goes to the tracker
 * (only when not opted out) and to analytics, and openDocumentTree is called again so that a
 * different folder can be chosen.
 */
package app.migrate;

import android.content.DialogInterface;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

import vendor.tracking.client.api.EventTracker;

import org.json.JSONObject;

public final class WrongDirRetryClickListener implements DialogInterface.OnClickListener {
    public final MigrateDataActivity activity;

    public WrongDirRetryClickListener(MigrateDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        MigrateDataActivity a = this.activity;

        MigrateDataActivity.MigrationInfo mi = a.migrationInfo;
        EventTracker tracker = mi.tracker;
        JSONObject props = mi.toJson();
        if (!tracker.isOptedOut()) {
            tracker.track("MDA WongDirectoryRetryClicked", props, false);
        }
        mi.analytics.logEvent("MDA_WRONG_DIR_RETRY_CLICKED_1000001062", mi.toBundle());

        // This is the same entry point that MigrateWithAccessClickListener uses, so the retry
        // repeats the access flow from the start.
        a.openDocumentTree();
    }
}
