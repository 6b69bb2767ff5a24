/*
 * Copies the measured available space, legacy data size and required space onto the activity, then
 * logs an "Opened" event. The sizes are read back through the callback's activity and stored in
 * MigrationInfo before the event is built. The event therefore carries the new values only when
 * that callback wraps this same activity. For example, with availableSpace 5000 and legacyDataSize
 * 1200, info ends up holding 5000 and 1200 before it is turned into JSON and a Bundle. The tracker
 * event depends on the opt-out state, while analytics always receives it.
 */
package app.migrate;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

import org.json.JSONObject;

public final class MigrationOpenedTask implements Runnable {
    public final MigrateDataActivity activity;
    public final long availableSpace;
    public final long legacyDataSize;
    public final long requiredSpace;
    public final MigrateDataActivity.FileOperationListener callback;

    public MigrationOpenedTask(MigrateDataActivity activity, long availableSpace, long legacyDataSize, long requiredSpace, MigrateDataActivity.FileOperationListener fileOperationCallback) {
        this.activity = activity;
        this.availableSpace = availableSpace;
        this.legacyDataSize = legacyDataSize;
        this.requiredSpace = requiredSpace;
        this.callback = fileOperationCallback;
    }

    @Override
    public final void run() {
        MigrateDataActivity activity = this.activity;
        activity.availableSpace = this.availableSpace;
        activity.legacyDataSize = this.legacyDataSize;
        activity.requiredSpace = this.requiredSpace;
        // The callback must be a StorageCheckCallback, or the cast throws.
        MigrateDataActivity openedActivity = ((StorageCheckCallback) this.callback).activity;
        MigrateDataActivity.MigrationInfo info = openedActivity.migrationInfo;
        // These are read after the assignments above, so the event carries the new sizes.
        // requiredSpace is not copied into info.
        long used = openedActivity.legacyDataSize;
        long available = openedActivity.availableSpace;
        info.legacyDataSize = used;
        info.availableSpace = available;
        vendor.tracking.client.api.EventTracker tracker = info.tracker;
        JSONObject properties = info.toJson();
        if (!tracker.isOptedOut()) {
            tracker.track("MDA Opened", properties, false);
        }
        // This runs whatever the tracker's opt-out state.
        info.analytics.logEvent("MDA_OPENED_1000001062", info.toBundle());
    }
}
