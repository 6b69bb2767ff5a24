/*
 * Geocodes a submitted search query and, on a match, moves the DialogMap's selected position to
 * the first result and shows the marker there.
 */
package app.ui.location;

import android.location.Address;
import android.widget.SearchView;

import com.google.android.gms.maps.model.LatLng;

import de.mibemex.ninox.ui.main.location.DialogMap;

import java.io.IOException;
import java.util.List;

public class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final DialogMap map;

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Whitespace-only queries are ignored without calling the geocoder.
        if (query.trim().length() > 0) {
            try {
                // Asks for at most one result; a null or empty list and an IOException both end in
                // a call to map.g().
                List<Address> addresses = map.geocoder.getFromLocationName(query, 1);
                if (addresses != null && addresses.size() > 0) {
                    map.latLng = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                    map.showMarker();
                } else {
                    map.g();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                map.g();
            }
        }
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public SearchQueryListener(DialogMap map) {
        this.map=map;
    }
}
