/*
 * Lists fine and coarse location permissions so they can be checked and requested as one set.
 */
package app.ui.location;

import android.Manifest;

public final class LocationPermissions {
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
}
