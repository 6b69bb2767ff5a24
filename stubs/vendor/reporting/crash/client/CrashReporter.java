// Stand-in for the crash reporting client (also shrunk as e.e.b.h.d): logs each report.
package vendor.reporting.crash.client;

import android.util.Log;

public class CrashReporter {
    public static final CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    public void report(Throwable error) {
        Log.e("CrashReporter", "reported", error);
    }
}
