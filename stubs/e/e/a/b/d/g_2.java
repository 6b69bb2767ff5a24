// Stand-in for the maps library's "create" lifecycle step (shrunk name e.e.a.b.d.g).
package e.e.a.b.d;

import android.os.Bundle;

public class g_2 implements a_2.Step {
    public final Bundle bundle;

    public g_2(a_2 helper, Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void run(c_2 delegate) {
        delegate.onCreate(bundle);
    }
}
