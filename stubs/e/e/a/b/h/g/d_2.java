// Stand-in for the maps library's RuntimeRemoteException (shrunk name e.e.a.b.h.g.d).
package e.e.a.b.h.g;

import android.os.RemoteException;

public class d_2 extends RuntimeException {
    public d_2(RemoteException cause) {
        super(cause);
    }
}
