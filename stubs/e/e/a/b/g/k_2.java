// Stand-in for the fused location provider's "last location" call (shrunk name e.e.a.b.g.k).
package e.e.a.b.g;

import android.location.Location;

import e.e.a.b.f.e.j_2;

public class k_2 {
    public Location a(j_2 client) {
        return client.getLastLocation();
    }
}
