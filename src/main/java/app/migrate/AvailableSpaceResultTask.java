package app.migrate;

import android.view.View;

import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.MigrateDataActivity;

/**
 * Must run on the UI thread, since it touches views. StorageSpaceTask posts it there.
 */
public final class AvailableSpaceResultTask implements Runnable {
    public final MigrateDataActivity.MigrationCallback target;
    public final long availableSpace;

    public AvailableSpaceResultTask(MigrateDataActivity.MigrationCallback target, long availableSpace) {
        this.target = target;
        this.availableSpace = availableSpace;
    }

    @Override
    public final void run() {
        // The target must be a MigrateActionCallback, or the cast throws.
        MigrateDataActivity activity = ((MigrateActionCallback) this.target).activity;
        activity.findViewById(R.id.loader_backdrop).setVisibility(View.GONE);
        // Stored before handleSelectedUri so that the migration sees the measured value.
        activity.availableSpace = this.availableSpace;
        activity.handleSelectedUri(activity.selectedUri);
    }
}
