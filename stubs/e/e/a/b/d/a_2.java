// Stand-in for the maps library's deferred lifecycle helper (shrunk name e.e.a.b.d.a): creates
// the view's delegate a on the first lifecycle step and runs each step on it.
package e.e.a.b.d;

import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class a_2 {
    /** The delegate, once created. */
    public c_2 a;

    /** One lifecycle step, run on the delegate. */
    public interface Step {
        void run(c_2 delegate);
    }

    public abstract c_2 createDelegate();

    public void b(Bundle bundle, Step step) {
        if (a == null) {
            a = createDelegate();
        }
        step.run(a);
    }

    /** Would show that the map is unavailable; the stand-in always creates its delegate. */
    public static void a(FrameLayout view) {
    }
}
