// Stand-in for the maps library's GoogleMap (shrunk name e.e.a.b.h.b): over its in-memory
// delegate a; a_2 is the map click listener, b_3 the camera change listener.
package e.e.a.b.h;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import e.e.a.b.h.f.GoogleMapDelegate;
import e.e.a.b.h.g.d_2;

public class b_2 {
    public final GoogleMapDelegate a;

    public b_2(GoogleMapDelegate delegate) {
        this.a = delegate;
    }

    /** Animates the camera; with no drawing, it ends where the update points at once. */
    public final void a(e.e.a.b.d.b_2 update) {
        try {
            a.I(update);
        } catch (RemoteException e) {
            throw new d_2(e);
        }
    }

    /** Sets the map type (1 normal, 2 satellite, 4 hybrid). */
    public final void b(int type) {
        a.mapType = type;
    }

    public interface a_2 {
        void onMapClick(LatLng point);
    }

    public interface b_3 {
    }
}
