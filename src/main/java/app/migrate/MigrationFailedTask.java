/*
 * Handles a failed migration. It clears the activity's running task, reports the error, and logs a
 * failure event that carries the exception message. The next steps depend on withAccess. When
 * withAccess is false, it logs that access is needed, writes a marker file in the app data
 * directory and, unless the activity is finishing, shows the access-required dialog. When
 * withAccess is true, it switches the screen to its failure state, leaving request-access and
 * contact-support as the visible actions.
 */
package app.migrate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.MigrateDataActivity;

import java.io.File;

import org.json.JSONObject;

public final class MigrationFailedTask implements Runnable {
    public final MigrateDataActivity.MigrationHolder holder;
    public final Exception error;
    public final boolean withAccess;

    public MigrationFailedTask(MigrateDataActivity.MigrationHolder holder, Exception error, boolean withAccess) {
        this.holder = holder;
        this.error = error;
        this.withAccess = withAccess;
    }

    @Override
    public final void run() {
        MigrateDataActivity.MigrationHolder holder = this.holder;
        // This is cleared first, before any reporting, so the activity no longer holds the
        // finished task even if a later step throws.
        holder.activity.migrationTask = null;
        vendor.reporting.crash.client.CrashReporter.getInstance().report(this.error);
        MigrateDataActivity.MigrationInfo info = holder.activity.migrationInfo;
        String message = this.error.getMessage();
        Bundle bundle = info.toBundle();
        // getMessage may return null; Bundle.putString accepts null, so the key is still added.
        bundle.putString("exceptionMessage", message);
        info.analytics.logEvent("MDA_MIGRATE_FAILED_1000001062", bundle);
        JSONObject object = info.toJson();
        if (object != null) {
            try {
                object.put("exceptionMessage", message);
            } catch (Exception exception) {
                // A failure to add the message goes to info's own crash reporter rather than the
                // singleton, and the task carries on.
                info.crashReporter.report(exception);
            }
        }
        vendor.tracking.client.api.EventTracker tracker = info.tracker;
        JSONObject properties = info.toJson();
        if (!tracker.isOptedOut()) {
            tracker.track("MDA MigrationFailed", properties, false);
        }
        MigrateDataActivity activity = holder.activity;
        // When false, the screen is not changed; instead this branch logs the access-needed
        // events, leaves the marker and offers the access dialog.
        if (!this.withAccess) {
            MigrateDataActivity.MigrationInfo accessInfo = activity.migrationInfo;
            vendor.tracking.client.api.EventTracker accessTracker = accessInfo.tracker;
            JSONObject accessProperties = accessInfo.toJson();
            if (!accessTracker.isOptedOut()) {
                accessTracker.track("MDA MigrationWithAccessNeeded", accessProperties, false);
            }
            accessInfo.analytics.logEvent("MDA_MIGRATION_W_ACCESS_NEEDED_1000001062", accessInfo.toBundle());
            Context applicationContext = holder.activity.getApplicationContext();
            // Marker file so the next migration attempt uses URI access
            try {
                File directory = app.storage.AppStorage.getDataDir(applicationContext);
                // createNewFile returns false and leaves an existing marker in place. Any error is
                // reported rather than rethrown, so the dialog step still runs.
                new File(directory, ".MIGRATEv359WITHURI").createNewFile();
            } catch (Exception exception) {
                vendor.reporting.crash.client.CrashReporter.getInstance().report(exception);
            }
            // The dialog is skipped while the activity is finishing, so it is never shown on a
            // window that is closing.
            if (!holder.activity.isFinishing()) {
                holder.activity.buildAccessRequiredDialog().e();
            }
        } else {
            // The migrate button is hidden and request-access is shown, so a retry goes through
            // the access path.
            activity.migrationRunning = false;
            activity.setTitleText(R.string.mda_migration_failed_title);
            activity.setSummaryText(R.string.mda_migration_failed_summary);
            ((ImageView) activity.findViewById(R.id.activity_icon)).setImageResource(R.drawable.temp_icon_failed);
            activity.findViewById(R.id.migration_warning).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.migrate_data_button).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.request_access_and_migrate).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.contact_support_button).setVisibility(View.VISIBLE);
        }
    }
}
