/*
 * Switches the activity to its finished state after a successful migration. It clears the task
 * reference and running flag, sets the done title, summary and success icon, and hides the warning
 * and all three buttons. It then logs success events and hands a DelayedRunTask to the
 * application's executor, which returns to the home screen about three seconds later, off the UI
 * thread.
 */
package app.migrate;

import android.view.View;
import android.widget.ImageView;

import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.MigrateDataActivity;
import de.mibemex.ninox.ui.main.MyApplication;

import org.json.JSONObject;

public final class MigrationSuccessTask implements Runnable {
    public final MigrateDataActivity.MigrationHolder holder;

    public MigrationSuccessTask(MigrateDataActivity.MigrationHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        MigrateDataActivity.MigrationHolder holder = this.holder;
        MigrateDataActivity activity = holder.activity;
        // Both flags are reset before the views change, as the failure path does when withAccess
        // is true.
        activity.migrationTask = null;
        activity.migrationRunning = false;
        activity.setTitleText(R.string.mda_migration_done_title);
        activity.setSummaryText(R.string.mda_migration_done_summary);
        ((ImageView) activity.findViewById(R.id.activity_icon)).setImageResource(R.drawable.temp_icon_success);
        activity.findViewById(R.id.migration_warning).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.migrate_data_button).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.request_access_and_migrate).setVisibility(View.INVISIBLE);
        // With every button hidden, the screen offers no action during the delay before returning
        // home.
        activity.findViewById(R.id.contact_support_button).setVisibility(View.INVISIBLE);
        MigrateDataActivity.MigrationInfo info = holder.activity.migrationInfo;
        vendor.tracking.client.api.EventTracker tracker = info.tracker;
        JSONObject properties = info.toJson();
        // The tracker event is skipped when isOptedOut() returns true. The analytics call below always
        // happens.
        if (!tracker.isOptedOut()) {
            tracker.track("MDA MigrationSuccessful", properties, false);
        }
        info.analytics.logEvent("MDA_MIGRATE_SUCCESS_1000001062", info.toBundle());
        ((MyApplication) holder.activity.getApplication()).executor.execute(new DelayedRunTask(holder));
    }
}
