// Stand-in for the services library's Preconditions (shrunk name e.c.g0.a).
package e.c.g0;

import android.os.Looper;

public class a_2 {
    /** Throws unless called on the main thread. */
    public static void e(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }

    /** Throws when reference is null. */
    public static void j(Object reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }
}
