/*
 * Shows migration progress. It writes the running file count followed by a localized label into
 * the current-action summary, shows the warning and hides all three action buttons. Because it
 * touches views, it has to run on the UI thread.
 */
package app.migrate;

import android.view.View;
import android.widget.TextView;

import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.MigrateDataActivity;

public final class MigrationSummaryUpdater implements Runnable {
    public final MigrateDataActivity.MigrationHolder holder;
    public final long value;

    public MigrationSummaryUpdater(MigrateDataActivity.MigrationHolder holder, long value) {
        this.holder = holder;
        this.value = value;
    }

    @Override
    public final void run() {
        MigrateDataActivity activity = this.holder.activity;
        // For example, a value of 42 produces "42 " followed by the localized files-migrated text.
        String summary = this.value + " " + activity.getResources().getString(R.string.mda_migration_in_progress_files_migrated_text);
        ((TextView) activity.findViewById(R.id.current_action_summary)).setText(summary);
        activity.findViewById(R.id.migration_warning).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.migrate_data_button).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.request_access_and_migrate).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.contact_support_button).setVisibility(View.INVISIBLE);
    }
}
