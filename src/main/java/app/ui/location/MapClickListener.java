/*
 * Relays a map tap to its DialogMap by storing the tapped coordinates and showing the marker.
 */
package app.ui.location;

import com.google.android.gms.maps.model.LatLng;

import de.mibemex.ninox.ui.main.location.DialogMap;

public class MapClickListener implements e.e.a.b.h.b_2.a_2 {
    public final DialogMap map;

    public MapClickListener(DialogMap map) {
        this.map=map;
    }

    @Override
    public void onMapClick(LatLng point) {
        // the tapped point becomes the selection
        map.latLng = point;
        // Runs after the assignment, so showMarker sees the tapped point in latLng.
        map.showMarker();
    }
}
