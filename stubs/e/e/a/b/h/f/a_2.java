// Stand-in for the maps library's camera update factory delegate (shrunk name e.e.a.b.h.f.a).
package e.e.a.b.h.f;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import e.e.a.b.d.b_2;

public class a_2 {
    /** Moves the camera target and keeps the zoom. */
    public b_2 D(LatLng latLng) throws RemoteException {
        return new b_2(latLng, Float.NaN);
    }
}
