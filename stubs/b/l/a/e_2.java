// Stand-in for the support library's FragmentActivity (shrunk name b.l.a.e): its fragment
// manager, and permission results routed to the fragment that asked (code ((index + 1) << 16) + code).
package b.l.a;

import android.app.Activity;
import android.util.SparseArray;

import b.a.c.o;

public class e_2 extends Activity {
    /** Set while a fragment's permission request is being made. */
    public boolean i;
    public final i_2 fragments = new i_2(this);
    public final SparseArray<o> requests = new SparseArray<>();
    public int nextRequestIndex;

    public i_2 u() {
        return fragments;
    }

    /** Only the lower 16 bits of a request code are the fragment's own. */
    public static void t(int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
    }

    /** Gives the fragment a request index; its result comes back with that index in the upper bits. */
    public int s(o fragment) {
        int index = nextRequestIndex++;
        requests.put(index, fragment);
        return index;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int index = (requestCode >> 16) - 1;
        if (index >= 0) {
            o fragment = requests.get(index);
            requests.remove(index);
            if (fragment != null) {
                fragment.O(requestCode & 0xffff, permissions, grantResults);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
