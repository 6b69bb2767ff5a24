// Stand-in for the maps library's MarkerOptions (shrunk name e.e.a.b.h.g.c): position b, title c.
package e.e.a.b.h.g;

import com.google.android.gms.maps.model.LatLng;

public class c_2 {
    public LatLng b;
    public String c;
}
