package de.mibemex.ninox;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoder: answers both lookups from the addresses a test sets (null as no backend
 * does), or throws its error.
 * Robolectric's own shadow leaves the name lookup unanswered. Tests call reset() first.
 */
@Implements(Geocoder.class)
public class GeocoderNameShadow {
    public static List<Address> addresses = new ArrayList<>();
    public static IOException error;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        return answer(maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        return answer(maxResults);
    }

    public static void reset() {
        addresses = new ArrayList<>();
        error = null;
    }

    public static List<Address> answer(int maxResults) throws IOException {
        if (error != null) {
            throw error;
        }
        if (addresses == null) {
            return null;
        }
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }
}
