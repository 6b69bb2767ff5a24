/*
 * Base for the map dialog fragment. Its overrides cast this to DialogMap and fill that class's
 * fields, so every concrete subclass must be a DialogMap or the casts throw ClassCastException.
 * While the view is built, it inflates the map layout, binds views, parses the saved location from
 * the "location" argument and creates a Geocoder. Once the view exists, it wires the search view,
 * creates the MapView under a relaxed thread policy and requests the map through a
 * MapReadyCallback. Bindings are released at teardown.
 */
package app.ui.base;

import android.location.Geocoder;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.ui.location.MapReadyCallback;
import app.ui.location.SearchQueryListener;
import app.ui.location.SearchViewExpandListener;

import b.a.c.o;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.MapView;

import de.mibemex.ninox.R;
import de.mibemex.ninox.models.NXLocation;
import de.mibemex.ninox.ui.main.location.DialogMap;

import e.e.a.b.d.g_2;
import e.e.a.b.h.g.d_2;
import e.e.a.b.h.i_2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMapFragment extends o {
    public Unbinder unbinder;
    public View rootView;

    @Override
    public void G(Bundle bundle) {
        super.G(bundle);
        this.W = 0;
        this.X = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
    }

    @Override
    public View H(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        b0.requestWindowFeature(Window.FEATURE_NO_TITLE);
        b0.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        View view = layoutInflater.inflate(R.layout.dialog_map, viewGroup, false);
        this.unbinder = ButterKnife.bind(this, view);
        DialogMap map = (DialogMap) this;
        String location = map.i.getString("location");
        try {
            // The argument counts as absent when it is null, the literal text "null" or blank, and
            // each case leaves savedLocation null. For example,
            // {"latitude":1.5,"longitude":2.5,"title":"A"} yields a location at 1.5, 2.5 titled A.
            if (location != null && !location.equals("null") && location.trim().length() > 0) {
                JSONObject object = new JSONObject(location);
                // A missing key throws after the NXLocation is created; the catch below then drops
                // the partly set location.
                map.savedLocation = new NXLocation();
                map.savedLocation.setLatitude(object.getDouble("latitude"));
                map.savedLocation.setLongitude(object.getDouble("longitude"));
                map.savedLocation.setTitle(object.getString("title"));
            } else {
                map.savedLocation = null;
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            map.savedLocation = null;
        }
        // A new Geocoder is built from the Context that g() returns each time this runs, replacing
        // any earlier one.
        map.geocoder = new Geocoder(map.g());
        return view;
    }

    @Override
    public void T(View view, Bundle bundle) {
        // The view is kept so that x returns the view created for this fragment.
        this.rootView = view;
        DialogMap map = (DialogMap) this;
        map.updateMapTypeTabs();
        map.searchView.setOnClickListener(new SearchViewExpandListener(map));
        MapView mapView = view.findViewById(R.id.mapView);
        map.mapView = mapView;
        // Creates the map view with a relaxed thread policy
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            e.e.a.b.d.a_2 lifecycleHelper = mapView.b;
            lifecycleHelper.b(bundle, new g_2(lifecycleHelper, bundle));
            if (mapView.b.a == null) {
                e.e.a.b.d.a_2.a(mapView);
            }
        } finally {
            // The previous policy is restored in finally, so the relaxed policy does not outlive
            // the map view creation even when it throws.
            StrictMode.setThreadPolicy(threadPolicy);
        }
        // Requests the map, or queues the callback until the map delegate exists
        MapReadyCallback callback = new MapReadyCallback(map);
        e.c.g0.a_2.e("getMapAsync() must be called on the main thread");
        MapView.b_2 mapHelper = mapView.b;
        e.e.a.b.d.c_2 delegate = mapHelper.a;
        if (delegate != null) {
            MapView.a_2 mapDelegate = (MapView.a_2) delegate;
            try {
                mapDelegate.b.L(new i_2(callback));
            } catch (RemoteException exception) {
                throw new d_2(exception);
            }
        } else {
            mapHelper.i.add(callback);
        }
        // The query listener is attached last, after the map has been requested or queued.
        map.searchView.setOnQueryTextListener(new SearchQueryListener(map));
    }

    @Override
    public View x() {
        return this.rootView;
    }

    @Override
    public void J() {
        super.J();
        // This relies on H having run first, since unbinder is set only there.
        this.unbinder.unbind();
    }
}
