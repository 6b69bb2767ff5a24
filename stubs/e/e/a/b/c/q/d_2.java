// Stand-in for the maps library's CameraUpdateFactory (shrunk name e.e.a.b.c.q.d): f is the
// factory delegate, set once a map view has been created.
package e.e.a.b.c.q;

import com.google.android.gms.maps.model.LatLng;

import e.e.a.b.d.b_2;
import e.e.a.b.h.f.a_2;

public class d_2 {
    public static a_2 f;

    /** Moves the camera to latLng at the given zoom. */
    public static b_2 h(LatLng latLng, float zoom) {
        e.c.g0.a_2.j(f, "CameraUpdateFactory is not initialized");
        return new b_2(latLng, zoom);
    }
}
