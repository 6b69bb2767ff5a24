/*
 * Handles the map-ready event for a DialogMap. It stores the map, then fetches the location if the
 * location permissions are held, or otherwise requests them through the host activity. It then
 * registers camera-change and click listeners on the map. The listeners are registered on both
 * paths, and a RemoteException is rethrown wrapped in e.e.a.b.h.g.d_2.
 */
package app.ui.location;

import android.os.RemoteException;

import androidx.core.app.ActivityCompat;

import b.l.a.h_2;

import de.mibemex.ninox.ui.main.location.DialogMap;

import e.e.a.b.h.j_2;
import e.e.a.b.h.k_2;

public class MapReadyCallback implements e.e.a.b.h.d_2 {
    public final DialogMap map;
    @Override
    public void a(e.e.a.b.h.b_2 googleMap) {
        // retrieve the GoogleMap instance
        map.googleMap = googleMap;
        if(permission.check.PermissionCheck.hasPermissions(map.g(), LocationPermissions.locationPermissions)){
            map.fetchLocation();
        } else{
            // ask the host activity for the location permissions on behalf of the fragment
            h_2 host = map.u_2;
            if (host == null) {
                throw new IllegalStateException("Fragment " + map + " not attached to Activity");
            }
            b.l.a.e_2 activity = map.g();
            b.l.a.e_2.t(7);
            try {
                activity.i = true;
                // The request code shifts (activity.s(map) + 1) left by 16 and adds 7 in the low
                // bits; if s returns 0, the code is 65536 + 7 = 65543.
                ActivityCompat.requestPermissions(activity, LocationPermissions.locationPermissions, (activity.s(map) + 1 << 16) + 7);
            } finally {
                // Reset in finally so activity.i is cleared even if the request throws.
                activity.i = false;
            }
        }
        try {
            map.googleMap.a.e0(new j_2(new CameraChangeListener(map)));
        } catch (RemoteException ex) {
            throw new e.e.a.b.h.g.d_2(ex);
        }
        try {
            map.googleMap.a.a0(new k_2(new MapClickListener(map)));
        } catch (RemoteException ex) {
            throw new e.e.a.b.h.g.d_2(ex);
        }
    }

    public MapReadyCallback(DialogMap map) {
        this.map=map;
    }
}
