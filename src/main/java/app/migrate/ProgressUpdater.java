package app.migrate;

import android.view.View;

import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.MigrateDataActivity;

/**
 * Must run on the UI thread, since it touches views. StorageSpaceTask posts it there.
 */
public final class ProgressUpdater implements Runnable {
    public final MigrateDataActivity.MigrationCallback target;
    public final long count;

    public ProgressUpdater(MigrateDataActivity.MigrationCallback target, long count) {
        this.target = target;
        this.count = count;
    }

    @Override
    public final void run() {
        // The target must be a MigrateActionCallback, or the cast throws.
        MigrateDataActivity activity = ((MigrateActionCallback) this.target).activity;
        activity.findViewById(R.id.loader_backdrop).setVisibility(View.GONE);
        // Stored before handleSelectedUri so that the migration sees the measured value.
        activity.availableSpace = this.count;
        activity.handleSelectedUri(activity.selectedUri);
    }
}
