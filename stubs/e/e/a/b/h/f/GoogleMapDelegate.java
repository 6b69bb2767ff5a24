// Stand-in for the maps library's map delegate: keeps markers, camera target, zoom, map type and
// listeners in memory; a tap is turned into a point with the Web Mercator projection.
package e.e.a.b.h.f;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import e.e.a.b.f.f.g_2;
import e.e.a.b.h.g.c_2;
import e.e.a.b.h.j_2;
import e.e.a.b.h.k_2;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapDelegate {
    public boolean myLocationEnabled;
    public final List<g_2> markers = new ArrayList<>();
    public LatLng target = new LatLng(0, 0);
    public float zoom = 0;
    public int mapType = 1;
    public j_2 cameraListener;
    public k_2 clickListener;

    /** Shows or hides the my-location layer. */
    public void S(boolean enabled) throws RemoteException {
        myLocationEnabled = enabled;
    }

    public void clear() throws RemoteException {
        markers.clear();
    }

    /** Moves the camera. */
    public void I(e.e.a.b.d.b_2 update) throws RemoteException {
        target = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
    }

    /** Adds a marker. */
    public g_2 b0(c_2 options) throws RemoteException {
        g_2 marker = new g_2(options.b, options.c);
        markers.add(marker);
        return marker;
    }

    public void e0(j_2 listener) throws RemoteException {
        cameraListener = listener;
    }

    public void a0(k_2 listener) throws RemoteException {
        clickListener = listener;
    }

    /** A tap dx, dy (dp) from the centre of the view hands the point there to the click listener. */
    public void tap(float dx, float dy) {
        if (clickListener == null) {
            return;
        }
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(target.latitude));
        double x = (target.longitude + 180) / 360 * size + dx;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size + dy;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        clickListener.a.onMapClick(new LatLng(latitude, x / size * 360 - 180));
    }
}
