// Stand-in for ActivityCompat.requestPermissions (also shrunk as b.g.b.a.b).
package support.compat.app;

import android.app.Activity;

public class PermissionRequester {
    public static void request(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
