/*
 * Dialog click listener that cancels the dialog and logs a wrong-directory help event, to the
 * tracker unless the user has opted out and to analytics every time. It then opens a help web page
 * with a VIEW intent. The intent is started for a result under BROWSE_TO_MIGRATE_REQUEST_CODE, so
 * the activity receives a result when the user comes back.
 */
package app.migrate;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

import org.json.JSONObject;

public final class WrongDirectoryHelpListener implements DialogInterface.OnClickListener {
    public final MigrateDataActivity activity;

    public WrongDirectoryHelpListener(MigrateDataActivity migrateDataActivity) {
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
            tracker.track("MDA WongDirectoryHelpClicked", properties, false);
        }
        info.analytics.logEvent("MDA_WRONG_DIR_HELP_CLICKED_1000001062", info.toBundle());
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://docs.vendor.example/android-data-migration-support/"));
        // If no installed app handles the VIEW intent, startActivityForResult throws
        // ActivityNotFoundException, and this listener does not catch it.
        activity.startActivityForResult(intent, MigrateDataActivity.BROWSE_TO_MIGRATE_REQUEST_CODE);
    }
}
