/*
 * Measures the free bytes on the filesystem that holds the app data directory. It then posts the
 * count to the activity's UI thread inside an AvailableSpaceResultTask along with the given
 * callback. Because the result comes back through runOnUiThread, this task can run on a background
 * thread while the view changes still happen on the UI thread.
 */
package app.migrate;

import android.content.Context;
import android.os.StatFs;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

public final class StorageSpaceTask implements Runnable {
    public final MigrateDataActivity activity;
    public final Context context;
    public final MigrateDataActivity.MigrationCallback callback;

    public StorageSpaceTask(MigrateDataActivity migrateDataActivity, Context context, MigrateDataActivity.MigrationCallback migrationCallback) {
        this.activity = migrateDataActivity;
        this.context = context;
        this.callback = migrationCallback;
    }

    @Override
    public final void run() {
        String absolutePath = app.storage.AppStorage.getDataDir(this.context).getAbsolutePath();
        // Bytes available to the app on the filesystem holding the data directory.
        long availableBytes = new StatFs(absolutePath).getAvailableBytes();
        this.activity.runOnUiThread(new AvailableSpaceResultTask(this.callback, availableBytes));
    }
}
