// Stand-in for ContextCompat (shrunk name b.g.c.a): checks one permission.
package b.g.c;

import android.content.Context;
import android.os.Process;

public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
