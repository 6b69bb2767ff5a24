// Stand-in for the maps library's lifecycle delegate interface (shrunk name e.e.a.b.d.c).
package e.e.a.b.d;

import android.os.Bundle;

public interface c_2 {
    void onCreate(Bundle bundle);

    void onStart();
}
