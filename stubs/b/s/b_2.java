// Stand-in for the support library's multidex Application base (shrunk name b.s.b).
package b.s;

import android.app.Application;

public class b_2 extends Application {
}
