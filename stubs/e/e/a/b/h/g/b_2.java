// Stand-in for the maps library's Marker (shrunk name e.e.a.b.h.g.b), over its delegate a.
package e.e.a.b.h.g;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import e.e.a.b.f.f.g_2;

public class b_2 {
    public final g_2 a;

    public b_2(g_2 delegate) {
        this.a = delegate;
    }

    /** The marker's position. */
    public LatLng a() {
        try {
            return a.getPosition();
        } catch (RemoteException e) {
            throw new d_2(e);
        }
    }
}
