/*
 * Handles the confirming choice in a storage dialog. It dismisses the dialog, reports the click to
 * the tracker (only when not opted out) and to analytics, then opens the system storage-management
 * screen; the result comes back to MigrateDataActivity under its manage-storage request code.
 */
package app.migrate;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.storage.StorageManager;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

import vendor.tracking.client.api.EventTracker;

import org.json.JSONObject;

public final class ClearStorageClickListener implements DialogInterface.OnClickListener {
    public final MigrateDataActivity activity;

    public ClearStorageClickListener(MigrateDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled first, so it is gone before the system screen opens on top of
        // the activity.
        dialog.cancel();

        MigrateDataActivity a = this.activity;
        MigrateDataActivity.MigrationInfo mi = a.migrationInfo;

        EventTracker tracker = mi.tracker;
        JSONObject props = mi.toJson();
        if (!tracker.isOptedOut()) {
            tracker.track("MDA ClearStorageClicked", props, false);
        }
        mi.analytics.logEvent("MDA_CLEAR_STORAGE_CLICKED_1000001062", mi.toBundle());

        Intent browserIntent = new Intent();
        browserIntent.setAction(StorageManager.ACTION_MANAGE_STORAGE);
        a.startActivityForResult(browserIntent, MigrateDataActivity.MANAGE_STORAGE_REQUEST_CODE);
    }
}
