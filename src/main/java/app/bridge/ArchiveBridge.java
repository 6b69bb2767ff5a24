package app.bridge;

import android.content.Context;

/**
 * The page's archive interface (NativeNinoxZIP).
 */
public class ArchiveBridge {
    public Context context;

    public ArchiveBridge(Context context) {
        this.context = context;
    }
}
