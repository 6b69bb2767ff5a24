// Stand-in for the maps library's wrapped camera update (shrunk name e.e.a.b.d.b): a new camera
// target and, unless NaN, a new zoom.
package e.e.a.b.d;

import com.google.android.gms.maps.model.LatLng;

public class b_2 {
    public final LatLng target;
    public final float zoom;

    public b_2(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
