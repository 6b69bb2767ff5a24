// Stand-in for the fused location provider's service client (shrunk name e.e.a.b.f.e.j): hands
// on to LocationManager.
package e.e.a.b.f.e;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class j_2 {
    public final Context context;

    public j_2(Context context) {
        this.context = context;
    }

    /** The newest last known location of the enabled providers, or null when none has one. */
    public Location getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
