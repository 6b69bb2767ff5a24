/*
 * Keeps a directory and listener per instance, but the constructor overwrites the class-wide
 * basePath, so the most recently built instance sets it for all.
 */
package app.ui.layout;

import android.content.Context;

import java.io.File;

public class StorageConfig {
    public File directory;
    public StoragePathListener listener;
    public static String basePath="/sdcard";

    public StorageConfig(Context context, File directory, String basePath, StoragePathListener listener) {
        this.directory = directory;
        this.listener = listener;
        StorageConfig.basePath=basePath;
    }

    public interface StoragePathListener{

    }
}
