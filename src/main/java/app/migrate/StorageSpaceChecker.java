/*
 * Measures the free space in the app data directory and the size of the old data directory. It
 * then posts both, together with an estimated local size and the listener, to MigrationOpenedTask
 * on the UI thread. If the legacy directory is missing, its size stays 0.
 */
package app.migrate;

import android.os.StatFs;

import app.storage.AppStorage;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public final class StorageSpaceChecker implements Runnable {
    public final MigrateDataActivity activity;
    public final MigrateDataActivity.FileOperationListener callback;

    public StorageSpaceChecker(MigrateDataActivity activity, MigrateDataActivity.FileOperationListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        MigrateDataActivity a = this.activity;
        MigrateDataActivity.FileOperationListener callback = this.callback;

        File storageDir = AppStorage.getDataDir(a.getApplicationContext());
        StatFs statFs = new StatFs(storageDir.getAbsolutePath());
        long availableBytes = statFs.getAvailableBytes();

        long legacyDataSize = 0;
        File legacyDataDir = AppStorage.getLegacyDataDir();

        if (legacyDataDir.exists()) {
            try {
                // du runs with an empty environment from the legacy directory's parent; -s prints
                // one summary line for the directory and -c appends a total, so the first line
                // holds the directory's own size.
                Process process = Runtime.getRuntime().exec("/system/bin/du -sc " + legacyDataDir.getCanonicalPath(), new String[] {}, legacyDataDir.getParentFile());
                BufferedReader stdInput = new BufferedReader(new
                    InputStreamReader(process.getInputStream()));
                String firstLine = stdInput.readLine();
                // ends du and closes its streams
                process.destroy();
                String parts[] = firstLine.split("\\s+");
                // The first field is scaled by 1000, so an output of 2048 gives 2,048,000. If
                // anything fails, including a null first line, the size stays 0.
                legacyDataSize = 1000L * Long.parseLong(parts[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long localDataSize;
        // A size of 0, as after a failed du, always takes this branch and yields 0; with 500 MB
        // free and 800 MB of old data, the else branch runs instead.
        if (availableBytes >= legacyDataSize) {
            localDataSize = legacyDataSize;
        } else {
            // Not enough free space: estimate twice the size of the old data directory
            localDataSize = 2L * AppStorage.getDirectorySize(AppStorage.getLegacyDataDir());
        }

        a.runOnUiThread(new MigrationOpenedTask(a, availableBytes, legacyDataSize, localDataSize, callback));
    }
}
